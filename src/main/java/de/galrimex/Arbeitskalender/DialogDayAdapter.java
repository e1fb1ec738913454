/*
 * Shows the events of one day as cards in a RecyclerView, each with its title, place, note or
 * description, time span, alarm time and a category tile, plus buttons to edit, delete, set the
 * alarm or edit a note. Display flags and the icon colour are read from AppPreferences once, in
 * the constructor, so later preference changes need a new adapter. Every button ends by calling
 * OnItemClickListener, which the host uses to reload or react. Row selection comes from the shared
 * AnsichtMonthView.Field, which setField can swap.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Notes.NoteEditorDialog;
import de.galrimex.Arbeitskalender.Notes.NotesDB;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Positions in mList, mField.isKategorie and mField.isSelected are read with the same index, so
 * the host must keep them in step.
 */
class DialogDayAdapter extends RecyclerView.Adapter<DialogDayAdapter.Viewholder> {
	private int fontSize;
	private OnItemClickListener onItemClickListener;
	private Context mCtx;
	private KategorieDB kategorieDB;
	private AnsichtMonthView.Field mField;
	private ArrayList<CalendarEvents> mList;
	private boolean mKalenderExpert = false;
	private int iconColor;
	private int backgroundColor;
	private NotesDB notesDB;
	private boolean mNoteDescription = false;
	private boolean mIs24h = false;

	private FragmentManager mFragManager;

