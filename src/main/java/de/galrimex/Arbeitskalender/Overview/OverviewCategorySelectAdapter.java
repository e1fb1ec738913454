package de.galrimex.Arbeitskalender.Overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import de.galrimex.Arbeitskalender.Kategorien.Kategorie;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;

import java.util.ArrayList;

/**
 * Lists every category with a checkbox whose state is written to the database as soon as it is
 * toggled.
 */
class OverviewCategorySelectAdapter extends RecyclerView.Adapter<OverviewCategorySelectAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox vCheck;
        public ViewHolder(View v) {
            super(v);
            vCheck = v.findViewById(R.id.category_select_checkbox);
        }
    }
    private ArrayList<Kategorie> mList = null;
    private KategorieDB mKategorieDB = null;
    OverviewCategorySelectAdapter(Context ctx) {
        mKategorieDB = new KategorieDB(ctx);
        // The list is loaded once here, so categories changed elsewhere later only appear in a
        // newly built adapter.
        mList = mKategorieDB.KategorieListAsArrayList(0, 0);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.overview_category_select, parent, false);
        return new ViewHolder(v);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.vCheck.setText(mList.get(position).Name);
        // The listener of the row's previous item is removed first, so setting the state does not
        // write it. Only the value 1 shows as checked; any other value shows unchecked.
        holder.vCheck.setOnCheckedChangeListener(null);
        if(mList.get(position).Show_in_Uebersicht == 1)
            holder.vCheck.setChecked(true);
        else
            holder.vCheck.setChecked(false);
        holder.vCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //für die Checkbox
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { //wenn die Checkbox geändert wurde
                int state;
                if(isChecked) { //wenn Checkbox angeklickt
                    state = 1;
                } else {
                    state = 0;
                }
                // The position is read at click time rather than the bound one, so the row's
                // current item is updated; checked stores 1, unchecked 0. The list keeps the new
                // state for the next bind.
                mList.get(holder.getAdapterPosition()).Show_in_Uebersicht = state;
                mKategorieDB.setKategorieOverviewState(mList.get(holder.getAdapterPosition()).ID, state);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }
}
