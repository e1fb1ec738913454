/*
 * Feeds a RecyclerView list that mixes four kinds of row, chosen for each entry by its layoutType:
 * a totals card, a day row with up to eight events, a bar chart for one month, and a week caption.
 * onCreateViewHolder inflates one layout and holder for each type. onBindViewHolder casts the
 * holder back and calls the matching setup method for the entry at that position. Every row reads
 * from one shared list of OverviewActivity.DatenView3 objects, and the chart row scans all day
 * rows in that list, not only its own entry. Durations are formatted by
 * OverviewView2Adapter.timeToString with the is100 flag, and negative values are shown as a red
 * minus sign followed by their magnitude.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

class OverviewView3Adapter extends RecyclerView.Adapter<OverviewView3Adapter.MainHolder> {
    /**
     * View-type codes. Each entry's layoutType must equal one of these four values, because
     * onCreateViewHolder has a layout only for them.
     */
    static final int TYPE_GESAMT = 1;
    static final int TYPE_NORMAL = 2;
    static final int TYPE_CHART_DAY = 3;
    static final int TYPE_WEEK = 4;

    private Context mCtx;
    /**
     * Kept by reference, so changes the caller makes to this list show up on the next bind.
     */
    private ArrayList<OverviewActivity.DatenView3> mList;
    /**
     * Read once from AppPreferences in the constructor and passed to every timeToString call, so a
     * changed preference only takes effect in a new adapter.
     */
    private boolean is100 = false;
    /**
     * Decides whether day rows compute and show pay; the totals card shows its money values either
     * way.
     */
    private boolean isMoneyShow = false;

    /**
     * Both stay 0, a fully transparent ARGB int, until setColors is called, so it must run before
     * a chart row is bound.
     */
    private int colorPrimary;
    private int colorAsscent;

    /**
     * One Calendar shared by all day-row binds to turn the first event's start millis into the
     * date label, instead of creating one per row.
     */
    private Calendar calendar;
    /**
     * Localised caption prefix for week rows, fetched once from resources.
     */
    private String weekName;

    OverviewView3Adapter(Context ctx, ArrayList<OverviewActivity.DatenView3> list, boolean moneyShow) {
        mCtx = ctx;
        mList = new ArrayList<>();
        AppPreferences appPreferences = new AppPreferences(ctx);
        mList = list;
        is100 = appPreferences.getUebersichtMinuten100();
        isMoneyShow = moneyShow;
        calendar = Calendar.getInstance();
        weekName = ctx.getString(R.string.ansicht_week_title);
    }

    /**
     * Primary colours the hours bars; accent colours the overtime bars, the legend text, the axes
     * and their labels.
     */
    void setColors(int primary, int asscent) {
        colorPrimary = primary;
        colorAsscent = asscent;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_GESAMT:
                view = inflater.inflate(R.layout.uebersicht_view3_gesamt, parent, false);
                return new GesamtViewHolder(view);
            case TYPE_NORMAL:
                view = inflater.inflate(R.layout.uebersicht_view3_listrow, parent, false);
                return new NormalViewHolder(view);
            case TYPE_CHART_DAY:
                view = inflater.inflate(R.layout.uebersicht_view3_chart_day, parent, false);
                return new ChartDayHolder(view);
            case TYPE_WEEK:
                view = inflater.inflate(R.layout.uebersicht_view3_weektext, parent, false);
                return new WeekViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's layoutType alone decides which holder and layout the row at this position
        // gets.
        return mList.get(position).layoutType;
    }

    /**
     * Binds one day row. EventListDay must hold at least one event, since the date and the first
     * title come from get(0). The hours are already net of the pause, which is shown beside them.
     */
    private void setupNormalView(final NormalViewHolder holder, int i) {
        // The date label comes from the first event's start time only.
        calendar.setTimeInMillis(mList.get(i).EventListDay.get(0).EVENT_START);
        AppPreferences appPreferences = new AppPreferences(mCtx);
        holder.vTextDate.setText(appPreferences.getDateFormatAgenda(calendar));

        holder.view1Title1.setText(mList.get(i).EventListDay.get(0).EVENT_TITLE);

        // Running totals over the shown events; times are milliseconds, as the divisions by
        // 3600000 and 60000 below show.
        long stundenSumme = 0, ueberSumme = 0, pause = 0;
        double moneyNormal = 0, moneyUeber = 0;

        // The layout has exactly eight slots and event x fills slot x, so a day with more than
        // eight events shows only the first eight. Unused slots are set GONE so that a recycled
        // holder does not keep rows from an earlier day.
        for (int x = 0; x < 8; x++) {
            if (mList.get(i).EventListDay.size() > x) {
                holder.views[x].setVisibility(View.VISIBLE);

                holder.titles[x].setText(mList.get(i).EventListDay.get(x).EVENT_TITLE);

                // A TextDrawable with blank text serves as a colour swatch. EventColor needs an
                // entry for every shown event index.
                TextDrawable d = new TextDrawable.Builder()
                        .setBorderThickness(2)
                        .setShape(1)
                        .setColor(mList.get(i).EventColor.get(x))
                        .setCornerRadius(2)
                        .setText(" ").build();
                holder.images[x].setImageDrawable(d);

                // The null checks skip slots whose layout has no start or end time view.
                if (holder.zeit1[x] != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(mList.get(i).EventListDay.get(x).EVENT_START);

                    // All-day events show a fixed label instead of a clock time, and their end
                    // field is emptied so that text from a recycled holder does not remain.
                    if(mList.get(i).EventListDay.get(x).EVENT_ALLDAY == 1){
                        holder.zeit1[x].setText(R.string.dialogday_allday);
                    } else {
                        holder.zeit1[x].setText(UtilsTime.FormatTime(new AppPreferences(mCtx), c));
                    }

                }
                if (holder.zeit2[x] != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(mList.get(i).EventListDay.get(x).EVENT_ENDE);

                    if(mList.get(i).EventListDay.get(x).EVENT_ALLDAY == 1){
                        holder.zeit2[x].setText("");
                    } else {
                        holder.zeit2[x].setText(UtilsTime.FormatTime(new AppPreferences(mCtx), c));
                    }

                }
                try {
                    // When there are fewer hour values than events, the slot shows zero for both
                    // values and continue leaves it out of the totals. The overtime colour is
                    // reset here too, since the holder may have shown a red value before.
                    if(mList.get(i).EventStunden.size() <= x){
                        holder.stunden1[x].setText(OverviewView2Adapter.timeToString(0, is100));
                        holder.stunden2[x].setText(OverviewView2Adapter.timeToString(0, is100));
                        holder.stunden2[x].setTextColor(holder.stunden1[x].getTextColors().getDefaultColor());
                        continue;
                    }
                    holder.stunden1[x].setText(OverviewView2Adapter.timeToString(mList.get(i).EventStunden.get(x), is100));
                    // Negative overtime shows a minus sign plus the magnitude in red. For example,
                    // -5400000 ms becomes "-" followed by timeToString(5400000).
                    if (mList.get(i).EventUeberStunden.get(x) < 0) {
                        String ueber = "-" + OverviewView2Adapter.timeToString(mList.get(i).EventUeberStunden.get(x) * -1, is100);
                        holder.stunden2[x].setText(ueber);
                        holder.stunden2[x].setTextColor(Color.RED);
                    } else {
                        String ueber = "+" + OverviewView2Adapter.timeToString(mList.get(i).EventUeberStunden.get(x), is100);
                        holder.stunden2[x].setText(ueber);
                        holder.stunden2[x].setTextColor(holder.stunden1[x].getTextColors().getDefaultColor());
                    }
                    // Only slots that reach this point add to the day totals, so the pause, hours
                    // and overtime sums cover just those events.
                    stundenSumme = stundenSumme + mList.get(i).EventStunden.get(x);
                    ueberSumme = ueberSumme + mList.get(i).EventUeberStunden.get(x);
                    pause = pause + mList.get(i).EventPause.get(x);
                    if (isMoneyShow) {
                        int hoursNum = 0, minuteNum = 0;
                        // Pay is whole hours times the rate plus whole minutes over 60 times the
                        // rate, and seconds are dropped. For 9000000 ms, hoursNum is 2 and
                        // minuteNum is 30, so pay is 2.5 times MoneyNormal. Negative values
                        // truncate toward zero: -5400000 ms gives -1 and -30, which is -1.5 times
                        // the rate.
                        hoursNum = (int) (mList.get(i).EventStunden.get(x) / 3600000);
                        minuteNum = (int) ((mList.get(i).EventStunden.get(x) - (hoursNum * 3600000)) / 60000);
                        moneyNormal += hoursNum * mList.get(i).MoneyNormal.get(x);
                        moneyNormal += (minuteNum / 60d) * mList.get(i).MoneyNormal.get(x);

                        hoursNum = 0;
                        minuteNum = 0;
                        // The same split applied to overtime, paid at the MoneyUeber rate for this
                        // slot.
                        hoursNum = (int) (mList.get(i).EventUeberStunden.get(x) / 3600000);
                        minuteNum = (int) ((mList.get(i).EventUeberStunden.get(x) - (hoursNum * 3600000)) / 60000);
                        moneyUeber += hoursNum * mList.get(i).MoneyUeber.get(x);
                        moneyUeber += (minuteNum / 60d) * mList.get(i).MoneyUeber.get(x);
                    }
                } catch (Exception ex) {
                    // A failure while reading this slot's parallel lists, such as an index past
                    // the end of EventUeberStunden, is logged and the slot falls back to zero
                    // text.
                    ex.printStackTrace();
                    holder.stunden1[x].setText(OverviewView2Adapter.timeToString(0, is100));
                    holder.stunden2[x].setText(OverviewView2Adapter.timeToString(0, is100));
                }
            } else {
                holder.views[x].setVisibility(View.GONE);
            }
        }

        // Pause
        holder.vPause.setText(OverviewView2Adapter.timeToString(pause, is100));

        // Stunden
        holder.vSumme1.setText(OverviewView2Adapter.timeToString(stundenSumme, is100));

        // Überstunden
        if (ueberSumme < 0) {
            // Same sign rule as for a single slot. The text colour is set in both branches because
            // a recycled holder may still be red from an earlier negative total.
            String ueber = "-" + OverviewView2Adapter.timeToString(ueberSumme * -1, is100);
            holder.vSumme2.setText(ueber);
            holder.vSumme2.setTextColor(Color.RED);
        } else {
            String ueber = "+" + OverviewView2Adapter.timeToString(ueberSumme, is100);
            holder.vSumme2.setText(ueber);
            holder.vSumme2.setTextColor(holder.vSumme1.getTextColors().getDefaultColor());
        }

        // Money
        if (isMoneyShow) {
            // The money block is hidden when pay display is off, rather than left showing old
            // values.
            holder.vMoneyLL.setVisibility(View.VISIBLE);
            holder.vMoney1.setText(formatMoney(moneyNormal));
            holder.vMoney2.setText(formatMoney(moneyUeber));
        } else {
            holder.vMoneyLL.setVisibility(View.GONE);
        }
    }

    private void setupGesamtView(final GesamtViewHolder holder, int i) {
        // gesamtZeit1 and gesamtZeit5 are hidden, but gesamtZeit1 still supplies the default text
        // colour restored on non-negative values below.
        holder.gesamtZeit1.setVisibility(View.INVISIBLE);
        holder.gesamtZeit5.setVisibility(View.INVISIBLE);

        // All four signed totals follow one rule: below zero they get a minus, the magnitude and
        // red; at zero or above they get a plus and the default colour.
        if(mList.get(i).gesamtUebertrag < 0){
            holder.gesamtZeit2.setTextColor(Color.RED);
            String text = "-" + OverviewView2Adapter.timeToString( mList.get(i).gesamtUebertrag * -1, is100 );
            holder.gesamtZeit2.setText(text);
        } else {
            holder.gesamtZeit2.setTextColor(holder.gesamtZeit1.getTextColors().getDefaultColor());
            String text = "+" + OverviewView2Adapter.timeToString( mList.get(i).gesamtUebertrag, is100 );
            holder.gesamtZeit2.setText(text);
        }

        if(mList.get(i).stundenAktuell < 0){
            holder.gesamtZeit3.setTextColor(Color.RED);
            String text = "-" + OverviewView2Adapter.timeToString( mList.get(i).stundenAktuell * -1, is100 );
            holder.gesamtZeit3.setText(text);
        } else {
            String text = "+" + OverviewView2Adapter.timeToString( mList.get(i).stundenAktuell, is100 );
            holder.gesamtZeit3.setText(text);
            holder.gesamtZeit3.setTextColor(holder.gesamtZeit1.getTextColors().getDefaultColor());
        }

        if(mList.get(i).stundenUeber < 0){
            holder.gesamtZeit4.setTextColor(Color.RED);
            String text = "-" + OverviewView2Adapter.timeToString( mList.get(i).stundenUeber * -1, is100 );
            holder.gesamtZeit4.setText(text);
        } else {
            String text = "+" + OverviewView2Adapter.timeToString( mList.get(i).stundenUeber, is100 );
            holder.gesamtZeit4.setText(text);
            holder.gesamtZeit4.setTextColor(holder.gesamtZeit1.getTextColors().getDefaultColor());
        }

        if(mList.get(i).gesamtUeber < 0){
            holder.gesamtZeit6.setTextColor(Color.RED);
            String text = "-" + OverviewView2Adapter.timeToString( mList.get(i).gesamtUeber * -1, is100 );
            holder.gesamtZeit6.setText(text);
        } else {
            String text = "+" + OverviewView2Adapter.timeToString(mList.get(i).gesamtUeber, is100 );
            holder.gesamtZeit6.setText(text);
            holder.gesamtZeit6.setTextColor(holder.gesamtZeit1.getTextColors().getDefaultColor());
        }

        // Both money totals get a leading tilde and are shown whether or not isMoneyShow is set.
        String gesamtMoneyTextNormal = "~" + formatMoney(mList.get(i).moneyNormal);
        holder.gesamtZeit7.setText(gesamtMoneyTextNormal);

        String gesamtMoneyTextUeber = "~" + formatMoney(mList.get(i).moneyUeber);
        holder.gesamtZeit8.setText(gesamtMoneyTextUeber);

    }

    private void setupChartView1(ChartDayHolder holder, int pos) {
        // The chart spans the month held in this entry's showMonth, giving 28 to 31 bar slots with
        // x values from 1 to daysPerMonth.
        int daysPerMonth = mList.get(pos).showMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<BarEntry> vBarEntries = new ArrayList<>();
        List<BarEntry> vBarEntries2 = new ArrayList<>();

        // Monat anlegen
        for (int x = 0; x < daysPerMonth; x++) {
            // Each day starts as a zero bar, so days without work still take a slot and list index
            // day-1 always holds day number day.
            float val = x + 1;
            vBarEntries.add(new BarEntry(val, 0f));
            vBarEntries2.add(new BarEntry(val, 0f));
        }

        // Daten in Monat übertragen
        for (int x = 0; x < mList.size(); x++) {
            // Scans the whole adapter list. Each day row with events writes its dailyStunden and
            // dailyUeber into the slot for its first event's day of month; an event on the 15th
            // replaces index 14. A later row for the same day overwrites an earlier one.
            if (mList.get(x).layoutType == TYPE_NORMAL) {
                if (mList.get(x).EventListDay.size() > 0) {
                    Calendar month = Calendar.getInstance();
                    month.setTimeInMillis(mList.get(x).EventListDay.get(0).EVENT_START);
                    try {
                        vBarEntries.set(month.get(Calendar.DAY_OF_MONTH) - 1, new BarEntry(month.get(Calendar.DAY_OF_MONTH), mList.get(x).dailyStunden));
                        vBarEntries2.set(month.get(Calendar.DAY_OF_MONTH) - 1, new BarEntry(month.get(Calendar.DAY_OF_MONTH), mList.get(x).dailyUeber));
                    } catch (Exception ex) {
                        // A day number beyond this month's length, such as 31 when showMonth has
                        // 30 days, makes set throw IndexOutOfBoundsException; it is logged and
                        // that row is left out of the chart.
                        ex.printStackTrace();
                    }
                }
            }
        }


        // Hours and overtime are two data sets in one BarData, told apart by the primary and
        // accent colours; value labels on the bars are switched off below.
        BarDataSet bardataset = new BarDataSet(vBarEntries, mCtx.getString(R.string.uebersicht_view3_hours));
        bardataset.setColor(colorPrimary);
        BarDataSet bardataset2 = new BarDataSet(vBarEntries2, mCtx.getString(R.string.hours_dialog_normal_ueberstunden));
        bardataset2.setColor(colorAsscent);

        BarData data = new BarData(bardataset);
        data.addDataSet(bardataset2);
        data.setValueTextColor(colorAsscent);
        data.setBarWidth(0.7f);
        data.setDrawValues(false);

        // The legend names both data sets using their resource strings, with square colour keys in
        // the accent colour.
        Legend legend = holder.chart1.getLegend();
        legend.setFormSize(10f);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setTextSize(12f);
        legend.setTextColor(colorAsscent);
        legend.setXEntrySpace(5f);
        legend.setYEntrySpace(5f);
        legend.setEnabled(true);

        Description desc = holder.chart1.getDescription();
        desc.setEnabled(false);

        holder.chart1.setData(data);
        holder.chart1.setFitBars(true);
        holder.chart1.setDrawBorders(false);
        holder.chart1.setDrawValueAboveBar(false);
        YAxis left = holder.chart1.getAxisLeft();
        left.setDrawGridLines(false);
        XAxis horizontal = holder.chart1.getXAxis();
        horizontal.setDrawGridLines(false);
        holder.chart1.setScaleEnabled(false);

        XAxis xAxis = holder.chart1.getXAxis();
        xAxis.setTextColor(colorAsscent);
        xAxis.setGridColor(colorAsscent);
        xAxis.setAxisLineColor(colorAsscent);
        // Day labels use the pattern 0, so the float x value 15.0 prints as 15.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0");
                return decimalFormat.format(value);
            }
        });

        // Linke Y-Achse
        YAxis yAxisL = holder.chart1.getAxisLeft();
        yAxisL.setAxisLineColor(colorAsscent);
        yAxisL.setTextColor(colorAsscent);
        yAxisL.setGridColor(colorAsscent);
        // Axis values use the same unit as dailyStunden; they are cast back to long and printed as
        // durations by timeToString, matching the day rows.
        yAxisL.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return OverviewView2Adapter.timeToString((long) value, is100);
            }
        });

        // Rechte Y-Achse
        YAxis yAxis0Line = holder.chart1.getAxisRight();
        // The right axis repeats the left axis labels with the same formatter and colours, with
        // its zero line turned off.
        yAxis0Line.setDrawZeroLine(false);
        yAxis0Line.setDrawLabels(true);
        yAxis0Line.setTextColor(colorAsscent);
        yAxis0Line.setAxisLineColor(colorAsscent);
        yAxis0Line.setGridColor(colorAsscent);
        yAxis0Line.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return OverviewView2Adapter.timeToString((long) value, is100);
            }
        });

        // Redraws the chart with the data and settings applied above.
        holder.chart1.invalidate();
    }

    @Override
    public void onBindViewHolder(final MainHolder holder, int i) {
        // Dispatch uses the holder's own view type, so each cast matches the holder class created
        // in onCreateViewHolder for that type.
        if (holder.getItemViewType() == TYPE_NORMAL) {
            setupNormalView((NormalViewHolder) holder, i);
        } else if (holder.getItemViewType() == TYPE_GESAMT) {
            setupGesamtView((GesamtViewHolder) holder, i);
        } else if (holder.getItemViewType() == TYPE_CHART_DAY) {
            setupChartView1((ChartDayHolder) holder, i);
        } else if (holder.getItemViewType() == TYPE_WEEK) {
            setupWeekView((WeekViewHolder) holder, i);
        }
    }

    private void setupWeekView(WeekViewHolder holder, int i) {
        // The entry's dailyStunden value is printed as-is after the caption and a space, followed
        // by a period, for example the caption, then 12, then ".".
        String temp = weekName + " " + mList.get(i).dailyStunden + ".";
        holder.weekText.setText(temp);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * Formats with two decimals using the default locale's separators, then a space and the
     * currency symbol; 12.5 becomes 12.50 followed by the symbol.
     */
    private String formatMoney(double money) {
        DecimalFormat df = new DecimalFormat("0.00");
        String currency;
        try{
            // Currency.getInstance throws IllegalArgumentException for a locale with no supported
            // country currency, and in that case the euro sign is used.
            currency = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            currency = "€";
        }
        return df.format(money) + " " + currency;
    }


    // ########################
    // Base Holder

    class MainHolder extends RecyclerView.ViewHolder {
        /**
         * Common base for the four holder kinds, so the adapter can be typed to one class and
         * onBindViewHolder casts by view type.
         */
        MainHolder(View v) {
            super(v);
        }
    }

    // ########################
    // Gesamt
    private class GesamtViewHolder extends MainHolder {
        /**
         * The totals card's labels. Labels 2, 3, 4 and 6 hold signed durations, 7 and 8 hold
         * money, and 1 and 5 stay hidden.
         */
        TextView gesamtZeit1, gesamtZeit2, gesamtZeit3, gesamtZeit4, gesamtZeit5, gesamtZeit6, gesamtZeit7, gesamtZeit8;

        GesamtViewHolder(View v) {
            super(v);

            gesamtZeit1 = v.findViewById(R.id.ueber2_view3_gesamt_zeit1);
            gesamtZeit2 = v.findViewById(R.id.ueber2_view3_gesamt_zeit2);
            gesamtZeit3 = v.findViewById(R.id.ueber2_view3_gesamt_zeit3);
            gesamtZeit4 = v.findViewById(R.id.ueber2_view3_gesamt_zeit4);
            gesamtZeit5 = v.findViewById(R.id.ueber2_view3_gesamt_zeit5);
            gesamtZeit6 = v.findViewById(R.id.ueber2_view3_gesamt_zeit6);
            gesamtZeit7 = v.findViewById(R.id.ueber2_view3_gesamt_zeit7);
            gesamtZeit8 = v.findViewById(R.id.ueber2_view3_gesamt_zeit8);
        }
    }

    // ########################
    // Normal
    private class NormalViewHolder extends MainHolder {
        TextView vTextDate, vPause, vSumme1, vSumme2, vMoney1, vMoney2;
        ViewGroup vMoneyLL;
        /**
         * Eight event slots. Every slot group holds the same child ids, so each child is looked up
         * inside its own group rather than on the whole row.
         */
        ViewGroup viewGroup1, viewGroup2, viewGroup3, viewGroup4, viewGroup5, viewGroup6, viewGroup7, viewGroup8;
        ImageView view1Image1, view1Image2, view1Image3, view1Image4, view1Image5, view1Image6, view1Image7, view1Image8;
        TextView  view1Title1,  view1Title2,  view1Title3,  view1Title4,  view1Title5,  view1Title6,  view1Title7,  view1Title8;
        /**
         * The Zaehler views hold per-event hours (row 1) and overtime (row 2); the Zeit views hold
         * start time (row 1) and end time (row 2).
         */
        TextView  view1Zaehler1,  view1Zaehler2,  view1Zaehler3,  view1Zaehler4,  view1Zaehler5,  view1Zaehler6,  view1Zaehler7,  view1Zaehler8;
        TextView  view2Zaehler1,  view2Zaehler2,  view2Zaehler3,  view2Zaehler4,  view2Zaehler5,  view2Zaehler6,  view2Zaehler7,  view2Zaehler8;
        TextView  view1Zeit1,  view1Zeit2,  view1Zeit3,  view1Zeit4,  view1Zeit5,  view1Zeit6,  view1Zeit7,  view1Zeit8;
        TextView  view2Zeit1,  view2Zeit2,  view2Zeit3,  view2Zeit4,  view2Zeit5,  view2Zeit6,  view2Zeit7,  view2Zeit8;

        /**
         * These arrays index slots 0 to 7 so that setupNormalView can loop by event index instead
         * of naming each field.
         */
        ViewGroup[] views;
        ImageView[] images;
        TextView[] titles, stunden1, stunden2, zeit1, zeit2;

        NormalViewHolder(View v) {
            super(v);

            vTextDate = v.findViewById(R.id.ueber3_row_date);
            viewGroup1 = v.findViewById(R.id.ueber3_row_date1);
            viewGroup2 = v.findViewById(R.id.ueber3_row_date2);
            viewGroup3 = v.findViewById(R.id.ueber3_row_date3);
            viewGroup4 = v.findViewById(R.id.ueber3_row_date4);
            viewGroup5 = v.findViewById(R.id.ueber3_row_date5);
            viewGroup6 = v.findViewById(R.id.ueber3_row_date6);
            viewGroup7 = v.findViewById(R.id.ueber3_row_date7);
            viewGroup8 = v.findViewById(R.id.ueber3_row_date8);

            // findViewById on a group searches only inside that slot, which is how the same id
            // gives eight different views.
            view1Image1 = viewGroup1.findViewById(R.id.ueber2_view3_event_color);
            view1Image2 = viewGroup2.findViewById(R.id.ueber2_view3_event_color);
            view1Image3 = viewGroup3.findViewById(R.id.ueber2_view3_event_color);
            view1Image4 = viewGroup4.findViewById(R.id.ueber2_view3_event_color);
            view1Image5 = viewGroup5.findViewById(R.id.ueber2_view3_event_color);
            view1Image6 = viewGroup6.findViewById(R.id.ueber2_view3_event_color);
            view1Image7 = viewGroup7.findViewById(R.id.ueber2_view3_event_color);
            view1Image8 = viewGroup8.findViewById(R.id.ueber2_view3_event_color);

            view1Title1 = viewGroup1.findViewById(R.id.ueber2_view3_summe);
            view1Title2 = viewGroup2.findViewById(R.id.ueber2_view3_summe);
            view1Title3 = viewGroup3.findViewById(R.id.ueber2_view3_summe);
            view1Title4 = viewGroup4.findViewById(R.id.ueber2_view3_summe);
            view1Title5 = viewGroup5.findViewById(R.id.ueber2_view3_summe);
            view1Title6 = viewGroup6.findViewById(R.id.ueber2_view3_summe);
            view1Title7 = viewGroup7.findViewById(R.id.ueber2_view3_summe);
            view1Title8 = viewGroup8.findViewById(R.id.ueber2_view3_summe);

            view1Zaehler1 = viewGroup1.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler2 = viewGroup2.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler3 = viewGroup3.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler4 = viewGroup4.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler5 = viewGroup5.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler6 = viewGroup6.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler7 = viewGroup7.findViewById(R.id.ueber2_view3_event_zeit1);
            view1Zaehler8 = viewGroup8.findViewById(R.id.ueber2_view3_event_zeit1);

            view2Zaehler1 = viewGroup1.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler2 = viewGroup2.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler3 = viewGroup3.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler4 = viewGroup4.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler5 = viewGroup5.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler6 = viewGroup6.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler7 = viewGroup7.findViewById(R.id.ueber2_view3_event_zeit2);
            view2Zaehler8 = viewGroup8.findViewById(R.id.ueber2_view3_event_zeit2);

            view1Zeit1 = viewGroup1.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit2 = viewGroup2.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit3 = viewGroup3.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit4 = viewGroup4.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit5 = viewGroup5.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit6 = viewGroup6.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit7 = viewGroup7.findViewById(R.id.ueber2_view3_event_time1);
            view1Zeit8 = viewGroup8.findViewById(R.id.ueber2_view3_event_time1);

            view2Zeit1 = viewGroup1.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit2 = viewGroup2.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit3 = viewGroup3.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit4 = viewGroup4.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit5 = viewGroup5.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit6 = viewGroup6.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit7 = viewGroup7.findViewById(R.id.ueber2_view3_event_time2);
            view2Zeit8 = viewGroup8.findViewById(R.id.ueber2_view3_event_time2);

            // Array order must follow slot order 1 to 8, because setupNormalView uses the event
            // index as the array index.
            views = new ViewGroup[]{viewGroup1, viewGroup2, viewGroup3, viewGroup4, viewGroup5, viewGroup6, viewGroup7, viewGroup8};
            images = new ImageView[]{view1Image1, view1Image2, view1Image3, view1Image4, view1Image5, view1Image6, view1Image7, view1Image8};
            titles = new TextView[]{view1Title1, view1Title2, view1Title3, view1Title4, view1Title5, view1Title6, view1Title7, view1Title8};
            stunden1 = new TextView[]{view1Zaehler1, view1Zaehler2, view1Zaehler3, view1Zaehler4, view1Zaehler5, view1Zaehler6, view1Zaehler7, view1Zaehler8};
            stunden2 = new TextView[]{view2Zaehler1, view2Zaehler2, view2Zaehler3, view2Zaehler4, view2Zaehler5, view2Zaehler6, view2Zaehler7, view2Zaehler8};
            zeit1 = new TextView[]{view1Zeit1, view1Zeit2, view1Zeit3, view1Zeit4, view1Zeit5, view1Zeit6, view1Zeit7, view1Zeit8};
            zeit2 = new TextView[]{view2Zeit1, view2Zeit2, view2Zeit3, view2Zeit4, view2Zeit5, view2Zeit6, view2Zeit7, view2Zeit8};

            // The day totals and the money block sit outside the slot groups, so they are looked
            // up on the whole row.
            vPause = v.findViewById(R.id.ueber2_view3_pause_zeit1);
            vSumme1 = v.findViewById(R.id.ueber2_view3_summe_zeit1);
            vSumme2 = v.findViewById(R.id.ueber2_view3_summe_zeit2);
            vMoney1 = v.findViewById(R.id.ueber2_view3_money_zeit1);
            vMoney2 = v.findViewById(R.id.ueber2_view3_money_zeit2);

            vMoneyLL = v.findViewById(R.id.ueber3_row_money);
        }
    }

    // ########################
    // Day 1
    private class ChartDayHolder extends MainHolder {
        /**
         * Filled by setupChartView1 with one hours bar and one overtime bar for each day of the
         * month.
         */
        BarChart chart1;

        ChartDayHolder(View v) {
            super(v);

            chart1 = v.findViewById(R.id.chart3);
        }
    }

    // ########################
    // Week
    private class WeekViewHolder extends MainHolder {
        TextView weekText;

        WeekViewHolder(View v) {
            super(v);

            // Receives the caption built by setupWeekView.
            weekText = v.findViewById(R.id.uebersicht_view3_weektext);
        }
    }
}
