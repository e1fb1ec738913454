/*
 * Fills a RecyclerView with one card per counter loaded from ZaehlerDB for a fixed filter, showing
 * the category title, a badge in the category colour, an active switch and two lines of text that
 * depend on the counter type. The list is read in the constructor and read again from the database
 * after each delete or undo, always with the same filter. Toggling the switch writes the active
 * state straight to the database. Deleting goes through a confirmation dialog and then an undo
 * snackbar, and the last delete call is made only when that snackbar times out. Taps on a card are
 * passed to the listener given at construction.
 */
package de.galrimex.Arbeitskalender.Zaehler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

import java.util.ArrayList;
import java.util.Locale;

class ZaehlerAdapter extends RecyclerView.Adapter<ZaehlerAdapter.ViewHolder> {


	/**
	 * Id of the last confirmed deletion, -1 until the first one. The undo and timeout callbacks
	 * read this field rather than a captured value, so they act on whichever deletion was
	 * confirmed most recently.
	 */
	private int              mDeletedID      = -1;
	/**
	 * Tint for the overflow icon, chosen once in the constructor: grey 600 for the light theme
	 * style, grey 400 for any other style.
	 */
	private int              iconColor;
	private Snackbar         mSnackBar;
	private OnItemClickListener mItemClickListener;
	private ZaehlerDB         mZaehlerDB;
	private KategorieDB      mKatDB;
	private Activity         mCtx;
	private ArrayList<Zaehler> mList;
	/**
	 * Header labels, indexed by a counter's Type value when that counter is flagged as a header.
	 */
	private String[]        headerTitles;
	private AppPreferences   appPref;
	/**
	 * Kept so that every reload after a delete or undo uses the same filter as the first load.
	 */
	private int              mFilter;

