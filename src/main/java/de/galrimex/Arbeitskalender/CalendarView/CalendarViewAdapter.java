package de.galrimex.Arbeitskalender.CalendarView;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.EventEdit;
import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.Notes.NoteEditorDialog;
import de.galrimex.Arbeitskalender.Notes.NotesDB;
import de.galrimex.Arbeitskalender.Overview.OverviewView2Adapter;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;
import de.galrimex.Arbeitskalender.Utils.UtilsTime;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerDB;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerTypeNormal;
import de.galrimex.Arbeitskalender.Zaehler.ZaehlerTypeNormalExt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Binds CalendarEvents to one of two card layouts, chosen once by the schema passed in.
 * SCHEMA_MAINACTIVITY has an expandable detail area and a work time counter, and SCHEMA_AGENDA has
 * tap and long-press actions.
 */
public class CalendarViewAdapter extends RecyclerView.Adapter<CalendarViewAdapter.ViewHolder> {
	private Context mCtx;
	private ArrayList<CalendarEvents> mList;
	private AppPreferences mAppPref;
	private int iconColor;
	private int colorPrimary;
	private int colorAsscent;
	private FragmentManager mFragManager;
	private NotesDB notesDB;
	private KategorieDB mKategorieDB;
	private int fontSize;
	private boolean noteDescription;
	private int mSchema;
	private RecyclerView recyclerView;
	private ZaehlerDB zaehlerDB;
	private ZaehlerTypeNormalExt StandardPause;
	/**
	 * One day in milliseconds, 86,400,000, which is used to shift the overtime limit by whole
	 * days.
	 */
	private long daysInMilli = TimeUnit.DAYS.toMillis(1);
	public static final int SCHEMA_MAINACTIVITY = 1;
	public static final int SCHEMA_AGENDA = 2;
	/**
	 * The adapter position of the one expanded card in the main schema, or UNSELECTED.
	 */
	private int selectedItem = UNSELECTED;
	private static final int UNSELECTED = -1;
	private OnAdapterReloadListener onAdapterReloadListener;


	/**
	 * The theme, font size and note source are read once here, so changes to those preferences
	 * need a new adapter.
	 */
	public CalendarViewAdapter(Context mCtx, ArrayList<CalendarEvents> EventList, int Schema, FragmentManager fm, OnAdapterReloadListener onAdapterReloadListener) {
		this.mCtx = mCtx;
		this.mList = EventList;
		this.mAppPref = new AppPreferences(mCtx);
		this.iconColor = (mAppPref.getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT) ? Theme.getColor(this.mCtx, R.color.md_grey_600) : Theme.getColor(this.mCtx, R.color.md_grey_400);
		this.fontSize = Theme.getTextDrawableFontSize(this.mCtx);
		this.mSchema = Schema;
		this.notesDB = new NotesDB(this.mCtx);
		this.mKategorieDB = new KategorieDB(this.mCtx);
		this.zaehlerDB = new ZaehlerDB(this.mCtx);
		this.noteDescription = mAppPref.getNotizBeschreibung();
		this.mFragManager = fm;
		loadStandardPause();
		this.onAdapterReloadListener = onAdapterReloadListener;
	}

	/**
	 * Loads the counter row with id -99 as the standard pause. Columns 5, 13 and 14 are pause
	 * lengths, and 15 to 17 are pause times. A time of -99 means unset, and then the field keeps
	 * its default. With no row, StandardPause stays null and standard pauses are never applied.
	 * The cursor is closed in every case.
	 */
	private void loadStandardPause() {
		Cursor cZaehler = this.zaehlerDB.getZaehlerCursor(-99);
		try {
			if (cZaehler != null) {
				if (cZaehler.moveToFirst()) {
					this.StandardPause = new ZaehlerTypeNormalExt();
					this.StandardPause.Pause1Zeit = cZaehler.getInt(5);
					this.StandardPause.Pause2Zeit = cZaehler.getInt(13);
					this.StandardPause.Pause3Zeit = cZaehler.getInt(14);
					// Pause 1: Wann?
					long pause = cZaehler.getLong(15);
					if (pause != -99L)
						this.StandardPause.Pause1Wann = pause;
					// Pause 2: Wann?
					pause = cZaehler.getLong(16);
					if (pause != -99L)
						this.StandardPause.Pause2Wann = pause;
					// Pause 3: Wann?
					pause = cZaehler.getLong(17);
					if (pause != -99L)
						this.StandardPause.Pause3Wann = pause;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cZaehler != null) {
				cZaehler.close();
			}
		}
	}

	public CalendarEvents getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Only the reference is swapped and no observers are notified, so the caller has to call a
	 * notify method.
	 */
	public void setEventList(ArrayList<CalendarEvents> data) {
		this.mList = data;
	}

	/**
	 * These colors start as 0, which is transparent, and they are used on every bind, so they have
	 * to be set before the first bind.
	 */
	public void setColors(int primary, int asscent) {
		this.colorAsscent = asscent;
		this.colorPrimary = primary;
	}

	/**
	 * The main schema needs this to find the previously expanded card, because onClick
	 * dereferences it.
	 */
	public void setRecyclerView(RecyclerView rv) {
		this.recyclerView = rv;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Schema must be SCHEMA_MAINACTIVITY or SCHEMA_AGENDA. Any other value leaves view null
		// for the ViewHolder.
		View view = null;

		if (mSchema == SCHEMA_MAINACTIVITY)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainactivity_card2, parent, false);
		else if (mSchema == SCHEMA_AGENDA)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_card, parent, false);

