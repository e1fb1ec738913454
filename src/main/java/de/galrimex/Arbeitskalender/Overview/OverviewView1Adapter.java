/*
 * Binds the overview list of OverviewActivity.DatenView1 entries into a RecyclerView and picks
 * each row's layout from the entry's layoutType. Normal rows show a coloured category tile,
 * monthly and yearly counts and an optional remaining-count field. Holiday rows show month and
 * year holiday totals. Both row kinds carry a collapsible 12-bar chart of monthly values, with
 * axis labels counted from the entry's MonatStart. Expansion works like an accordion: selectedItem
 * holds the open row's position, and each click handler looks up that holder through the stored
 * RecyclerView to toggle it; setColors must run before rows bind, since the bars and axes read
 * colours that are 0 until then.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerTypeContdown;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

class OverviewView1Adapter extends RecyclerView.Adapter<OverviewView1Adapter.MainHolder> {
//Deklarieren der Variablen
    private Activity mCtx; //Activity-Kontext

    private List<OverviewActivity.DatenView1> mList; // Liste mit den Übersichtsdaten 1

    private int iconColor; // Farbe der Icons (dunkel vs hell)

    /**
     * The click handlers use this to reach the holder at the previously selected position; a row
     * scrolled off screen has no holder, so its layout is not toggled.
     */
    private RecyclerView recyclerView; // erzeugter ReyclerView

    /**
     * Each entry's layoutType is compared with these values, and onCreateViewHolder inflates a
     * layout only for TYPE_NORMAL and TYPE_HOLIDAY.
     */
    final static int TYPE_NORMAL = 1; // Normale Reihe (Stunden)
    final static int TYPE_HOLIDAY = 2; // Reihe für Feiertage
    final static int TYPE_COUNTER_WEEKEND = 3; // Reihe für Wochenend-Zähler

    private static final int UNSELECTED = -1; // eintrag welcher nicht selektiert ist
    /**
     * Shared by every holder of this adapter. At -1 no holder is found by the lookup, so the first
     * click only opens the clicked row.
     */
    private int selectedItem = UNSELECTED; // Für das Erkennen des geklickten Eintrages

    /**
     * Both colours stay 0 until setColors is called. Holiday bars use colorPrimary, and every axis
     * of both row kinds uses colorAsscent.
     */
    private int colorPrimary; // Primärfarbe für Diagramm
    private int colorAsscent; // Akzentfarbe

    // Konstruktor
    OverviewView1Adapter(Activity ctx, List<OverviewActivity.DatenView1> mList, RecyclerView recyclerView){
        mCtx = ctx;
        this.mList = mList;

        //Wählt die passende Icon-Farbe anhand des gewählten Themas
        AppPreferences appPreferences = new AppPreferences(mCtx);
        // The light theme gets the darker grey 600 for the chart icon and every other style gets
        // grey 400, so the icon contrasts with its background.
        if(appPreferences.getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT) iconColor = Theme.getColor(mCtx, R.color.md_grey_600);
        else iconColor = Theme.getColor(mCtx, R.color.md_grey_400);

        this.recyclerView = recyclerView; // RecyclerView wird übergeben zur späteren Verwendung
    }
    // Setzt die Farben
    void setColors(int colorPrimary, int colorAsscent){
        // Only stores the values; rows that are already bound keep their old chart colours until
        // they are bound again.
        this.colorPrimary = colorPrimary;
        this.colorAsscent = colorAsscent;
    }

    /**
     * The entry's own layoutType is returned, so it must equal one of the TYPE_* constants for a
     * holder to be created and bound.
     */
    @Override
    public int getItemViewType(int position) {
        // Viewtyp zurückgeben (Normal, HOLIDAY, weekend)
        return mList.get(position).layoutType;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_NORMAL){ // Normaler Viewholder wird erstellt
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uebersicht_view1_listrow, parent, false));
        }
        else if(viewType == TYPE_HOLIDAY){ // Holiday wird erstellt
            return new HolidayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uebersicht_view1_holiday, parent, false));
        }
        else return null; // Notfall
    }

    // Basis-Holder für alle Reihen
    class MainHolder extends RecyclerView.ViewHolder {

        MainHolder(View itemView) {
            super(itemView);
        }
    }

    // Holder mit Feiertagen, erbt von MainHolder
    private class HolidayViewHolder extends MainHolder implements View.OnClickListener {
        private int position; // akutelle Reihe
        TextView mFeiertagMonat; // Feiertage Monat
        TextView mFeiertagJahr; // Feiertage Jahr
        ImageView mFeiertagImage; // Bild
        BarChart vChart; // Diagramm
        ExpandableLayout expandableLayout; // ExpandableReihe
        ImageView vExpand; //ExpandIcon

        HolidayViewHolder(View itemView){
            super(itemView);
            mFeiertagMonat = itemView.findViewById(R.id.uebersicht_feiertag_monat);
            mFeiertagJahr = itemView.findViewById(R.id.uebersicht_feiertag_jahr);
            mFeiertagImage = itemView.findViewById(R.id.uebersicht_listrow1_image);
            vChart = itemView.findViewById(R.id.uebersicht_listrow_chart);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            vExpand = itemView.findViewById(R.id.uebersicht_listrow1_expand);
            // The icon is built once per holder. The holder itself is the click listener, so a
            // click acts on the position last stored by bind.
            vExpand.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_chart_line).sizeDp(36).color(iconColor));
            vExpand.setOnClickListener(this);
        }
        void bind(int position){
            this.position = position;
            // collapse(false) closes without animation, so a recycled holder does not show a chart
            // left open for another row.
            expandableLayout.collapse(false);
        }

        @Override
        public void onClick(View v) {
            // The currently selected row is toggled first, whether it is a holiday or a normal
            // row. If that row is this one, it was open and now closes.
            if(recyclerView.findViewHolderForAdapterPosition(selectedItem) instanceof HolidayViewHolder){
                HolidayViewHolder holder = (HolidayViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (holder != null) {
                    if (holder.expandableLayout.isExpanded()) holder.expandableLayout.collapse();
                    else holder.expandableLayout.expand();
                }
            } else if (recyclerView.findViewHolderForAdapterPosition(selectedItem) instanceof ViewHolder){
                ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if(holder != null) {
                    if (holder.expandableLayout.isExpanded()) holder.expandableLayout.collapse();
                    else holder.expandableLayout.expand();
                }
            } else if (recyclerView.findViewHolderForAdapterPosition(selectedItem) instanceof WeekendCounterViewHolder){

            }
            // Clicking the open row clears the selection; any other click opens this row and makes
            // it the selected one. Example: row 2 is open and row 5 is clicked, so row 2 is
            // toggled closed above, row 5 expands and selectedItem becomes 5.
            if (position == selectedItem) selectedItem = UNSELECTED;
            else {
                expandableLayout.expand();
                selectedItem = position;
            }
        }
    }

    // Zeigt die Daten für Holiday an
    private void setupHolidayHolder(HolidayViewHolder holder, int position){
        // bind runs first, so the row starts collapsed and its click handler knows the position.
        holder.bind(position); //für expandableLayout

        // Drawable für Feiertag wird gesetzt
        TextDrawable drawable = new TextDrawable.Builder().setBorderThickness(2).setShape(1).setColor(Color.TRANSPARENT).setText(" ").setCornerRadius(2).build();
        holder.mFeiertagImage.setImageDrawable(drawable);

        // The year total is the sum of the first 12 values of Holiday, so the list must hold at
        // least 12 entries.
        int tmpJahr = 0;
        // Addiert die Feiertage aller Monate
        for(int i = 0; i < 12; i++){
            tmpJahr = tmpJahr + mList.get(position).Holiday.get(i).intValue();
        }
        // The difference of HolidayCalM2 and HolidayCalM1 is the month index into Holiday: 5 - 3 =
        // 2 shows Holiday.get(2). A difference of 12 or more shows 0 for both the month and the
        // year.
        int monat = mList.get(position).HolidayCalM2 - mList.get(position).HolidayCalM1;
        if(monat < 12){
            holder.mFeiertagMonat.setText(String.valueOf(mList.get(position).Holiday.get(monat)));
            holder.mFeiertagJahr.setText(String.valueOf(tmpJahr));
        }else{
            holder.mFeiertagMonat.setText(String.valueOf(0));
            holder.mFeiertagJahr.setText(String.valueOf(0));
        }

        List<BarEntry> barEntries1 = new ArrayList<>();
        float[] monthfloat = new float[12];
        // Liste für Diagramm wird erzeugt und befüllt
        Calendar cal = Calendar.getInstance();
        // Bar x positions are the indices 0..11 from the start of the accounting year. The x-axis
        // formatter turns each index back into a short month name.
        for (int i = 0; i <= 11; i++) {
            cal.set(Calendar.MONTH, i);
            // intValue drops any fraction before the value becomes the bar height.
            monthfloat[i] = mList.get(position).Holiday.get(i).intValue();
            BarEntry be = new BarEntry(i, monthfloat[i]);
            barEntries1.add(be);
        }

        // bestimmt Farbe der Ziffern im Diagramm je nach Helligkeit
        BarDataSet barDataSet1 = new BarDataSet(barEntries1, "BarDataSet");
        // Brightness is estimated as the sum of the red, green and blue channels (0..765). Below
        // 384, about half, the bar counts as dark and gets white value labels, otherwise black.
        // Example: 0xFF3F51B5 gives 63 + 81 + 181 = 325, so the labels are white.
        int color = Color.red(colorPrimary) + Color.green(colorPrimary) + Color.blue(colorPrimary);
        if (color < 384) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        barDataSet1.setColor(colorPrimary);
        final BarData barData1 = new BarData(barDataSet1);
        barData1.setValueTextColor(color);
        // A width of 0.8 x-units leaves a 0.2 gap between neighbouring months; setFitBars below
        // pads the axis so the first and last bars are not cut off.
        barData1.setBarWidth(0.8f);
        barData1.setValueTextSize(11);

        // Diagramm wird erstellt und befüllt
        barData1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The pattern "0" prints whole numbers only, so 3.0 shows as "3".
                DecimalFormat format = new DecimalFormat("0");
                return format.format(value);
            }
        });
        holder.vChart.setData(barData1);
        holder.vChart.setFitBars(true);
        holder.vChart.setDrawBorders(false);
        // Values are drawn inside the bars, which is why their text colour was matched to the bar
        // colour above.
        holder.vChart.setDrawValueAboveBar(false);
        holder.vChart.getAxisLeft().setDrawGridLines(false);
        holder.vChart.getXAxis().setDrawGridLines(false);

        // Achsenbeschriftungen und Styields
        XAxis axis = holder.vChart.getXAxis();
        axis.setTextColor(colorAsscent);
        axis.setGridColor(colorAsscent);
        axis.setAxisLineColor(colorAsscent);
        // Bar i holds the month i months after the start of the accounting year.
        final int monatStart = mList.get(position).MonatStart;
        axis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar cal = Calendar.getInstance();
                // The day is set to 1 before the month, so that on the 31st, moving to a 30-day
                // month does not roll over into the following month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // Calendar is lenient here, so a month past 11 carries into the next year.
                // Example: MonatStart 9 with bar 4 gives month 13, shown as the short name of
                // February in the default locale.
                cal.set(Calendar.MONTH, monatStart + (int)value);
                return cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            }
        });

        YAxis yAxis1 = holder.vChart.getAxisLeft();
        yAxis1.setAxisLineColor(colorAsscent);
        yAxis1.setTextColor(colorAsscent);
        yAxis1.setGridColor(colorAsscent);

        YAxis  yAxis2 = holder.vChart.getAxisRight();
        yAxis2.setDrawZeroLine(false);
        // The right axis also keeps its labels, so the value scale appears on both sides of the
        // chart.
        yAxis2.setDrawLabels(true);
        yAxis2.setTextColor(colorAsscent);
        yAxis2.setAxisLineColor(colorAsscent);
        yAxis2.setGridColor(colorAsscent);


        // The single data set needs no legend, and the description is replaced by one with empty
        // text so no caption is drawn.
        holder.vChart.getLegend().setEnabled(false);
        Description description = new Description();
        description.setText("");
        holder.vChart.setDescription(description);
        // Pinch and double-tap zoom are off, so the 12 fitted bars stay as laid out.
        holder.vChart.setScaleEnabled(false);
        // invalidate redraws with the new data; the holder may be recycled and could otherwise
        // still show another row's chart.
        holder.vChart.invalidate();
    }

    // View Holder für normale Anzeige Stunden
    public class ViewHolder extends MainHolder implements View.OnClickListener {
        private int position; // Reihe für Expandeable
        ImageView vImage; // Kategorieicon
        CardView vCard; // Karte der Reihe
        TextView vText1; // Stunden Angabe Monat
        TextView vText2; // Stunden Angabe Jahr
        TextView vTitle; // Kategoriename
        LinearLayout vMain; // Hauptlayout der Reihe
        TextView vTitle1; // Mehrarbeit im Beschriftungsfeld
        TextView vText3; // Mehrarbeit im Feld Monat
        TextView vText4; // Mehrarbeit im Feld Jahr
        ImageView vExpand; // ExpandIcon
        BarChart vChart; // Diagramm
        ExpandableLayout expandableLayout; // Expandeable

        public ViewHolder(View itemView) {
            super(itemView);
            vImage = itemView.findViewById(R.id.uebersicht_listrow1_image);
            vCard = itemView.findViewById(R.id.placeCard);
            vText1 = itemView.findViewById(R.id.uebersicht_listrow_text1);
            vText2 = itemView.findViewById(R.id.uebersicht_listrow_text2);
            vTitle = itemView.findViewById(R.id.uebersicht_listrow1_title);
            vMain = itemView.findViewById(R.id.uebersicht_listrow1_main);
            vTitle1 = itemView.findViewById(R.id.uebersicht_listrow1_title1);
            vText3 = itemView.findViewById(R.id.uebersicht_listrow_text3);
            vText4 = itemView.findViewById(R.id.uebersicht_listrow_text4);
            vExpand = itemView.findViewById(R.id.uebersicht_listrow1_expand);
            vChart = itemView.findViewById(R.id.uebersicht_listrow_chart);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);

            // erzeugt Icon
            vExpand.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_chart_line).sizeDp(36).color(iconColor));
            // As in the holiday holder, this holder is its own click listener and uses the
            // position stored by bind.
            vExpand.setOnClickListener(this);

        }
        // setzt Reihen aktuell + collapset diese
        void bind(int position){
            this.position = position;
            // The row starts collapsed without animation, so a recycled holder never shows another
            // row's open chart.
            expandableLayout.collapse(false);
        }

        @Override
        public void onClick(View v) {
            // Uses the same accordion logic as the holiday rows: the selected holder of either
            // kind is toggled first, then this row opens or the selection clears.
            if(recyclerView.findViewHolderForAdapterPosition(selectedItem) instanceof ViewHolder){
                ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if(holder != null) {
                    if (holder.expandableLayout.isExpanded()) holder.expandableLayout.collapse();
                    else holder.expandableLayout.expand();
                }
            }else if (recyclerView.findViewHolderForAdapterPosition(selectedItem) instanceof HolidayViewHolder){
                HolidayViewHolder holder = (HolidayViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (holder != null) {
                    if (holder.expandableLayout.isExpanded()) holder.expandableLayout.collapse();
                    else holder.expandableLayout.expand();
                }
            }
            if (position == selectedItem) selectedItem = UNSELECTED;
            else {
                expandableLayout.expand();
                selectedItem = position;
            }
        }
    }


    /**
     * Holder for TYPE_COUNTER_WEEKEND rows; it looks up no views and its click does nothing.
     */
    private class WeekendCounterViewHolder extends MainHolder implements View.OnClickListener{

        WeekendCounterViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void onClick(View v) {

        }
    }

    private void setupWeekendViewHolder(WeekendCounterViewHolder holder, int position){

    }

    @Override
    public void onBindViewHolder(MainHolder holder, int position) {
        // Dispatches on the holder's own view type, which came from getItemViewType, so each cast
        // matches the class made for that type.
        if(holder.getItemViewType() ==  TYPE_NORMAL) setupNormalHolder((ViewHolder) holder, position);
        else if(holder.getItemViewType() ==  TYPE_HOLIDAY) setupHolidayHolder((HolidayViewHolder) holder, position);
        else if(holder.getItemViewType() ==  TYPE_COUNTER_WEEKEND) setupWeekendViewHolder((WeekendCounterViewHolder) holder, position);
    }

    private void setupNormalHolder(ViewHolder holder, int position){
        // Stores the position for the click handler and collapses the row before new data is
        // shown.
        holder.bind(position); //für expandable Layout
        int rest = 0;

        // Textdrawable wird erzeugt
        Theme.getTextDrawableFontSize(mCtx);
        // The tile uses the entry's category colour Farbe, which also colours the bars and decides
        // the value text colour below.
        TextDrawable drawable = new TextDrawable.Builder().setBorderThickness(2).setShape(1).setColor(mList.get(position).Farbe).setText(" ").setCornerRadius(2).build();
        holder.vImage.setImageDrawable(drawable);

        // Daten werden in Reihe geladen
        holder.vTitle.setText(mList.get(position).Kategorie);
        // The monthly and yearly counts are shown as plain integers.
        holder.vText1.setText(String.valueOf(mList.get(position).AnzahlMonat));
        holder.vText2.setText(String.valueOf(mList.get(position).AnzahlJahr));

        // Daten werden für Mehrarbeit geladen in Reihe (optional!)
        if(mList.get(position).count != null && mList.get(position).count.aktiv) {
            holder.vTitle1.setVisibility(View.VISIBLE);
            // For yearly accounting, remaining = count.tage - AnzahlJahr, shown as "remaining
            // (limit)". Example: tage 30 and AnzahlJahr 12 give "18 (30)", while AnzahlJahr 35
            // shows "0 (30)" in red.
            if (mList.get(position).count.aktiv_type == ZaehlerTypeContdown.ABRECHNUNG_JAHR) {
                holder.vText3.setVisibility(View.INVISIBLE);
                holder.vText4.setVisibility(View.VISIBLE);
                rest = mList.get(position).count.tage - mList.get(position).AnzahlJahr;
                if(rest < 0){
                    holder.vText4.setTextColor(Color.RED);
                    holder.vText4.setText("0 (" + Integer.toString(mList.get(position).count.tage) + ")");
                }else {
                    // The default colour of vText2 is reapplied because a recycled holder may
                    // still carry red from another row.
                    holder.vText4.setTextColor(holder.vText2.getTextColors().getDefaultColor());
                    holder.vText4.setText(Integer.toString(rest) + " (" + Integer.toString(mList.get(position).count.tage) + ")");
                }
            } else if (mList.get(position).count.aktiv_type == ZaehlerTypeContdown.ABRECHNUNG_MONAT) {
                // Monthly accounting does the same with monat_jahr and AnzahlMonat in the month
                // column. The unused column is made INVISIBLE, so the row keeps its layout.
                holder.vText4.setVisibility(View.INVISIBLE);
                holder.vText3.setVisibility(View.VISIBLE);
                rest = mList.get(position).count.monat_jahr - mList.get(position).AnzahlMonat;
                if(rest < 0){
                    holder.vText3.setTextColor(Color.RED);
                    holder.vText3.setText("0 (" + Integer.toString(mList.get(position).count.monat_jahr) + ")");
                }else {
                    holder.vText3.setTextColor(holder.vText2.getTextColors().getDefaultColor());
                    holder.vText3.setText(Integer.toString(rest) + " (" + Integer.toString(mList.get(position).count.monat_jahr) + ")");
                }
            }
        }else{
            // Without an active counter, the label and both counter fields are hidden but keep
            // their space.
            holder.vText3.setVisibility(View.INVISIBLE);
            holder.vText4.setVisibility(View.INVISIBLE);
            holder.vTitle1.setVisibility(View.INVISIBLE);
        }


        // Daten für Balken
        List<BarEntry> barEntries1 = new ArrayList<>();
        float[] monthfloat = new float[12];

        // Liste für Balken erstellen (je ein Intervall pro Monat)
        Calendar cal = Calendar.getInstance();
        // Monatsdaten must hold at least 12 values; value i becomes bar i, cut to a whole number
        // by intValue.
        for (int i = 0; i <= 11; i++) {
            cal.set(Calendar.MONTH, i);
            monthfloat[i] = mList.get(position).Monatsdaten.get(i).intValue();
            BarEntry be = new BarEntry(i, monthfloat[i]);
            barEntries1.add(be);
        }

        // Diagramm wird erzeugt
        BarDataSet barDataSet1 = new BarDataSet(barEntries1, "BarDataSet");
        // Uses the same brightness rule as the holiday chart, applied to the category colour: a
        // channel sum under 384 gives white value labels, otherwise black.
        int color = Color.red(mList.get(position).Farbe) + Color.green(mList.get(position).Farbe) + Color.blue(mList.get(position).Farbe);

        // Farbe der Ziffern je nach Helligkeit hell oder Dunkel
        if (color < 384) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        // Balken
        barDataSet1.setColor(mList.get(position).Farbe);
        final BarData barData1 = new BarData(barDataSet1);
        barData1.setValueTextColor(color);
        barData1.setBarWidth(0.8f);
        barData1.setValueTextSize(11);

        // Ziffern ohne Nachkommastellen
        barData1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat format = new DecimalFormat("0");
                return format.format(value);
            }
        });

        // Daten in Diagramm werden geladen
        holder.vChart.setData(barData1);

        // Styling des Diagramms
        holder.vChart.setFitBars(true);
        // Borders and grid lines are left off, and values sit inside the bars, exactly as in the
        // holiday chart.
        holder.vChart.setDrawBorders(false);
        holder.vChart.setDrawValueAboveBar(false);
        holder.vChart.getAxisLeft().setDrawGridLines(false);
        holder.vChart.getXAxis().setDrawGridLines(false);

        // x-Achsen Beschriftung
        XAxis axis = holder.vChart.getXAxis();
        axis.setTextColor(colorAsscent);
        axis.setGridColor(colorAsscent);
        axis.setAxisLineColor(colorAsscent);
        // The x labels count from the entry's MonatStart with the same lenient month carry-over as
        // the holiday chart.
        final int monatStart = mList.get(position).MonatStart;
        axis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, monatStart + (int)value);
                return cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            }
        });

        // y-Achsen wird gestylet
        YAxis yAxis1 = holder.vChart.getAxisLeft();
        yAxis1.setAxisLineColor(colorAsscent);
        yAxis1.setTextColor(colorAsscent);
        yAxis1.setGridColor(colorAsscent);
        YAxis  yAxis2 = holder.vChart.getAxisRight();
        yAxis2.setDrawZeroLine(false);
        yAxis2.setDrawLabels(true);
        yAxis2.setTextColor(colorAsscent);
        yAxis2.setAxisLineColor(colorAsscent);
        yAxis2.setGridColor(colorAsscent);


        // Legende und Beschreibung des Diagramms wird entfernt
        holder.vChart.getLegend().setEnabled(false);
        // Here the chart's existing description is disabled rather than replaced.
        holder.vChart.getDescription().setEnabled(false);
        holder.vChart.setScaleEnabled(false);
        // Pinch zoom is off and the chart is redrawn, so a recycled holder shows this row's data.
        holder.vChart.invalidate();
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(mList != null) return mList.size();
        return 0;
    }
}
