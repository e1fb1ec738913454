/*
 * Edits one calendar event in a dialog and writes the result back with EventActions. The event is
 * loaded once by id, and its start and end are copied into two Calendar fields. The date and time
 * pickers change those fields, and showTimes redraws the buttons from them. Save copies the form
 * and both calendars into the loaded event, stores it, then adds, updates or deletes the reminder
 * by comparing the form with the values loaded at the start.
 */
package de.galrimex.Arbeitskalender;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.galrimex.Arbeitskalender.CalendarView.CalendarEvents;
import de.galrimex.Arbeitskalender.CalendarView.CalendarViewLoader;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;

import java.util.Calendar;

/**
 * Dialog for editing an event: title, start, end, all day, location, description and
 * reminder. It is saved through EventActions; afterwards the caller learns through
 * OnDialogChangedListener whether the reminder has changed.
 */
public class EventEdit extends DialogFragment {

	/**
	 * Argument keys; newInstance writes them and onCreateDialog reads them, so both must stay in
	 * step.
	 */
	private static final String ARG_EVENT_ID = "event_id";
	private static final String ARG_COLOR = "color";

	private long mEventId;
	/**
	 * Loaded in onCreateDialog and overwritten field by field in save; its EVENT_ALARM and
	 * EVENT_ALARM_TIME still hold the loaded values when save compares them.
	 */
	private CalendarEvents mEvent;
	private AppPreferences mAppPref;
	/**
	 * Set only through the setter and not kept in the arguments, so it is null unless a caller set
	 * it on this instance, as EventEditWidget never does.
	 */
	private OnDialogChangedListener mListener;

	/**
	 * Working copies of start and end; the pickers change them in place and save reads them back
	 * as milliseconds.
	 */
	private final Calendar mStart = Calendar.getInstance();
	private final Calendar mEnde = Calendar.getInstance();

	private EditText vTitle;
	private CheckBox vAllday;
	private Button vStartDate;
	private Button vStartTime;
	private Button vEndDate;
	private Button vEndTime;
	private EditText vLocation;
	private EditText vDescription;
	private CheckBox vAlarm;
	private EditText vAlarmMinutes;

	/**
	 * @param eventId Id of the event in the calendar
	 * @param color   Colour for the title and buttons; -1 takes the theme's primary colour
	 */
	public static EventEdit newInstance(long eventId, int color) {
		// Arguments go into a Bundle so the fragment can be rebuilt with the same event and colour
		// after a configuration change.
		EventEdit ee = new EventEdit();
		Bundle args = new Bundle();
		args.putLong(ARG_EVENT_ID, eventId);
		args.putInt(ARG_COLOR, color);
		ee.setArguments(args);
		return ee;
	}

	public void setOnDialogChangedListener(OnDialogChangedListener listener) {
		mListener = listener;
	}

	public interface OnDialogChangedListener {
		void dialogChanged(boolean hasChangedAlarm);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mAppPref = new AppPreferences(getActivity());
		// Arguments are always present when the fragment comes from newInstance.
		mEventId = getArguments().getLong(ARG_EVENT_ID);
		int color = getArguments().getInt(ARG_COLOR, -1);
		if (color == -1)
			color = Theme.getThemePrimaryColor(getActivity());

		// Load the event (the way the cards are loaded again after a change)
		mEvent = new CalendarViewLoader(getActivity(), null, null, null, true).EventAsEventProperties(mEventId);
		// Recurring events come without start/end there, so take the stored values
		if (mEvent.isRecurennce) {
			// Only the start and end are taken from this second load; every other field comes from
			// the first.
			CalendarEvents small = new CalendarViewLoader(getActivity(), null, null, null, false).EventAsEventPropertiesSmall(mEventId);
			mEvent.EVENT_START = small.EVENT_START;
			mEvent.EVENT_ENDE = small.EVENT_ENDE;
		}
		mStart.setTimeInMillis(mEvent.EVENT_START);
		mEnde.setTimeInMillis(mEvent.EVENT_ENDE);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_event_edit, null);
		vTitle = view.findViewById(R.id.event_edit_title);
		vAllday = view.findViewById(R.id.event_edit_allday);
		vStartDate = view.findViewById(R.id.event_edit_start_date);
		vStartTime = view.findViewById(R.id.event_edit_start_time);
		vEndDate = view.findViewById(R.id.event_edit_end_date);
		vEndTime = view.findViewById(R.id.event_edit_end_time);
		vLocation = view.findViewById(R.id.event_edit_location);
		vDescription = view.findViewById(R.id.event_edit_description);
		vAlarm = view.findViewById(R.id.event_edit_alarm);
		vAlarmMinutes = view.findViewById(R.id.event_edit_alarm_minutes);

