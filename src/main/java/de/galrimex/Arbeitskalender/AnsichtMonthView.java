/*
 * Lays out and paints one month as a grid. setMonth builds the 42 Field cells, setEvents fills
 * each cell's lists, and onDraw paints the header, the cells, the badges and the grid lines.
 * setMonth must come first, since getFirstDay, getEndDay and setEvents all work on its cells.
 * Colours and the category list come from AnsichtMonth's static fields. Taps and flings pass
 * through a GestureDetector to the OnDayListener: a tap reports the touched Field, and a mostly
 * horizontal fling reports a step of one month.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws one month as 6 weeks of 7 days, starting on the chosen first day of the week, with the
 * days of the neighbouring months before and after it. Each day shows its events as badges: a
 * category's event in the category's colour with its short name, any other event in the
 * calendar's colour with its title.
 */
public class AnsichtMonthView extends View {

    /**
     * One day of the grid with its events. isKategorie and isSelected run parallel to events.
     */
    public static class Field {
        /**
         * day is always at midnight, as set by setMonth.
         */
        public Calendar day;
        public boolean isCurrentMonth;
        public ArrayList<CalendarEvents> events = new ArrayList<>();
        /**
         * Entry i tells whether events.get(i) carries a category's name, which decides its badge
         * text and colour.
         */
        public ArrayList<Boolean> isKategorie = new ArrayList<>();
        /**
         * The day dialog toggles these entries, and every setEvents resets them to false.
         */
        public ArrayList<Boolean> isSelected = new ArrayList<>();
    }

    public interface OnDayListener {
        void onDayClick(Field field);

        /**
         * 1 for the next month, -1 for the previous one.
         */
        void onMonthFling(int direction);
    }

    /**
     * Six weeks fit any month: a 31-day month that starts on the last day of the week spans six
     * rows.
     */
    static final int DAYS = 42;

    private final ArrayList<Field> mFields = new ArrayList<>();
    /**
     * These are the header names, taken from the grid's first row so that they follow
     * firstDayOfWeek.
     */
    private final ArrayList<String> dayNames = new ArrayList<>();
    private OnDayListener mListener;
    private boolean isWeekendColored;
    private boolean isOnlyCurrent;
    private float mTextSize;
    private float mWeekdayTextSize;
    private float mHolidayTextSize;
    private final Paint paintDay = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    public AnsichtMonthView(Context context) {
        this(context, null);
    }

