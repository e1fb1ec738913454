/*
 * Lists the saved counters from ZaehlerDB in a RecyclerView and sends every create or edit action
 * to ZaehlerEditActivity through the extras zaehler_id, kategorie_id and zaehler_type. The
 * database count decides the adapter: an empty placeholder card is shown when there are no
 * counters. The list is reloaded in every onResume, so changes made in the editor show on return.
 * New counters start from the floating action menu, where three buttons first ask for a category;
 * the single bottom navigation tab opens the standard pause counter. onPause saves the first fully
 * visible row, and onResume scrolls back to it after reloading.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.EmptyCardAdapter;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsLoad;

public class ZaehlerActivity extends AppCompatActivity {

    public CoordinatorLayout mCoordinaterlayout;
    private RecyclerView mRecyclerView;
    private ZaehlerDB mDbZaehler;
    private KategorieDB mDbKategorie;
    private ZaehlerAdapter mZaehlerAdapter;
    private EmptyCardAdapter mEmptyAdapter;
    private AHBottomNavigation bottomNavigation;
    private FloatingActionMenu actionMenu;
    /**
     * Row index saved in onPause and restored in onResume; it starts at the top.
     */
    private int lastPosition = 0;
    private int colorPrimary, colorAccent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        Theme.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        // Read once here and reused for the bottom navigation background and badge on each
        // rebuild.
        colorPrimary = Theme.getThemePrimaryColor(this);
        colorAccent = Theme.getThemeAccentColor(this);
        setContentView(R.layout.activity_zaehler);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The leading spaces keep the title text clear of the logo set on the next line.
        getSupportActionBar().setTitle("  " + getString(R.string.kategorien_button_hours));
        getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_counter).color(Color.WHITE).actionBar());
        mCoordinaterlayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        mDbKategorie = new KategorieDB(this);
        mDbZaehler = new ZaehlerDB(this);

        //RecyclerView setup
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // actionMenu is assigned further down in onCreate, but scroll events cannot arrive
                // before onCreate finishes, so it is set by then.
                if (actionMenu.isOpened()) {
                    actionMenu.close(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mEmptyAdapter = new EmptyCardAdapter(getString(R.string.hours_empty));
        // The adapter starts without data. onResume, which always follows onCreate, loads the list
        // using the same -1 argument.
        mZaehlerAdapter = new ZaehlerAdapter(this, OnItemClickListener, -1);
        // Initial choice only; onResume repeats this check every time the screen returns.
        if (mDbZaehler.getCount() > 0) {
            mRecyclerView.setAdapter(mZaehlerAdapter);
        } else {
            mRecyclerView.setAdapter(mEmptyAdapter);
        }

        //Floating Action Menu
        actionMenu = (FloatingActionMenu) findViewById(R.id.menu);
        FloatingActionButton floatButton1 = (FloatingActionButton) findViewById(R.id.kategorien_floatmenu1);
        FloatingActionButton floatButton2 = (FloatingActionButton) findViewById(R.id.kategorien_floatmenu2);
        FloatingActionButton floatButton3 = (FloatingActionButton) findViewById(R.id.kategorien_floatmenu3);
        FloatingActionButton floatButton4 = (FloatingActionButton) findViewById(R.id.kategorien_floatmenu4);
        floatButton1.setOnClickListener(clickListener);
        floatButton2.setOnClickListener(clickListener);
        floatButton3.setOnClickListener(clickListener);
        floatButton4.setOnClickListener(clickListener);

        String[] HOURS_LIST = getResources().getStringArray(R.array.hours_add);
        // Labels are taken out of array order so that each label index equals the HOUR_TYPE value
        // its button passes. Button 2 uses index 2 for NORMAL_EXT, and button 3 uses index 1 for
        // COUNTDOWN.
        floatButton1.setLabelText(HOURS_LIST[0]);
        floatButton2.setLabelText(HOURS_LIST[2]);
        floatButton3.setLabelText(HOURS_LIST[1]);
        floatButton4.setLabelText(HOURS_LIST[3]);

        floatButton1.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).actionBar().color(Color.WHITE));
        floatButton2.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).actionBar().color(Color.WHITE));
        floatButton3.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).actionBar().color(Color.WHITE));
        floatButton4.setImageDrawable(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_plus).actionBar().color(Color.WHITE));
        // The fourth button is hidden; its weekend case remains in clickListener.
        floatButton4.setVisibility(View.GONE);
        setBottomNavigation();
    }

    private void setBottomNavigation() {
        // Called from onCreate and from every onResume, so clearing first keeps the bar at its
        // single item.
        bottomNavigation.removeAllItems();
        bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.hours_allg_pause), new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_pause_circle_outline).color(Color.WHITE).actionBar(), Color.WHITE));
        bottomNavigation.setDefaultBackgroundColor(colorPrimary);
        bottomNavigation.setAccentColor(Color.WHITE);
        bottomNavigation.setInactiveColor(Color.WHITE);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setSelected(false);
        // -1 means no standard pause counter is stored; otherwise an "A" badge is shown on the
        // tab.
        if (mDbZaehler.getStandardPauseID() != -1) {
            bottomNavigation.setNotificationBackgroundColor(colorAccent);
            bottomNavigation.setNotification("A", 0);
        }
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (position == 0) {
                    Intent intent = new Intent(ZaehlerActivity.this, ZaehlerEditActivity.class);
                    // The id is -1 when no standard pause exists yet; kategorie_id is always -99
                    // for this type.
                    intent.putExtra("zaehler_id", mDbZaehler.getStandardPauseID());
                    intent.putExtra("kategorie_id", -99);
                    intent.putExtra("zaehler_type", Zaehler.HOUR_TYPE_STANDARD_PAUSE);
                    startActivity(intent);
                }
                return true;
            }

        });
    }

    //Click Listener: opens the selected counter for editing
    ZaehlerAdapter.OnItemClickListener OnItemClickListener = new ZaehlerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The row views carry the data: the header tag holds the counter id, the title tag
            // holds the counter type, and the title text holds the category name. KategorieDB
            // turns that name back into an id.
            TextView title = (TextView) view.findViewById(R.id.zaehler_card__title);
            TextView header = (TextView) view.findViewById(R.id.zaehler_card_header);
            Intent intent = new Intent(ZaehlerActivity.this, ZaehlerEditActivity.class);
            intent.putExtra("zaehler_id", (Integer) header.getTag());
            intent.putExtra("kategorie_id", mDbKategorie.getKategorieID(title.getText().toString()));
            intent.putExtra("zaehler_type", (Integer) title.getTag());
            startActivity(intent);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Closed without animation, before a dialog can open over it.
            actionMenu.close(false);
            // Loaded on each click; when it is null, the three category buttons do nothing.
            final String[] KATEGORIE_LIST = mDbKategorie.getKategorieNamesList();
            switch (id) {
                case R.id.kategorien_floatmenu1:
                    if (KATEGORIE_LIST != null) {
                        new MaterialDialog.Builder(ZaehlerActivity.this)
                                .title(R.string.hours_add_dialog_2)
                                .items(KATEGORIE_LIST)
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int id, CharSequence value) {
                                        Intent intent = new Intent(ZaehlerActivity.this, ZaehlerEditActivity.class);
                                        intent.putExtra("kategorie_id", mDbKategorie.getKategorieID(value.toString()));
                                        intent.putExtra("zaehler_type", Zaehler.HOUR_TYPE_NORMAL);
                                        startActivity(intent);
                                        // The dialog closes as soon as a category is picked; there
                                        // is no confirm step.
                                        dialog.dismiss();
                                        return false;
                                    }
                                })
                                .show();
                    }
                    break;
                case R.id.kategorien_floatmenu2:
                    if (KATEGORIE_LIST != null) {
                        new MaterialDialog.Builder(ZaehlerActivity.this)
                                .title(R.string.hours_add_dialog_2)
                                .items(KATEGORIE_LIST)
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int id, CharSequence value) {
                                        Intent intent = new Intent(ZaehlerActivity.this, ZaehlerEditActivity.class);
                                        intent.putExtra("kategorie_id", mDbKategorie.getKategorieID(value.toString()));
                                        intent.putExtra("zaehler_type", Zaehler.HOUR_TYPE_NORMAL_EXT);
                                        startActivity(intent);
                                        dialog.dismiss();
                                        return false;
                                    }
                                })
                                .show();
                    }
                    break;
                case R.id.kategorien_floatmenu3:
                    if (KATEGORIE_LIST != null) {
                        new MaterialDialog.Builder(ZaehlerActivity.this)
                                .title(R.string.hours_add_dialog_2)
                                .items(KATEGORIE_LIST)
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int id, CharSequence value) {
                                        Intent intent = new Intent(ZaehlerActivity.this, ZaehlerEditActivity.class);
                                        intent.putExtra("kategorie_id", mDbKategorie.getKategorieID(value.toString()));
                                        intent.putExtra("zaehler_type", Zaehler.HOUR_TYPE_COUNTDOWN);
                                        startActivity(intent);
                                        dialog.dismiss();
                                        return false;
                                    }
                                })
                                .show();
                    }
                    break;
                case R.id.kategorien_floatmenu4:
                    // Weekend counters skip the category dialog and pass neither zaehler_id nor
                    // kategorie_id.
                    Intent intent = new Intent(ZaehlerActivity.this, ZaehlerEditActivity.class);
                    intent.putExtra("zaehler_type", Zaehler.HOUR_TYPE_WEEKEND);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Returns RecyclerView.NO_POSITION (-1) when no row is fully visible.
        lastPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-checked because the editor may have added or removed counters; going from 0 to 1
        // counter swaps the empty card for the real adapter.
        if (mDbZaehler.getCount() > 0) {
            if (mZaehlerAdapter != null) {
                mRecyclerView.setAdapter(mZaehlerAdapter);
                // A fresh list is read from the database each time, then the saved position is
                // restored.
                mZaehlerAdapter.setList(mDbZaehler.getZaehlerList(-1));
                mZaehlerAdapter.notifyDataSetChanged();
                mRecyclerView.getLayoutManager().scrollToPosition(lastPosition);
            }
        } else {
            mRecyclerView.setAdapter(mEmptyAdapter);
        }
        // Rebuilt so the badge reflects whether a standard pause exists after editing.
        setBottomNavigation();
        super.onResume();
    }

    //Floating Action Button HIDE
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the options menu closes the floating menu with animation.
        if (actionMenu.isOpened())
            actionMenu.close(true);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 1111 is matched in onOptionsItemSelected. getItem(0) is this item, since it is the only
        // one added here.
        menu.add(Menu.NONE, 1111, Menu.NONE, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(0).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help).color(Color.WHITE).actionBar());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1111) {
            // Shows the help text in a dialog titled with the help string.
            UtilsLoad.MessageDialog(this, R.string.hours_help, getString(R.string.help), true, false);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu; only a second press leaves the screen.
        if (actionMenu.isOpened()) {
            actionMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }
}
