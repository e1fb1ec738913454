/*
 * Lists the device's calendars as rows for a single-choice list. The constructor runs one
 * calendar-provider query, and the two flags choose its filter. Each result row is copied into
 * four parallel arrays by the same index: account name, display name, account type and color.
 * getView draws rows from those arrays. checkPosi and getItem both identify a calendar by the
 * triple of account, name and type. checkPosi turns a stored triple back into a row index, and
 * getItem turns a row into a joined key string.
 */
package de.galrimex.Arbeitskalender.Kalender;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.galrimex.Arbeitskalender.R;

public class CalendarSingleSelectAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context mCtx;
    /**
     * Parallel per-row arrays in cursor order. loadCalendars replaces all four in the same step,
     * and getView reads every index of them for one row.
     */
    private int[] mKalenderColors = new int[0];
    private String[] mKalenderKonto = new String[0];
    private String[] mKalenderName = new String[0];
    private String[] mKalenderSyncTyp = new String[0];
    /**
     * Together with mNoSyncKalenders, this picks one of three queries in loadCalendars. It is only
     * read there, so changing it after construction has no effect.
     */
    private boolean mWriteAble = false;
    private boolean mNoSyncKalenders = false;

    /**
     * The provider query runs inside the constructor on the calling thread. The adapter is
     * populated before it is first attached.
     */
    public CalendarSingleSelectAdapter(Context context, boolean writeable, boolean nosyncfilter) {
        this.mCtx = context;
        this.inflater = LayoutInflater.from(context);
        this.mWriteAble = writeable;
        this.mNoSyncKalenders = nosyncfilter;
        loadCalendars();
    }

    /**
     * Returns the first row whose account, name and type all match, or -1 if there is none or the
     * list is empty. TextUtils.equals counts two nulls as equal. Example: with accounts [a, a, b]
     * and names [Work, Home, Work], the call ("a", "Home", type) returns 1 when the type matches
     * too.
     */
    public int checkPosi(String konto, String kname, String syncTyp) {
        if (this.mKalenderKonto.length > 0) {
            int i = 0;
            while (i < this.mKalenderKonto.length) {
                if (TextUtils.equals(this.mKalenderKonto[i], konto) && TextUtils.equals(this.mKalenderName[i], kname) && TextUtils.equals(this.mKalenderSyncTyp[i], syncTyp)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Every branch sorts by account name with localized collation. That keeps one account's
     * calendars adjacent, which the header grouping in getView depends on.
     */
    private void loadCalendars() {
        String sortOrder;
        Cursor cursor = null;
        try {
            // Writable without the filter keeps calendars whose access level is at least the
            // contributor level.
            if (this.mWriteAble && !this.mNoSyncKalenders) {
                sortOrder = CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED";
                cursor = this.mCtx.getContentResolver().query(CalendarContract.getUriCalendar(), null, CalendarContract.CalendarColumns.CALENDAR_ACCESS_LEVEL + ">=?", new String[]{Integer.toString(CalendarContract.CalendarColumns.CAL_ACCESS_CONTRIBUTOR)}, sortOrder);
            } else if (this.mWriteAble && this.mNoSyncKalenders) {
                sortOrder = CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED";
                StringBuilder sb = new StringBuilder();
                sb.append(CalendarContract.Calendars.ACCOUNT_TYPE);
                sb.append("!=? AND ");
                sb.append(CalendarContract.Calendars.ACCOUNT_TYPE);
                sb.append("!=? AND ");
                sb.append(CalendarContract.Calendars.ACCOUNT_TYPE);
                sb.append("!=? AND ");
                sb.append(CalendarContract.Calendars.ACCOUNT_TYPE);
                sb.append("!=? AND ");
                sb.append(CalendarContract.Calendars.ACCOUNT_TYPE);
                sb.append("!=?");
                cursor = this.mCtx.getContentResolver().query(CalendarContract.getUriCalendar(), null, sb.toString(), new String[]{"com.google", "com.android.exchange", "org.dmfs.caldav.account", "com.amazon.pim.account.google", "com.google.android.gm.exchange"}, sortOrder);
            } else {
                sortOrder = CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED";
                cursor = this.mCtx.getContentResolver().query(CalendarContract.getUriCalendar(), null, null, null, sortOrder);
            }
            // A null cursor or an empty result leaves zero-length arrays, so getCount reports 0
            // and checkPosi returns -1.
            if (cursor == null || !cursor.moveToFirst()) {
                this.mKalenderKonto = new String[0];
                this.mKalenderName = new String[0];
                this.mKalenderSyncTyp = new String[0];
                this.mKalenderColors = new int[0];
            } else {
                this.mKalenderKonto = new String[cursor.getCount()];
                this.mKalenderName = new String[cursor.getCount()];
                this.mKalenderSyncTyp = new String[cursor.getCount()];
                this.mKalenderColors = new int[cursor.getCount()];
                // A null projection returns all columns, so the indexes are looked up by name
                // once, before the loop.
                int nameColumn = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                int kontoColumn = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
                int syncTypColumn = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
                int colorColumn = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
                int i = 0;
                // The loop is bounded by getCount, and moveToNext follows each copy, so index i
                // always matches the cursor's i-th row.
                while (i < cursor.getCount()) {
                    this.mKalenderColors[i] = cursor.getInt(colorColumn);
                    this.mKalenderKonto[i] = cursor.getString(kontoColumn);
                    this.mKalenderSyncTyp[i] = cursor.getString(syncTypColumn);
                    this.mKalenderName[i] = cursor.getString(nameColumn);
                    cursor.moveToNext();
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        // The arrays stay empty if loading throws before they are assigned.
        if (this.mKalenderName != null) {
            return this.mKalenderName.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.mKalenderKonto[position]);
        sb.append("_");
        sb.append(this.mKalenderName[position]);
        sb.append("_");
        sb.append(this.mKalenderSyncTyp[position]);
        return sb.toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.calendar_single_select, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.vImage = (ImageView) convertView.findViewById(R.id.multiselect_image);
            mViewHolder.vText1 = (TextView) convertView.findViewById(R.id.multiselect_text1);
            mViewHolder.vText2 = (TextView) convertView.findViewById(R.id.multiselect_text2);
            mViewHolder.vText3 = (TextView) convertView.findViewById(R.id.multiselect_text3);
            mViewHolder.vText4 = (TextView) convertView.findViewById(R.id.multiselect_text4);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The account type is set before the branch, so both the grouped row and the header row
        // show it.
        mViewHolder.vText4.setText(this.mKalenderSyncTyp[position]);
        // Same account and sync type as the previous row: hide the account header
        if (position > 0 && this.mKalenderKonto[position - 1].equals(this.mKalenderKonto[position]) && this.mKalenderSyncTyp[position - 1].equals(this.mKalenderSyncTyp[position])) {
            // Rows in a group show only the color and calendar name. The account text is still set
            // on the hidden view, so a recycled view never keeps another row's text.
            mViewHolder.vText1.setVisibility(View.GONE);
            mViewHolder.vText3.setVisibility(View.GONE);
            mViewHolder.vImage.setBackgroundColor(this.mKalenderColors[position]);
            mViewHolder.vText2.setText(this.mKalenderName[position]);
            mViewHolder.vText1.setText(this.mKalenderKonto[position]);
            return convertView;
        }
        // A recycled view may arrive with the header hidden by an earlier grouped row, so
        // visibility is restored explicitly.
        mViewHolder.vText1.setVisibility(View.VISIBLE);
        // Known account types get a bracketed label. Any other type hides the label view, which
        // again covers recycled views that showed a label.
        if (this.mKalenderSyncTyp[position].equals("com.google")) {
            mViewHolder.vText3.setVisibility(View.VISIBLE);
            mViewHolder.vText3.setText("(Google)");
        } else if (this.mKalenderSyncTyp[position].equals("com.android.exchange")) {
            mViewHolder.vText3.setVisibility(View.VISIBLE);
            mViewHolder.vText3.setText("(GMail Exchange)");
        } else if (this.mKalenderSyncTyp[position].equals("com.google.android.gm.exchange")) {
            mViewHolder.vText3.setVisibility(View.VISIBLE);
            mViewHolder.vText3.setText("(Exchange)");
        } else if (this.mKalenderSyncTyp[position].equals("org.dmfs.caldav.account")) {
            mViewHolder.vText3.setVisibility(View.VISIBLE);
            mViewHolder.vText3.setText("(CalDAV)");
        } else if (this.mKalenderSyncTyp[position].equals("com.amazon.pim.account.google")) {
            mViewHolder.vText3.setVisibility(View.VISIBLE);
            mViewHolder.vText3.setText("(Google)");
        } else {
            mViewHolder.vText3.setVisibility(View.GONE);
        }
        mViewHolder.vImage.setBackgroundColor(this.mKalenderColors[position]);
        mViewHolder.vText2.setText(this.mKalenderName[position]);
        mViewHolder.vText1.setText(this.mKalenderKonto[position]);
        return convertView;
    }

    /**
     * Caches the five child lookups on the row view's tag, so a reused row skips findViewById.
     */
    private static class ViewHolder {
        ImageView vImage;
        TextView vText1;
        TextView vText2;
        TextView vText3;
        TextView vText4;

        private ViewHolder() {
        }
    }
}