    public AnsichtMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppPreferences mPrefs = new AppPreferences(context);
        isWeekendColored = mPrefs.getMonthViewWeekendColored();
        isOnlyCurrent = mPrefs.getMonthViewShowOnlyCurrent();
        // The stored text sizes are factors, 1 when never set.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        // A factor of 1.5 at a scaled density of 2 gives 12 × 2 × 1.5 = 36 px.
        mTextSize = 12 * sp * mPrefs.getTextSize(AppPreferences.SETTINGS_MONTHVIEW_TEXTSIZE);
        mWeekdayTextSize = 12 * sp * mPrefs.getTextSize(AppPreferences.SETTINGS_MONTHVIEW_WEEKDAY_TEXTSIZE);
        mHolidayTextSize = 10 * sp * mPrefs.getTextSize(AppPreferences.SETTINGS_MONTHVIEW_FEIERTAG_TEXTSIZE);
        // The grid colour is read once, here, so AnsichtMonth must have set colorPrimaryDark
        // before inflation.
        paintGrid.setColor(AnsichtMonth.colorPrimaryDark);
        paintGrid.setStrokeWidth(1);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down makes onTouchEvent claim the gesture, so the view keeps
                // receiving the moves and the up that taps and flings need.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // getField returns null for the header, for positions outside the grid and for
                // blanked days, so those taps report nothing.
                Field field = getField(e.getX(), e.getY());
                if (field != null && mListener != null) {
                    mListener.onDayClick(field);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without a starting event no direction can be measured.
                if (e1 == null || mListener == null) return false;
                float dx = e2.getX() - e1.getX();
                // Only a mostly horizontal fling counts: dx -200 and dy 50 report 1, the next
                // month. A vertical fling is not consumed.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    // A swipe to the left brings the next month.
                    mListener.onMonthFling(dx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnDayListener(OnDayListener listener) {
        mListener = listener;
    }

    /**
     * Lays out the weeks of the month that holds the given day. The first cell is the last day
     * on or before the 1st that falls on firstDayOfWeek (a Calendar.DAY_OF_WEEK value).
     */
    public void setMonth(Calendar month, int firstDayOfWeek) {
        Calendar day = Calendar.getInstance();
        // Working on a copy leaves the caller's Calendar as it was.
        day.setTimeInMillis(month.getTimeInMillis());
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int shownMonth = day.get(Calendar.MONTH);
        // For example, a month starting on a Wednesday with weeks starting on Monday gets two
        // days of the month before.
        int back = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -back);

        SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.getDefault());
        dayNames.clear();
        mFields.clear();
        for (int i = 0; i < DAYS; i++) {
            Field field = new Field();
            field.day = (Calendar) day.clone();
            // A cell belongs to the shown month when its month equals that of the 1st.
            field.isCurrentMonth = day.get(Calendar.MONTH) == shownMonth;
            mFields.add(field);
            if (i < 7) {
                // Dots are taken out of the abbreviated names so that they fit the header cells.
                dayNames.add(sdf.format(day.getTime()).replace(".", ""));
            }
            // Adding by calendar day carries over month and year ends.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    /**
     * The first day of the grid, at midnight.
     */
    public Calendar getFirstDay() {
        // The clone lets the caller move it freely; loadEvents uses it as the start of its range.
        return (Calendar) mFields.get(0).day.clone();
    }

    /**
     * The midnight after the last day of the grid.
     */
    public Calendar getEndDay() {
        // The end is exclusive: a grid ending on a Sunday gives Monday's midnight.
        Calendar end = (Calendar) mFields.get(DAYS - 1).day.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return end;
    }

    Field getField(int index) {
        return mFields.get(index);
    }

    /**
     * Puts each event on the day it was loaded for. The loader gives an event that spans several
     * days once for every day, with its start moved to that day.
     */
    public void setEvents(ArrayList<CalendarEvents> list) {
        // The lists are cleared in place and the Field objects stay, so anyone holding a Field
        // sees the new events.
        for (Field field : mFields) {
            field.events.clear();
            field.isKategorie.clear();
            field.isSelected.clear();
        }
        Calendar start = Calendar.getInstance();
        for (CalendarEvents event : list) {
            start.setTimeInMillis(event.EVENT_START);
            for (Field field : mFields) {
                // Cells are matched by year and day of year, so any start time within the day
                // lands in that cell. An event outside the grid is dropped, and break puts each
                // event in one cell only.
                if (field.day.get(Calendar.YEAR) == start.get(Calendar.YEAR)
                        && field.day.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)) {
                    field.events.add(event);
                    // A category is recognised by an exact match between the event title and a
                    // category name.
                    field.isKategorie.add(getKategorieShortName(event.EVENT_TITLE) != null);
                    field.isSelected.add(false);
                    break;
                }
            }
        }
        invalidate();
    }

    /**
     * null when no category has this name.
     */
    static String getKategorieShortName(String title) {
        // When names repeat, the first matching category in the list wins.
        for (int i = 0; i < AnsichtMonth.mKategorieList.size(); i++) {
            if (AnsichtMonth.mKategorieList.get(i).Name.equals(title)) {
                return AnsichtMonth.mKategorieList.get(i).Name_Kurz;
            }
        }
        return null;
    }

    float headerHeight() {
        // A weekday text size of 36 px gives a 72 px header.
        return mWeekdayTextSize * 2;
    }

    private Field getField(float x, float y) {
        if (mFields.isEmpty() || y < headerHeight()) return null;
        // With a width of 700 the cells are 100 px wide, so x = 250 falls into column 2; rows work
        // the same way below the header.
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) ((y - headerHeight()) / ((getHeight() - headerHeight()) / 6f));
        // A touch at or past the right or bottom edge computes column 7 or row 6 and is rejected.
        if (col < 0 || col > 6 || row < 0 || row > 5) return null;
        Field field = mFields.get(row * 7 + col);
        // Days of the neighbouring months are left blank when only the current month is shown.
        if (!field.isCurrentMonth && isOnlyCurrent) return null;
        return field;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets the event first, and super handles it only when the detector declines.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setMonth there are no cells, and nothing is drawn.
        if (mFields.isEmpty()) return;
        float cellWidth = getWidth() / 7f;
        float header = headerHeight();
        float cellHeight = (getHeight() - header) / 6f;

        // weekday names
        paintDay.setColor(AnsichtMonth.colorPrimary);
        canvas.drawRect(0, 0, getWidth(), header, paintDay);
        paintText.setTextAlign(Align.CENTER);
        paintText.setTextSize(mWeekdayTextSize);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setColor(textColor(AnsichtMonth.colorPrimary));
        for (int i = 0; i < 7; i++) {
            // The baseline sits a third of the text size below the header's middle, which puts the
            // glyphs near the vertical centre.
            canvas.drawText(dayNames.get(i), cellWidth * i + cellWidth / 2, header / 2 + mWeekdayTextSize / 3, paintText);
        }

        for (int i = 0; i < DAYS; i++) {
            Field field = mFields.get(i);
            float left = (i % 7) * cellWidth;
            float top = header + (i / 7) * cellHeight;
            // Blanked cells get no background or badges, but the grid lines further down still
            // frame them.
            if (!field.isCurrentMonth && isOnlyCurrent) continue;

            int dayOfWeek = field.day.get(Calendar.DAY_OF_WEEK);
            int back;
            // Today wins over the neighbouring-month colour, which wins over the weekend colour.
            if (DateUtils.isToday(field.day.getTimeInMillis())) {
                back = AnsichtMonth.ColorHeute;
            } else if (!field.isCurrentMonth) {
                back = AnsichtMonth.ColorAndererMonat;
            } else if (isWeekendColored && (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)) {
                back = AnsichtMonth.colorPrimary;
            } else {
                back = AnsichtMonth.ColorAktuell;
            }
            paintDay.setColor(back);
            canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paintDay);

            paintText.setTextAlign(Align.LEFT);
            paintText.setTypeface(Typeface.DEFAULT_BOLD);
            paintText.setTextSize(mTextSize);
            paintText.setColor(textColor(back));
            // The day number sits at the cell's top left.
            canvas.drawText(String.valueOf(field.day.get(Calendar.DAY_OF_MONTH)), left + 4, top + mTextSize + 2, paintText);

            // badges, one line each, as many as fit
            float badgeTop = top + mTextSize + 6;
            paintText.setTypeface(Typeface.DEFAULT);
            for (int e = 0; e < field.events.size(); e++) {
                CalendarEvents event = field.events.get(e);
                boolean holiday = event.isHoliday;
                float size = holiday ? mHolidayTextSize : mTextSize;
                // Drawing stops at the first badge that would overflow the cell, so later events
                // are not drawn even when a smaller holiday badge would still fit.
                if (badgeTop + size + 4 > top + cellHeight) break;
                String text;
                int color;
                // A category's badge shows its short name in the event's colour; any other badge
                // shows the title.
                if (field.isKategorie.get(e)) {
                    text = getKategorieShortName(event.EVENT_TITLE);
                    color = event.EVENT_COLOR;
                } else {
                    text = event.EVENT_TITLE;
                    color = holiday ? AnsichtMonth.colorAccent
                            : (event.CALENDAR_COLOR != 0 ? event.CALENDAR_COLOR : Color.GRAY);
                }
                paintDay.setColor(color);
                canvas.drawRoundRect(new RectF(left + 2, badgeTop, left + cellWidth - 2, badgeTop + size + 4), 4, 4, paintDay);
                paintText.setTextSize(size);
                paintText.setTextAlign(Align.CENTER);
                paintText.setColor(textColor(color));
                // breakText counts the characters that fit in cellWidth - 6 pixels, so a long
                // title is cut off, not wrapped.
                int chars = paintText.breakText(text, true, cellWidth - 6, null);
                canvas.drawText(text.substring(0, chars), left + cellWidth / 2, badgeTop + size, paintText);
                // Each badge box is size + 4 high and the step is size + 6, which leaves a 2 px
                // gap.
                badgeTop += size + 6;
            }
        }

        // grid
        for (int i = 0; i <= 7; i++) {
            canvas.drawLine(i * cellWidth, header, i * cellWidth, getHeight(), paintGrid);
        }
        for (int i = 0; i <= 6; i++) {
            canvas.drawLine(0, header + i * cellHeight, getWidth(), header + i * cellHeight, paintGrid);
        }
    }

    /**
     * White on dark colours, dark grey on light ones, as in the year view.
     */
    private static int textColor(int back) {
        // A sum of red, green and blue below 384, an average under 128, counts as dark, so (200,
        // 0, 0) with a sum of 200 gets white text.
        if ((Color.red(back) + Color.green(back) + Color.blue(back)) < 384) {
            return Color.WHITE;
        }
        return Color.DKGRAY;
    }
}
