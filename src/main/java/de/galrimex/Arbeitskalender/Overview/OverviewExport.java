/*
 * Builds the whole export in one StringBuilder in a single pass over the page's rows, then hands
 * the finished text to finish, which either offers it through a chooser or writes it to a file.
 * Both export methods share the same helpers: time and signed format durations given in
 * milliseconds, money formats amounts, and line or textLine lay out one row as semicolon-separated
 * CSV or as labelled text. The instance holds the format, the share flag and the period text, so
 * setShareData and setDate must be called before an export method to have any effect; otherwise
 * the content is saved to a file and the period stays empty.
 */
package de.galrimex.Arbeitskalender.Overview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Uebertrag.Uebertrag;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the target-hours page (page 2) or the hours page (page 3, with its corrections) as text
 * or CSV into the app's folder, or hands it to another app with ACTION_SEND.
 */
class OverviewExport {
    /**
     * Most branches only test mType == TYPE_CSV, but the per-day sums of the hours export test
     * TYPE_TEXT, so only these two values give consistent output.
     */
    static final int TYPE_TEXT = 0;
    static final int TYPE_CSV = 1;

    /**
     * Field separator of the CSV output; line quotes any cell that holds it, a double quote or a
     * newline.
     */
    private static final String SEP = ";";

    private Activity mCtx;
    private AppPreferences mAppPref;
    private int mType;
    /**
     * False by default, so an export is saved to a file unless setShareData(true) was called
     * first.
     */
    private boolean mShare = false;
    /**
     * Used in the text heading, the share subject and the file name; it stays empty unless setDate
     * is called.
     */
    private String mDate = "";

    /**
     * type is the position chosen in the export dialog: 0 text, 1 CSV.
     */
    OverviewExport(Activity ctx, int type) {
        mCtx = ctx;
        mType = type;
        // Supplies the time display options, the accounting day and the folder that saved files go
        // to.
        mAppPref = new AppPreferences(ctx);
    }

    void setShareData(boolean share) {
        mShare = share;
    }

    /**
     * The period as the page shows it; it heads the export and names the file.
     */
    void setDate(String date) {
        // Null becomes empty, so the heading and the file name never contain the text "null".
        mDate = date != null ? date : "";
    }

    /**
     * Page 2: one row per month with target, actual and planned time and their differences, then
     * the totals, as the page shows them.
     */
    void StartExportSollstunden(ArrayList<OverviewActivity.DatenView2> list) {
        // An empty page builds and shares nothing; only a toast tells the user.
        if (list == null || list.size() == 0) {
            Toast.makeText(mCtx, R.string.empty_daten, Toast.LENGTH_LONG).show();
            return;
        }
        // Page 2 reads its own hundredths option, separate from the one StartExportStunden reads.
        boolean is100 = mAppPref.getUebersichtMinuten100Soll();
        boolean diffSumme = mAppPref.getUebersichtSollDiff();
        String title = mCtx.getString(R.string.sollstunden);
        StringBuilder sb = new StringBuilder();

        // The six headings serve as the CSV header row and, in text mode, as the labels textLine
        // puts before each value, so cell i always belongs to heading i.
        String[] head = {mCtx.getString(R.string.export_monat), mCtx.getString(R.string.export_soll),
                mCtx.getString(R.string.export_ist), mCtx.getString(R.string.export_differenz),
                mCtx.getString(R.string.export_plan), mCtx.getString(R.string.export_plan_differenz)};
        if (mType == TYPE_CSV) {
            line(sb, head);
        } else {
            // Text mode replaces the header row with the title, the period and a blank line.
            sb.append(title).append(" ").append(mDate).append("\n\n");
        }

        long soll = 0, ist = 0, plan = 0, laufend = 0;
        for (OverviewActivity.DatenView2 row : list) {
            // With the summing option the difference runs on from month to month, as on the page.
            long diff = row.Stunden - row.SollStunden;
            // laufend is always summed but only shown with diffSumme. For example, monthly
            // differences of +2h and -3h show +2h, then -1h. Its last value equals the total row's
            // ist - soll, so the running column ends on the total.
            laufend += diff;
            String[] cells = {row.monthName, time(row.SollStunden, is100), time(row.Stunden, is100),
                    time(diffSumme ? laufend : diff, is100), time(row.StundenPlan, is100),
                    time(row.StundenPlan - row.SollStunden, is100)};
            // The totals add the raw milliseconds, not the formatted cells, and are formatted only
            // once, in the total row.
            soll += row.SollStunden;
            ist += row.Stunden;
            plan += row.StundenPlan;
            if (mType == TYPE_CSV)
                line(sb, cells);
            else
                textLine(sb, head, cells);
        }
        // The total's plan difference is plan - soll over all months; it never runs on like the
        // difference column.
        String[] summe = {mCtx.getString(R.string.export_summe), time(soll, is100), time(ist, is100),
                time(ist - soll, is100), time(plan, is100), time(plan - soll, is100)};
        if (mType == TYPE_CSV) {
            line(sb, summe);
        } else {
            // In text mode a blank line sets the totals apart from the month rows.
            sb.append("\n");
            textLine(sb, head, summe);
        }
        finish(title, sb.toString());
    }

