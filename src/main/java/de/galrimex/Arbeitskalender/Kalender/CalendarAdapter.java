/*
 * Shows the calendars from CalendarActivity as RecyclerView cards. The constructor casts the
 * context to CalendarActivity and loads the rows once from its mAccDB, keyed by mCalendarType.
 * That same type then picks the card layout, decides whether a card tap or a checkbox handles
 * input, and decides which row gets highlighted. In types 0 and 1 a tap on a card goes to
 * OnItemClickListener with the adapter position. In type 2 each checkbox writes the row's
 * selection straight back through AccountInsertMulti.
 */
package de.galrimex.Arbeitskalender.Kalender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
    /**
     * Rows are assigned only in the constructor, so later database changes need a new adapter;
     * getItemCount treats a null list as empty.
     */
    private ArrayList<CalendarFunc> mList;
    Context mContext;
    DB mDb;
    OnItemClickListener mItemClickListener;
    CalendarActivity mActivity;

    public CalendarAdapter(Context context, OnItemClickListener itemClickListener){
        mContext = context;
        mDb = new DB(mContext);
        // The cast ties this adapter to a CalendarActivity context; any other Context throws
        // ClassCastException here.
        mActivity = (CalendarActivity) mContext;
        mItemClickListener = itemClickListener;

        mList = mActivity.mAccDB.getSelectedAccountsMulti(mActivity.mCalendarType, false);

        int mCalId = -1;
        if(mActivity.mCalendarIdHoliday != -99)
            mCalId = mActivity.mCalendarIdNormal;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;

        // Types 0 and 1 use the plain card; every other type, including 2, uses the multi card,
        // which holds the checkbox that ViewHolder looks up.
        if(mActivity.mCalendarType == 0 || mActivity.mCalendarType == 1)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_card, viewGroup, false);
        else
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_card_multi, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.mTitle.setText(mList.get(i).name);
        viewHolder.mKonto.setText(mList.get(i).account);

        // The account name acts as a group header: it is shown only when it differs from the
        // previous row's account. For accounts A, A, B it shows on rows 0 and 2 and is hidden on
        // row 1. Visibility is set in every branch because recycled holders keep their old state.
        if(i > 0){
            if(mList.get(i).account.equals(mList.get(i-1).account))
                viewHolder.mKonto.setVisibility(View.GONE);
            else
                viewHolder.mKonto.setVisibility(View.VISIBLE);
        } else
            viewHolder.mKonto.setVisibility(View.VISIBLE);

        // A known account type gets a short label, an unknown one gets "???", and a null or empty
        // type gets the dashed placeholder.
        String str_art = mList.get(i).account_type;
        if(str_art != null && str_art.length() > 0){
            if(str_art.equals("com.google"))
                viewHolder.mKontoTyp.setText("(Google)");
            else if(str_art.equals("com.android.exchange"))
                viewHolder.mKontoTyp.setText("(Exchange)");
            else if(str_art.equals("com.google.android.gm.exchange"))
                viewHolder.mKontoTyp.setText("(GMail Exchange)");
            else if(str_art.equals("org.dmfs.caldav.account"))
                viewHolder.mKontoTyp.setText("(CalDav)");
            else if(str_art.equals("com.amazon.pim.account.google"))
                viewHolder.mKontoTyp.setText("(Google)");
            else if(str_art.equals("LOCAL"))
                viewHolder.mKontoTyp.setText("(Local Account)");
            else
                viewHolder.mKontoTyp.setText("???");
        } else
            viewHolder.mKontoTyp.setText("-----------------");

        // Only the value 1 counts as visible; 0 or any other value shows the "no" text. The same
        // rule applies to is_synced below.
        if(mList.get(i).visible == 1)
            viewHolder.mVisibilty.setText(R.string.kalenderactivity_show_yes);
        else
            viewHolder.mVisibilty.setText(R.string.kalenderactivity_show_no);

        if(mList.get(i).is_synced == 1)
            viewHolder.mSyncStatus.setText(R.string.kalenderactivity_syncstatus_yes);
        else
            viewHolder.mSyncStatus.setText(R.string.kalenderactivity_syncstatus_no);

        // A TextDrawable with blank text draws a bordered swatch in the calendar's color.
        TextDrawable drawable = new TextDrawable.Builder().setBorderThickness(4).setShape(0)
                .setColor(mList.get(i).color).setText(" ").setCornerRadius(2).build();
        viewHolder.mImage.setImageDrawable(drawable);

        // Highlights the calendar the activity currently has chosen: the normal calendar for type
        // 0, the holiday calendar for type 1. The match uses name, account and account type, not
        // the id. Each branch sets a background so that a recycled holder loses an old highlight.
        if(mActivity.mCalendarIdNormal != -1 && mActivity.mCalendarType == 0){
            if(mList.get(i).name.equals(mActivity.mCalendarNormal.name) && mList.get(i).account.equals(mActivity.mCalendarNormal.account) &&
                    mList.get(i).account_type.equals(mActivity.mCalendarNormal.account_type))
                viewHolder.mPlaceHolder.setBackgroundColor(Theme.getThemeAccentColor(mActivity));
            else
                viewHolder.mPlaceHolder.setBackgroundColor(Theme.getThemeBackgroundColor(mActivity));
        } else if(mActivity.mCalendarIdHoliday != -1 && mActivity.mCalendarType == 1){
            if(mList.get(i).name.equals(mActivity.mCalendarHoliday.name) && mList.get(i).account.equals(mActivity.mCalendarHoliday.account) &&
                    mList.get(i).account_type.equals(mActivity.mCalendarHoliday.account_type))
                viewHolder.mPlaceHolder.setBackgroundColor(Theme.getThemeAccentColor(mActivity));
            else
                viewHolder.mPlaceHolder.setBackgroundColor(Theme.getThemeBackgroundColor(mActivity));
        } else
            viewHolder.mPlaceHolder.setBackgroundColor(Theme.getThemeBackgroundColor(mActivity));

        // Only type 2 looks up mCheck in ViewHolder, so in the other types it is null and this
        // guard keeps binding away from it.
        if(mActivity.mCalendarType == 2){
            viewHolder.mCheck.setChecked((mList.get(i).selected == 1));
            // The tag is this same row object, so the listener below reads and updates the row
            // through it.
            viewHolder.mCheck.setTag(mList.get(i));

            // A new listener is set on every bind and replaces the one left by the holder's
            // previous row.
            viewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox)v;
                    CalendarFunc calendar = (CalendarFunc)checkBox.getTag();
                    // The checkbox has already toggled by the time onClick runs, so isChecked is
                    // the new state. It is stored as 1 or 0 and then saved with the activity's
                    // current calendar type.
                    calendar.selected = (checkBox.isChecked()) ? 1 : 0;
                    mList.get(i).selected = (checkBox.isChecked()) ? 1 : 0;
                    mActivity.mAccDB.AccountInsertMulti(calendar.calId, calendar.name, calendar.account,
                            mActivity.mCalendarType, calendar.account_type, calendar.selected);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(mList != null)
            return mList.size();
        else
            return 0;
    }

    public CalendarFunc getItem(int pos){
        return mList.get(pos);
    }

    /**
     * Receives the card's root view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Inner, non-static class, so it can read mActivity and mItemClickListener from the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle;
        public TextView mKonto;
        public TextView mKontoTyp;
        public TextView mVisibilty;
        public TextView mSyncStatus;

        public ImageView mImage;
        public LinearLayout mPlaceHolder;
        public AppCompatCheckBox mCheck;

        public ViewHolder(View itemView) {
            super(itemView);

            mPlaceHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            mTitle = (TextView)itemView.findViewById(R.id.calendar_card_title);
            mKonto = (TextView)itemView.findViewById(R.id.calendar_card_konto);
            mKontoTyp = (TextView)itemView.findViewById(R.id.calendar_card_kontotyp);
            mSyncStatus = (TextView)itemView.findViewById(R.id.calendar_card_text_sync);
            mVisibilty = (TextView)itemView.findViewById(R.id.calendar_card_visibility);
            mImage = (ImageView)itemView.findViewById(R.id.calendar_card_image);

            // In types 0 and 1 only the mainHolder area reacts to taps. In type 2 the card gets no
            // click listener, so OnItemClickListener is never called there.
            if(mActivity.mCalendarType == 0 || mActivity.mCalendarType == 1)
                mPlaceHolder.setOnClickListener(this);
            else
                mCheck = (AppCompatCheckBox)itemView.findViewById(R.id.calendar_card_checkbox);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while the item is being
                // removed or before layout.
                mItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }
}
