/*
 * Edits the note attached to one calendar event in a dialog, and reports the result to a callback.
 * A stored preference picks where the note lives: either the event's description, through
 * EventActions, or a row in the app's own notes table, through NotesDB. Each branch reads the
 * current text, offers Save and Abort, and offers Delete only when a non-empty note exists. Save
 * inserts, updates or leaves the stored text alone depending on the old and new values, then
 * passes the entered text to the listener. Delete passes null.
 */
package de.galrimex.Arbeitskalender.Notes;

import android.content.Context;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.Events.EventActions;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;

public class NoteEditorDialog {

	private static long event_id;
	private NotesDB mNoteDB;
	private boolean isNoteDescription;
	private OnChangedNotiz mListener;
	private Context mCtx;

	/**
	 * Building the object does all the work: it loads the preference and shows the dialog at once,
	 * so callers need no further call.
	 */
	public NoteEditorDialog(Context context, NoteEditorDialog.OnChangedNotiz listener, long event_id) {
		super();
		mCtx = context;
		this.event_id = event_id;
		mListener = listener;

		mNoteDB = new NotesDB(mCtx);
		// True means the event description is used as the note store instead of the notes table.
		isNoteDescription = new AppPreferences(mCtx).getNotizBeschreibung();
		EditorShow();
	}

	public interface OnChangedNotiz {
		void onChanged(String note);
	}

	private void EditorShow() {

		if (isNoteDescription) { // Beschreibungsfeld der App statt SQL Notiz nutzen
			String notiz;
			final EventActions eventActions = new EventActions(mCtx);
			// A null result means the event has no description yet; this decides between insert
			// and update on save.
			notiz = eventActions.readDescription(event_id);

			MaterialDialog.Builder dialog = new MaterialDialog.Builder(mCtx);
			dialog.title(R.string.home_listrow_button2);

			final EditText input = new EditText(mCtx);

			// Ten lines here, against five for the notes-table editor below.
			input.setLines(10);

			if (notiz != null)
				input.setText(notiz);

			dialog.customView(input, true);
			dialog.positiveText(R.string.button_save);
			dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					String note = input.getText().toString();
					// Example: old "" with new "x" inserts; old "a" with new "b" updates; old ""
					// with new "" writes nothing.
					if (notiz == null) {
						eventActions.insertDescription(event_id, note);
					} else if ((notiz.length() == 0) && (note.length() > 0))
						eventActions.insertDescription(event_id, note);
					else if (!notiz.equals(note)) eventActions.updateDescription(event_id, note);

					// The listener gets the entered text on every save, even when nothing was
					// written.
					new NoteEditorDialog.OnChangedNotiz() {
						@Override
						public void onChanged(String note) {
							mListener.onChanged(note);
						}
					}.onChanged(note);

				}
			});
			dialog.negativeText(R.string.button_abort);
			dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					dialog.dismiss();
				}
			});

			// Delete is offered only for an existing non-empty description, and it reports null to
			// the listener.
			if (notiz != null)
				if (notiz.length() > 0) {
					dialog.neutralText(R.string.home_notiz_delete);
					dialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							eventActions.deleteDescription(event_id);
							new NoteEditorDialog.OnChangedNotiz() {
								@Override
								public void onChanged(String note) {
									mListener.onChanged(null);
								}
							}.onChanged(null);
						}
					});
				}
			dialog.show();

		} else {
			final String notiz;
			// An empty string means no note row exists for this event.
			notiz = mNoteDB.NoteText(event_id);

			MaterialDialog.Builder dialog = new MaterialDialog.Builder(mCtx);
			dialog.title(R.string.home_listrow_button2);

			final EditText input = new EditText(mCtx);
			input.setLines(5);
			input.setText(notiz);
			dialog.customView(input, true);
			dialog.positiveText(R.string.button_save);
			dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					String note = input.getText().toString();
					// An empty old note with a non-empty new one inserts a row; any other change
					// updates the existing row; identical text writes nothing.
					if ((notiz.length() == 0) && (note.length() > 0))
						mNoteDB.NoteInsert(event_id, note);
					else if (!notiz.equals(note)) mNoteDB.NoteUpdate(event_id, note);

					new NoteEditorDialog.OnChangedNotiz() {
						@Override
						public void onChanged(String note) {
							mListener.onChanged(note);
						}
					}.onChanged(note);
				}
			});
			dialog.negativeText(R.string.button_abort);
			dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					dialog.dismiss();
				}
			});

			// Delete removes the notes rows for this event and sends null to the listener.
			if (notiz.length() > 0) {
				dialog.neutralText(R.string.home_notiz_delete);
				dialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						mNoteDB.NoteDelete(event_id);
						new NoteEditorDialog.OnChangedNotiz() {
							@Override
							public void onChanged(String note) {
								mListener.onChanged(null);
							}
						}.onChanged(null);
					}
				});
			}
			dialog.show();
		}

	}
}
