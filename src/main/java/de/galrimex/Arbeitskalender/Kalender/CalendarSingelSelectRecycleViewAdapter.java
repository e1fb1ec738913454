/*
 * Fills a single-choice calendar picker from the calendar content provider. The constructor runs
 * one query, chosen by two flags, and copies display name, account, account type and color into
 * four parallel arrays indexed by row position. Binding and getItemCount read only those arrays. A
 * tap on any of a row's five views goes through the static holder to the adapter's Callback with
 * the adapter position, which callers can use to index the public arrays. Taps made before
 * setCallback is called are ignored.
 */
package de.galrimex.Arbeitskalender.Kalender;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.galrimex.Arbeitskalender.R;

public class CalendarSingelSelectRecycleViewAdapter extends RecyclerView.Adapter<CalendarSingelSelectRecycleViewAdapter.SingelSelectVH> {
    /**
     * Public so that a caller can turn the position from Callback into an account, name and type.
     */
    public String[] mKalenderKonto;
    public String[] mKalenderName;
    public String[] mKalenderSyncTyp;
    private Context mCtx;
    private int[] mKalenderColors;
    private boolean mWriteAble = false;
    private boolean mNoSyncKalenders = false;
    private Callback mCallback;

    public CalendarSingelSelectRecycleViewAdapter(Context ctx, boolean writeable, boolean nosync_kalenders) {
        mCtx = ctx;
        mWriteAble = writeable;
        mNoSyncKalenders = nosync_kalenders;
        loadCalendars();
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * If the query throws before the arrays are allocated they stay null, and getItemCount then
     * reports 0.
     */
    private void loadCalendars() {
        Cursor c_calendar = null;

        try {
            // There are three query modes. Writable with sync: access level at least contributor.
            // Writable without synced calendars: the five listed account types are excluded and
            // access level is not checked. Not writable: all calendars, whatever the sync flag
            // says.
            if(mWriteAble && !mNoSyncKalenders)
                c_calendar = mCtx.getContentResolver().query(CalendarContract.getUriCalendar(), null,
                        CalendarContract.CalendarColumns.CALENDAR_ACCESS_LEVEL + ">=?",
                        new String[] { Integer.toString(CalendarContract.CalendarColumns.CAL_ACCESS_CONTRIBUTOR) }, CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED");
            else if(mWriteAble && mNoSyncKalenders)
                c_calendar = mCtx.getContentResolver().query(CalendarContract.getUriCalendar(), null,
                        CalendarContract.Calendars.ACCOUNT_TYPE + "!=? AND " +  CalendarContract.Calendars.ACCOUNT_TYPE + "!=? AND " +
                                CalendarContract.Calendars.ACCOUNT_TYPE  + "!=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "!=? AND " +
                                CalendarContract.Calendars.ACCOUNT_TYPE + "!=?", new String[] { "com.google",
                                "com.android.exchange", "org.dmfs.caldav.account", "com.amazon.pim.account.google", "com.google.android.gm.exchange" },
                        CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED");
            else
                c_calendar = mCtx.getContentResolver().query(CalendarContract.getUriCalendar(), null,
                        null, null, CalendarContract.Calendars.ACCOUNT_NAME + " COLLATE LOCALIZED");

            // All four arrays share one length, the cursor count, so index i means the same
            // calendar in each; with no rows they get length 0.
            if (c_calendar != null && c_calendar.moveToFirst()) {
                mKalenderKonto = new String[c_calendar.getCount()];
                mKalenderName = new String[c_calendar.getCount()];
                mKalenderSyncTyp = new String[c_calendar.getCount()];
                mKalenderColors = new int[c_calendar.getCount()];
                int field_name = c_calendar.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                int field_konto = c_calendar.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
                int field_sync = c_calendar.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
                int field_color = c_calendar.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);

                // The cursor is already on its first row, so each row is read before moveToNext.
                for (int i = 0; i < c_calendar.getCount(); ++i) {
                    mKalenderColors[i] = c_calendar.getInt(field_color);
                    mKalenderKonto[i] = c_calendar.getString(field_konto);
                    mKalenderSyncTyp[i] = c_calendar.getString(field_sync);
                    mKalenderName[i] = c_calendar.getString(field_name);

                    c_calendar.moveToNext();
                }
            }
            else {
                mKalenderKonto = new String[0];
                mKalenderName = new String[0];
                mKalenderSyncTyp = new String[0];
                mKalenderColors = new int[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c_calendar != null) c_calendar.close();
        }
    }

    @Override
    public SingelSelectVH onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_single_select, viewGroup, false);
        return new SingelSelectVH(v, this);
    }

    @Override
    public void onBindViewHolder(SingelSelectVH holder, final int i) {
        // The raw account type is always written to vText4, even where vText3 shows a label.
        holder.vText4.setText(mKalenderSyncTyp[i]);

        // A row with the same account and account type as the one above it hides the account name
        // and the type label. For rows (A, typeX), (A, typeX), (A, typeY) the header shows on rows
        // 0 and 2 only. The account text is still set while hidden, so the holder stays consistent
        // when it is shown again.
        if(i > 0 && mKalenderKonto[i-1].equals(mKalenderKonto[i]) && mKalenderSyncTyp[i-1].equals(mKalenderSyncTyp[i])){
            holder.vText1.setVisibility(View.GONE);
            holder.vText3.setVisibility(View.GONE);
            holder.vImage.setBackgroundColor(mKalenderColors[i]);
            holder.vText2.setText(mKalenderName[i]);
            holder.vText1.setText(mKalenderKonto[i]);
        } else {
            holder.vText1.setVisibility(View.VISIBLE);

            // Known account types get a label in vText3; any other type hides that view, so a
            // recycled holder never shows a stale label.
            if(mKalenderSyncTyp[i].equals("com.google")){
                holder.vText3.setVisibility(View.VISIBLE);
                holder.vText3.setText("(Google)");
            } else if(mKalenderSyncTyp[i].equals("com.android.exchange")){
                holder.vText3.setVisibility(View.VISIBLE);
                holder.vText3.setText("(GMail Exchange)");
            } else if(mKalenderSyncTyp[i].equals("com.google.android.gm.exchange")){
                holder.vText3.setVisibility(View.VISIBLE);
                holder.vText3.setText("(Exchange)");
            } else if(mKalenderSyncTyp[i].equals("org.dmfs.caldav.account")){
                holder.vText3.setVisibility(View.VISIBLE);
                holder.vText3.setText("(CalDAV)");
            } else if(mKalenderSyncTyp[i].equals("com.amazon.pim.account.google")){
                holder.vText3.setVisibility(View.VISIBLE);
                holder.vText3.setText("(Google)");
            } else {
                holder.vText3.setVisibility(View.GONE);
            }

            holder.vImage.setBackgroundColor(mKalenderColors[i]);
            holder.vText2.setText(mKalenderName[i]);
            holder.vText1.setText(mKalenderKonto[i]);
        }
    }

    @Override
    public int getItemCount() {
        // mKalenderName is null only when loadCalendars failed before allocating, and that counts
        // as an empty list.
        if(mKalenderName != null)
            return mKalenderName.length;
        else
            return 0;
    }

    public interface Callback {
        public void onItemClicked(int pos);
    }

    /**
     * Static, so it reaches the adapter's Callback through the explicit mAdapter reference.
     */
    public static class SingelSelectVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView vImage;
        TextView vText1;
        TextView vText2;
        TextView vText3;
        TextView vText4;
        CalendarSingelSelectRecycleViewAdapter mAdapter;

        public SingelSelectVH(View itemView, CalendarSingelSelectRecycleViewAdapter adapter) {
            super(itemView);
            mAdapter = adapter;
            vImage = (ImageView)itemView.findViewById(R.id.multiselect_image);
            vText1 = (TextView)itemView.findViewById(R.id.multiselect_text1);
            vText2 = (TextView)itemView.findViewById(R.id.multiselect_text2);
            vText3 = (TextView)itemView.findViewById(R.id.multiselect_text3);
            vText4 = (TextView) itemView.findViewById(R.id.multiselect_text4);

            // The image and all four texts share this listener, so a tap on any of them counts as
            // choosing the row.
            vImage.setOnClickListener(this);
            vText1.setOnClickListener(this);
            vText2.setOnClickListener(this);
            vText3.setOnClickListener(this);
            vText4.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mAdapter.mCallback == null)
                return;

            // getAdapterPosition can return RecyclerView.NO_POSITION while the item is being
            // removed, and that value is passed on unchanged.
            mAdapter.mCallback.onItemClicked(getAdapterPosition());
        }
    }
}
