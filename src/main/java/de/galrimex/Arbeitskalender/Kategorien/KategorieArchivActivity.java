/*
 * Shows the archived categories. onCreate applies the theme, sets up the toolbar with an archive
 * icon, opens KategorieDB and then calls updateAdapter. updateAdapter queries the archived list
 * and shows either an empty-state card or a grid driven by KategorieArchivAdapter.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.EmptyCardAdapter;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.List;

public class KategorieArchivActivity extends AppCompatActivity
{
    public List< Kategorie > mList;
    public KategorieDB mDbKAtegorie;
    public int colorPrimary;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // add theme
        Theme.onActivityCreateSetTheme( this );
        // The theme is applied before super.onCreate so it is in place before any view is created;
        // colorPrimary is then read from that theme.
        super.onCreate( savedInstanceState );
        colorPrimary = Theme.getThemePrimaryColor( this );

        setContentView( R.layout.activity_kategorien_sort );

        // Create Toolbar
        Toolbar initToolbar = findViewById( R.id.toolbar );
        setSupportActionBar( initToolbar );
        // Two leading spaces separate the title text from the logo.
        getSupportActionBar().setTitle( "  " + getString( R.string.kategorien_archiv ) );
        getSupportActionBar().setLogo( new IconicsDrawable( this, CommunityMaterial.Icon.cmd_archive ).color( Color.WHITE ).sizeDp( 24 ) );

        mDbKAtegorie = new KategorieDB( this );

        // Initialise cardview structure
        mRecyclerView = findViewById( R.id.recyclerView );
        // mDbKAtegorie and mRecyclerView must be set before this call, since updateAdapter uses
        // both.
        updateAdapter();
    }

    // Load archived categories and set the adapter
    public void updateAdapter()
    {
        // Queried with (0, 1), unlike the (0, 0) used by the main list. Each call reloads the list
        // and installs a new adapter.
        mList = mDbKAtegorie.KategorieListAsArrayList( 0, 1 );
        // Check for empty data
        if ( mList.size() == 0 )
        {
            // An empty list gets a linear layout holding one message card instead of the grid.
            mRecyclerView.setLayoutManager( new LinearLayoutManager( this ) );
            EmptyCardAdapter cardadapter = new EmptyCardAdapter( getString( R.string.kategorien_archiv_empty ) );
            mRecyclerView.setAdapter( cardadapter );
            cardadapter.notifyDataSetChanged();
        } else
        {
            // The column count comes from an integer resource, so it can vary by device
            // configuration.
            int columns = getResources().getInteger( R.integer.recycler_grid );
            mRecyclerView.setLayoutManager( new GridLayoutManager( this, columns ) );
            KategorieArchivAdapter cardadapter = new KategorieArchivAdapter( this );
            mRecyclerView.setAdapter( cardadapter );
            cardadapter.notifyDataSetChanged();
        }
    }

}
