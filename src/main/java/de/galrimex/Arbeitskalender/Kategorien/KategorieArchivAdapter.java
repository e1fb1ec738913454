/*
 * Shows archived categories in a RecyclerView, each with a colored badge of its short name and two
 * buttons: one deletes the category, the other takes it out of the archive. The list itself lives
 * on the hosting archive activity in mList, and the adapter only reads it. Both buttons write
 * through KategorieDB and then call the activity's updateAdapter, so the list on screen changes
 * only through that refresh.
 */
package de.galrimex.Arbeitskalender.Kategorien;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

/**
 * Must be built with a KategorieArchivActivity as context, because the constructor casts to it and
 * every bind and count reads that activity's mList.
 */
class KategorieArchivAdapter extends RecyclerView.Adapter<KategorieArchivAdapter.ViewHolder> {
    private KategorieArchivActivity mContext;
    /**
     * Grey tone for the delete and restore icons, fixed once at construction from the stored theme
     * style, so a later theme change needs a new adapter.
     */
    private int iconColor;
    private KategorieDB db;

    KategorieArchivAdapter(Context context) {
        mContext = (KategorieArchivActivity) context;
        db = new KategorieDB(mContext);
        AppPreferences appPref = new AppPreferences(mContext);

        // Light theme gets grey 600, and every other style value falls to grey 400.
        if (appPref.getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT) {
            iconColor = Theme.getColor(mContext, R.color.md_grey_600);
        }else{
            iconColor = Theme.getColor(mContext, R.color.md_grey_400);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.kategorie_archiv_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position maps one to one onto the activity's list, so that list must match the count
        // last reported.
        holder.bindKategorie(mContext.mList.get(position));
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if(mContext.mList != null) {
            return mContext.mList.size();
        }else{
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mKategorieName;
        final ImageView mKategorieImage;
        final ImageView mKategorieDelete;
        final ImageView mKategorieNoarchive;

        public ViewHolder(View view) {
            super(view);
            mKategorieName = (TextView) view.findViewById(R.id.kategorie_card_title);
            mKategorieImage = (ImageView) view.findViewById(R.id.kategorie_card_image);
            mKategorieDelete = (ImageView) view.findViewById(R.id.kategorie_card_image_delete);
            mKategorieNoarchive = (ImageView) view.findViewById(R.id.kategorie_card_image_noarchive);
        }

        void bindKategorie(final Kategorie kat) {
            mKategorieName.setText(kat.Name);

            mKategorieDelete.setImageDrawable(new IconicsDrawable(mContext, CommunityMaterial.Icon.cmd_delete).actionBar().color(iconColor));
            mKategorieNoarchive.setImageDrawable(new IconicsDrawable(mContext, CommunityMaterial.Icon2.cmd_redo).actionBar().color(iconColor));

            TextDrawable textDrawable;

            int textdrawableFontSize = Theme.getTextDrawableFontSize(mContext);

            // Icon
            if ((kat.Name_Kurz == null) || (kat.Name_Kurz.length() == 0)) {
                // A missing short name, null or empty, gives a plain colored badge with a single
                // blank as text and no text color or size set.
                textDrawable = new TextDrawable.Builder()
                        .setBorderThickness(2)
                        .setShape(1)
                        .setColor(kat.Farbe)
                        .setText(" ")                     // blank
                        .setCornerRadius(2)
                        .build();
            } else{
                // With a short name, the text color is picked from the category color by
                // Theme.getTextDrawableFontColor and the size comes from the theme helper.
                textDrawable = new TextDrawable.Builder()
                        .setTextColor(Theme.getTextDrawableFontColor(kat.Farbe))
                        .setTextSize(textdrawableFontSize)
                        .setBorderThickness(2)
                        .setShape(1)
                        .setText(kat.Name_Kurz)
                        .setColor(kat.Farbe)
                        .setCornerRadius(2)
                        .build();

            }
            mKategorieImage.setImageDrawable(textDrawable);

            mKategorieDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the category in the database, then asks the activity to refresh,
                    // because the row disappears only through that refresh and not through a
                    // notify here.
                    db.deleteKategorie(kat.ID, -1, true);
                    mContext.updateAdapter();
                }
            });

            mKategorieNoarchive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the archive state to not archived, then refreshes the activity so the
                    // shown list follows the database again.
                    db.setKategorieArchivState(kat.ID, KategorienContract.KATEGORIEN_ARCHIV_STATE_NOT_ARCHIVED);
                    mContext.updateAdapter();
                }
            });
        }
    }
}
