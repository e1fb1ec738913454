/*
 * Draws a scrollable year as twelve month columns, each with a title band and 31 day rows, and
 * maps touches back to a month or date. onDraw shifts the canvas by the scroll offset and sizes
 * the layout once from the view size. It then paints, in order, the title band, month names, day
 * cells, event and holiday markers and the grid. onTouchEvent updates the shared offsets
 * mPosX/mPosY and the last touch point, which getClickedMonth and getClickedCalendarDay later read
 * to find a column and row. Colours, category short names and the holiday switch come from static
 * fields on AnsichtMonth; events come from setEvents.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AnsichtYearView extends View {
    private boolean isLandscape = false;
    private Calendar mCalendarAktuell = Calendar.getInstance();
    /**
     * Layout sizes in pixels, all set by drawingCalc: title band height, column width, content
     * height, one day row's height and the width of all twelve columns.
     */
    private float mDrawMonthTitle;
    /**
     * Starts at -1, which tells drawingCalc that the layout has not been computed yet.
     */
    private float mDrawMonthWidth;
    private float mDrawMonthHeight;
    private float mDrawDayHeight;
    private float mDrawViewWidth;
    /**
     * Text size in pixels for day and event labels. Month names use 2.5 times this value. The
     * constructor is the only place that reads it.
     */
    private float mTextSize = 18;
    /**
     * Scroll offset applied to the canvas. onTouchEvent keeps it between a negative limit and 0,
     * so content x equals screen x minus mPosX.
     */
    private float mPosX, mPosY;
    /**
     * Latest pointer position, updated on down, move and pointer-up. It is the base for the next
     * drag delta and for both click helpers.
     */
    private float mLastTouchX, mLastTouchY;
    /**
     * Position of the initial down, used to tell a drag from a click by the touch slop.
     */
    private float mDownX, mDownY;
    private boolean isFeiertag;
    private ArrayList<String> monthNames = new ArrayList<>();
    private ArrayList<String> dayNames = new ArrayList<>();
    private Paint paintGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintMonthnames = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintDays = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintEvent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintMonthBack = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Events to draw. May be null until setEvents is called, which drawingEvents checks.
     */
    private ArrayList<CalendarEvents> mList;
    /**
     * Calendars reused on every draw: calendarDays walks the year, calendarLastDate holds the
     * previous event's date and calendarAktuell holds the current event's date.
     */
    private Calendar calendarDays = Calendar.getInstance();
    private Calendar calendarLastDate = Calendar.getInstance();
    private Calendar calendarAktuell = Calendar.getInstance();
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Id of the pointer whose movement drives scrolling.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Label colours, each picked in the constructor for contrast with its matching background.
     */
    private int textColorPrimaryDark;
    private int textColorPrimary;
    private int textColorHeute;
    private int textColorAktuell;

    public AnsichtYearView(Context context) {
        super(context);

        AppPreferences mPrefs = new AppPreferences(context);
        mDrawMonthWidth = -1;
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Holiday markers are drawn only when a calendar id is set and the holiday preference is
        // on.
        isFeiertag = (AnsichtMonth.mKalenderID != -1 && mPrefs.getFeiertagEnable());

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        Calendar tempCal = Calendar.getInstance();
        // Day 1 is set first, so switching months never meets a day the month lacks, such as the
        // 31st rolling February into March.
        tempCal.set(Calendar.DAY_OF_MONTH, 1);

        for (int i = 0; i < 12; i++) {
            tempCal.set(Calendar.MONTH, i);
            monthNames.add(sdf.format(tempCal.getTime()));
        }

        sdf = new SimpleDateFormat("EE", Locale.getDefault());
        // Eight entries, so that dayNames can be indexed directly by Calendar.DAY_OF_WEEK, from 1
        // for Sunday to 7 for Saturday. Entry 0 is never read here.
        for (int i = 0; i < 8; i++) {
            tempCal.set(Calendar.DAY_OF_WEEK, i);
            dayNames.add(sdf.format(tempCal.getTime()));
        }

        // The RGB channels are summed on a 0–765 scale, and a sum under 384 counts as dark. For
        // example, (200, 50, 50) sums to 300 and gets white text, while (200, 200, 100) sums to
        // 500 and gets dark grey.
        if ((Color.red(AnsichtMonth.colorPrimaryDark) + Color.blue(AnsichtMonth.colorPrimaryDark) + Color.green(AnsichtMonth.colorPrimaryDark)) < 384) {
            textColorPrimaryDark = Color.WHITE;
        } else {
            textColorPrimaryDark = Color.DKGRAY;
        }

        if ((Color.red(AnsichtMonth.colorPrimary) + Color.blue(AnsichtMonth.colorPrimary) + Color.green(AnsichtMonth.colorPrimary)) < 384) {
            textColorPrimary = Color.WHITE;
        } else {
            textColorPrimary = Color.DKGRAY;
        }

        if ((Color.red(AnsichtMonth.ColorHeute) + Color.blue(AnsichtMonth.ColorHeute) + Color.green(AnsichtMonth.ColorHeute)) < 384) {
            textColorHeute = Color.WHITE;
        } else {
            textColorHeute = Color.DKGRAY;
        }

        if ((Color.red(AnsichtMonth.ColorAktuell) + Color.blue(AnsichtMonth.ColorAktuell) + Color.green(AnsichtMonth.ColorAktuell)) < 384) {
            textColorAktuell = Color.WHITE;
        } else {
            textColorAktuell = Color.DKGRAY;
        }

        paintMonthBack.setColor(AnsichtMonth.colorPrimaryDark);
        paintMonthBack.setStyle(Paint.Style.FILL);

        paintGrid.setColor(AnsichtMonth.colorPrimaryDark);
        paintGrid.setStrokeWidth(1);

        paintMonthnames.setStyle(Style.FILL);
        paintMonthnames.setTypeface(null);
        // With the default size of 18 this gives 45-pixel month names.
        paintMonthnames.setTextSize((float) (mTextSize * 2.5));
        paintMonthnames.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintMonthnames.setTextAlign(Align.CENTER);

        paintDays.setStyle(Style.FILL);
        paintDays.setColor(AnsichtMonth.colorAccent);
        paintDays.setTypeface(null);
        paintDays.setTextSize(mTextSize);
        paintDays.setTextAlign(Align.LEFT);

        paintEvent.setStyle(Style.FILL);
        paintEvent.setColor(AnsichtMonth.colorAccent);
        paintEvent.setTypeface(null);
        paintEvent.setTextSize(mTextSize);
        paintEvent.setTextAlign(Align.CENTER);

        // Long clicks fire through super.onTouchEvent, which onTouchEvent always calls.
        setLongClickable(true);
    }

    public void setTextSize(float value) {
        // Only the field changes; the paints took their sizes from mTextSize in the constructor.
        mTextSize = value;
    }

    // View ----------

    public Calendar getAktuellStartTag() {
        // Returns the field itself, so a caller that changes it changes the start day used by
        // later draws and clicks.
        return this.mCalendarAktuell;
    }

    public void setEvents(ArrayList<CalendarEvents> list) {
        // Stores the list reference only; nothing is redrawn until the next onDraw.
        mList = list;
    }

    public void setSelectedTime(long selectedTime) {
        // drawingDays starts its day walk from this time, and getClickedCalendarDay takes its year
        // from it.
        mCalendarAktuell.setTimeInMillis(selectedTime);
    }

    /**
     * Yields (touchX - mPosX) / monthWidth, truncated. For example, with mPosX -300, a touch at x
     * 100 and a column width of 200, the result is 400 / 200 = 2, which is March. It relies on
     * drawingCalc having run.
     */
    Integer getClickedMonth() {
        if (isLandscape) {
            return (int) ((mLastTouchX * -1 + mPosX) / (mDrawMonthWidth) * -1);
        } else {
            return (int) ((mLastTouchX * -1 + mPosX) / (mDrawMonthWidth) * -1);
        }
    }

    /**
     * Uses the last touch point, so it gives the cell under the finger only after a down with no
     * later drag.
     */
    Calendar getClickedCalendarDay() {
        float tempX, tempY;
        Calendar tmpCal = Calendar.getInstance();
        // The year and time of day come from the shown year's start day.
        tmpCal.setTimeInMillis(mCalendarAktuell.getTimeInMillis());

        if (isLandscape) {
            // The column index, computed the same way as in getClickedMonth.
            tempX = ((mLastTouchX * -1 + mPosX) / (mDrawMonthWidth) * -1);
            // This gives (touchY - posY - title) / dayHeight, truncated. The first day row yields
            // 0, so the day is that plus 1.
            tempY = ((mLastTouchY * -1 + mPosY + mDrawMonthTitle) / (mDrawDayHeight) * -1);
        } else {
            tempX = ((mLastTouchX * -1 + mPosX) / (mDrawMonthWidth) * -1);
            tempY = ((mLastTouchY * -1 + mPosY + mDrawMonthTitle) / (mDrawDayHeight) * -1);
        }

        // The day is set before the month. Both are applied to the shown year.
        tmpCal.set(Calendar.DAY_OF_MONTH, (int) tempY + 1);
        tmpCal.set(Calendar.MONTH, (int) tempX);
        return tmpCal;
    }

    public void setPosX(float x) {
        // Neither clamps the value nor redraws the view.
        mPosX = x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // All later drawing uses content coordinates; the translation turns them into scrolled
        // screen positions.
        canvas.translate(this.mPosX, this.mPosY);
        // Must run first, because every drawing step below reads the layout fields it sets.
        drawingCalc();
        drawingMonthBackground(canvas);
        drawingMonthNames(canvas);
        drawingDays(canvas);
        drawingEvents(canvas);
        // Drawn last, so the lines stay visible over the filled cells and markers.
        drawingGrid(canvas);
        canvas.restore();
    }

    private void drawingMonthBackground(Canvas canvas) {
        // Fills the title band across all twelve columns, behind the month names.
        canvas.drawRect(0, 0, mDrawViewWidth, mDrawMonthTitle, paintMonthBack);
    }

    // draw Events
    private void drawingEvents(Canvas canvas) {
        if (mList != null && mList.size() > 0) {
            float left, top, right, bottom;
            Rect rectTarget = new Rect();
            Rect rectBounds = new Rect();
            int i;
            // Only the year is moved, so that the first event normally compares as a new date and
            // starts at slot 0.
            calendarLastDate.set(Calendar.YEAR, 1980);

            // events
            int monthHalfStep = (int) (mDrawMonthWidth / 5);
            // i is the side-by-side slot of the current event within its cell. Each slot is
            // monthHalfStep, one fifth of a column, wide.
            i = 0;

            // Events on the same date stack only when they are adjacent in mList, because each one
            // is compared only with the previous drawn event.
            for (int z = 0; z < mList.size(); z++) {

                CalendarEvents mEvent = mList.get(z);

                // event("termin")
                if (!mEvent.isHoliday && mEvent.EVENT_COLOR != 0) {
                    // Non-holiday events with EVENT_COLOR 0 are skipped without touching i or
                    // calendarLastDate.
                    calendarAktuell.setTimeInMillis(mEvent.EVENT_START);

                    paintEvent.setColor(mEvent.EVENT_COLOR);
                    paintEvent.setStyle(Style.FILL);

                    // The day's cell spans from title + (day - 1) * dayHeight to title + day *
                    // dayHeight. For example, with a title of 40 and a dayHeight of 20, day 3 runs
                    // from 80 to 100.
                    left = (calendarAktuell.get(Calendar.MONTH) * mDrawMonthWidth);
                    top = mDrawMonthTitle + (calendarAktuell.get(Calendar.DAY_OF_MONTH) * mDrawDayHeight) - (mDrawDayHeight);
                    right = ((calendarAktuell.get(Calendar.MONTH) * mDrawMonthWidth) + mDrawMonthWidth) - 1;
                    bottom = mDrawMonthTitle + (calendarAktuell.get(Calendar.DAY_OF_MONTH) * mDrawDayHeight);
                    rectTarget.set((int) left, (int) top, (int) right, (int) bottom);

                    // Same year, month and day as the previous event moves this one a slot right;
                    // any other date goes back to slot 0.
                    if ((calendarLastDate.get(Calendar.YEAR) == calendarAktuell.get(Calendar.YEAR))
                            && (calendarLastDate.get(Calendar.MONTH) == calendarAktuell
                            .get(Calendar.MONTH))
                            && (calendarLastDate.get(Calendar.DAY_OF_MONTH) == calendarAktuell
                            .get(Calendar.DAY_OF_MONTH))) {
                        i++;
                    } else {
                        i = 0;
                    }

                    // Slot i covers the (i + 2)th fifth of the column, leaving the first fifth for
                    // the holiday marker. For example, with a column width of 200 (step 40), i of
                    // 1 and March at left 400, the box spans x 482 to 518.
                    canvas.drawRoundRect(new RectF(rectTarget.left + monthHalfStep + (i * monthHalfStep) + 2,
                            rectTarget.top + 3,
                            rectTarget.left + monthHalfStep + (i * monthHalfStep) + monthHalfStep - 2,
                            rectTarget.bottom - 2), 5, 5, paintEvent);

                    // text
                    String mKatShort = getShortName(mEvent.EVENT_TITLE);

                    // The same brightness rule as the constructor, applied to this event's colour.
                    if ((Color.red(mEvent.EVENT_COLOR) + Color.green(mEvent.EVENT_COLOR) + Color
                            .blue(mEvent.EVENT_COLOR)) < 384) {
                        paintEvent.setColor(Color.WHITE);
                    } else {
                        paintEvent.setColor(Color.DKGRAY);
                    }

                    paintEvent.setTextAlign(Align.CENTER);
                    // Fake bold stays set on the shared paint, so later holiday labels are bold
                    // too.
                    paintEvent.setFakeBoldText(true);
                    paintEvent.getTextBounds(mKatShort, 0, mKatShort.length(), rectBounds);
                    // Horizontally centred in the slot; the baseline sits half the text height
                    // below the cell's middle.
                    canvas.drawText(mKatShort, rectTarget.left + monthHalfStep + (monthHalfStep / 2)
                                    + (i * monthHalfStep), rectTarget.top + (rectBounds.height() / 2)
                                    + (rectTarget.height() / 2),
                            paintEvent);

                    // Records this date so the next event can tell whether it shares the cell.
                    calendarLastDate.setTimeInMillis(calendarAktuell.getTimeInMillis());

                    // holiday
                } else if (mEvent.isHoliday) {
                    if (isFeiertag) {
                        calendarAktuell.setTimeInMillis(mEvent.EVENT_START);

                        paintEvent.setColor(AnsichtMonth.colorAccent);

                        // The holiday box fills the first fifth of the column, inset by 2 pixels
                        // on each side and 3 at the top.
                        left = ((calendarAktuell.get(Calendar.MONTH) * mDrawMonthWidth) + 2);
                        top = mDrawMonthTitle + (calendarAktuell.get(Calendar.DAY_OF_MONTH)
                                * mDrawDayHeight) - (mDrawDayHeight) + 3;
                        right = ((calendarAktuell.get(Calendar.MONTH) * mDrawMonthWidth) + monthHalfStep) - 2;
                        bottom = mDrawMonthTitle + (calendarAktuell.get(Calendar.DAY_OF_MONTH)
                                * mDrawDayHeight) - 2;
                        rectTarget.set((int) left, (int) top, (int) right, (int) bottom);

                        paintEvent.setStyle(Style.FILL);
                        canvas.drawRoundRect(new RectF(rectTarget.left, rectTarget.top,
                                rectTarget.right, rectTarget.bottom), 5, 5, paintEvent);

                        // Builds the same label as drawingDays: the day number and upper-case
                        // weekday, with periods removed.
                        String text = String.valueOf(calendarAktuell.get(Calendar.DAY_OF_MONTH)) + " "
                                + dayNames.get(calendarAktuell.get(Calendar.DAY_OF_WEEK)).toUpperCase();
                        text = text.replace(".", "");
                        paintEvent.setTextAlign(Align.LEFT);
                        paintEvent.getTextBounds(text, 0, text.length(), rectBounds);
                        paintEvent.setColor(Color.DKGRAY);
                        // Drawn in dark grey at column left + 4, the x used by drawingDays, so the
                        // day label sits on top of the accent box.
                        canvas.drawText(text, (mDrawMonthWidth * (calendarAktuell.get(Calendar.MONTH))
                                + 4), (int) (rectTarget.top + (mDrawDayHeight / 2) + (rectBounds.height() / 2)),
                                paintEvent);

                        // A holiday resets the slot counter but does not update calendarLastDate.
                        i = 0;
                    }
                }
            }
        }
    }

    private void drawingDays(Canvas canvas) {
        String text;
        int m = 0;
        calendarDays.setTimeInMillis(mCalendarAktuell.getTimeInMillis());
        Rect rect = new Rect();
        // The count comes from the start's year. A start after 1 January carries the walk into the
        // next year, with no wrap back to column 0.
        for (int i = 0; i < mCalendarAktuell.getActualMaximum(Calendar.DAY_OF_YEAR); i++) {
            // The column index m starts at 0 and moves on at every 1st of a month except January.
            // A start on 1 January therefore puts month n in column n. The loop covers the days of
            // the start's year, 365 or 366.
            if ((calendarDays.get(Calendar.MONTH) != 0)
                    && (calendarDays.get(Calendar.DAY_OF_MONTH) == 1)) {
                m++;
            }
            text = String.valueOf(calendarDays.get(Calendar.DAY_OF_MONTH)) + " "
                    + dayNames.get(calendarDays.get(Calendar.DAY_OF_WEEK)).toUpperCase();
            text = text.replace(".", "");
            Rect bounds = new Rect();
            // The cell is inset 1 pixel on the left, right and top inside the grid lines. The
            // bottom edge is title + dayHeight * day.
            rect.set(
                    (int) ((m * mDrawMonthWidth) + 1),
                    (int) ((mDrawMonthTitle + (mDrawDayHeight * (calendarDays
                            .get(Calendar.DAY_OF_MONTH) - 1)) + 1)),
                    (int) (((m + 1) * mDrawMonthWidth) - 1),
                    (int) ((mDrawMonthTitle + (mDrawDayHeight * (calendarDays
                            .get(Calendar.DAY_OF_MONTH) - 1 + 1)))));

            // Weekends are checked first, so today on a Saturday or Sunday gets weekend colours.
            if ((calendarDays.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                    || (calendarDays.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                paintDays.setColor(AnsichtMonth.colorPrimary);
                canvas.drawRect(rect, paintDays);
                paintDays.setColor(textColorPrimary);
                paintDays.getTextBounds(text, 0, text.length(), bounds);
            } else if (DateUtils.isToday(calendarDays.getTimeInMillis())) {
                paintDays.setColor(AnsichtMonth.ColorHeute);
                canvas.drawRect(rect, paintDays);
                paintDays.setColor(textColorHeute);
                paintDays.getTextBounds(text, 0, text.length(), bounds);
            } else {
                paintDays.setColor(AnsichtMonth.ColorAktuell);
                canvas.drawRect(rect, paintDays);
                paintDays.setColor(textColorAktuell);
                paintDays.getTextBounds(text, 0, text.length(), bounds);
            }
            // x of left + 4 matches the holiday label. The baseline centres the text vertically in
            // the row.
            canvas.drawText(text, rect.left + 4, (int) (rect.top + ((mDrawDayHeight / 2) + (bounds.height() / 2))), paintDays);
            calendarDays.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    // view monthnames
    private void drawingMonthNames(Canvas canvas) {
        Rect bounds = new Rect();
        paintMonthnames.setColor(textColorPrimaryDark);

        for (int i = 0; i < 12; i++) {
            paintMonthnames.getTextBounds(monthNames.get(i), 0, monthNames.get(i).length(), bounds);
            // Column i is centred at (i + 0.5) * monthWidth, with a baseline that centres the text
            // in the title band.
            canvas.drawText(monthNames.get(i),
                    ((i + 1) * mDrawMonthWidth) - (mDrawMonthWidth / 2),
                    (mDrawMonthTitle / 2) + (bounds.height() / 2),
                    paintMonthnames);
        }
    }

    private void drawingGrid(Canvas canvas) {
        canvas.drawLine(0, 0, mDrawViewWidth, 0, paintGrid);
        canvas.drawLine(0, 0, 0, mDrawMonthHeight, paintGrid);
        // 32 lines mark the title's bottom edge and the bottom of each of the 31 day rows. The
        // last one lands at the content height, since title + 31 * dayHeight equals
        // mDrawMonthHeight.
        for (int i = 0; i < 32; i++) {
            canvas.drawLine(0, mDrawMonthTitle + (i * mDrawDayHeight), mDrawViewWidth, mDrawMonthTitle
                    + (i * mDrawDayHeight), paintGrid);
        }
        // 13 lines bound the 12 columns, from x 0 to 12 * monthWidth.
        for (int i = 0; i < 13; i++) {
            canvas.drawLine(i * mDrawMonthWidth, 0, i * mDrawMonthWidth, mDrawMonthHeight,
                    paintGrid);
        }
    }

    private void drawingCalc() {
        float width, height;
        if (!isLandscape) {
            // Runs only while the sentinel is -1, so the sizes from the first draw stay fixed
            // afterwards.
            if (mDrawMonthWidth == -1) {
                width = getWidth();
                height = getHeight();
                mDrawMonthHeight = height;
                // For example, at 1080 × 1800 portrait the title is 90, dayHeight is 1710 / 31 ≈
                // 55.2 and monthWidth is 360, showing three columns out of a content width of
                // 4320.
                mDrawMonthTitle = mDrawMonthHeight / 20;
                mDrawDayHeight = (mDrawMonthHeight - mDrawMonthTitle) / 31;
                mDrawViewWidth = width * 4;
                mDrawMonthWidth = width / 3;
            }
        } else {
            if (mDrawMonthWidth == -1) {
                width = getWidth();
                // Landscape content is twice the view height, which gives vertical scrolling, and
                // shows four columns per screen.
                height = (getHeight()) * 2;
                mDrawMonthHeight = height;
                mDrawMonthTitle = mDrawMonthHeight / 20;
                mDrawDayHeight = (mDrawMonthHeight - mDrawMonthTitle) / 31;
                mDrawViewWidth = width * 3;
                mDrawMonthWidth = width / 4;
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                mLastTouchX = x;
                mLastTouchY = y;
                mDownX = x;
                mDownY = y;
                // Tracks the first finger; later moves follow this id.
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Coordinates are read by the tracked pointer's index, which can change as other
                // fingers go down or up.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                // A drag scrolls the view, so it is neither a click nor a long click.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) {
                    cancelLongPress();
                    setPressed(false);
                }
                if (!isLandscape) {
                    // handle portrait
                    // right to left
                    mPosX += dx * 1.5;
                    // Portrait content fits the view height, so any vertical offset is cleared.
                    mPosY = 0;
                    if (mPosX > 0) {
                        mPosX = 0;
                    }
                    // Of the 12 columns, 3 fit on screen, so the scroll stops after 9. With a
                    // column width of 360, mPosX bottoms out at -3240.
                    if (mPosX < (mDrawMonthWidth * 9) * -1) {
                        mPosX = (mDrawMonthWidth * 9) * -1;
                    }
                } else {
                    // handle landscape
                    mPosX += dx * 2;
                    mPosY += dy * 2;
                    if (mPosX > 0) {
                        mPosX = 0;
                    }

                    // Four columns fit on screen in landscape, leaving 8 to scroll past.
                    if (mPosX < (mDrawMonthWidth * 8) * -1) {
                        mPosX = (mDrawMonthWidth * 8) * -1;
                    }

                    if (mPosY > 0) {
                        mPosY = 0;
                    }

                    // The content is twice the view height, so scrolling stops one view height
                    // down.
                    if (mPosY < (this.getHeight()) * -1) {
                        mPosY = (this.getHeight()) * -1;
                    }
                }
                // Requests a redraw at the new offset.
                invalidate();
                // Stored after the clamp, so the next delta is measured from this event rather
                // than from the down point.
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts which pointer went up from the action bits.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // If the tracked finger lifted, the other of the first two pointers takes
                    // over, and its position becomes the new base so the view does not jump.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // The view's own handling fires the click and long-click listeners. Every event is
        // consumed so that MOVE events keep arriving after DOWN.
        super.onTouchEvent(ev);
        return true;
    }

    private String getShortName(String title) {
        // Linear search of the category list by exact title; the first match wins.
        for (int i = 0; i < AnsichtMonth.mKategorieList.size(); i++) {
            if (AnsichtMonth.mKategorieList.get(i).Name.equals(title)) {
                return AnsichtMonth.mKategorieList.get(i).Name_Kurz;
            }
        }
        // With no match, the event's box is drawn with an empty label.
        return "";
    }
}