	/**
	 * The id argument depends on the caller: -1 after notes, alarms or edits; the position after a
	 * delete; -1 for a card click.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int position, int id);
	}

	DialogDayAdapter(Context ctx, ArrayList<CalendarEvents> list, OnItemClickListener onitemClick, AnsichtMonthView.Field field, int backgroundColor, FragmentManager fragManager)
	{
		// iconColor holds the resource id until preferences load; then it is replaced by the
		// resolved colour.
		iconColor = R.color.md_grey_600;
		mCtx = ctx;
		mList = list;
		notesDB = new NotesDB(ctx);
		AppPreferences mAppPref = null;
		try {
			mAppPref = new AppPreferences(ctx);
		}catch (Exception e){
			// Falls back to MainActivity's shared preferences if a new AppPreferences cannot be
			// built; if both fail, the expert, note and 24h flags stay false.
			try {
				mAppPref = MainActivity.mAppPref;
			}catch (Exception e2){
				Log.v("AK APPPREF", e2.getMessage());
			}
		}
		kategorieDB = new KategorieDB(ctx);
		if(mAppPref != null) {
			// The light theme uses darker grey icons (600); any other style uses lighter grey
			// (400).
			switch (mAppPref.getThemeStyle()) {
				case AppPreferences.THEME_STYLE_LIGHT: {
					try {
						iconColor = Theme.getColor(mCtx, R.color.md_grey_600);
					} catch (Exception x) {
						x.printStackTrace();
					}
					break;
				} default: {
					try {
						iconColor = Theme.getColor(mCtx, R.color.md_grey_400);
					}catch (Exception x){
						x.printStackTrace();
					}
					break;
				}
			}
		}
		this.backgroundColor = backgroundColor;
		if(mAppPref != null) {
			mKalenderExpert = mAppPref.getCalendarExpert();
			mNoteDescription = mAppPref.getNotizBeschreibung();
			mIs24h = mAppPref.get24();
		}
		fontSize = Theme.getTextDrawableFontSize(mCtx);
		onItemClickListener = onitemClick;
		mField = field;
		mFragManager = fragManager;
	}

	void setField(AnsichtMonthView.Field field)
	{
		mField = field;
	}

	@Override
	public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_day_listrow, parent, false);
		return new Viewholder(v);
	}

	@Override
	public void onBindViewHolder(final Viewholder holder, int position) {
		// Timed events show the bare title. All-day events spanning days get a day counter using
		// whole-day integer division, e.g. start day 0, original end day 3 and current row on day
		// 2 give max_day 3 and act_day 3, so "(… 3/3)".
		if(mList.get(position).EVENT_ALLDAY == 0)
			holder.vTitle.setText(mList.get(position).EVENT_TITLE);
		else if(mList.get(position).isMoreDays || mList.get(position).isDaysInFuture)
		{
			int max_day = (int)((mList.get(position).Event_Ende_Orginal - mList.get(position).Event_Start_Orginal)/86400000);
			int act_day = (int)((mList.get(position).EVENT_START - mList.get(position).Event_Start_Orginal)/86400000) + 1;
			String betrag = mList.get(position).EVENT_TITLE + " (" + mCtx.getString(R.string.allday_day) + " " + String.valueOf(act_day) + "/" + String.valueOf(max_day) + ")";
			holder.vTitle.setText(betrag);
		}else
			holder.vTitle.setText(mList.get(position).EVENT_TITLE);
		// Expert mode shows the calendar name and account; otherwise both are GONE so they take no
		// space.
		if(mKalenderExpert)
		{
			holder.vKalender.setText(mList.get(position).EVENT_KALENDER);
			holder.vKalenderKonto.setText(mList.get(position).EVENT_KALENDER_KONTO);
			holder.vKalender.setVisibility(View.VISIBLE);
			holder.vKalenderKonto.setVisibility(View.VISIBLE);
		}else
		{
			holder.vKalender.setVisibility(View.GONE);
			holder.vKalenderKonto.setVisibility(View.GONE);
		}
		if(mList.get(position).EVENT_LOCATION != null && mList.get(position).EVENT_LOCATION.length() > 0)
			holder.vOrt.setText(mList.get(position).EVENT_LOCATION);
		else
			holder.vOrt.setText("");
		// The info line comes either from the event description or from the separate NotesDB entry
		// keyed by event id, depending on the preference.
		if(mNoteDescription)
		{
			if(mList.get(position).EVENT_DESCRIPTION != null && mList.get(position).EVENT_DESCRIPTION.length() > 0)
				holder.vInfo.setText(mList.get(position).EVENT_DESCRIPTION);
			else
				holder.vInfo.setText("");
		}else {
			String noti = notesDB.NoteText(mList.get(position).EVENT_ID);
			if (noti != null && noti.length() > 0)
				holder.vInfo.setText(noti);
			else
				holder.vInfo.setText("");
		}

		// The category is looked up by event title; colour 0 means no category, so the tile falls
		// back to the calendar colour with a blank label.
		int k_color = kategorieDB.getKategorieColor(mList.get(position).EVENT_TITLE);
		TextDrawable drawable = null;
		if(k_color != 0) {
			String k_short = kategorieDB.getKategorieShortName(mList.get(position).EVENT_TITLE);
			drawable = new TextDrawable.Builder()
					.setTextColor(Theme.getTextDrawableFontColor(k_color))
					.setTextSize(fontSize)
					.setBorderThickness(2)
					.setShape(1)
					.setText(k_short)
					.setColor(k_color)
					.setCornerRadius(2)
					.build();
		}else{
				drawable = new TextDrawable.Builder()
						.setBorderThickness(2)
						.setShape(1)
						.setColor(mList.get(position).CALENDAR_COLOR)
						.setText(" ")
						.setCornerRadius(2)
						.build();
		}
		holder.vImage.setImageDrawable(drawable);

		// Selected rows turn green; the colour is only set when the field's isKategorie list
		// reaches this position.
		if(mField.isKategorie.size() > position) {
			if (mField.isSelected.get(position))
				holder.vLayout.setCardBackgroundColor(Color.GREEN);
			else
				holder.vLayout.setCardBackgroundColor(backgroundColor);
		}
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(mList.get(position).EVENT_START);
		// The alarm time is the start minus EVENT_ALARM_TIME minutes, e.g. 15 gives 900000 ms
		// earlier. Rows that continue from a previous day show dashes instead.
		if(mList.get(position).EVENT_ALARM == 1 && !mList.get(position).isMoreDays) {
			Date date = new Date(alarm.getTimeInMillis() - ((mList.get(position).EVENT_ALARM_TIME * 1000) * 60));
			holder.vAlarm.setText(mCtx.getString(R.string.dialogday_row_Alarm) + " " + FormatTime(date));
		}
		else
			holder.vAlarm.setText("------");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// All-day times are converted with the event's time zone through UtilsTime.getAlldayEvent;
		// timed events use the stored millis directly.
		if(mList.get(position).EVENT_ALLDAY == 1) {
			start.setTimeInMillis(UtilsTime.getAlldayEvent(mList.get(position).EVENT_START, mList.get(position).EVENT_TIMEZONE));
			end.setTimeInMillis(UtilsTime.getAlldayEvent(mList.get(position).EVENT_ENDE, mList.get(position).EVENT_TIMEZONE));
		}else{
			start.setTimeInMillis((mList.get(position).EVENT_START));
			end.setTimeInMillis((mList.get(position).EVENT_ENDE));
		}
		// A left arrow marks an event that began on an earlier day, a right arrow one that
		// continues later; INVISIBLE keeps the layout width stable.
		if(mList.get(position).isMoreDays)
		{
			holder.vDayOld.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_left).sizeDp(16).color(iconColor));
			holder.vDayOld.setVisibility(View.VISIBLE);
		}else
		{
			holder.vDayOld.setVisibility(View.INVISIBLE);
		}
		if(mList.get(position).isDaysInFuture)
		{
			holder.vDayNext.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_right).sizeDp(16).color(iconColor));
			holder.vDayNext.setVisibility(View.VISIBLE);
		}else
		{
			holder.vDayNext.setVisibility(View.INVISIBLE);
		}
		String text = "";
		// Five cases: one-day all-day shows only the label; multi-day all-day shows the original
		// date range; a timed event that starts today and runs on shows start time to end date and
		// time; one that started earlier shows start date and time to end time; otherwise a plain
		// time range.
		if(mList.get(position).EVENT_ALLDAY == 1 && !mList.get(position).isDaysInFuture && !mList.get(position).isMoreDays)
		{
			text = mCtx.getString(R.string.kategorien_edit_allday);
		}else if(mList.get(position).EVENT_ALLDAY == 1)
		{
			Date date1_start = new Date(mList.get(position).Event_Start_Orginal);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
			// One minute is taken from the original end so an end at midnight shows the last day
			// actually covered, e.g. an end at 00:00 on the 5th prints the 4th.
			cal2.add(Calendar.MINUTE, -1);
			text = FormatDate(date1_start) + " - " + FormatDate(cal2.getTime()) + " " + mCtx.getString(R.string.kategorien_edit_allday);
		}else if(mList.get(position).isDaysInFuture && !mList.get(position).isMoreDays)
		{
			Date date2_end = new Date(mList.get(position).Event_Ende_Orginal);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
			cal2.add(Calendar.MINUTE, -1);
			text = FormatTime(start.getTime()) + " - " + FormatDate(cal2.getTime()) + " " + FormatTime(date2_end);
		}else if(!mList.get(position).isDaysInFuture && mList.get(position).isMoreDays)
		{
			Date date1_start = new Date(mList.get(position).Event_Start_Orginal);
			Date date2_end = new Date(mList.get(position).Event_Ende_Orginal);
			text = FormatDate(date1_start) + " " + FormatTime(date1_start) + " - " + FormatTime(date2_end);
		}
		else {
			Date date1_start = new Date(mList.get(position).Event_Start_Orginal);
			Date date2_end = new Date(mList.get(position).Event_Ende_Orginal);
			text = FormatTime(date1_start) + " - " + FormatTime(date2_end);
		}
		holder.vZeit.setText(text);
		// Edit, delete and alarm are offered only for writable, non-recurring events. The note
		// button stays for others, since notes live in NotesDB, but it is hidden when the
		// description is used as the note.
		if(mList.get(position).isWriteableCalendar && !mList.get(position).isRecurennce)
		{
			holder.vEdit.setVisibility(View.VISIBLE);
			holder.vDelete.setVisibility(View.VISIBLE);
			holder.vAlarmBtn.setVisibility(View.VISIBLE);
			holder.vNotiz.setVisibility(View.VISIBLE);
		}else
		{
			holder.vEdit.setVisibility(View.INVISIBLE);
			holder.vDelete.setVisibility(View.INVISIBLE);
			holder.vAlarmBtn.setVisibility(View.INVISIBLE);
			if(mNoteDescription)
				holder.vNotiz.setVisibility(View.INVISIBLE);
			else
				holder.vNotiz.setVisibility(View.VISIBLE);
		}
		holder.vNotiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The event id is read through getAdapterPosition at click time, so a recycled or
                // moved holder still targets its current row.
                new NoteEditorDialog(mCtx, new NoteEditorDialog.OnChangedNotiz() {
                    @Override
                    public void onChanged(String text) {
                        onItemClickListener.onItemClick(holder.vNotiz, -1, -1);
                    }
                }, mList.get(holder.getAdapterPosition()).EVENT_ID);
			}

		});
		holder.vAlarmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaced by the listener set below.
			}
		});
		holder.vDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(mCtx)
						.title(R.string.agendaactivity_menu_deleteevent_title)
						.content(R.string.agendaactivity_menu_deleteevent_info)
						.positiveText(R.string.button_yes)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The note is deleted only after the calendar delete succeeds, and
								// only in NotesDB mode; in description mode it vanished with the
								// event.
								if(new EventActions(mCtx).EventDelete(mList.get(holder.getAdapterPosition()).EVENT_ID))
								{
									if(!mNoteDescription)
										notesDB.NoteDelete(mList.get(holder.getAdapterPosition()).EVENT_ID);
									onItemClickListener.onItemClick(null, holder.getAdapterPosition(), holder.getAdapterPosition());
								}
							}
						})
						.negativeText(R.string.button_abort)
						.show();
			}
		});
		// The picker offers 0 to 1440 minutes before start, one full day, and starts at the
		// current alarm or 0.
		holder.vAlarmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater li = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = li.inflate(R.layout.dialog_alarm_rangebar, null);
				final MaterialNumberPicker numberPicker = (MaterialNumberPicker)view.findViewById(R.id.swipe_number_picker);
				numberPicker.setBackgroundColor(Color.TRANSPARENT);
				numberPicker.setMinValue(0);
				// The picker copies the calendar text colour so it matches the current theme.
				numberPicker.setTextColor(holder.vKalender.getCurrentTextColor());
				numberPicker.setSeparatorColor(holder.vKalender.getCurrentTextColor());
				numberPicker.setMaxValue(1440);
				if(mList.get(holder.getAdapterPosition()).EVENT_ALARM == 1)
					numberPicker.setValue(mList.get(holder.getAdapterPosition()).EVENT_ALARM_TIME);
				else
					numberPicker.setValue(0);

				new MaterialDialog.Builder(mCtx)
						.title(R.string.kategorien_dialog_alarm_title)
						.neutralText(R.string.kategorie_erinnerung_aus)
						.positiveText(R.string.button_okay)
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The neutral button removes the reminder whatever the picker
								// shows.
								EventActions eventActions = new EventActions(mCtx);
								eventActions.deleteReminder(mList.get(holder.getAdapterPosition()).EVENT_ID);
								onItemClickListener.onItemClick(null, -1, -1);
							}
						})
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Nothing is written when the picked value equals the stored alarm
								// time; otherwise an existing alarm is updated or a new one
								// created.
								if(numberPicker.getValue() != mList.get(holder.getAdapterPosition()).EVENT_ALARM_TIME) {
									EventActions eventActions = new EventActions(mCtx);
									if(mList.get(holder.getAdapterPosition()).EVENT_ALARM == 1)
										eventActions.updateReminder(mList.get(holder.getAdapterPosition()).EVENT_ID, numberPicker.getValue());
									else
										eventActions.setReminder(mList.get(holder.getAdapterPosition()).EVENT_ID, numberPicker.getValue());
									onItemClickListener.onItemClick(null, -1, -1);
								}
							}
						})
						.customView(view, true)
						.show();
			}
		});
		holder.vEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the edit dialog for this event id with -1 as the second argument; a change
				// triggers onDialogChangedListener.
				EventEdit eventEdit = EventEdit.newInstance(mList.get(holder.getAdapterPosition()).EVENT_ID, -1);
				eventEdit.setCancelable(true);
				eventEdit.setOnDialogChangedListener(onDialogChangedListener);
				eventEdit.show(mFragManager, "dialog_edit");
			}
		});
	}

	/**
	 * Any change from the edit dialog asks the host to reload; hasChangedAlarm is not passed on.
	 */
	final private EventEdit.OnDialogChangedListener onDialogChangedListener = new EventEdit.OnDialogChangedListener() {
		@Override
		public void dialogChanged(boolean hasChangedAlarm) {
			onItemClickListener.onItemClick(null, -1, -1);
		}
	};

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows nothing instead of failing.
		if(mList != null)
			return mList.size();
		return 0;
	}

	/**
	 * Holds the row views and sets the white 24dp button icons once per holder, not on each bind.
	 */
	class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView vAlarm;
		ImageView vImage;
		TextView vInfo;
		TextView vOrt;
		TextView vTitle;
		TextView vZeit;
		CardView vLayout;
		TextView vKalender;
		TextView vKalenderKonto;
		ImageView vDayOld;
		ImageView vDayNext;
		Button vDelete;
		Button vEdit;
		Button vNotiz;
		Button vAlarmBtn;
		Viewholder(View itemView) {
			super(itemView);
			vAlarm = (TextView)itemView.findViewById(R.id.dialogday_row_alarm);
			vImage = (ImageView)itemView.findViewById(R.id.dialogday_row_image);
			vInfo = (TextView)itemView.findViewById(R.id.dialogday_row_info);
			vOrt = (TextView)itemView.findViewById(R.id.dialogday_row_ort);
			vTitle = (TextView)itemView.findViewById(R.id.dialogday_row_title);
			vZeit = (TextView)itemView.findViewById(R.id.dialogday_row_zeit);
			vLayout = (CardView)itemView.findViewById(R.id.placeCard);
			vDelete = (Button)itemView.findViewById(R.id.dialogday_row_delete);
			vEdit = (Button)itemView.findViewById(R.id.dialogday_row_edit);
			vNotiz = (Button)itemView.findViewById(R.id.dialogday_row_notiz);
			vAlarmBtn = (Button)itemView.findViewById(R.id.dialogday_row_alarm_btn);
			vKalender = (TextView)itemView.findViewById(R.id.dialogday_row_kalender);
			vKalenderKonto = (TextView)itemView.findViewById(R.id.dialogday_row_kalender_konto);
			vDayOld = (ImageView)itemView.findViewById(R.id.dialogday_row_last_day);
			vDayNext = (ImageView)itemView.findViewById(R.id.dialogday_row_next_day);
			vDelete.setCompoundDrawables(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_delete).sizeDp(24).color(Color.WHITE), null, null, null);
			vEdit.setCompoundDrawables(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_edit).sizeDp(24).color(Color.WHITE), null,null, null);
			vNotiz.setCompoundDrawables(new IconicsDrawable(mCtx, CommunityMaterial.Icon2.cmd_note).sizeDp(24).color(Color.WHITE), null, null, null);
			vAlarmBtn.setCompoundDrawables(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_alarm).sizeDp(24).color(Color.WHITE), null, null, null);
			vLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Card clicks reach the host only for writable, non-recurring events, with id -1.
			if(view.getId() == R.id.placeCard && mList.get(getAdapterPosition()).isWriteableCalendar && !mList.get(getAdapterPosition()).isRecurennce) {
				onItemClickListener.onItemClick(view, getAdapterPosition(), -1);
			}
		}
	}
	/**
	 * A 24h setting gives "HH:mm", e.g. 14:05; otherwise "hh:mm a", e.g. 02:05 plus the locale's
	 * AM/PM marker. The locale comes from KalenderOld, unlike FormatDate.
	 */
	private String FormatTime(Date date) {
		String time = "";
		SimpleDateFormat dateFormat = null;
		if (mIs24h) {
			dateFormat = new SimpleDateFormat("HH:mm", new KalenderOld(mCtx).getLocale());
			time = dateFormat.format(date);
		}else{
			dateFormat = new SimpleDateFormat("hh:mm a", new KalenderOld(mCtx).getLocale());
			time = dateFormat.format(date);
		}
		return time;
	}

	/**
	 * Uses the medium date style of the device locale, so dates and times may follow different
	 * locales.
	 */
	private String FormatDate(Date date) {
		DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		return format.format(date);
	}

}