		vTitle.setText(mEvent.EVENT_TITLE);
		vLocation.setText(mEvent.EVENT_LOCATION);
		vDescription.setText(mEvent.EVENT_DESCRIPTION);
		// A stored alarm value of 0 means there is no reminder; in that case the minutes field
		// stays empty and is disabled.
		vAlarm.setChecked(mEvent.EVENT_ALARM != 0);
		if (mEvent.EVENT_ALARM != 0)
			vAlarmMinutes.setText(String.valueOf(mEvent.EVENT_ALARM_TIME));
		vAlarmMinutes.setEnabled(vAlarm.isChecked());
		vAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vAlarmMinutes.setEnabled(isChecked);
			}
		});

		// Only a stored value of exactly 1 counts as all day.
		vAllday.setChecked(mEvent.EVENT_ALLDAY == 1);
		vAllday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showTimes();
			}
		});

		vStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(mStart);
			}
		});
		vEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(mEnde);
			}
		});
		vStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(mStart);
			}
		});
		vEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(mEnde);
			}
		});
		// Fills the buttons and sets which of them are visible before the dialog is first shown.
		showTimes();

		// autoDismiss(false) keeps the dialog open after a button press, so each callback has to
		// call dismiss itself.
		return new MaterialDialog.Builder(getActivity())
				.title(R.string.event_edit_title)
				.titleColor(color)
				.customView(view, true)
				.positiveText(R.string.button_save)
				.positiveColor(color)
				.negativeText(R.string.button_abort)
				.negativeColor(color)
				.widgetColor(color)
				.autoDismiss(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Save runs before the listener is told, so the listener already sees the
						// stored event.
						boolean alarmChanged = save();
						if (mListener != null)
							mListener.dialogChanged(alarmChanged);
						dismiss();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dismiss();
					}
				})
				.build();
	}

	/**
	 * All-day events show only the start date, because EventActions.EventUpdate stores them
	 * as one day.
	 */
	private void showTimes() {
		// Every button label is rebuilt from mStart and mEnde, so this also serves as the refresh
		// after any picker change.
		boolean allday = vAllday.isChecked();
		vStartDate.setText(UtilsTime.FormatDate(mStart));
		vStartTime.setText(UtilsTime.FormatTime(mAppPref, mStart));
		vEndDate.setText(UtilsTime.FormatDate(mEnde));
		vEndTime.setText(UtilsTime.FormatTime(mAppPref, mEnde));
		vStartTime.setVisibility(allday ? View.GONE : View.VISIBLE);
		vEndDate.setVisibility(allday ? View.GONE : View.VISIBLE);
		vEndTime.setVisibility(allday ? View.GONE : View.VISIBLE);
	}

	private void pickDate(final Calendar cal) {
		DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date fields change, so the time of day already chosen is kept; the
				// month is zero-based, as Calendar expects.
				cal.set(year, monthOfYear, dayOfMonth);
				showTimes();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// Both pickers follow the app's own theme setting, not the system theme.
		dpd.setThemeDark(mAppPref.getThemeStyle() == AppPreferences.THEME_STYLE_DARK);
		dpd.show(getActivity().getFragmentManager(), "EventEditDate");
	}

	private void pickTime(final Calendar cal) {
		TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
				// Seconds and milliseconds are set to 0, so a time of 9:30 is stored as exactly
				// 9:30:00.000.
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				showTimes();
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), mAppPref.get24());
		tpd.setThemeDark(mAppPref.getThemeStyle() == AppPreferences.THEME_STYLE_DARK);
		tpd.show(getActivity().getFragmentManager(), "EventEditTime");
	}

	/**
	 * Writes the event and sets the reminder.
	 *
	 * @return true if the reminder was added, changed or deleted
	 */
	private boolean save() {
		// The event is written before the reminder is touched, so a reminder change always follows
		// the updated event.
		EventActions ea = new EventActions(getActivity());

		mEvent.EVENT_TITLE = vTitle.getText().toString();
		mEvent.EVENT_ALLDAY = vAllday.isChecked() ? 1 : 0;
		mEvent.EVENT_START = mStart.getTimeInMillis();
		mEvent.EVENT_ENDE = mEnde.getTimeInMillis();
		mEvent.EVENT_LOCATION = vLocation.getText().toString();
		mEvent.EVENT_DESCRIPTION = vDescription.getText().toString();
		ea.EventUpdate(mEvent, mEventId);

		// An empty or non-numeric field leaves minutes at 0; the exception is only printed.
		int minutes = 0;
		try {
			minutes = Integer.parseInt(vAlarmMinutes.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// A reminder is set when there was none; when one existed, it is updated only if the
		// minutes differ. For example, 15 stored and 30 entered calls updateReminder with 30 and
		// returns true, while 15 and 15 change nothing.
		if (vAlarm.isChecked()) {
			if (mEvent.EVENT_ALARM == 0) {
				ea.setReminder(mEventId, minutes);
				return true;
			} else if (mEvent.EVENT_ALARM_TIME != minutes) {
				ea.updateReminder(mEventId, minutes);
				return true;
			}
		} else if (mEvent.EVENT_ALARM != 0) {
			ea.deleteReminder(mEventId);
			return true;
		}
		// Reached when the reminder state is unchanged: checked with the same minutes, or
		// unchecked with no reminder stored.
		return false;
	}
}
