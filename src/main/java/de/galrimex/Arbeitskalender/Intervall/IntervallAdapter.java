/*
 * Lists interval names for the overview mode and lets one be deleted with an undo. The constructor
 * loads the names once from IntervallDB and casts the context to IntervallActivity, whose
 * mCoordinator hosts the Snackbar. Each bound row queries its name again to get the entry count
 * and the first categories. Delete sets the name's flag to INTERVALL_DELETE_IS_DELETED and
 * reloads; the Snackbar action sets INTERVALL_DELETE_NOT_DELETED and reloads again.
 */
package de.galrimex.Arbeitskalender.Intervall;

import static de.galrimex.Arbeitskalender.Intervall.IntervallContract.INTERVALL_DELETE_IS_DELETED;
import static de.galrimex.Arbeitskalender.Intervall.IntervallContract.INTERVALL_DELETE_NOT_DELETED;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

public class IntervallAdapter extends RecyclerView.Adapter<IntervallAdapter.ViewHolder> {
    private ArrayList<Intervall> mList;
    private Context mCtx;
    private IntervallActivity mActivity;
    private int iconColor;
    private IntervallDB mIntervallDB;
    public Snackbar mSnackBar;
    /**
     * Holds only the latest deleted name. Every Snackbar's undo reads it when tapped, not when the
     * Snackbar was shown.
     */
    private String deletedIntervall;

    public IntervallAdapter(Context ctx, OnItemClickListener clickListener) {
        mCtx =  ctx;
        // Any other context type throws ClassCastException here; the activity is needed for its
        // mCoordinator.
        mActivity = (IntervallActivity)ctx;
        mIntervallDB = new IntervallDB(mCtx);
        mList = mIntervallDB.getIntervallList();

        // The grey shade of the delete icon follows the light or dark theme style.
        if (new AppPreferences(mCtx).getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT)
            iconColor = Theme.getColor(mCtx, R.color.md_grey_600);
        else
            iconColor = Theme.getColor(mCtx, R.color.md_grey_400);
        this.clickListener = clickListener;
    }
    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setList(ArrayList<Intervall> list) {
        mList = list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kategorienintervall_listrow, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        String title = mList.get(i).mName;
        viewHolder.v1Title.setText(title);

        // The cursor has one row per entry of this name. The count shown is the number of entries,
        // and the text holds at most the first two category_id values, e.g. rows A, B, C give 3
        // and "A, B".
        Cursor cursor = mIntervallDB.IntervallName(title);
        if (cursor != null && cursor.moveToFirst()) {
            viewHolder.v1Txt2.setText(String.valueOf(cursor.getCount()));

            String categories = cursor.getString(cursor.getColumnIndex("category_id"));
            if (cursor.getCount() >= 2) {
                cursor.moveToNext();
                categories += ", ";
                categories += cursor.getString(cursor.getColumnIndex("category_id"));
            }
            // Only null when there is a single entry and its category_id is null.
            if (categories != null) {
                viewHolder.v1Txt4.setText(categories);
            }
        }
        // Closed in every case, including an empty cursor.
        if (cursor != null) cursor.close();

        viewHolder.v1Image.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_delete).sizeDp(24).color(iconColor));
        viewHolder.v1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is captured before the list is reloaded, because the position then
                // points at a different entry. getAdapterPosition is used since i may be stale
                // after earlier changes. A second tap before the list is laid out again has no
                // position and does nothing.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                deletedIntervall = mList.get(viewHolder.getAdapterPosition()).mName;
                mIntervallDB.IntervallDelete(mList.get(viewHolder.getAdapterPosition()).mName, INTERVALL_DELETE_IS_DELETED);
                mList = mIntervallDB.getIntervallList();
                // Full refresh because the list object was replaced.
                notifyDataSetChanged();

                mSnackBar = Snackbar
                    .make(mActivity.mCoordinator, R.string.kategorien_archiv_dialog, Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the flag on the saved name and reloads the list.
                            mIntervallDB.IntervallDelete(deletedIntervall, INTERVALL_DELETE_NOT_DELETED);
                            mList = mIntervallDB.getIntervallList();
                            notifyDataSetChanged();
                        }
                    });
                mSnackBar.show();
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView v1Title;
        public TextView v1Txt2;
        public TextView v1Txt4;
        public ImageView v1Image;
        public CardView v1Card;

        public ViewHolder(View view) {
            super(view);

            v1Title = view.findViewById(R.id.intervall_row_title);
            v1Txt2 = view.findViewById(R.id.intervall_row_txt2);
            v1Txt4 = view.findViewById(R.id.intervall_row_txt4);
            v1Image = view.findViewById(R.id.intervall_row_image);
            v1Card = view.findViewById(R.id.placeCard);
            v1Card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position; the activity's listener reads the name from the row
            // view instead.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