    /**
     * Page 3: every event of the shown period with hours, overtime, pause and, when a counter pays,
     * the pay; per day the sums; then the totals with the carried-over overtime and the overtime
     * corrections, worked out as the page works them out.
     */
    void StartExportStunden(ArrayList<OverviewActivity.DatenView3> list, boolean money, Calendar calStart,
                            Calendar calShow, Calendar calEnde, ArrayList<Uebertrag> uebertrag) {
        if (list == null || list.size() == 0) {
            Toast.makeText(mCtx, R.string.ueber2_view3_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Page 3 has its own hundredths option; abrechnungsTag becomes the day of month of
        // periodStart below.
        boolean is100 = mAppPref.getUebersichtMinuten100();
        int abrechnungsTag = mAppPref.getUebersichtAbrechnung();
        String title = mCtx.getString(R.string.uebersicht_button_3);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        StringBuilder sb = new StringBuilder();

        ArrayList<String> headList = new ArrayList<>();
        headList.add(mCtx.getString(R.string.export_datum));
        headList.add(mCtx.getString(R.string.export_kategorie));
        headList.add(mCtx.getString(R.string.export_beginn));
        headList.add(mCtx.getString(R.string.export_ende));
        headList.add(mCtx.getString(R.string.uebersicht_view3_hours));
        headList.add(mCtx.getString(R.string.hours_dialog_normal_ueberstunden));
        headList.add(mCtx.getString(R.string.export_pause));
        // The two pay columns exist only when money is true, so head[7] and head[8] are read below
        // only inside money branches.
        if (money) {
            headList.add(mCtx.getString(R.string.export_lohn));
            headList.add(mCtx.getString(R.string.export_lohn_ueber));
        }
        String[] head = headList.toArray(new String[0]);
        if (mType == TYPE_CSV)
            line(sb, head);
        else
            sb.append(title).append(" ").append(mDate).append("\n");

        // uebertragTage collects overtime from days outside the shown period; the gesamt sums
        // collect only the shown days.
        long gesamtStunden = 0, gesamtUeber = 0, uebertragTage = 0;
        double gesamtGeld = 0, gesamtGeldUeber = 0;
        Calendar periodStart = Calendar.getInstance();
        // periodStart is calShow moved to the accounting day of the same month, keeping calShow's
        // time of day.
        periodStart.setTimeInMillis(calShow.getTimeInMillis());
        periodStart.set(Calendar.DAY_OF_MONTH, abrechnungsTag);
        Calendar cal = Calendar.getInstance();

        for (OverviewActivity.DatenView3 day : list) {
            // A null entry is skipped and adds nothing to any sum.
            if (day == null)
                continue;
            if (!day.dayIsAktuell) {
                // Overtime of earlier days of the accounting year is carried over.
                for (int j = 0; j < day.EventListDay.size() && j < day.EventUeberStunden.size(); j++) {
                    // The loop stops at the shorter of the two lists. Only events that start on or
                    // before periodStart count, and days that are not current are never printed.
                    if (day.EventListDay.get(j).EVENT_START <= periodStart.getTimeInMillis())
                        uebertragTage += day.EventUeberStunden.get(j);
                }
                continue;
            }
            long tagStunden = 0, tagUeber = 0, tagPause = 0;
            double tagGeld = 0, tagGeldUeber = 0;
            String datum = "";
            for (int j = 0; j < day.EventListDay.size(); j++) {
                cal.setTimeInMillis(day.EventListDay.get(j).EVENT_START);
                datum = dateFormat.format(cal.getTime());
                String beginn, ende;
                // An all-day event shows the all-day text as its begin and an empty end, which
                // text mode then leaves out.
                if (day.EventListDay.get(j).EVENT_ALLDAY == 1) {
                    beginn = mCtx.getString(R.string.dialogday_allday);
                    ende = "";
                } else {
                    beginn = UtilsTime.FormatTime(mAppPref, cal);
                    Calendar calEnd = Calendar.getInstance();
                    calEnd.setTimeInMillis(day.EventListDay.get(j).EVENT_ENDE);
                    ende = UtilsTime.FormatTime(mAppPref, calEnd);
                }
                // A value missing from its per-event list counts as zero, so lists shorter than
                // EventListDay add nothing instead of being indexed past their end.
                long stunden = j < day.EventStunden.size() ? day.EventStunden.get(j) : 0;
                long ueber = j < day.EventUeberStunden.size() ? day.EventUeberStunden.get(j) : 0;
                long pause = j < day.EventPause.size() ? day.EventPause.get(j) : 0;
                // Pay is worked out only from the minutes pay counts, with seconds dropped, at the
                // event's rate.
                double geld = j < day.MoneyNormal.size() ? pay(stunden, day.MoneyNormal.get(j)) : 0;
                double geldUeber = j < day.MoneyUeber.size() ? pay(ueber, day.MoneyUeber.get(j)) : 0;
                tagStunden += stunden;
                tagUeber += ueber;
                tagPause += pause;
                tagGeld += geld;
                tagGeldUeber += geldUeber;

                ArrayList<String> cells = new ArrayList<>();
                cells.add(datum);
                cells.add(day.EventListDay.get(j).EVENT_TITLE);
                cells.add(beginn);
                cells.add(ende);
                cells.add(time(stunden, is100));
                // Overtime always carries a sign; hours and pause never do.
                cells.add(signed(ueber, is100));
                cells.add(time(pause, is100));
                if (money) {
                    // CSV amounts have no currency symbol, so each cell holds only the number.
                    cells.add(money(geld, false));
                    cells.add(money(geldUeber, false));
                }
                if (mType == TYPE_CSV) {
                    line(sb, cells.toArray(new String[0]));
                } else {
                    // Text mode prints the date once, as a heading above the first event of the
                    // day.
                    if (j == 0)
                        sb.append("\n").append(datum).append("\n");
                    sb.append("  ").append(day.EventListDay.get(j).EVENT_TITLE);
                    if (beginn.length() > 0)
                        sb.append(" ").append(beginn);
                    if (ende.length() > 0)
                        sb.append(" - ").append(ende);
                    sb.append(": ").append(head[4]).append(" ").append(time(stunden, is100))
                            .append(", ").append(head[5]).append(" ").append(signed(ueber, is100))
                            .append(", ").append(head[6]).append(" ").append(time(pause, is100));
                    if (money)
                        sb.append(", ").append(head[7]).append(" ").append(money(geld, true))
                                .append(", ").append(head[8]).append(" ").append(money(geldUeber, true));
                    sb.append("\n");
                }
            }
            // Day sums appear only in text mode and only for days with events; CSV has no per-day
            // sum rows.
            if (mType == TYPE_TEXT && day.EventListDay.size() > 0) {
                sb.append("  ").append(mCtx.getString(R.string.export_summe)).append(": ")
                        .append(head[4]).append(" ").append(time(tagStunden, is100))
                        .append(", ").append(head[5]).append(" ").append(signed(tagUeber, is100))
                        .append(", ").append(head[6]).append(" ").append(time(tagPause, is100));
                if (money)
                    sb.append(", ").append(head[7]).append(" ").append(money(tagGeld, true))
                            .append(", ").append(head[8]).append(" ").append(money(tagGeldUeber, true));
                sb.append("\n");
            }
            gesamtStunden += tagStunden;
            gesamtUeber += tagUeber;
            gesamtGeld += tagGeld;
            gesamtGeldUeber += tagGeldUeber;
        }

        // Overtime corrections inside the accounting year up to one month after the shown date.
        Calendar bis = Calendar.getInstance();
        // bis is one calendar month after calShow; Calendar clamps the day, so the 31st plus one
        // month becomes the last day of a shorter month.
        bis.setTimeInMillis(calShow.getTimeInMillis());
        bis.add(Calendar.MONTH, 1);
        long korrektur = 0;
        ArrayList<Uebertrag> gezaehlt = new ArrayList<>();
        if (uebertrag != null) {
            for (Uebertrag u : uebertrag) {
                // All three bounds are inclusive, and a correction must meet all of them to count.
                if (u.date >= calStart.getTimeInMillis() && u.date <= calEnde.getTimeInMillis() && u.date <= bis.getTimeInMillis()) {
                    korrektur += korrekturZeit(u);
                    // gezaehlt keeps the counted corrections in input order for the list printed
                    // at the end.
                    gezaehlt.add(u);
                }
            }
        }
        long uebertragAnzeige;
        // If any corrections exist and the shown month is the first month of the accounting year,
        // the carry-over line shows only the corrections; otherwise it also includes the carried
        // day overtime. With corrections of -2h and carried days of +5h, that shows -2h in the
        // first month and +3h later.
        if (uebertrag != null && uebertrag.size() > 0 && calStart.get(Calendar.MONTH) == calShow.get(Calendar.MONTH))
            uebertragAnzeige = korrektur;
        else
            uebertragAnzeige = korrektur + uebertragTage;
        // The overtime total always includes all three parts, whichever carry-over is displayed.
        // For example, +3h shown, +5h carried and -2h corrected give +6h.
        long ueberGesamt = gesamtUeber + uebertragTage + korrektur;

        String[][] summe = {
                {mCtx.getString(R.string.export_uebertrag), signed(uebertragAnzeige, is100)},
                {mCtx.getString(R.string.uebersicht_view3_hours), signed(gesamtStunden, is100)},
                {mCtx.getString(R.string.hours_dialog_normal_ueberstunden), signed(gesamtUeber, is100)},
                {mCtx.getString(R.string.export_ueber_gesamt), signed(ueberGesamt, is100)}};
        // The blank line comes before the summary in both formats. In CSV it is an empty record,
        // and the summary rows have two cells instead of the header's width.
        sb.append("\n");
        for (String[] s : summe) {
            if (mType == TYPE_CSV)
                line(sb, s);
            else
                sb.append(s[0]).append(": ").append(s[1]).append("\n");
        }
        if (money) {
            if (mType == TYPE_CSV) {
                line(sb, new String[]{head[7], money(gesamtGeld, false)});
                line(sb, new String[]{head[8], money(gesamtGeldUeber, false)});
            } else {
                sb.append(head[7]).append(": ").append(money(gesamtGeld, true)).append("\n");
                sb.append(head[8]).append(": ").append(money(gesamtGeldUeber, true)).append("\n");
            }
        }
        // The corrections section appears only when at least one correction was counted.
        if (gezaehlt.size() > 0) {
            sb.append("\n");
            if (mType == TYPE_CSV)
                line(sb, new String[]{mCtx.getString(R.string.export_korrekturen)});
            else
                sb.append(mCtx.getString(R.string.export_korrekturen)).append(":\n");
            for (Uebertrag u : gezaehlt) {
                // Each time is recomputed with korrekturZeit, so it matches what went into
                // korrektur.
                String[] cells = {dateFormat.format(new Date(u.date)), signed(korrekturZeit(u), is100)};
                if (mType == TYPE_CSV)
                    line(sb, cells);
                else
                    sb.append("  ").append(cells[0]).append(": ").append(cells[1]).append("\n");
            }
        }
        finish(title, sb.toString());
    }

    /**
     * A correction's time in ms; negative hours take the minutes along, "-0" hours are stored as
     * negative minutes.
     */
    private static long korrekturZeit(Uebertrag u) {
        // Worked values: std -2 and min 30 give -9,000,000 ms (-2h 30min); std 2 and min 30 give
        // +9,000,000 ms; std 0 and min -15 go through the second return and give -900,000 ms.
        if (u.std < 0)
            return ((long) u.std * 60 * 60 * 1000) - ((long) u.min * 60 * 1000);
        return ((long) u.std * 60 * 60 * 1000) + ((long) u.min * 60 * 1000);
    }

    /**
     * Pay for whole hours and whole minutes, seconds dropped, as the page counts it.
     */
    private static double pay(long ms, double rate) {
        // For example, 5,430,000 ms (1h 30min 30s) gives stunden 1 and minuten 30. At rate 12.0
        // that pays 12 + 6 = 18.0, and the 30 seconds are dropped.
        long stunden = ms / (1000 * 60 * 60);
        long minuten = (ms - stunden * (1000 * 60 * 60)) / (60 * 1000);
        return stunden * rate + (minuten / 60.0d) * rate;
    }

    private static String time(long ms, boolean is100) {
        return OverviewView2Adapter.timeToString(ms, is100);
    }

    private static String signed(long ms, boolean is100) {
        // A negative value is flipped before formatting and the sign is added as text; zero gets
        // "+".
        if (ms < 0)
            return "-" + OverviewView2Adapter.timeToString(ms * -1, is100);
        return "+" + OverviewView2Adapter.timeToString(ms, is100);
    }

    private static String money(double value, boolean currency) {
        // The pattern uses the default locale's decimal separator, so 18.0 becomes "18.00" or
        // "18,00".
        String text = new DecimalFormat("0.00").format(value);
        if (!currency)
            return text;
        String symbol;
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale without a
            // supported country; the euro sign is then used.
            symbol = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            symbol = "€";
        }
        return text + " " + symbol;
    }

    private static void line(StringBuilder sb, String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            if (i > 0)
                sb.append(SEP);
            // A null cell becomes empty. A cell like say "hi" is written as "say ""hi""", and a;b
            // as "a;b".
            String c = cells[i] != null ? cells[i] : "";
            if (c.contains(SEP) || c.contains("\"") || c.contains("\n"))
                c = "\"" + c.replace("\"", "\"\"") + "\"";
            sb.append(c);
        }
        sb.append("\n");
    }

