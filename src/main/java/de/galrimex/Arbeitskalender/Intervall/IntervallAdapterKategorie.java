/*
 * Lists the category-and-day entries stored under one interval name for mode 1 of
 * IntervallActivity. The constructor loads the list from IntervallDB by that name, and each delete
 * loads it again. Each row shows a color swatch from KategorieDB for the category, the category
 * name and the day count. Card taps report the position to the activity, which looks up the entry
 * through getList. The delete icon removes an entry at once by its row id.
 */
package de.galrimex.Arbeitskalender.Intervall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

class IntervallAdapterKategorie extends RecyclerView.Adapter<IntervallAdapterKategorie.ViewHolder> {
    private ArrayList<Intervall> mList;
    private Context mCtx;
    private IntervallDB mIntervallDB;
    private KategorieDB mKategorieDB;
    private int iconColor;
    private String intervallName;

    IntervallAdapterKategorie(Context ctx, String intervallName, OnItemClickListener clickListener) {
        mCtx =  ctx;
        mIntervallDB = new IntervallDB(mCtx);
        mKategorieDB = new KategorieDB(mCtx);
        // Loaded once here; the activity builds a new adapter for other changes, and only a delete
        // reloads in place.
        mList = mIntervallDB.getIntervallListFromIntervallName(intervallName);

        if (new AppPreferences(mCtx).getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT)
            iconColor = Theme.getColor(mCtx, R.color.md_grey_600);
        else
            iconColor = Theme.getColor(mCtx, R.color.md_grey_400);
        this.clickListener = clickListener;
        this.intervallName = intervallName;
    }
    /**
     * Same query as the constructor, run after a delete so positions match the database again.
     */
    private void updateList() {
        mList = mIntervallDB.getIntervallListFromIntervallName(intervallName);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kategorienintervall_listrow2, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // The color is looked up by category name on every bind.
        int color = mKategorieDB.getKategorieColor(mList.get(i).mKategorie);
        // The blank text keeps the drawable a plain colored shape.
        TextDrawable drawable = new TextDrawable.Builder().setBorderThickness(2).setShape(0).setColor(color).setText(" ").setCornerRadius(2).build();
        holder.v2Image.setImageDrawable(drawable);
        // The tag carries the entry's row id with the image.
        holder.v2Image.setTag(mList.get(i).mIndex);

        holder.v2Text1.setText(mList.get(i).mKategorie);
        holder.v2Text2.setText(String.valueOf(mList.get(i).mTage));

        holder.v2Delete.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_delete).sizeDp(24).color(iconColor));
        holder.v2Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes at once by row id, with no undo, then reloads the list for the same
                // name. A second tap before the list is laid out again has no position and does
                // nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                mIntervallDB.IntervallDeleteCategory(String.valueOf(mList.get(holder.getAdapterPosition()).mIndex));
                updateList();
                notifyDataSetChanged();
            }
        });
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView v2Image;
        TextView v2Text1;
        TextView v2Text2;
        CardView v2Card;
        ImageView v2Delete;

        public ViewHolder(View view) {
            super(view);

            v2Image = view.findViewById(R.id.intervall_listrow2_image);
            v2Text1 = view.findViewById(R.id.intervall_listrow2_text1);
            v2Text2 = view.findViewById(R.id.intervall_listrow2_text2);
            v2Card = view.findViewById(R.id.placeCard);
            v2Delete = view.findViewById(R.id.intervall_row_image);
            v2Card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position, which the activity maps through getList.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Returns the live list, not a copy. The activity reads mIndex and mKategorie from it by the
     * clicked position, so the list must stay in step with the rows shown.
     */
    public ArrayList<Intervall> getList() {
        return mList;
    }
    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