	/**
	 * Der Konstruktor für den ZaehlerAdapter
	 */
	ZaehlerAdapter(Activity ctx, OnItemClickListener listener, int filter) {
		mCtx = ctx;
		mZaehlerDB = new ZaehlerDB(mCtx);
		mKatDB = new KategorieDB(mCtx);
		mItemClickListener = listener;
		appPref = new AppPreferences(mCtx);
		if (appPref.getThemeStyle() == AppPreferences.THEME_STYLE_LIGHT) {
			iconColor = Theme.getColor(mCtx, R.color.md_grey_600);
		} else {
			iconColor = Theme.getColor(mCtx, R.color.md_grey_400);
		}
		mFilter = filter;
		// The list is read only here, in setList and in the reloads inside deleteZaehler, so other
		// database changes appear only after one of these.
		mList = mZaehlerDB.getZaehlerList(filter);

		headerTitles = mCtx.getResources().getStringArray(R.array.hours_add);


	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must notify
	 * the adapter before the view shows the new rows.
	 */
	public void setList(ArrayList<Zaehler> list) {
		this.mList = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		View view = inflater.inflate(R.layout.zaehler_card, viewGroup, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// A new popup is built on every bind. Its click handler reads getAdapterPosition when it
		// is clicked, not the bound position, so it targets the row's current place even after
		// other rows have moved.
		final PopupMenu popup = new PopupMenu(mCtx, holder.vMenu);
		popup.getMenuInflater().inflate(R.menu.menu_zaehler, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {


					case R.id.zaehler_menu_loeschen:
						deleteZaehler(holder.getAdapterPosition());
						break;
				}
				return true;
			}
		});

		holder.vMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show();
			}
		});

		holder.vMenu.setImageDrawable(new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_more_vert).sizeDp(48).color(iconColor));


		//region TITLE

		//Setze den Titeltext
		if (mList.get(position).Type != Zaehler.HOUR_TYPE_WEEKEND) {
			// Non-weekend counters take their title from their category, and weekend counters use
			// a fixed string. Both branches store Type in the title's tag.
			holder.vTitle.setText(mKatDB.getKategorieTitle(mList.get(position)._id_kategorie));
			holder.vTitle.setTag(mList.get(position).Type);
		} else {
			holder.vTitle.setText(mCtx.getString(R.string.zaehler_weekend));
			holder.vTitle.setTag(mList.get(position).Type);
		}


		//endregion

		holder.vCardHeader.setTag(mList.get(position)._id);

		//region HEADER

		if (mList.get(position).isHeader) {

			holder.vCardHeader.setVisibility(View.VISIBLE);
			// A header card shows the label for its type, so Type 2 shows headerTitles[2].
			// Non-header cards hide the header view so that a recycled view does not keep an
			// earlier label.
			holder.vCardHeader.setText(headerTitles[mList.get(position).Type]);
		} else {
			holder.vCardHeader.setVisibility(View.GONE);
		}


		//endregion

		//region TITLE IMAGE


		TextDrawable drawable = new TextDrawable.Builder().setBorderThickness(2).setShape(1).setColor(mKatDB.getKategorieColor(mList.get(position)._id_kategorie)).setCornerRadius(2).setText(" ").build();
		// The badge is filled with the category colour and holds a single space, so only the
		// colour is visible.
		holder.vImage.setImageDrawable(drawable);


		//endregion

		//region SWITCH

		holder.vCheck.setChecked(mList.get(position).isAktiv);

		holder.vCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the new state to the database by id. The isAktiv field of the entry in
				// mList keeps its old value until the list is read again.
				mZaehlerDB.setZaehlerState(mList.get(holder.getAdapterPosition())._id, buttonView.isChecked());

			}
		});

		//endregion

		//region CARD- Text

		switch (mList.get(position).Type) {
			case Zaehler.HOUR_TYPE_NORMAL:

				int hour = ((ZaehlerTypeNormal) mList.get(position)).hour;
				int minute = ((ZaehlerTypeNormal) mList.get(position)).minute;

				// Hour 8 and minute 5 give the first label followed by " 08:05", formatted with
				// the default locale.
				String val = mCtx.getString(R.string.hours_standard_text1) + " " + (String
						.format(Locale.getDefault(), "%02d:%02d", hour, minute));

				holder.vText1.setText(val);

				val = mCtx.getString(R.string.hours_standard_text2) + " " + ((ZaehlerTypeNormal) mList.get(position)).ZeitUeber;
				holder.vText2.setText(val);

				break;

			case Zaehler.HOUR_TYPE_COUNTDOWN:

				// A countdown uses only the first line, so the second is cleared in case a
				// recycled view still holds text from another type.
				holder.vText2.setText("");

				// Wert follows the first mode label when Abrechnung is ABRECHNUNG_JAHR, and the
				// second mode label in every other case.
				if (((ZaehlerTypeContdown) mList.get(position)).Abrechnung == ZaehlerTypeContdown.ABRECHNUNG_JAHR) {

					val = mCtx.getString(R.string.hours_countdown_mode1) + " " + Integer.toString(((ZaehlerTypeContdown) mList.get(position)).Wert);

				} else {
					val = mCtx.getString(R.string.hours_countdown_mode2) + " " + Integer.toString(((ZaehlerTypeContdown) mList.get(position)).Wert);
				}

				holder.vText1.setText(val);

				break;

			case Zaehler.HOUR_TYPE_NORMAL_EXT:

				if (((ZaehlerTypeNormalExt) mList.get(position)).isPauseAktiv) {
					holder.vText1.setText(R.string.uebersicht_normal_ext_aktiv_pause_ein);
				} else {
					holder.vText1.setText(R.string.uebersicht_normal_ext_aktiv_pause_aus);
				}

				if (((ZaehlerTypeNormalExt) mList.get(position)).isUeberAutomatisch) {
					holder.vText2.setText(R.string.uebersicht_normal_ext_ueber_auto);
				} else {
					// Cleared for the same reason as the countdown's second line: a recycled card
					// may still hold text.
					holder.vText2.setText("");
				}

				break;

			case Zaehler.HOUR_TYPE_WEEKEND:

				//Zeige an an welchem Tag/Tagen die Überstunden gezählt werden sollen
				int weekendType = ((ZaehlerTypeWeekend) mList.get(position)).WeekendType;
				//Zeige an welche Methode für die Berechnung verwendet werden soll
				int weekendMethode = ((ZaehlerTypeWeekend) mList.get(position)).WeekendMethode;

				if (weekendType == ZaehlerTypeWeekend.TYPE_SAMSTAG) {
					holder.vText1.setText(R.string.hours_suggest_saturday);
				} else if (weekendType == ZaehlerTypeWeekend.TYPE_SONNTAG) {
					holder.vText1.setText(R.string.hours_suggest_sunday);
				} else if (weekendType == ZaehlerTypeWeekend.TYPE_SAMSTAG_UND_SONNTAG) {
					// Both day labels are joined with " + ".
					val = mCtx.getString(R.string.hours_suggest_saturday) + " + " + mCtx.getString(R.string.hours_suggest_sunday);
					holder.vText1.setText(val);
				}

				if (weekendMethode == ZaehlerTypeWeekend.METHODE_ALLE) {
					holder.vText2.setText(R.string.zaehler_weekend_m_1);
				} else {
					holder.vText2.setText(R.string.zaehler_weekend_m_2);
				}

				break;
		}

		//endregion

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	/**
	 * position comes from the menu click, and the dialog calls mList.get(position) again when the
	 * delete is confirmed.
	 */
	private void deleteZaehler(final int position) {
		String title = mCtx.getString(R.string.hours_delete) + " ?";
		// The snackbar is attached to the activity's view with id rootLayout, which is cast to
		// CoordinatorLayout.
		final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) mCtx.findViewById(R.id.rootLayout);

		new MaterialDialog.Builder(mCtx).title(title).content(mKatDB.getKategorieTitle(mList.get(position)._id_kategorie)).positiveText(R.string.hours_dialog_context_delete).negativeText(R.string.button_abort).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {

				mDeletedID = mList.get(position)._id;

				//Lösche den Eintrag
				mZaehlerDB.deleteZaehler(mDeletedID, 1, false);
				// The list is reloaded from the database instead of removing the row locally, and
				// then the whole list is refreshed.
				mList = mZaehlerDB.getZaehlerList(mFilter);

				notifyDataSetChanged();

				mSnackBar = Snackbar.make(coordinatorLayout, R.string.data_rescue, Snackbar.LENGTH_LONG).setAction(R.string.button_yes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Undo passes state 0 for the same id, then reloads and refreshes the list
						// just as the delete does.
						mZaehlerDB.deleteZaehler(mDeletedID, 0, false);
						mList = mZaehlerDB.getZaehlerList(mFilter);

						notifyDataSetChanged();
					}
				});


				mSnackBar.addCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						// Only a timeout makes the final call with true. Pressing the undo action,
						// swiping the snackbar away or having it replaced by another snackbar
						// gives a different event, so the final delete is skipped.
						if (event == DISMISS_EVENT_TIMEOUT) {
							//Snackbar geschlossen, lösche das Objekt endgültig
							mZaehlerDB.deleteZaehler(mDeletedID, -1, true);
						}
					}
				});

				mSnackBar.show();
			}
		}).show();


	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		LinearLayout vPlaceHolder;
		TextView vTitle, vText1, vText2, vCardHeader;
		ImageView vMenu, vImage;
		SwitchCompat vCheck;


		public ViewHolder(View itemView) {
			super(itemView);


			vCardHeader = (TextView) itemView.findViewById(R.id.zaehler_card_header);

			vPlaceHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
			vTitle = (TextView) itemView.findViewById(R.id.zaehler_card__title);
			vImage = (ImageView) itemView.findViewById(R.id.zaehler_card__image);
			vText1 = (TextView) itemView.findViewById(R.id.zaehler_card_text1);
			vText2 = (TextView) itemView.findViewById(R.id.zaehler_card_text2);
			vCheck = (SwitchCompat) itemView.findViewById(R.id.zaehler_card_switch);
			vMenu = (ImageView) itemView.findViewById(R.id.zaehler_card_menu);
			// Only the mainHolder layout forwards taps. The listener receives the whole item view
			// and the row's current adapter position.
			vPlaceHolder.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			mItemClickListener.onItemClick(itemView, getAdapterPosition());
		}
	}
}
