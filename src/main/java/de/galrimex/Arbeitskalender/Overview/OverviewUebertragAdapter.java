/*
 * Shows a list of carry-over entries, each row with a formatted date, a signed time and a delete
 * icon. The list, mode and click listener come from the constructor. Tapping a row's body passes
 * its adapter position to the listener. Tapping the icon asks for confirmation, then deletes the
 * entry by id through UebertragDB and reloads the list for the same mode. Because a delete
 * replaces mList, getList returns the current list rather than the one that was passed in.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Uebertrag.Uebertrag;
import de.galrimex.Arbeitskalender.Uebertrag.UebertragDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class OverviewUebertragAdapter extends RecyclerView.Adapter<OverviewUebertragAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView vDate;
        TextView vTime;
        ImageView vDel;
        LinearLayout vMain;
        public ViewHolder(View v) {
            super(v);
            vDate = v.findViewById(R.id.uebertrag_listrow_date);
            vTime = v.findViewById(R.id.uebertrag_listrow_time);
            vDel = v.findViewById(R.id.uebertrag_listrow_div);
            vMain = v.findViewById(R.id.uebertrag_listrow_ll);
            vDel.setOnClickListener(this);
            vMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both views share this handler, so the id of the clicked view decides between
            // deleting and selecting.
            if(v.getId() == R.id.uebertrag_listrow_div) {
                new MaterialDialog.Builder(mCtx)
                        .title(R.string.ueber2_optionen_ubertrag_delete)
                        .positiveText(R.string.button_yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                UebertragDB udb = new UebertragDB(mCtx);
                                // The position is read when the delete is confirmed, so the entry
                                // now in this row is deleted. The whole list is then fetched again
                                // with the stored Mode instead of one item being removed, and the
                                // database helper is closed before the refresh.
                                udb.UebertragDelete(mList.get(getAdapterPosition()).id);
                                mList = udb.getUebertrag(Mode);
                                udb.close();
                                notifyDataSetChanged();
                            }
                        })
                        .negativeText(R.string.button_abort)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        })
                        .show();
            } else if(v.getId() == R.id.uebertrag_listrow_ll) {
                // The listener receives the row's current adapter position, not the entry itself.
                onItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private List<Uebertrag> mList = null;
    private Context mCtx = null;
    /**
     * Mode is used only to reload the list after a delete.
     */
    private int Mode = -1;
    private OnItemClickListener onItemClickListener = null;
    OverviewUebertragAdapter(Context mCtx, List<Uebertrag> list, int mode, OnItemClickListener listener) {
        this.mCtx = mCtx;
        this.mList = list;
        this.Mode = mode;
        this.onItemClickListener = listener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_uebertrag_listrow, parent, false);
        return new ViewHolder(v);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        long millis; //Millisekunden
        long std = mList.get(position).std;
        long min = mList.get(position).min;
        // Converts the stored hours and minutes to signed milliseconds for timeToString. A
        // negative minute count uses only the minutes, e.g. min -30 gives -1,800,000. A negative
        // hour count subtracts the minutes, e.g. std -2 and min 15 give -8,100,000 (-2:15).
        // Otherwise both add, e.g. std 1 and min 30 give 5,400,000.
        if(min < 0) {
            millis = 0 - min * (-1) * 60 * 1000;
        } else {
            if(std < 0) {
                millis = std * 60 * 60 * 1000 - min * 60 * 1000;
            } else {
                millis = std * 60 * 60 * 1000 + min * 60 * 1000;
            }
        }
        holder.vTime.setText(OverviewView2Adapter.timeToString(millis, false));
        // The date pattern from the system settings is used when it is set; otherwise the locale's
        // medium date format applies. The entry's date field is read as epoch milliseconds.
        String dateFormatString = Settings.System.getString(mCtx.getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat format;
        if (!TextUtils.isEmpty(dateFormatString))
            format = new SimpleDateFormat(dateFormatString, Locale.getDefault());
        else // Use default date format
            format = android.text.format.DateFormat.getMediumDateFormat(mCtx);
        Date d = new Date(mList.get(position).date);
        String date = format.format(d);
        holder.vDate.setText(date);
        holder.vDel.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_delete).actionBar().colorRes(R.color.md_grey_400));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        if(mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }
    public List<Uebertrag> getList() {
        return this.mList;
    }
}
