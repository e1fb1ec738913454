/*
 * Lets the user reorder categories by dragging and stores the new order when the screen is left.
 * `onCreate` loads the categories into the public `mList`, creates the list adapter with this
 * activity, and hooks a touch callback built on the same adapter into the `RecyclerView`.
 * `onBackPressed` writes each entry's current list index as its sort value, so whatever order
 * `mList` holds at that moment is what gets saved.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.List;

/**
 * Dieses Fenster dient der Priorätzetzung der Kategorien.
 *
 */
public class KategorienSortActivity extends AppCompatActivity {

	private KategorieDB mDbKAtegorie;
	/**
	 * Public list whose order at back press becomes the stored sort order, with index 0 first.
	 */
	public List<Kategorie> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Theme.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kategorien_sort);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle("  " + getString(R.string.kategorien_button_sort));
		getSupportActionBar().setLogo(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_view_list).color(Color.WHITE).sizeDp(24));

		mDbKAtegorie = new KategorieDB(this);

		RecyclerView RV = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		RV.setLayoutManager(linearLayoutManager);

		// Kategorien aus DB auslesen und in einer Liste speichern
		mList = mDbKAtegorie.KategorieListAsArrayList(0, 0);

		// The touch callback wraps this same adapter, so drag gestures go through it.
		KategorienSortAdapter adapter = new KategorienSortAdapter(this);
		RV.setAdapter(adapter);

		// ItemTouchHelper
		KategorienSortTouchListener callback = new KategorienSortTouchListener(adapter);
		ItemTouchHelper t = new ItemTouchHelper(callback);
		t.attachToRecyclerView(RV);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		//Menüeintrag Hilfe
		menu.add(Menu.NONE, 8888,
				Menu.NONE, R.string.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.getItem(0).setIcon(
				new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help).color(Color.WHITE).actionBar());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// 8888 is the id given to the help item in `onCreateOptionsMenu`.
		if (item.getItemId() == 8888){
			new MaterialDialog.Builder(this)
					.title(R.string.help)
					.content(R.string.kategorien_sort_hilfe)
					.positiveText(R.string.button_okay)
					.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Saves by name, one call per category; e.g. `[A, B, C]` dragged to `[C, A, B]` stores
		// C=0, A=1, B=2.
		for (int i = 0; i < mList.size(); i++){
			mDbKAtegorie.changeKategorieSort(mList.get(i).Name, i);
		}

		// Called only after every sort value is written, so the screen closes after the save.
		super.onBackPressed();
	}
}
