/*
 * Shows one row per month with target time (SollStunden), actual time (Stunden), plan time
 * (StundenPlan) and two differences, all held in milliseconds and printed as hours:minutes by
 * timeToString. The constructor reads two preferences once: whether minutes are shown as
 * hundredths of an hour, and whether the difference column is a running balance. For the balance,
 * per-month actual-minus-target values are precomputed into diffStunden and summed in
 * onBindViewHolder. Negative values turn red and others get the default text colour again, since
 * holders are recycled.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OverviewView2Adapter extends RecyclerView.Adapter<OverviewView2Adapter.ViewHolder> {
//Deklarieren der benötigten Variablen:
    private ArrayList<OverviewActivity.DatenView2> mList = new ArrayList<>(); // Liste
    private boolean is100 = false; // ist ausgewählt das Minuten nach 100 anzuzeigen?
    private boolean isDiffUeber = false; // Ist Überstunden bilanz gewählt?
    /**
     * Covers at most 12 months; months missing from the list stay 0.
     */
    private long[] diffStunden = new long[12]; // Ist-Zeit - Soll-Zeit (für Überstunden)


// Konstruktor + lädt Einstellungen für Minuten + lädt Liste + lädt Überstundenliste sofern diese Berechnung gewünscht ist.
    OverviewView2Adapter(Context context, ArrayList<OverviewActivity.DatenView2> eintragList){
        AppPreferences appPreferences = new AppPreferences(context);
        mList = eintragList;
        is100 = appPreferences.getUebersichtMinuten100Soll();
        isDiffUeber = appPreferences.getUebersichtSollDiff();
        if(isDiffUeber) {
            for (int i = 0; i < 12; i++) {
                // A list shorter than 12 throws on get(i); the exception is caught per month, so
                // with 8 entries months 8..11 stay 0.
                try {
                    diffStunden[i] = (mList.get(i).Stunden - mList.get(i).SollStunden);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
// Holder für die RecyclerView erzeugen
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uebersicht_view2_listrow, parent, false);
        return new ViewHolder(view);
    }

// Holder mit Daten befüllen
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.vText1.setText(mList.get(position).monthName); // Name des Monats
        holder.vText2.setText(timeToString(mList.get(position).SollStunden, is100));  // Soll-Zeit
        holder.vText3.setText(timeToString(mList.get(position).Stunden, is100)); // Ist-Zeit
        if(mList.get(position).Stunden < 0) holder.vText3.setTextColor(Color.RED); // wird Rot bei negativen Stunden
        else holder.vText3.setTextColor(holder.vText1.getTextColors().getDefaultColor());

        holder.vText5.setText("[ " + timeToString(mList.get(position).StundenPlan, is100) + " ]"); // Plan-Zeiten
        if(mList.get(position).StundenPlan < 0) holder.vText5.setTextColor(Color.RED);
        else holder.vText5.setTextColor(holder.vText1.getTextColors().getDefaultColor());

        if(isDiffUeber) {
            long tmpDiff = 0;
            // Summiert Mehrastunden hoch.
            if(position > 0){
                // The running balance adds the differences of all earlier months to the current
                // one. Example: +2h, -1h and +30min in months 0..2 give "1:30" at position 2.
                for(int i = 0; i < position; i++) tmpDiff = tmpDiff + diffStunden[i];
            }
            tmpDiff += (mList.get(position).Stunden - mList.get(position).SollStunden);
            if(tmpDiff < 0) holder.vText4.setTextColor(Color.RED);
            else holder.vText4.setTextColor(holder.vText1.getTextColors().getDefaultColor());
            holder.vText4.setText(timeToString(tmpDiff, is100)); // Für Überstunden
        }
        else{
            // Without the balance setting, only this month's actual minus target is shown.
            long diff = mList.get(position).Stunden - mList.get(position).SollStunden;
            if(diff < 0) holder.vText4.setTextColor(Color.RED);
            else holder.vText4.setTextColor(holder.vText1.getTextColors().getDefaultColor());
            holder.vText4.setText(timeToString(diff, is100)); // für Mehr/Minusstunden
        }
        // Plan minus target is bracketed, like the plan time in vText5.
        long diffPlan = mList.get(position).StundenPlan-mList.get(position).SollStunden; // Für Diffverlgeich Plan/Soll
        if(diffPlan < 0)holder.vText6.setTextColor(Color.RED);
        else holder.vText6.setTextColor(holder.vText1.getTextColors().getDefaultColor());
        holder.vText6.setText("[ " + timeToString(diffPlan, is100) + " ]");
    }
// Anzahl Liste + null abfrage
    @Override
    public int getItemCount() {
        if(mList != null) return mList.size();
        else return 0;
    }

// Render Zeit Umstellung (Stunden:Minuten)
    public static String timeToString(long longValue, boolean is100) {
        String temp;
        // hrs is truncated toward zero, and min is the remaining minutes, with the same sign as
        // the input.
        long hrs = TimeUnit.MILLISECONDS.toHours(longValue);

        long min = TimeUnit.MILLISECONDS.toMinutes(longValue) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(longValue));
        // Converts minutes to hundredths of an hour: 30 min becomes 50, 45 becomes 75, and 59
        // rounds to 98.
        if(is100) min = Math.round(((double) min * (10.0/6.0)));
        temp = Long.toString(hrs);
        // Between -1h and 0, hrs is 0 and carries no sign, so the minus is added here: -30 min
        // gives "-0:30". From -1h down the hours are already negative: -90 min gives hrs -1 and
        // min -30, printed "-1:30".
        if(longValue < 0 && longValue > -1*1000*60*60){
            temp = "-" + temp;
        }
        if(min < 0){
            min = -1 * min;
        }
        // Single-digit minutes are zero-padded, so 5 prints as ":05".
        if(min <10){
            temp = temp + ":0" + Long.toString(min);
        }else {
            temp = temp + ":" + Long.toString(min);
        }
        return temp;
    }

// Holder für Anzeigen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView vText1; // Monat
        TextView vText2; // Soll-Zeit
        TextView vText3; // Ist-Zeit
        TextView vText4; // Plusstunden/Überstunden (je nach Einstellung)
        TextView vText5; //  plan-Zeit
        TextView vText6; // Diff (Plan-Soll)

        public ViewHolder(View itemView) {
            super(itemView);
            vText1 = itemView.findViewById(R.id.ueber2_list2_month);
            vText2 = itemView.findViewById(R.id.ueber2_list2_soll);
            vText3 = itemView.findViewById(R.id.ueber2_list2_ist);
            vText4 = itemView.findViewById(R.id.ueber2_list2_diff);
            vText5 = itemView.findViewById(R.id.ueber2_list2_ist1);
            vText6 = itemView.findViewById(R.id.ueber2_list2_diff1);
        }
    }
}
