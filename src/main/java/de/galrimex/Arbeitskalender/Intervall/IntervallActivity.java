/*
 * Edits named intervals in two modes held in LAYOUT: mode 0 lists interval names, and mode 1 lists
 * the category-and-day entries of the name in IntervallName. Row taps, the bottom button and the
 * back key change the mode and then call fillList. fillList rebuilds the bottom button and the
 * title and swaps a new adapter into the single RecyclerView. Adding and editing entries go
 * through DialogIntervall, whose positive callbacks write to IntervallDB through the dialog field
 * and reload the list. onResume sets up the RecyclerView and fills it, so the list is rebuilt each
 * time the screen comes back.
 */
package de.galrimex.Arbeitskalender.Intervall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.EmptyCardAdapter;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;

public class IntervallActivity extends AppCompatActivity {
    private AHBottomNavigation bottomNavigation;
    private int colorPrimary;

    private DialogIntervall dialog;

    private RecyclerView mRecycler;
    /**
     * Public so IntervallAdapter can anchor its undo Snackbar on it.
     */
    public CoordinatorLayout mCoordinator;

    /**
     * Every change of this value is followed by fillList, so the title, button and list match the
     * mode.
     */
    private int LAYOUT = 0; // 0 ist IntervallName Übersicht 1 ist Kategorieauswahl

    /**
     * Name shown and edited in mode 1. A row tap or the new-name dialog sets it, and it is kept
     * when going back to mode 0.
     */
    private String IntervallName = "";