    private static void textLine(StringBuilder sb, String[] head, String[] cells) {
        // cells[0] is the row's label, and every later cell is preceded by the heading at its
        // index, so head must be at least as long as cells.
        sb.append(cells[0]).append(":");
        for (int i = 1; i < cells.length; i++)
            sb.append(i > 1 ? ", " : " ").append(head[i]).append(" ").append(cells[i]);
        sb.append("\n");
    }

    /**
     * Shares the content, or saves it as "<title> <period>.txt/.csv" in the app's folder and
     * names the file to the user.
     */
    private void finish(String title, String content) {
        // The subject is also the base of the file name.
        String subject = title + " " + mDate;
        if (mShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The content goes out as EXTRA_TEXT in the message body, not as an attached file.
            intent.setType(mType == TYPE_CSV ? "text/csv" : "text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            try {
                mCtx.startActivity(Intent.createChooser(intent, mCtx.getString(R.string.ansicht_export_share)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mCtx, R.string.export_fehler, Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Every run of characters other than letters, digits, dot, underscore and hyphen becomes
        // one underscore, so "A B x/y" becomes "A_B_x_y.txt".
        String name = subject.trim().replaceAll("[^\\p{L}\\p{N}._-]+", "_") + (mType == TYPE_CSV ? ".csv" : ".txt");
        // An export with the same title and period replaces the earlier file.
        File file = new File(mAppPref.getFolderDir(), name);
        Writer writer = null;
        try {
            // The content is written as UTF-8, and the toast with the path is shown only after
            // writing succeeded.
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(content);
            writer.flush();
            Toast.makeText(mCtx, mCtx.getString(R.string.export_gespeichert, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mCtx, R.string.export_fehler, Toast.LENGTH_LONG).show();
        } finally {
            // writer stays null if the stream could not be opened; otherwise it is closed here on
            // success and on failure.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