		return new ViewHolder(view);
	}

	// region Agenda
	private void bindToAgenda(ViewHolder holder, int position) {
		holder.vMainView.setTag(holder);

		// region Feiertag schön anzeigen
		if (mList.get(position).isHoliday)
			holder.vAgendaCard.setCardBackgroundColor(colorAsscent);
		else
			holder.vAgendaCard.setCardBackgroundColor(null);
		// endregion

		// region Prüfen ob es sich um eine Kategorie handelt
		mList.get(position).EVENT_COLOR = new KategorieDB(mCtx).getKategorieColor(mList.get(position).EVENT_TITLE);
		// EVENT_COLOR is replaced with the color of the category whose name equals the title, and
		// 0 means no such category. The value is written back into the list item, so later steps
		// and the menus read the category state from it.
		mList.get(position).isCategory = mList.get(position).EVENT_COLOR != 0;
		// endregion

		// region Alarm Symbol einblenden
		if (mList.get(position).EVENT_ALARM != 0 && mList.get(position).isMoreDays == false) {
			holder.vAlarm.setVisibility(View.VISIBLE);
			holder.vAlarm.setImageDrawable(
					new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_alarm).sizeDp(36).color(iconColor));
		} else {
			holder.vAlarm.setVisibility(View.INVISIBLE);
		}
		// endregion

		// region RecurringRule Symbol einblenden
		if (mList.get(position).isRecurennce) {
			holder.vRRule.setVisibility(View.VISIBLE);
			holder.vRRule.setImageDrawable(
					new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_refresh).sizeDp(36).color(iconColor));
		} else {
			holder.vRRule.setVisibility(View.INVISIBLE);
		}
		// endregion

		// region Titel + Tag, der Ganztägigen Veranstaltung einblenden
		// Normale Termine
		if (mList.get(position).EVENT_ALLDAY == 0) {
			holder.vTitle.setText(mList.get(position).EVENT_TITLE);
		} else {
			// Ganztägige Anlässe
			if (mList.get(position).isMoreDays || mList.get(position).isDaysInFuture) {

				// Whole days from the original start to the original end, and the 1-based day of
				// this occurrence. For example, start Mon 00:00, end Thu 00:00 and EVENT_START Tue
				// 00:00 gives "(day 2/3)". Integer division drops any remainder, so a span that is
				// not a multiple of 24 h is truncated.
				int allday = (int) ((mList.get(position).Event_Ende_Orginal - mList.get(position).Event_Start_Orginal) / (1000 * 60 * 60 * 24));
				int currentday = (int) ((mList.get(position).EVENT_START - mList.get(position).Event_Start_Orginal) / (1000 * 60 * 60 * 24)) + 1;

				String title = mList.get(position).EVENT_TITLE + " (" + mCtx.getString(R.string.allday_day) + " " + String.valueOf(currentday) + "/" + String.valueOf(allday) + ")";
				holder.vTitle.setText(title);
			} else {
				holder.vTitle.setText(mList.get(position).EVENT_TITLE);
			}
		}
		// endregion

		// region Ort des Anlasses einblenden
		if (mList.get(position).EVENT_LOCATION == null || mList.get(position).EVENT_LOCATION.length() <= 0) {
			holder.vLocation.setText("");
		} else {
			holder.vLocation.setText(mList.get(position).EVENT_LOCATION);
		}
		// endregion

		// region Notizen Symbol einblenden
		if (noteDescription) {
			if (mList.get(position).EVENT_DESCRIPTION != null && mList.get(position).EVENT_DESCRIPTION.length() > 0) {
				// When notes come from the event description, the info icon is shown whenever the
				// description is not empty.
				holder.vTitle.setCompoundDrawables(null, null, new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_info).sizeDp(16).color(iconColor), null);
			} else {
				holder.vTitle.setCompoundDrawables(null, null, null, null);
			}
		} else {
			if (notesDB.NoteText(mList.get(position).EVENT_ID) != null && notesDB.NoteText(mList.get(position).EVENT_ID).length() > 0) {
				// Wenn es eine Notiz gibt, dann Symbol einblenden
				holder.vTitle.setCompoundDrawables(null, null, new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_info).sizeDp(16).color(iconColor), null);
			} else {
				holder.vTitle.setCompoundDrawables(null, null, null, null);
			}
		}
		// endregion

		// region Titelbild festlegen
		if (mList.get(position).EVENT_COLOR != 0) {
			// Wenn dem Event eine Kategorie zugeordnet wurde, dann Zeige das Kategoriesymbol an
			String kat = new KategorieDB(mCtx).getKategorieShortName(mList.get(position).EVENT_TITLE);
			TextDrawable drawable = new TextDrawable.Builder()
					.setTextColor(Theme.getTextDrawableFontColor(mList.get(position).EVENT_COLOR))
					.setTextSize(fontSize)
					.setBorderThickness(2)
					.setShape(1)
					.setText(kat)
					.setColor(mList.get(position).EVENT_COLOR)
					.setCornerRadius(2)
					.build();
			holder.vImage.setImageDrawable(drawable);
		} else {
			TextDrawable drawable = new TextDrawable.Builder()
					.setBorderThickness(2)
					.setShape(1)
					.setColor(mList.get(position).CALENDAR_COLOR)
					.setCornerRadius(2)
					.setText(" ")
					.build();
			holder.vImage.setImageDrawable(drawable);
		}
		// endregion

		// Kalendersystem anlegen
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();

		// region Zeiten festlegen
		// Wenn es sich um einen Ganztägigen Anlass handelt, dann muss für die Anzeige in der Agenda
		// Timezoneunabhängig gearbeitet werden
		if (mList.get(position).EVENT_ALLDAY == 1) {
			startTime.setTimeInMillis(UtilsTime.getAlldayEvent(mList.get(position).EVENT_START, mList.get(position).EVENT_TIMEZONE));
			endTime.setTimeInMillis(UtilsTime.getAlldayEvent(mList.get(position).EVENT_ENDE, mList.get(position).EVENT_TIMEZONE));
		} else {
			startTime.setTimeInMillis(mList.get(position).EVENT_START);
			endTime.setTimeInMillis(mList.get(position).EVENT_ENDE);
		}
		// endregion

		// region Vergangene Termine auf Paint.STRIKE_THRU_TEXT_FLAG setzen
		if (endTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && mList.get(position).EVENT_ALLDAY != 1) {
			holder.vTitle.setPaintFlags(holder.vTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.vTitle.setPaintFlags(holder.vTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// endregion

		// region Wenn der Anlass gerade stattfindet, dann unterstreichen
		// Beginn des Anlasses muss vor der aktuellen Zeit liegen
		// Ende des Anlasses muss nach der aktuellen Zeit liegen
		if (startTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && endTime.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
			holder.vTitle.setPaintFlags(holder.vTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			holder.vTitle.setPaintFlags(holder.vTitle.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		// endregion

		// region Wenn der Tag ein Sonntag/Samstag ist, eine andere Farbe nehmen
		if (startTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || startTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			holder.vDate.setTextColor(colorAsscent);
		else
			holder.vDate.setTextColor(colorPrimary);
		// endregion

		// DateBox ausfüllen
		holder.vDate.setText(UtilsTime.getDateFormatAgenda2(startTime));

		// region DateBox ein/ausblenden
		if (position > 0) {
			// The previous item's raw EVENT_START is compared with this item's start, which for
			// all-day events has been converted. The check relies on the list being sorted by
			// start.
			Calendar CompareTime = Calendar.getInstance();
			CompareTime.setTimeInMillis(mList.get(position - 1).EVENT_START);

			boolean isSameDay = (CompareTime.get(Calendar.YEAR) == startTime.get(Calendar.YEAR)
					&& CompareTime.get(Calendar.DAY_OF_YEAR) == startTime.get(Calendar.DAY_OF_YEAR));

			// Am gleichen Tag schon ein Eintrag/Event vorhanden
			if (isSameDay) {
				// The date is made INVISIBLE rather than GONE so it keeps its width and the rows
				// of one day stay aligned.
				holder.vDivider.setVisibility(View.GONE);
				holder.vDate.setVisibility(View.INVISIBLE);
			} else {
				// Neuer Tag
				holder.vDate.setVisibility(View.VISIBLE);
				holder.vDivider.setVisibility(View.VISIBLE);
			}

		} else {
			holder.vDate.setVisibility(View.VISIBLE);
			holder.vDivider.setVisibility(View.VISIBLE);
		}
		// endregion

		// region  Anzeige: Verlängerungs Pfeil
		if (mList.get(position).isMoreDays) {
			holder.vLastDay.setImageDrawable(
					new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_left).sizeDp(16).color(iconColor));
			holder.vLastDay.setVisibility(View.VISIBLE);
		} else
			holder.vLastDay.setVisibility(View.INVISIBLE);
		// endregion

		// region  Anzeige: Vorlauf Pfeil
		if (mList.get(position).isDaysInFuture) {
			holder.vFutureDay.setImageDrawable(
					new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_right).sizeDp(16).color(iconColor));
			holder.vFutureDay.setVisibility(View.VISIBLE);
		} else
			holder.vFutureDay.setVisibility(View.INVISIBLE);
		// endregion

		// region Zeit zusammensetzen
		String strtime = "";

		// Ganztägig und keine Mehrtägig
		if (mList.get(position).EVENT_ALLDAY == 1 && !mList.get(position).isDaysInFuture && !mList.get(position).isMoreDays) {
			strtime = mCtx.getString(R.string.kategorien_edit_allday);
			// Mehrtägig nur ab dem ersten Tag
		} else if (mList.get(position).EVENT_ALLDAY == 1) {
			Date start = new Date(mList.get(position).Event_Start_Orginal);

			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
			// The end of an all-day event is exclusive midnight, so one minute is taken off to
			// show the last real day. For example, a stored end of Thu 00:00 shows as Wed.
			end.add(Calendar.MINUTE, -1);

			strtime = FormatDate(start) + " - " + FormatDate(end.getTime()) + " " + mCtx.getString(R.string.kategorien_edit_allday);
			// Vorlauf aber nur bis zum letzten Tag
		} else if (mList.get(position).isDaysInFuture && !mList.get(position).isMoreDays) {
			Date end = new Date(mList.get(position).Event_Ende_Orginal);

			Calendar end2 = Calendar.getInstance();
			end2.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
			end2.add(Calendar.MINUTE, -1);

			// This is the first day of a timed multi-day event: this day's start time, then the
			// date and time of the final end.
			strtime = FormatTime(startTime.getTime()) + " - " + FormatDate(end2.getTime()) + " " + FormatTime(end);
			// Vorlauf bis zum Letzten Tag
		} else if (!mList.get(position).isDaysInFuture && mList.get(position).isMoreDays) {
			Date start = new Date(mList.get(position).Event_Start_Orginal);
			Date end = new Date(mList.get(position).Event_Ende_Orginal);
			// This is the last day of a timed multi-day event: the original start date and time,
			// then the end time.
			strtime = FormatDate(start) + " " + FormatTime(start) + " - " + FormatTime(end);

			// Normale Tage an denen es um drei Uhr startet, aber um 16:00 Uhr endet
		} else {
			strtime = FormatTime(startTime.getTime()) + " - " + FormatTime(endTime.getTime());
		}
		// endregion

		holder.vTime.setText(strtime);
	}
	// endregion

	// region MainActivity
	private void bindToMainActivity(final ViewHolder holder, final int position) {

		// Ausblenden der Views für die Expendable LayOut
		holder.bind(position);

		// region Feiertag schön anzeigen
		if (mList.get(position).isHoliday)
			holder.vAgendaCard.setCardBackgroundColor(colorAsscent);
		else
			holder.vAgendaCard.setCardBackgroundColor(null);
		// endregion

		// region Prüfen ob es sich um eine Kategorie handelt
		mList.get(position).EVENT_COLOR = new KategorieDB(mCtx).getKategorieColor(mList.get(position).EVENT_TITLE);
		// The same category lookup as in the agenda. Both isCategory and EVENT_COLOR drive the
		// icon, the menu and the counter below.
		mList.get(position).isCategory = mList.get(position).EVENT_COLOR != 0;
		// endregion

		String Notiztext = "";

		// region Notiz laden (zweimal die Lade Notiz aktion auswührn, einmal für die die Beschreibung einmal für die DB)
		if (noteDescription) {
			// Wenn es die Beschreibung ist, dann einfach nur ziehen
			Notiztext = mList.get(position).EVENT_DESCRIPTION;
		} else {
			// Der Versuch die Notiz aus der Datenbank zu Laden
			Notiztext = notesDB.NoteText(mList.get(position).EVENT_ID);
		}
		// endregion

		// region Menü Icon einblenden, wenn Kategorie/Alarm/Notiz vorhanden
		/*
		  Zeige das Mini Menü nur an, wenn einer der folgenden Punkte auf true steht
		 * Es handelt sich um eine KategorieDB
		 * Es wurde ein Alarm hinzugefügt
		 * Es wurde eine Notiz hinzugefügt
		*/
		if (mList.get(position).isCategory || mList.get(position).EVENT_ALARM != 0 || (Notiztext != null && Notiztext.length() != 0)) {
			holder.vMenu.setVisibility(View.VISIBLE);
		} else {
			holder.vMenu.setVisibility(View.INVISIBLE);
		}

		// endregion

		// region Icon anzeigen, wenn es eine Recurring Rule ist
		if (mList.get(position).isRecurennce) {
			holder.vRRule.setVisibility(View.VISIBLE);
			holder.vRRule.setImageDrawable(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_refresh).sizeDp(36).color(iconColor));
		} else {
			holder.vRRule.setVisibility(View.INVISIBLE);
		}
		// endregion

		// region Titel + Tag, der Ganztägigen Veranstaltung einblenden
		// Normale Termine
		if (mList.get(position).EVENT_ALLDAY == 0) {
			// The SPANNABLE buffer is used so the strikethrough span for past events can be
			// applied to this text further down.
			holder.vTitle.setText(mList.get(position).EVENT_TITLE, TextView.BufferType.SPANNABLE);
		} else {
			// Ganztägige Anlässe
			if (mList.get(position).isMoreDays || mList.get(position).isDaysInFuture) {

				int allday = (int) ((mList.get(position).Event_Ende_Orginal - mList.get(position).Event_Start_Orginal) / (1000 * 60 * 60 * 24));
				int currentday = (int) ((mList.get(position).EVENT_START - mList.get(position).Event_Start_Orginal) / (1000 * 60 * 60 * 24)) + 1;
				String title = mList.get(position).EVENT_TITLE + " (" + mCtx.getString(R.string.allday_day) + " " + String.valueOf(currentday) + "/" + String.valueOf(allday) + ")";
				holder.vTitle.setText(title, TextView.BufferType.SPANNABLE);
			} else {
				holder.vTitle.setText(mList.get(position).EVENT_TITLE, TextView.BufferType.SPANNABLE);
			}
		}
		// endregion

		// region Ort des Anlasses einblenden
		if (mList.get(position).EVENT_LOCATION == null || mList.get(position).EVENT_LOCATION.length() <= 0) {
			holder.vLocation.setText("");
		} else {
			holder.vLocation.setText(mList.get(position).EVENT_LOCATION);
		}
		// endregion

		// region Die Notizen auf dem Icon und in der Ansicht einblenden (sofern vorhanden)
		if (Notiztext != null && Notiztext.length() > 0) {
			holder.vNotiz.setVisibility(View.VISIBLE);
			holder.vNotiz.setImageDrawable(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_info).sizeDp(36).color(iconColor));
			holder.vNoteMain.setText(Notiztext);
			holder.vLLNote.setVisibility(View.VISIBLE);
		} else {
			holder.vNotiz.setVisibility(View.INVISIBLE);
			holder.vLLNote.setVisibility(View.GONE);
		}
		// endregion

		// region Titelbild festlegen
		if (mList.get(position).EVENT_COLOR != 0) {
			// Wenn dem Event eine Kategorie zugeordnet wurde, dann Zeige das Kategoriesymbol an
			String kat = new KategorieDB(mCtx).getKategorieShortName(mList.get(position).EVENT_TITLE);
			TextDrawable drawable = new TextDrawable.Builder()
					.setTextColor(Theme.getTextDrawableFontColor(mList.get(position).EVENT_COLOR))
					.setTextSize(fontSize)
					.setBorderThickness(2)
					.setShape(1)
					.setText(kat)
					.setColor(mList.get(position).EVENT_COLOR)
					.setCornerRadius(2)
					.build();
			holder.vImage.setImageDrawable(drawable);
		} else {
			TextDrawable drawable = new TextDrawable.Builder()
					.setBorderThickness(2)
					.setShape(1)
					.setColor(mList.get(position).CALENDAR_COLOR)
					.setText(" ")
					.setCornerRadius(2)
					.build();
			holder.vImage.setImageDrawable(drawable);
		}
		// endregion

		// Kalendersystem anlegen
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		// Wenn es sich um einen Ganztägigen Anlass handelt, dann muss für die Anzeige in der Agenda
		// Timezoneunabhängig gearbeitet werden
		if (mList.get(position).EVENT_ALLDAY == 1) {
			startTime.setTimeInMillis(UtilsTime.getAlldayEvent(mList.get(position).EVENT_START, mList.get(position).EVENT_TIMEZONE));
			endTime.setTimeInMillis(UtilsTime.getAlldayEvent(mList.get(position).EVENT_ENDE, mList.get(position).EVENT_TIMEZONE));
		} else {
			startTime.setTimeInMillis(mList.get(position).EVENT_START);
			endTime.setTimeInMillis(mList.get(position).EVENT_ENDE);
		}

		// region Vergangene Termine durchstreichen
		if (endTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && mList.get(position).EVENT_ALLDAY != 1) {
			StrikethroughSpan ss = new StrikethroughSpan();
			// The span covers the whole title, including the day counter suffix on multi-day
			// events. The title was set with BufferType.SPANNABLE above so this can be applied.
			SpannableString string = new SpannableString(holder.vTitle.getText());
			string.setSpan(ss, 0, holder.vTitle.getText().length(), 0);
			holder.vTitle.setText(string, TextView.BufferType.SPANNABLE);
		}
		// endregion

		// region Wenn der Anlass gerade stattfindet, dann unterstreichen und fett
		// Beginn des Anlasses muss vor der aktuellen Zeit liegen
		// Ende des Anlasses muss nach der aktuellen Zeit liegen
		if (startTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && endTime.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
			// setPaintFlags(0) clears every paint flag, anti-aliasing included. The strikethrough
			// of past events is a span on the text, so it survives this call.
			holder.vTitle.setPaintFlags(holder.vTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		} else {
			holder.vTitle.setPaintFlags(0);
		}
		// endregion

		// region DateBox anzeigen
		if (DateUtils.isToday(startTime.getTimeInMillis())) {
			holder.vDate.setText(R.string.date_heute);
		} else {
			holder.vDate.setText(UtilsTime.getDateFormatAgenda(mCtx, startTime));
		}

		// region DateBox ein/ausblenden
		if (position > 0) {
			Calendar CompareTime = Calendar.getInstance();
			CompareTime.setTimeInMillis(mList.get(position - 1).EVENT_START);

			boolean isSameDay = (CompareTime.get(Calendar.YEAR) == startTime.get(Calendar.YEAR)
					&& CompareTime.get(Calendar.DAY_OF_YEAR) == startTime.get(Calendar.DAY_OF_YEAR));

			// Am gleichen Tag schon ein Eintrag/Event vorhanden
			if (isSameDay) {
				// In the main view the date is GONE, so rows after the first of a day take no
				// space for it.
				holder.vDate.setVisibility(View.GONE);
			} else {
				// Neuer Tag
				holder.vDate.setVisibility(View.VISIBLE);
			}

		} else {
			holder.vDate.setVisibility(View.VISIBLE);
		}
		// endregion

		// endregion

		// region Alarmzeit anzeigen
		if (mList.get(position).EVENT_ALARM != 0 && mList.get(position).isMoreDays == false) {
			holder.vAlarm.setVisibility(View.VISIBLE);
			holder.vLLAlarm.setVisibility(View.VISIBLE);
			// Alarm Icon anzegien
			holder.vAlarm.setImageDrawable(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_alarm).sizeDp(36).color(iconColor));

			// Alarm Zeit berechnen und anzeigen
			long alarm = (startTime.getTimeInMillis() - (mList.get(position).EVENT_ALARM_TIME * 60 * 1000));
			Date alarmTime = new Date(alarm);
			holder.vAlarmMain.setText(UtilsTime.FormatTime(mAppPref, alarmTime));
		} else {
			holder.vAlarm.setVisibility(View.INVISIBLE);
			holder.vLLAlarm.setVisibility(View.GONE);
		}
		// endregion

		// region  Anzeige: Verlängerungs Pfeil
		if (mList.get(position).isMoreDays) {
			holder.vLastDay.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_left).sizeDp(16).color(iconColor));
			holder.vLastDay.setVisibility(View.VISIBLE);
		} else
			holder.vLastDay.setVisibility(View.INVISIBLE);
		// endregion

		// region  Anzeige: Vorlauf Pfeil
		if (mList.get(position).isDaysInFuture) {
			holder.vFutureDay.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_right).sizeDp(16).color(iconColor));
			holder.vFutureDay.setVisibility(View.VISIBLE);
		} else
			holder.vFutureDay.setVisibility(View.INVISIBLE);
		// endregion

		// region Zeit zusammensetzen
		String strtime = "";

		// Ganztägig und keine Mehrtägig
		if (mList.get(position).EVENT_ALLDAY == 1 && !mList.get(position).isDaysInFuture && !mList.get(position).isMoreDays) {
			strtime = mCtx.getString(R.string.kategorien_edit_allday);
			// Mehrtägig nur ab dem ersten Tag
		} else if (mList.get(position).EVENT_ALLDAY == 1) {
			Date start = new Date(mList.get(position).Event_Start_Orginal);

			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
			end.add(Calendar.MINUTE, -1);

			strtime = FormatDate(start) + " - " + FormatDate(end.getTime()) + " " + mCtx.getString(R.string.kategorien_edit_allday);
			// Vorlauf aber nur bis zum letzten Tag
		} else if (mList.get(position).isDaysInFuture && !mList.get(position).isMoreDays) {
			Date end = new Date(mList.get(position).Event_Ende_Orginal);

			Calendar end2 = Calendar.getInstance();
			end2.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
			end2.add(Calendar.MINUTE, -1);
			strtime = FormatTime(startTime.getTime()) + " - " + FormatDate(end2.getTime()) + " " + FormatTime(end);
			// Vorlauf bis zum Letzten Tag
		} else if (!mList.get(position).isDaysInFuture && mList.get(position).isMoreDays) {
			Date start = new Date(mList.get(position).Event_Start_Orginal);
			Date end = new Date(mList.get(position).Event_Ende_Orginal);
			strtime = FormatDate(start) + " " + FormatTime(start) + " - " + FormatTime(end);

			// Normale Tage an denen es um drei Uhr startet, aber um 16:00 Uhr endet
		} else {
			Date start = startTime.getTime();
			Date end = endTime.getTime();
			strtime = FormatTime(start) + " - " + FormatTime(end);
		}
		// endregion

		// region Zeige den Wochenzähler an oder nicht
		if (mList.get(position).isCategory) {
			holder.vCounter.setVisibility(View.VISIBLE);
		} else {
			holder.vCounter.setVisibility(View.INVISIBLE);
		}
		// endregion

		// region Check in aktionen einbauen
		// Wenn aktiv, dann sind die Check in button aktiv
		if (mList.get(position).isWriteableCalendar) {

			holder.vLLButton.setVisibility(View.VISIBLE);

			// Check in
			holder.vBtnCheckIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Check in and check out stamp the current time into the event and save it
					// through EventActions. The rebind then shows the new times.
					mList.get(position).punshIn = Calendar.getInstance();
					mList.get(position).EVENT_START = Calendar.getInstance().getTimeInMillis();
					new EventActions(mCtx).EventUpdate(mList.get(position), mList.get(position).EVENT_ID);
					notifyItemChanged(position);
				}
			});

			// Check out
			holder.vBtnCheckOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For multi-day events the original end is moved as well, so the range text
					// and the counter use the checked-out time.
					mList.get(position).punshOut = Calendar.getInstance();
					mList.get(position).EVENT_ENDE = Calendar.getInstance().getTimeInMillis();
					if (mList.get(position).isMoreDays == true)
						mList.get(position).Event_Ende_Orginal = Calendar.getInstance().getTimeInMillis();
					new EventActions(mCtx).EventUpdate(mList.get(position), mList.get(position).EVENT_ID);
					notifyItemChanged(position);
				}
			});

			// Bearbeiten
			holder.vBtnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						EventEdit ee = EventEdit.newInstance(mList.get(position).EVENT_ID, -1);
						ee.setCancelable(true);
						ee.setOnDialogChangedListener(onDialogChangedListener);
						ee.show(mFragManager, "dialog_edit");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Notiz
			holder.vBtnNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the button is clicked, not when the card was
					// bound.
					final int pos = holder.getAdapterPosition();
					new NoteEditorDialog(mCtx, new NoteEditorDialog.OnChangedNotiz() {
						@Override
						public void onChanged(String notice) {
							try {
								// After a note change the event is reloaded from the calendar and
								// replaces the list entry, so the icon and text reflect the new
								// note.
								CalendarEvents ce = new CalendarViewLoader(mCtx, null, null, null, true).EventAsEventProperties(mList.get(pos).EVENT_ID);
								mList.set(pos, ce);
								notifyItemChanged(pos);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, mList.get(pos).EVENT_ID);
				}
			});
		} else {
			holder.vLLButton.setVisibility(View.GONE);
		}
		// endregion

		// region Auslesen des Zählers + anzeigen in der MainActivity
		// Nur der Zähler anzeigen, wenn die Option es in dem und dem Zustand ist
		// 1. Bedingung ist, wenn es eine Kategorie ist
		// 2. Der Anlass hat bereits begonnen
		if (mList.get(position).EVENT_COLOR != 0 && mList.get(position).EVENT_START <= Calendar.getInstance().getTimeInMillis()) {
			holder.vCounter.setVisibility(View.VISIBLE);

			Cursor cKategorie = null;
			try {
				/*
				Ablauf:
					1. Es wird die Kategorie ID aus der Kategorie Tabelle gesucht
					2. Der alle Zähler aus der DB
					3. Jeder Zähler der Aktive kennzeichnung besitzt (3 == 1) wird durchsucht
						0 = NromalerZähler
						2 = Extended Zähler
					Den Zähler in ein Hilfsobjekt (ZaehlerTypXXXXX) übertragen
						1. Standard Zähler (Einfach)
						2. Extended Zähler (Komplett)
					3. Wenn das Event Start größer ist als die aktuelle Zeit, sprung ganz aus
					4. Differenz aus Start und Ende Berechnen
					5. Erweitert: Standard Pause, wenn im Zähler eine gesetzt ist
					5. Erweitert: Pause, wenn im Zähler eine gesetzt ist
					6. Erweitert: Überstunden, wenn aktiv
					7. Normal Zähler
				*/

				// Abgleich ID von Kategorie <> Zähler
				cKategorie = zaehlerDB.getZaehlerCursorAktive(mKategorieDB.getKategorieID(mList.get(position).EVENT_TITLE));

				if (cKategorie == null || !cKategorie.moveToFirst()) {
					holder.vCounter.setVisibility(View.GONE);
				} else {

					ZaehlerTypeNormal ZNormal = null;
					ZaehlerTypeNormalExt ZEx = null;

					// region Daten auslesen (Neue Methode, Datenbank)
					do {
						// Welche Art von Zähler, Normal oder Extended?
						int art = cKategorie.getInt(2);

						// Zähler aktiv?
						int iAktiv = cKategorie.getInt(3);
						if (iAktiv == 1) {
							// Normal
							if (art == 0) {
								ZNormal = new ZaehlerTypeNormal();
								ZNormal.hour = cKategorie.getInt(10);
								ZNormal.minute = cKategorie.getInt(11);
								ZNormal.isMoneyAktiv = cKategorie.getInt(6) == 1;
								ZNormal.MoneyNormal = cKategorie.getDouble(7);
								ZNormal.MoneyUeber = cKategorie.getDouble(8);
								ZNormal.isPauseAktiv = cKategorie.getInt(4) == 1;
								ZNormal.ZeitPause = cKategorie.getInt(5);
								ZNormal.ZeitUeber = cKategorie.getInt(9);
								ZNormal.isAktiv = cKategorie.getInt(3) == 1;
							}
							// Extended
							else if (art == 2) {
								ZEx = new ZaehlerTypeNormalExt();
								ZEx.isMoneyAktiv = cKategorie.getInt(6) == 1;
								ZEx.MoneyNormal = cKategorie.getDouble(7);
								ZEx.MoneyUeber = cKategorie.getDouble(8);

								// Standard Pause an?
								ZEx.isPauseStandardAktiv = cKategorie.getInt(18) == 1;

								ZEx.isPauseAktiv = cKategorie.getInt(4) == 1;
								ZEx.Pause1Zeit = cKategorie.getInt(5);
								ZEx.Pause2Zeit = cKategorie.getInt(13);
								ZEx.Pause3Zeit = cKategorie.getInt(14);

								// Pause 1: Wann?
								long pause = cKategorie.getLong(15);
								if (pause != -99L)
									ZEx.Pause1Wann = pause;

								// Pause 2: Wann?
								pause = cKategorie.getLong(16);
								if (pause != -99L)
									ZEx.Pause2Wann = pause;

								// Pause 3: Wann?
								pause = cKategorie.getLong(17);
								if (pause != -99L)
									ZEx.Pause3Wann = pause;

								// Überstunden ab wann?
								long ueber = cKategorie.getLong(12);
								if (ueber != -99L)
									ZEx.UeberAbWann = ueber;

								ZEx.isUeberAutomatisch = cKategorie.getInt(9) == 1;
								ZEx.isAktiv = cKategorie.getInt(3) == 1;
								ZEx.isPauseStandardAktiv = cKategorie.getInt(18) == 1;

								ZEx.ZusaetzlicheZeit = cKategorie.getInt(22);

							}
						}
						// Solange durchführen wie noch Zähler vorhanden sind
					} while (cKategorie.moveToNext());
					// endregion

					Calendar currentTime = Calendar.getInstance();
					currentTime.set(Calendar.SECOND, 0);
					currentTime.set(Calendar.MILLISECOND, 0);

					Calendar StartTime = Calendar.getInstance();
					StartTime.setTimeInMillis(mList.get(position).Event_Start_Orginal);
					StartTime.set(Calendar.SECOND, 0);
					StartTime.set(Calendar.MILLISECOND, 0);

					Calendar EndTime = Calendar.getInstance();
					EndTime.setTimeInMillis(mList.get(position).Event_Ende_Orginal);
					EndTime.set(Calendar.SECOND, 0);
					EndTime.set(Calendar.MILLISECOND, 0);

					// Differenz
					long workTime = currentTime.getTimeInMillis() - StartTime.getTimeInMillis();

					// StandardPause
					Calendar calStandard = Calendar.getInstance();

					// Erweiterter Zähler?
					if (ZEx != null && ZEx.isAktiv && StartTime.getTimeInMillis() <= currentTime.getTimeInMillis()) {

						// Once the event has ended, the full planned span replaces the
						// still-growing elapsed time.
						if (EndTime.getTimeInMillis() < currentTime.getTimeInMillis()) {
							workTime = EndTime.getTimeInMillis() - StartTime.getTimeInMillis();
						}

						// Pause 3,2,1 Zeit verrechnen

						if (StandardPause != null && ZEx.isPauseStandardAktiv == true) {
							// The pause thresholds keep only the hour and minute of each stored
							// Wann timestamp, as milliseconds since midnight in the default time
							// zone. They are then compared with the elapsed work duration, not
							// with the clock. For example, Wann 06:00 gives p3 = 21,600,000, so
							// the pause applies once 6 h have been worked.
							calStandard.setTimeInMillis(StandardPause.Pause3Wann);
							long p3 = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);
							calStandard.setTimeInMillis(StandardPause.Pause2Wann);
							long p2 = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);
							calStandard.setTimeInMillis(StandardPause.Pause1Wann);
							long p1 = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);

							// At most one pause is deducted, checked in the order 3, 2, 1, and the
							// first match wins. For example, Pause3Zeit 45 with workTime 6 h 10
							// min leaves 5 h 25 min.
							if (StandardPause.Pause3Zeit > 0 && workTime >= p3) {
								workTime -= (StandardPause.Pause3Zeit * 60 * 1000);
							} else if (StandardPause.Pause2Zeit > 0 && workTime >= p2) {
								workTime -= (StandardPause.Pause2Zeit * 60 * 1000);
							} else if (StandardPause.Pause1Zeit > 0 && workTime >= p1) {
								workTime -= (StandardPause.Pause1Zeit * 60 * 1000);
							}

						} else {

							// When the standard pause is not in use, the counter's own three
							// pauses are used instead, and each of them also needs isPauseAktiv.
							calStandard.setTimeInMillis(ZEx.Pause3Wann);
							long p3 = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);
							calStandard.setTimeInMillis(ZEx.Pause2Wann);
							long p2 = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);
							calStandard.setTimeInMillis(ZEx.Pause1Wann);
							long p1 = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);

							if (ZEx.isPauseAktiv && (ZEx.Pause3Zeit > 0 && workTime >= p3)) {
								workTime -= (ZEx.Pause3Zeit * 60 * 1000);
							} else if (ZEx.isPauseAktiv && (ZEx.Pause2Zeit > 0 && workTime >= p2)) {
								workTime -= (ZEx.Pause2Zeit * 60 * 1000);
							} else if (ZEx.isPauseAktiv && (ZEx.Pause1Zeit > 0 && workTime >= p1)) {
								workTime -= (ZEx.Pause1Zeit * 60 * 1000);
							}

						}


						// Überstunden automatisch berechnen?
						if (ZEx.isUeberAutomatisch) {
							// Die Überstunden-Grenze von der Arbeitszeit abziehen
							long Overtime = 0;
							// UeberAbWann is reduced to hours and minutes since midnight, and
							// ZusaetzlicheZeit adds whole days on top. For 08:00: value 0 or any
							// other gives -8 h, value 1 gives -(24 h + 8 h) = -32 h, and value 2
							// gives -(24 h + 24 h + 8 h) = -56 h.
							calStandard.setTimeInMillis(ZEx.UeberAbWann);

							if (ZEx.ZusaetzlicheZeit == 1) {
								Overtime = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000);
								Overtime = -(daysInMilli + Overtime);

							} else if (ZEx.ZusaetzlicheZeit == 2) {
								Overtime = (calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000) + daysInMilli;
								Overtime = -(daysInMilli + Overtime);

							} else {
								Overtime = -((calStandard.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (calStandard.get(Calendar.MINUTE) * 60 * 1000));
							}
							// The first number is the net work time. The second is the part beyond
							// the overtime limit. For example, 9 h 30 min with a limit of -8 h
							// shows 9:30 and 1:30.
							holder.vCounter.setText("(" + OverviewView2Adapter.timeToString(workTime, false) + " / " + OverviewView2Adapter.timeToString(workTime + Overtime, false) + ")");
						} else {
							holder.vCounter.setText("(" + OverviewView2Adapter.timeToString(workTime, false) + ")");
						}
					}

					// Normaler Zähler
					if (ZNormal != null && ZNormal.isAktiv == true && StartTime.getTimeInMillis() <= currentTime.getTimeInMillis()) {
						// The target time is hour and minute converted to milliseconds, minus the
						// pause if the pause is on. The display never exceeds it. For example, 8 h
						// with a 30 min pause caps at 7 h 30 min.
						long desTime = (ZNormal.hour * 60 * 60 * 1000) + (ZNormal.minute * 60 * 1000);

						// Mit Pause?
						if (ZNormal.isPauseAktiv)
							desTime -= (ZNormal.ZeitPause * 60 * 1000);

						// Höchstens die Sollzeit anzeigen
						if (workTime >= desTime) {
							holder.vCounter.setText("(" + OverviewView2Adapter.timeToString(desTime, false) + ")");
						} else {
							holder.vCounter.setText("(" + OverviewView2Adapter.timeToString(workTime, false) + ")");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				holder.vCounter.setVisibility(View.GONE);
			} finally {
				if (cKategorie != null) {
					cKategorie.close();
				}
			}

		} else {
			holder.vCounter.setVisibility(View.GONE);
		}
		// endregion

		// Zeit anzeigen
		holder.vTime.setText(strtime);
	}
	// endregion

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		if (this.mSchema == SCHEMA_MAINACTIVITY) {
			bindToMainActivity(holder, position);
		} else if (this.mSchema == SCHEMA_AGENDA) {
			bindToAgenda(holder, position);
		}

	}

	@Override
	public int getItemCount() {
		if (mList != null)
			return mList.size();
		else
			return 0;
	}

	/**
	 * Times use HH:mm or hh:mm a depending on the 24-hour preference, in the default locale.
	 */
	private String FormatTime(Date date) {
		if (mAppPref.get24()) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			return sdf.format(date);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			return sdf.format(date);
		}
	}

	/**
	 * Dates use the locale's MEDIUM date style.
	 */
	private String FormatDate(Date date) {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		return dateFormat.format(date);
	}

	/**
	 * The owner is asked to reload after every saved edit, so the card shows the new values.
	 */
	private EventEdit.OnDialogChangedListener onDialogChangedListener = new EventEdit.OnDialogChangedListener() {
		@Override
		public void dialogChanged(boolean hasChangedAlarm) {
			onAdapterReloadListener.OnAdapterReload(true);
		}
	};

	/**
	 * The views under "Main View" are looked up only for SCHEMA_MAINACTIVITY and stay null in the
	 * agenda schema.
	 */
	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		// region Allgemeine Views
		LinearLayout vMainView;
		ImageView vImage;
		ImageView vRRule;
		ImageView vAlarm;
		TextView vTime;
		TextView vTitle;
		TextView vLocation;
		ImageView vNotiz;
		TextView vDate;
		ImageView vLastDay;
		ImageView vFutureDay;
		ImageView vDivider;
		ImageView vMenu;
		TextView vCounter;
		CardView vAgendaCard;
		// endregion

		// region Main View (Include)
		ExpandableLayout expandableLayout;
		TextView vNoteMain;
		TextView vAlarmMain;
		LinearLayout vLLNote;
		LinearLayout vLLButton;
		LinearLayout vLLAlarm;
		Button vBtnCheckIn;
		Button vBtnCheckOut;
		Button vBtnEdit;
		Button vBtnNote;
		// endregion

		// region PositionIndex für Recycler View Pattern
		private int position;
		// endregion

		ViewHolder(View itemView) {
			super(itemView);

			// Allgemeine Views werden vorher gebunden
			vMainView = (LinearLayout) itemView.findViewById(R.id.mainHolder);
			vImage = (ImageView) itemView.findViewById(R.id.main_card_image);
			vTitle = (TextView) itemView.findViewById(R.id.main_card_title);
			vTime = (TextView) itemView.findViewById(R.id.main_card_time);
			vLocation = (TextView) itemView.findViewById(R.id.main_card_location);
			vRRule = (ImageView) itemView.findViewById(R.id.main_card_rrule);
			vAlarm = (ImageView) itemView.findViewById(R.id.main_card_alarm);
			vNotiz = (ImageView) itemView.findViewById(R.id.main_card_icon_note);
			vDate = (TextView) itemView.findViewById(R.id.main_card_date);
			vLastDay = (ImageView) itemView.findViewById(R.id.main_card_icon_lastDay);
			vFutureDay = (ImageView) itemView.findViewById(R.id.main_card_icon_FutureDay);
			vDivider = (ImageView) itemView.findViewById(R.id.main_agenda_divider);
			vMenu = (ImageView) itemView.findViewById(R.id.main_card_menu);
			vCounter = (TextView) itemView.findViewById(R.id.main_card_counter);
			vAgendaCard = (CardView) itemView.findViewById(R.id.placeCard);

			if (mSchema == SCHEMA_MAINACTIVITY) {
				// region MainActivity
				// Include View
				// Ausklappbare Listenansicht
				vNoteMain = (TextView) itemView.findViewById(R.id.main_card_note_text);
				vAlarmMain = (TextView) itemView.findViewById(R.id.main_card_alarm_text);
				vBtnCheckIn = (Button) itemView.findViewById(R.id.main_card_check_in);
				vBtnCheckOut = (Button) itemView.findViewById(R.id.main_card_check_out);
				vBtnEdit = (Button) itemView.findViewById(R.id.main_card_bearbeiten);
				vBtnNote = (Button) itemView.findViewById(R.id.main_card_notiz);
				vLLAlarm = itemView.findViewById(R.id.main_card_alarm_ll);
				vLLButton = itemView.findViewById(R.id.main_card_button_ll);
				vLLNote = itemView.findViewById(R.id.main_card_note_ll);
				expandableLayout = itemView.findViewById(R.id.expandable_layout);
				vMenu.setImageDrawable(new IconicsDrawable(mCtx, CommunityMaterial.Icon.cmd_arrow_down_drop_circle_outline).sizeDp(48).color(iconColor)); // Lasche
				vMenu.setOnClickListener(this);
				// endregion
			}

			if (mSchema == SCHEMA_AGENDA) {

				vMainView.setOnLongClickListener(this);
				vMainView.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			// Click für main holder
			if (mSchema == SCHEMA_AGENDA) {
				// Klick auf Ereignis
				String noteText = "";

				// A tap in the agenda shows the note or the description as a toast, and only if it
				// is not empty.
				if (noteDescription) {
					// Beschreibung
					noteText = mList.get(getAdapterPosition()).EVENT_DESCRIPTION;
				} else {
					// Notiz
					noteText = notesDB.NoteText(mList.get(getAdapterPosition()).EVENT_ID);
				}

				if (noteText != null && noteText.length() > 0)
					Toast.makeText(mCtx, noteText, Toast.LENGTH_LONG).show();
			} else {
				// Klick auf das Menü (Pfeil)
				if (v.getId() == R.id.main_card_menu) {

					// Den View des vorigen Klicks abholen
					ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);

					// if there was an previously selected menü ...
					if (holder != null) {
						// collapse menu
						if (holder.expandableLayout.isExpanded()) {
							holder.expandableLayout.collapse();
							rotate(180.0f, 0.0f, holder);
						} else {
							holder.expandableLayout.expand();
							rotate(0.0f, 180.0f, holder);
						}
					}

					// if the tapped menu is already opened ...
					if (position == selectedItem) {
						// remove selection
						selectedItem = UNSELECTED;
					}
					// if there was no menu selected ...
					else {
						// perform an expand-menu-animation
						expandableLayout.expand();
						// Passing null rotates this holder's own arrow.
						rotate(0.0f, 180.0f, null);
						// and remember currently selected menu's position
						selectedItem = position;
					}
				}
			}
		}

		private void rotate(float degreeStart, float degreeEnd, ViewHolder holder) {

			RotateAnimation rotateAnimation = new RotateAnimation(degreeStart, degreeEnd,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(350);
			// fillAfter keeps the arrow at its final angle after the 350 ms rotation, otherwise it
			// would snap back.
			rotateAnimation.setFillAfter(true);

			if (holder != null)
				holder.vMenu.startAnimation(rotateAnimation);
			else
				this.vMenu.startAnimation(rotateAnimation);
		}

		/**
		 * Binds the menü to an item of the recycler view's adapter.
		 *
		 * @param position in the recycler view adapter
		 */
		void bind(int position) {
			// This index is what the expand and collapse logic compares against selectedItem. It
			// is set only through bind, which only the main schema calls.
			this.position = position;

			// Expand collapse layout, so after a re-bind an already opened item will be closed
			this.expandableLayout.collapse(false);
		}

		@Override
		public boolean onLongClick(View v) {
			// Menu entries are matched by their title against agenda_menuitems, not by item id, so
			// ids may repeat between branches. Index 0 deletes the event, 1 edits it, 3 adds a
			// note, 4 edits a note and 5 deletes a note.
			final int position = getAdapterPosition();
			PopupMenu popup = new PopupMenu(mCtx, v);
			String[] menu = mCtx.getResources().getStringArray(R.array.agenda_menuitems); // Set item titles
			Calendar cSelected = Calendar.getInstance();
			final CalendarEvents selected = mList.get(getAdapterPosition());
			cSelected.setTimeInMillis(selected.EVENT_START);
			final long eventID = selected.EVENT_ID;

			// Soll der Anlass gelöscht werden?
			if (selected.isWriteableCalendar) {
				if (mKategorieDB.KategorieAsKategorie(selected.EVENT_TITLE) != null) {
					popup.getMenu().add(Menu.NONE, 0, 0, menu[0]);
					popup.getMenu().add(Menu.NONE, 1, 1, menu[1]);
					if (noteDescription) {
						if (selected.EVENT_DESCRIPTION != null && selected.EVENT_DESCRIPTION.length() > 0) {
							popup.getMenu().add(Menu.NONE, 3, 3, menu[4]);
							popup.getMenu().add(Menu.NONE, 4, 4, menu[5]);
						} else {
							popup.getMenu().add(Menu.NONE, 3, 3, menu[3]);
						}
					} else {
						if (notesDB.NoteText(selected.EVENT_ID) == null || notesDB.NoteText(selected.EVENT_ID).length() <= 0) {
							popup.getMenu().add(Menu.NONE, 3, 3, menu[3]);
						} else {
							popup.getMenu().add(Menu.NONE, 3, 3, menu[4]);
							popup.getMenu().add(Menu.NONE, 4, 4, menu[5]);
						}
					}
				} else {
					// only Note
					if (noteDescription) {
						// description
						if (selected.EVENT_DESCRIPTION != null && selected.EVENT_DESCRIPTION.length() > 0) {
							popup.getMenu().add(Menu.NONE, 3, 3, menu[4]);
							popup.getMenu().add(Menu.NONE, 4, 4, menu[5]);
						} else {
							popup.getMenu().add(Menu.NONE, 3, 3, menu[3]);
						}
					} else {
						if (notesDB.NoteText(selected.EVENT_ID) == null || notesDB.NoteText(selected.EVENT_ID).length() <= 0) {
							popup.getMenu().add(Menu.NONE, 0, 0, menu[3]);
						} else {
							popup.getMenu().add(Menu.NONE, 0, 0, menu[4]);
							popup.getMenu().add(Menu.NONE, 1, 1, menu[5]);
						}
					}
				}
			}

			// Events from read-only calendars get no entries, so no empty popup is shown.
			if (popup.getMenu().hasVisibleItems())
				popup.show();

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					String title = item.getTitle().toString();
					String[] menu = mCtx.getResources().getStringArray(R.array.agenda_menuitems);
					// Löscht das ausgewählte Ereignis in der Agenda und Datenbank
					if (title.equals(menu[0])) {
						MenuDeleteEvent(eventID, position);
						// Dialog zum bearbeiten aufrufen
					} else if (title.equals(menu[1])) {
						MenuEditEvent(eventID);
						// Gibt es eine Notiz der Datenbank
					} else if (title.equals(menu[3])) {
						MenuAddNote(eventID, position);
						// Editieren einer Notiz
					} else if (title.equals(menu[4])) {
						MenuEditNote(eventID, position);
						// Löschen einer Notiz
					} else if (title.equals(menu[5])) {
						MenuDeleteNote(eventID, position);
					}
					return false;
				}
			});

			// Returning false leaves the long press unconsumed, so the click handler can also run
			// when the finger lifts.
			return false;
		}
	}

	/**
	 * Asks for confirmation, then deletes the event and any note stored for it. The list entry is
	 * removed only if the position is still in range.
	 */
	private void MenuDeleteEvent(final long EventId, final int position) {
		MaterialDialog dlg = new MaterialDialog.Builder(mCtx)
				.title(R.string.agendaactivity_menu_deleteevent_title)
				.content(R.string.agendaactivity_menu_deleteevent_info)
				.positiveText(R.string.button_okay)
				.negativeText(R.string.button_abort)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						new EventActions(mCtx).EventDelete(EventId);
						if (notesDB.NoteText(EventId) != null && notesDB.NoteText(EventId).length() > 0)
							notesDB.NoteDelete(EventId);
						// Eintrag auch aus der Liste entfernen, damit Liste und Anzeige übereinstimmen
						if (mList != null && position >= 0 && position < mList.size())
							mList.remove(position);
						notifyItemRemoved(position);
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void MenuEditEvent(long eventId) {
		try {
			EventEdit ee = EventEdit.newInstance(eventId, -1);
			ee.setCancelable(true);
			ee.setOnDialogChangedListener(onDialogChangedListener);
			ee.show(mFragManager, "dialog_edit");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void MenuAddNote(final long eventId, final int position) {
		try {
			new NoteEditorDialog(mCtx, new NoteEditorDialog.OnChangedNotiz() {
				@Override
				public void onChanged(String n) {
					// The event is reloaded from the calendar after the note changes and replaces
					// the entry at the position captured when the menu opened.
					CalendarEvents ce = new CalendarViewLoader(mCtx, null, null, null, true).EventAsEventProperties(mList.get(position).EVENT_ID);
					mList.set(position, ce);
					notifyItemChanged(position);
				}
			}, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void MenuEditNote(final long eventId, final int position) {
		new NoteEditorDialog(mCtx, new NoteEditorDialog.OnChangedNotiz() {
			@Override
			public void onChanged(String n) {
				CalendarEvents ce = new CalendarViewLoader(mCtx, null, null, null, true).EventAsEventProperties(mList.get(position).EVENT_ID);
				mList.set(position, ce);
				notifyItemChanged(position);
			}
		}, eventId);
	}

	/**
	 * The note is deleted from the event description or from NotesDB, whichever noteDescription
	 * selects. The event is then reloaded into the same position.
	 */
	private void MenuDeleteNote(final long eventId, final int position) {
		if (noteDescription) {
			EventActions ea = new EventActions(mCtx);
			ea.deleteDescription(eventId);
		} else {
			notesDB.NoteDelete(eventId);
		}
		CalendarEvents ce = new CalendarViewLoader(mCtx, null, null, null, true).EventAsEventProperties(mList.get(position).EVENT_ID);
		mList.set(position, ce);
		notifyItemChanged(position);
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Called with true when an edit changed an alarm.
	 */
	public interface OnAdapterReloadListener {
		void OnAdapterReload(boolean isChanged);
	}
}
