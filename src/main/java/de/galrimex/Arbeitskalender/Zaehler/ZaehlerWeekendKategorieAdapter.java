/*
 * Lists categories in a RecyclerView, and each row shows a colored badge, the category name and a
 * checkbox for the Weekend_Counter flag. A tick first updates the Kategorie object in the shared
 * list. It then reports the row position and the new state through onCheckBoxChanged, so the owner
 * can persist the change. The adapter itself writes nothing to storage.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

class ZaehlerWeekendKategorieAdapter extends RecyclerView.Adapter<ZaehlerWeekendKategorieAdapter.ViewHolder> {


    /**
     * Called after the list entry has been updated; pos indexes the list passed to the
     * constructor.
     */
    public interface  onCheckBoxChanged {
        boolean onchecked(int pos, boolean state);
    }

    /**
     * The very list object the caller passed in, so Weekend_Counter changes made here are visible
     * to the caller.
     */
    private ArrayList<Kategorie> mList;
    private Context mCtx;
    private onCheckBoxChanged onCheckBoxChanged;

    ZaehlerWeekendKategorieAdapter(Context mCtx, ArrayList<Kategorie> mList, onCheckBoxChanged listen) {
        this.mCtx = mCtx;
        this.mList = mList;
        this.onCheckBoxChanged = listen;
    }


    @Override
    public ZaehlerWeekendKategorieAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.zaehler_weekend_kategorie, parent, false);
        return new ZaehlerWeekendKategorieAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ZaehlerWeekendKategorieAdapter.ViewHolder holder, final int position) {

        holder.text.setText(mList.get(position).Name );

        // Any Weekend_Counter value other than 1 shows as unchecked. The previous bind's listener
        // is removed first, so setting the state reports no change.
        holder.check.setOnCheckedChangeListener(null);
        if(mList.get(position).Weekend_Counter == 1) {
            holder.check.setChecked(true);
        }   else {
            holder.check.setChecked(false);
        }
        int fontSize = Theme.getTextDrawableFontSize(mCtx);

        // With a non-empty Name_Kurz, the badge shows that text in a color derived from Farbe.
        // Otherwise a single space is drawn, which gives a plain colored badge.
        if(!(mList.get(position).Name_Kurz == null) && !(mList.get(position).Name_Kurz.length() == 0)) {
            TextDrawable drawable = new TextDrawable.Builder()
                    .setTextColor(Theme.getTextDrawableFontColor(mList.get(position).Farbe))
                    .setTextSize(fontSize)
                    .setBorderThickness(2)
                    .setShape(1)
                    .setText(mList.get(position).Name_Kurz)
                    .setColor(mList.get(position).Farbe)
                    .setCornerRadius(2)
                    .build();
            holder.image.setImageDrawable(drawable);
        } else {
            TextDrawable drawable = new TextDrawable.Builder()
                    .setBorderThickness(2)
                    .setShape(1)
                    .setColor(mList.get(position).Farbe)
                    .setCornerRadius(2)
                    .setText(" ")
                    .build();
            holder.image.setImageDrawable(drawable);
        }

        holder.check.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Uses the holder's current position rather than the captured one, because reused
                // holders and moved rows make the bound position stale. The list entry changes
                // before the callback, so a later rebind shows the new state.
                mList.get(holder.getAdapterPosition()).Weekend_Counter = (isChecked ? 1 : 0);
                onCheckBoxChanged.onchecked(holder.getAdapterPosition(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if(mList != null) {
            return this.mList.size();
        }

        return 0;
    }

    /**
     * Looks up the three row views once for each inflated row, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView text;
        AppCompatCheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.weekend_kategorie_image);
            this.text = (TextView) itemView.findViewById(R.id.weekend_kategorie_text);
            check = (AppCompatCheckBox) itemView.findViewById(R.id.weekend_kategorie_check);

        }

    }
}
