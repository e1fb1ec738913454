/*
 * Runs the category list screen. It is a RecyclerView adapter that loads categories from
 * KategorieDB and binds each one to a row showing a colour badge, times, alarm icons and calendar
 * info. Each row has a popup menu to delete, rename, copy or archive the category. Every menu
 * action writes to KategorieDB first, then reloads mList from the database and refreshes the view,
 * so the database rather than the list holds the real state. Renaming can also retitle calendar
 * events under a blocking progress dialog that progressHandler1 dismisses. Deleting first flags
 * the row and shows an undo snackbar, and makes a final delete call only when the snackbar times
 * out.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Intervall.IntervallDB;
import de.galrimex.Arbeitskalender.Kalender.CalendarContract;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.ArrayList;

/**
 * Must be built with a KategorieActivity as context, because the constructor casts it and later
 * code calls its updateAdapter() and uses its coordinator layout for snackbars.
 */
class KategorieActivityAdapter extends RecyclerView.Adapter< KategorieActivityAdapter.ViewHolder >
{
    // Declare used variables
    private OnItemClickListener mItemClickListener;
    /**
     * Current rows, always replaced as a whole by a fresh KategorieDB query and never edited in
     * place; a null list set through setList makes getItemCount return 0.
     */
    private ArrayList< Kategorie > mList;
    private KategorieDB mKategorieDB;
    private KategorieActivity mKategorieActivity;
    private AppPreferences appPref;
    /**
     * Holds only the most recent delete snackbar; each new delete overwrites the reference.
     */
    private Snackbar mSnackBar;

    private Context mCtx;
    /**
     * Progress dialog of a running event rename, shown by renameEvents and closed through
     * progressHandler1.
     */
    private MaterialDialog pd;

    /**
     * Tint for the menu and alarm icons: grey 600 on the light theme style, grey 400 on any other
     * style.
     */
    private int iconColor;
    /**
     * ID of the last archived category. The undo action and the timeout callback of the delete
     * snackbar keep the ID of their own deleted category instead.
     */
    private int mDeletedID = -1;


    // Create new adapter
    KategorieActivityAdapter( Context pCTX, OnItemClickListener itemClickListener )
    {
        mCtx = pCTX;
        mKategorieDB = new KategorieDB( mCtx );
        // Throws ClassCastException if the context is not a KategorieActivity.
        mKategorieActivity = (KategorieActivity) mCtx;
        mItemClickListener = itemClickListener;
        // Every load in this adapter uses the same (0, 0) query arguments; the archive screen
        // queries with (0, 1) instead.
        mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );

