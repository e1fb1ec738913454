/*
 * Shows the version history as an alert dialog whose body is a ChangeLogRecyclerView inflated from
 * R.layout.settings_changelog, with a title and one okay button.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import de.galrimex.Arbeitskalender.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class SettingsFragmentChangelog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The root view of settings_changelog must be a ChangeLogRecyclerView or this cast throws;
        // it is inflated with no parent because the dialog becomes its parent.
        ChangeLogRecyclerView chgList = (ChangeLogRecyclerView) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_changelog,
                null);

        return new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.settings_version)
                .setView(chgList)
                .setPositiveButton(R.string.button_okay,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The okay button only closes the dialog.
                                dialog.dismiss();
                            }
                        }
                ).create();
    }

}