    private IntervallDB intervallDB;
    private IntervallAdapter.OnItemClickListener clickListener = new IntervallAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Reads the name from the tapped row's title view, not from the position, then opens
            // that name in mode 1.
            TextView txt_name = (TextView) view.findViewById(R.id.intervall_row_title);
            IntervallName =  txt_name.getText().toString();
            LAYOUT = 1;
            fillList();
        }
    };
    /**
     * Row id of the entry being edited, stored here so the save callback, which runs later, still
     * knows it.
     */
    private int changeID;
    private IntervallAdapterKategorie adapterKategorie;
    private IntervallAdapterKategorie.OnItemClickListener clickListenerKategorie = new IntervallAdapterKategorie.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            changeID = adapterKategorie.getList().get(position).mIndex;
            if (view != null) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(IntervallActivity.this)
                        .customView(R.layout.dialog_intervall, true)
                        .title(R.string.intervall_dialog_text1)
                        .positiveText(R.string.button_save);

                dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        KategorieDB kdb = new KategorieDB(IntervallActivity.this);
                        String[] list = kdb.getKategorieNamesList();
                        // Reads the activity's dialog field, not the callback argument, since only
                        // DialogIntervall carries setSelect and number. The names are reloaded
                        // here and indexed by setSelect, so they must match the list the dialog
                        // showed.
                        intervallDB.IntervallUpdate(changeID, list[IntervallActivity.this.dialog.setSelect], IntervallActivity.this.dialog.number);
                        fillList();
                        kdb.close();
                    }
                });

                // Opens with the stored day and the entry's category preselected, since a non-null
                // category puts DialogIntervall in edit mode.
                dialog = new DialogIntervall(dialogBuilder, intervallDB.IntervallGetTage(changeID), adapterKategorie.getList().get(position).mKategorie);
                dialog.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflated below
        // use it.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        colorPrimary = Theme.getThemePrimaryColor(this);
        setContentView(R.layout.activity_intervall);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_refresh).color(Color.WHITE).sizeDp(24));
        bottomNavigation = findViewById(R.id.bottom_navigation);
        setBottomNavigation();

        // The list is not filled here; onResume, which follows onCreate, does that.
        intervallDB = new IntervallDB(this);

        mCoordinator = findViewById(R.id.rootLayout);
    }

    private void setBottomNavigation()
    {
        // fillList calls this on every change, so old items are removed first. That keeps a single
        // button whose label follows the mode.
        bottomNavigation.removeAllItems();
		if (LAYOUT == 0) {
			bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.intervall_button_add_seq), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).color(Color.WHITE).actionBar(), Color.WHITE));
		} else {
			bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.intervall_button_add), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).color(Color.WHITE).actionBar(), Color.WHITE));
		}
        bottomNavigation.setDefaultBackgroundColor(colorPrimary);
        bottomNavigation.setAccentColor(Color.WHITE);
        bottomNavigation.setInactiveColor(Color.WHITE);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setSelected(false);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
				// Position 0 creates a name in mode 0 and adds an entry to IntervallName in mode
				// 1.
				switch (position) {
					case 0:
						if (LAYOUT == 0) {
							clickButton_newIntervall();
						} else {
							clickButton_addKategorie();
						}
						break;
					case 1:
						// Opens the preview for the current IntervallName, passed as the
						// intent_intervall extra.
						Intent byPos = new Intent(IntervallActivity.this, IntervallPreviewActivity.class);
						byPos.putExtra("intent_intervall", IntervallName);
						startActivity(byPos);
						break;
				}
                return true;
            }
        });
    }

    private void INIT()
    {
        // Runs on each resume; it only looks up the RecyclerView and sets its layout.
        mRecycler = findViewById(R.id.recyclerView);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setHasFixedSize(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 9999 is the id that onOptionsItemSelected matches to show the help text.
        menu.add(Menu.NONE, 9999, Menu.NONE, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(0).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help).color(Color.WHITE).actionBar());
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 9999:
                UtilsLoad.MessageDialog(IntervallActivity.this, R.string.intervall_help, getString(R.string.help), true, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Returning false without calling super leaves the menu key unhandled here.
                return false;
            case KeyEvent.KEYCODE_BACK:
                // Back leaves the screen only from mode 0; from mode 1 it returns to the name
                // list.
                if (LAYOUT == 0) {
                    Close();
                } else {
                    LAYOUT = 0;
                    fillList();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        INIT();
        fillList();
    }

    private void clickButton_newIntervall()
    {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(IntervallActivity.this)
                .title(R.string.intervall_button_add_seq)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.intervall_add_dialog), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence text) {
                        // Blank or space-only input is ignored. A valid name is only kept in
                        // IntervallName and mode 1 is opened; nothing is written to the database
                        // here.
                        String str =  text.toString().trim();
                        if (str.length() > 0) {
                            IntervallName = str;
                            LAYOUT = 1;
                            fillList();
                        }
                    }
                });
        dialogBuilder.show();
    }
    private void clickButton_addKategorie()
    {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
            .customView(R.layout.dialog_intervall, true)
            .title(R.string.intervall_dialog_text1)
            .positiveText(R.string.button_save);

        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                KategorieDB kdb = new KategorieDB(IntervallActivity.this);
                String[] list = kdb.getKategorieNamesList();

                // Inserts the chosen category and day under the current name. For a name just
                // typed in, this is the first write.
                intervallDB.IntervallInsert(list[IntervallActivity.this.dialog.setSelect], IntervallActivity.this.dialog.number, IntervallName);
                fillList();
                kdb.close();
                setBottomNavigation(); // BottomNav aktualisieren
            }
        });

        // The default day comes from IntervallMaxDay. The null category makes the dialog propose
        // one more, e.g. a highest day of 7 gives 8.
        dialog = new DialogIntervall(dialogBuilder, intervallDB.IntervallMaxDay(IntervallName), null);
        dialog.show();
    }
    private void fillList() {
        setBottomNavigation();
        if (LAYOUT == 0) {
            getSupportActionBar().setTitle("  " + getString(R.string.intervall_title));
            // With no intervals, an empty-state card adapter is shown instead of the name list.
            if (intervallDB.IntervallCount() == 0) {
                EmptyCardAdapter adapter = new EmptyCardAdapter(R.string.intervall_empty, this);
                mRecycler.setAdapter(adapter);
            } else {
                IntervallAdapter adapter = new IntervallAdapter(this, clickListener);
                mRecycler.setAdapter(adapter);
            }
        } else {
            getSupportActionBar().setTitle("  " + getString(R.string.intervall_title_edit) + " " + IntervallName);
            // A new adapter is built each time. The category click listener reads positions
            // through this field, so it must be the adapter on screen.
            adapterKategorie = new IntervallAdapterKategorie(this, IntervallName, clickListenerKategorie);
            mRecycler.setAdapter(adapterKategorie);
        }
    }
    private void Close() {
        // Only the back key in mode 0 reaches this, so the database call runs just on that path,
        // before finish.
        intervallDB.deleteAllDeletedStates();
        finish();
    }
}