        // Set Color
        appPref = new AppPreferences( mCtx );
        if ( appPref.getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT ) iconColor = Theme.getColor( mCtx, R.color.md_grey_600 );
        else iconColor = Theme.getColor( mCtx, R.color.md_grey_400 );
    }

    // Set new list for the adapter
    public void setList( ArrayList< Kategorie > pList )
    {
        mList = pList;
        // Redraws every row, because the whole list may have changed.
        notifyDataSetChanged();
    }

    void updateList()
    {
        // Only swaps the data and does not notify, unlike setList, so the caller must call
        // notifyDataSetChanged for the rows to update.
        mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );
    }

    // Get item OBJ from given position
    public Kategorie getItem( int position )
    {
        // Throws IndexOutOfBoundsException for a position outside mList.
        return mList.get( position );
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        // Set card layout
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.kategorien_listrow, parent, false );
        return new ViewHolder( v );
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position )
    {
        // Create Pop-Up-Menu
        final PopupMenu popup = new PopupMenu( mCtx, holder.mMenu );
        // A new popup is built on every bind, so its listener always acts on this holder.
        popup.getMenuInflater().inflate( R.menu.menu_kategorie_context, popup.getMenu() );
        popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick( MenuItem item )
            {
                // Actions read holder.getAdapterPosition() at click time instead of the bind-time
                // position, because the list can shift between binding and the click.
                switch ( item.getItemId() )
                {
                    case R.id.kategorie_context_delete:
                        deleteKategorie( holder.getAdapterPosition() );
                        return true;
                    case R.id.kategorie_context_rename:
                        renameKategorie( holder.getAdapterPosition() );
                        return true;
                    case R.id.kategorie_context_copy:
                        copyKategorie( holder.getAdapterPosition() );
                        // copyKategorie only writes to the database, so the reload and refresh for
                        // this case happen here; the other actions refresh on their own.
                        mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );
                        notifyDataSetChanged();
                        return true;
                    case R.id.kategorie_context_archiv:
                        archivKategorie( holder.getAdapterPosition() );
                        return true;
                    default:
                }
                return true;
            }
        } );

        // Show Context Menu
        holder.mMenu.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                popup.show();
            }
        } );
        holder.mMenu.setImageDrawable( new IconicsDrawable( mCtx, GoogleMaterial.Icon.gmd_more_vert ).sizeDp( 48 ).color( iconColor ) );

        // Show Alarm Clock Icon
        if ( mList.get( position ).Alarm_1 >= 0 ) holder.mZeit1.setCompoundDrawables( null, null, new IconicsDrawable( mCtx, CommunityMaterial.Icon.cmd_alarm ).sizeDp( 16 ).color( iconColor ), null );
        else holder.mZeit1.setCompoundDrawables( null, null, null, null );
        // A negative alarm value means no alarm. Both alarm lines clear the drawable in the else
        // branch, because a recycled holder can still carry the previous row's icon.
        if ( mList.get( position ).Alarm_2 >= 0 ) holder.mZeit2.setCompoundDrawables( null, null, new IconicsDrawable( mCtx, CommunityMaterial.Icon.cmd_alarm ).sizeDp( 16 ).color( iconColor ), null );
        else holder.mZeit2.setCompoundDrawables( null, null, null, null );

        // Show imported calendar data and account
        if ( appPref.getCalendarExpert() == false )
        {
            // Outside calendar expert mode only mTextKalender stays visible, showing the
            // change-calendar prompt instead of this row's calendar.
            holder.mKalender.setVisibility( View.GONE );
            holder.mText01.setVisibility( View.GONE );
            holder.mTextKalender.setText( R.string.ansicht_change_cal );
        } else
        {
            holder.mKalender.setVisibility( View.VISIBLE );
            holder.mText01.setVisibility( View.VISIBLE );
            holder.mTextKalender.setVisibility( View.VISIBLE );
            // Set second texts
            if ( mList.get( position ).Kalender == null || mList.get( position ).KalenderKonto == null || mList.get( position ).Kalender.length() <= 0 || mList.get( position ).KalenderKonto.length() <= 0 )
            {
                // A null or empty calendar name or account counts as no calendar. For example, a
                // calendar that is set with an empty account still shows the prompt and a blank
                // account.
                holder.mTextKalender.setText( R.string.ansicht_change_cal );
                holder.mKalender.setText( "" );
            } else
            {
                holder.mTextKalender.setText( mList.get( position ).Kalender );
                holder.mKalender.setText( mList.get( position ).KalenderKonto );
            }
        }

        // Show title
        holder.mTitle.setText( mList.get( position ).Name );

        // Create and show Image with Text
        int txtSize = Theme.getTextDrawableFontSize( mKategorieActivity );
        // Without a short name the badge is just the coloured shape with a single space as text,
        // so no text colour or size is set.
        if ( mList.get( position ).Name_Kurz == null || mList.get( position ).Name_Kurz.length() == 0 )
        {
            // Show without text
            TextDrawable drawable = new TextDrawable.Builder()
                    .setBorderThickness( 2 )
                    .setShape( 1 )
                    .setColor( mList.get( position ).Farbe )
                    .setCornerRadius( 2 )
                    .setText( " " )
                    .build();
            holder.mImage.setImageDrawable( drawable );
        } else
        {
            // Show with text
            TextDrawable drawable = new TextDrawable.Builder()
                    .setTextColor( Theme.getTextDrawableFontColor( mList.get( position ).Farbe ) )
                    .setTextSize( txtSize )
                    .setBorderThickness( 2 )
                    .setShape( 1 )
                    .setText( mList.get( position ).Name_Kurz )
                    .setColor( mList.get( position ).Farbe )
                    .setCornerRadius( 2 )
                    .build();
            holder.mImage.setImageDrawable( drawable );
        }

        // Show start- and endtime
        if ( mList.get( position ).AllDay == 1 )
        {
            // Show full day
            String days_String;
            String sTemp = mCtx.getString( R.string.kategorien_edit_allday );
            // Allday_Days counts extra days, so the label adds one. A value of 0 gives "(1 …)"
            // with the singular day string, and 2 gives "(3 …)" with the plural string.
            if ( mList.get( position ).Allday_Days == 0 )
                days_String = sTemp + " (" + String.valueOf( mList.get( position ).Allday_Days + 1 ) + " " + mCtx.getString( R.string.allday_day ) + ")";
            else
                days_String = sTemp + " (" + String.valueOf( mList.get( position ).Allday_Days + 1 ) + " " + mCtx.getString( R.string.allday_days ) + ")";
            holder.mZeit1.setText( days_String );

        } else
        {
            // Show normal times
            String timeString = UtilsTime.FormatTime( appPref, mList.get( position ).getStartTime1() ) + " - " + UtilsTime.FormatTime( appPref, mList.get( position ).getEndeTime1() );
            // A DayPlus of 1 appends " (+1)" to the range, e.g. "22:00 - 06:00 (+1)".
            if ( mList.get( position ).DayPlus == 1 ) timeString = timeString + " (+1)";
            holder.mZeit1.setText( timeString );
        }
        // The second period shows only when the category is split (Geteilt not 0) and not all-day.
        // An all-day category shows the placeholder even if Geteilt is set.
        if ( mList.get( position ).Geteilt == 0 || mList.get( position ).AllDay == 1 )
            holder.mZeit2.setText( "- - - -" );
        else
            holder.mZeit2.setText( UtilsTime.FormatTime( appPref, mList.get( position ).getStartTime2() ) + " - " + UtilsTime.FormatTime( appPref, mList.get( position ).getEndeTime2() ) );
    }

    // Get size of items
    @Override
    public int getItemCount()
    {
        // Guards against a null list passed to setList.
        if ( mList != null )
        {
            return mList.size();
        } else
        {
            return 0;
        }
    }

    // View Holder with card items
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        // Declare used card items
        LinearLayout mPlaceHolder;
        /**
         * mText02 is looked up with the others; mText01 is shown or hidden together with
         * mKalender.
         */
        TextView mTitle, mZeit1, mZeit2, mKalender, mTextKalender, mText01, mText02;
        ImageView mImage, mMenu;


        // Find card items and register item click
        public ViewHolder( View itemView )
        {
            super( itemView );

            mPlaceHolder = itemView.findViewById( R.id.kateg_row_layout );
            mTitle = itemView.findViewById( R.id.kateg_row_title );
            mZeit1 = itemView.findViewById( R.id.kateg_row_time1 );
            mZeit2 = itemView.findViewById( R.id.kateg_row_time2 );
            mKalender = itemView.findViewById( R.id.kateg_row_kalender );
            mTextKalender = itemView.findViewById( R.id.kateg_row_account );
            mText01 = itemView.findViewById( R.id.kateg_text_04 );
            mText02 = itemView.findViewById( R.id.kateg_text_05 );
            mImage = itemView.findViewById( R.id.kateg_row_image );
            mMenu = itemView.findViewById( R.id.kategorie_card_menu );
            // Only the row layout gets this click listener; the menu icon gets its own listener in
            // onBindViewHolder.
            mPlaceHolder.setOnClickListener( this );
        }

        @Override
        public void onClick( View v )
        {
            if ( mItemClickListener != null )
            {
                // Passes the whole item view and the current adapter position, which can be
                // RecyclerView.NO_POSITION while a layout is pending.
                mItemClickListener.onItemClick( itemView, getAdapterPosition() );
            }
        }
    }

    // Archive Kategorie
    private void archivKategorie( int position )
    {
        mDeletedID = mList.get( position ).ID;
        // Only the archive state changes; the row itself stays in KategorieDB.
        mKategorieDB.setKategorieArchivState( mDeletedID, KategorienContract.KATEGORIEN_ARCHIV_STATE_IS_ARCHIVED );
        mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );
        notifyDataSetChanged();
        // Called last, after this adapter already holds the reloaded list, so the activity can
        // rebuild its own view.
        mKategorieActivity.updateAdapter();
    }

    // Rename Kategorie with dialog
    private void renameKategorie( final int pPosition )
    {
        // The rename takes two steps: a text input prefilled with the trimmed current name, then a
        // single-choice list of two options. Only the first option also retitles calendar events.
        new MaterialDialog.Builder( mCtx )
                .title( R.string.kategorien_rename_title )
                .inputType( InputType.TYPE_CLASS_TEXT )
                .input( mCtx.getString( R.string.edit_title_1 ), mList.get( pPosition ).Name.trim(), new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput( MaterialDialog dialog, CharSequence input )
                    {
                        // Surrounding spaces are removed before the name is stored anywhere.
                        final String sNewKategorie = input.toString().trim();
                        dialog.dismiss();

                        // Check rename events
                        CharSequence[] items = {mCtx.getString( R.string.kategorien_rename_btn1 ), mCtx.getString( R.string.kategorien_rename_btn2 )};
                        new MaterialDialog.Builder( mCtx )
                                .items( items )
                                .itemsCallbackSingleChoice( -1, new MaterialDialog.ListCallbackSingleChoice()
                                {
                                    @Override
                                    public boolean onSelection( MaterialDialog dialog, View itemView, int which, CharSequence text )
                                    {
                                        // Both options rename the category and its interval
                                        // entries. The old name comes from mList, which still
                                        // holds pre-rename data because the reload happens only at
                                        // the end; reloading earlier would pass the new name as
                                        // the old one.
                                        mKategorieDB.renameKategorie( mList.get( pPosition ).Name, sNewKategorie );
                                        new IntervallDB( mCtx ).IntervallRenameKategorie( mList.get( pPosition ).Name, sNewKategorie );
                                        // Index 0 is the first list item; any other choice skips
                                        // the event rename.
                                        if ( which == 0 )
                                        {
                                            // Rename all events
                                            renameEvents( mList.get( pPosition ).Name, sNewKategorie );
                                        }
                                        mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );
                                        notifyDataSetChanged();
                                        return true;
                                    }
                                } )
                                .negativeText( R.string.button_abort )
                                .show();

                    }
                } )
                .negativeText( R.string.button_abort )
                .show();
    }

    // Copy Kategorie
    private void copyKategorie( int pPosition )
    {
        // The copy gets the source name plus "_copy", e.g. "Early" becomes "Early_copy". Calling
        // it again on "Early" asks KategorieDB for the same target name.
        mKategorieDB.copyKategorie( mList.get( pPosition ).Name, mList.get( pPosition ).Name + "_copy" );
    }

    // Delete Kategorie
    private void deleteKategorie( final int pPosition )
    {
        String sTitle = mCtx.getString( R.string.kategorien_contex_del ) + " ?";
        // Nothing changes until the positive button confirms the delete.
        new MaterialDialog.Builder( mCtx )
                .title( sTitle )
                .content( mList.get( pPosition ).Name )
                .positiveText( R.string.kategorien_contex_del )
                .negativeText( R.string.button_abort )
                .onPositive( new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick( MaterialDialog dialog, DialogAction which )
                    {
                        // The ID is read while mList still holds the row, before the reload drops
                        // or reorders it.
                        final int iDeletedID = mList.get( pPosition ).ID;
                        // This only sets the deleted state, so undo can bring the row back by
                        // setting the not-deleted state again.
                        mKategorieDB.deleteKategorie( iDeletedID, KategorienContract.KATEGORIEN_STATE_IS_DELETED, false );
                        mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );
                        setList( mList );
                        notifyDataSetChanged();
                        // Add undo snackbar
                        mSnackBar = Snackbar.make( mKategorieActivity.mCoordinaterlayout, R.string.data_rescue, Snackbar.LENGTH_LONG );
                        mSnackBar.setAction( R.string.button_yes, new View.OnClickListener()
                        {
                            @Override
                            public void onClick( View view )
                            {
                                // Undo restores this category's state and reloads; the final
                                // delete call is then skipped because the dismissal event is an
                                // action, not a timeout.
                                mKategorieDB.deleteKategorie( iDeletedID, KategorienContract.KATEGORIEN_STATE_NOT_DELETED, false );
                                mList = mKategorieDB.KategorieListAsArrayList( 0, 0 );
                                setList( mList );
                                notifyDataSetChanged();
                            }
                        } );
                        mSnackBar.addCallback( new Snackbar.Callback()
                        {
                            @Override
                            public void onDismissed( Snackbar snackbar, int event )
                            {
                                // Only a timeout makes the final call (state -1, flag true).
                                // Dismissal by the undo action, a swipe, or a newer snackbar
                                // replacing this one does not.
                                if ( event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT )
                                {
                                    mKategorieDB.deleteKategorie( iDeletedID, -1, true );
                                }
                            }
                        } );
                        mSnackBar.show();
                    }
                } )
                .show();
    }

    /**
     * Built with the Handler(Callback) constructor, so it is bound to the Looper of the thread
     * that creates the adapter. Each message dismisses pd on that thread, and exceptions from
     * dismiss are printed and ignored.
     */
    private Handler progressHandler1 = new Handler( new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message msg )
        {
            // dismiss parent dialog
            if ( pd != null )
            {
                try
                {
                    pd.dismiss();
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
            return true;
        }
    } );

    // Rename all events
    private void renameEvents( String pOldName, String pNewName )
    {
        // The title string resource has its $1 and $2 placeholders replaced by the old and new
        // names.
        String sTitle = mCtx.getResources().getString( R.string.kategorien_rename_dialog ).replace( "$1", pOldName ).replace( "$2", pNewName );
        // A non-cancelable, indeterminate progress dialog; it stays open until progressHandler1
        // handles a message.
        pd = new MaterialDialog.Builder( mCtx )
                .title( sTitle )
                .cancelable( false )
                .content( R.string.please_wait )
                .progress( true, 0 )
                .progressIndeterminateStyle( true )
                .show();
        Cursor eventCursor = null;
        try
        {
            // Get all events with pOldName title
            eventCursor = mCtx.getContentResolver().query( CalendarContract.Events.CONTENT_URI, new String[]{"_id"}, "title=?", new String[]{pOldName}, null );
            if ( eventCursor != null && eventCursor.moveToFirst() )
            {
                // Steps getCount() times from the first row and updates each event's title through
                // its ID-appended URI, synchronously on the calling thread.
                for ( int i = 0; i < eventCursor.getCount(); i++ )
                {
                    // Update Title of every event
                    ContentValues values = new ContentValues();
                    values.put( "title", pNewName );
                    Uri uri = ContentUris.withAppendedId( CalendarContract.Events.CONTENT_URI, eventCursor.getLong( 0 ) );
                    mCtx.getContentResolver().update( uri, values, null, null );
                    eventCursor.moveToNext();
                }

                // The dismissal is queued on the handler rather than run inline.
                progressHandler1.sendMessage( progressHandler1.obtainMessage() );
            }
        } catch ( Exception e )
        {
            e.printStackTrace();
        } finally
        {
            if ( eventCursor != null ) eventCursor.close();
            // The finally block queues a dismissal in every case, including no matching events or
            // an exception, so the non-cancelable dialog does not stay open.
            progressHandler1.sendMessage( progressHandler1.obtainMessage() );
        }
    }

    // Interface for onitemclick
    public interface OnItemClickListener
    {
        /**
         * The position is the adapter position read at click time.
         */
        void onItemClick( View view, int position );
    }

}
