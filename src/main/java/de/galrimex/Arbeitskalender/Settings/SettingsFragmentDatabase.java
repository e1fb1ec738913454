/*
 * Backs the import and export part of the settings screen. Five preferences loaded from an XML
 * resource get gray icons and click listeners that export the calendar database or the app
 * preferences file as a zip into the public Downloads folder, restore either one from a zip picked
 * in a list dialog, or wipe all data after a confirmation. CheckImportExport points mySdDirectory
 * at the Downloads folder and enables or disables the four import and export entries from what it
 * finds there. It has to run before any import or export, because those build their paths from
 * mySdDirectory. Both imports unzip and restore on a worker thread while a spinner sits in the
 * shared dialog field, and progressHandler brings the result back to the main thread.
 */
package de.galrimex.Arbeitskalender.Settings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.galrimex.Arbeitskalender.Database.DB;
import de.galrimex.Arbeitskalender.Kategorien.KategorieDB;
import de.galrimex.Arbeitskalender.R;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.ZipCompress;
import de.galrimex.Arbeitskalender.ZipDecompress;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SettingsFragmentDatabase extends PreferenceFragment {


    /**
     * Request code passed to requestPermissions in onCreate when asking for write access to
     * external storage.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * The one dialog open during an import: first the file list, then the progress spinner that
     * replaces it. progressHandler dismisses it and sets it to null once the worker thread ends.
     */
    private MaterialDialog dialog;

    /**
     * Market URI that openOnAmazonMarket tries first; the two WEB_ parts are joined around the
     * device's country code when no installed app handles it.
     */
    public static final String MARKET_AMAZON_URL = "amzn://apps/android?p=com.example.workcalendar";
    public static final String WEB_AMAZON_URL1 = "http://www.amazon.";
    public static final String WEB_AMAZON_URL2 = "/gp/mas/dl/android?p=com.example.workcalendar";


    /**
     * Handles looked up in onCreate; CheckImportExport toggles their enabled state, so they must
     * be set before it runs.
     */
    private Preference mDatenExport;
    private Preference mDatenImport;
    private Preference mSettingsExport;
    private Preference mSettingsImport;
    /**
     * Public Downloads folder, assigned by CheckImportExport and null until then; every import and
     * export lists, reads or writes its zips here.
     */
    private File mySdDirectory;
    /**
     * Host activity cast once in onCreate, so this fragment only works inside SettingsActivity2;
     * the worker threads pass it to DB and AppPreferences.
     */
    SettingsActivity2 mActivity;

    /**
     * Builds the screen, wires each entry to its action, sets the enabled states and then asks for
     * storage write permission if it is not yet granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_imex);

        // findPreference can only return these after addPreferencesFromResource has inflated the
        // XML, and the listeners and CheckImportExport below need all of them non-null.
        mDatenImport = findPreference("settings_daten_import");
        mDatenExport = findPreference("settings_daten_export");
        mSettingsImport = findPreference("settings_einstell_import");
        mSettingsExport = findPreference("settings_einstell_export");
        Preference deleteData = findPreference("settings_delete_data");

        mDatenImport.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon2.cmd_import).actionBar().color(Color.GRAY));
        mDatenExport.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_export).actionBar().color(Color.GRAY));
        mSettingsImport.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon2.cmd_import).actionBar().color(Color.GRAY));
        mSettingsExport.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_export).actionBar().color(Color.GRAY));
        deleteData.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_delete).actionBar().color(Color.GRAY));


        mActivity = (SettingsActivity2) getActivity();

        mDatenImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DatabaseImport();
                // Returning false leaves the click unhandled, so the default preference handling
                // still runs after the action.
                return false;
            }
        });

        mDatenExport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DatabaseExport();

                return false;
            }
        });

        mSettingsImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppSettingsImport();

                return false;
            }
        });

        mSettingsExport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppSettingsExport();

                return false;
            }
        });

        deleteData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                deleteData();
                return false;
            }
        });

        // CheckImportExport catches the exceptions a failed folder listing raises, so it can run
        // here whatever the permission state is.
        CheckImportExport();
        // Asks only when the permission is missing; requestPermissions returns at once and the
        // user's answer arrives later in a separate callback.
        if (((SettingsActivity2) getActivity()).checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Only the positive button opens a DB and calls deleteAllData; the abort button has no
     * callback and just closes the dialog.
     */
    private void deleteData(){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_daten_delete)
                .content(R.string.settings_daten_delete_que)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_abort)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DB mDb = new DB(getActivity());
                        mDb.deleteAllData();
                    }
                })
                .build()
                .show();
    }

    // Datenabank import/export settings
    private void openFolderSelector() {

        // The chooser starts in the same public Downloads folder that CheckImportExport stores in
        // mySdDirectory.
        File direktory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (mActivity.appPref.getFolderDir() != null && mActivity.appPref.getFolderDir().length() > 0)
            new FolderChooserDialog.Builder(mActivity)
                    .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                    .initialPath(direktory.getAbsolutePath())  // changes initial path, defaults to external storage directory
                    .goUpLabel("Up") // custom go up label, default label is "..."
                    .show(mActivity);
        else
            new FolderChooserDialog.Builder(mActivity)
                    .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                    .initialPath(direktory.getAbsolutePath())  // changes initial path, defaults to external storage directory
                    .goUpLabel("Up") // custom go up label, default label is "..."
                    .show(mActivity);
    }

    /**
     * Lists the zip archives in mySdDirectory and shows them in a list dialog; picking one
     * restores the database from it on a worker thread. When no file matches, nothing is shown at
     * all.
     */
    private void DatabaseImport() {

        File[] fList = mySdDirectory.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {

                return name.endsWith(".zip");

            }

        });

        // listFiles returns null when the folder cannot be read, so a null result and an empty
        // array both end here without a message.
        if(fList != null && fList.length > 0){
            final ArrayList<File> mList = new ArrayList<>();
            Collections.addAll(mList, fList);
            // The adapter reports the tapped position through the callback; that index points into
            // mList, which keeps the order listFiles returned.
            final FileRecyleviewAdapter adapter = new FileRecyleviewAdapter(mList, getActivity(), SettingsActivity2.colorAscent);

            adapter.setCallback(new FileRecyleviewAdapter.Callback() {
                @Override
                public void onItemClicked(final int index) {

                    // The list dialog is closed, and the same field now holds the spinner, so
                    // progressHandler closes the spinner.
                    dialog.dismiss();
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.settings_import_message)
                            .progress(true, 0)
                            .build();
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String srcFile = mList.get(index).getAbsolutePath();
                            // The archive is extracted into the same Downloads folder it was
                            // listed from.
                            String destPath = mySdDirectory.getAbsolutePath() + "/";

                            //Prüfen ob alte Version der Datei besteht und löschen
                            File oldFile = new File(destPath + "work_calendar.db");
                            // A work_calendar.db left over from an earlier import is removed
                            // first, so any file at that path afterwards came from this archive.
                            if ( oldFile.exists() ) {
                                oldFile.delete();
                            }
                            //Import erfolgt
                            ZipDecompress zipdeco = new ZipDecompress(srcFile, destPath);
                            // The archive is expected to hold work_calendar.db, the database file
                            // that DatabaseExport packs.
                            zipdeco.unzip();

                            //DB upgrade
                            DB mDb = new DB(mActivity);
                            // The helper is closed before copyDB gets the extracted file and
                            // reopened with getWritableDatabase afterwards, so the copy runs while
                            // this helper holds no open connection.
                            mDb.close();
                            // copyDB gets the extracted file's path and the result of
                            // checkDataBaseExistence for it; its boolean decides whether what 0 or
                            // what 1 is sent below.
                            boolean restored = mDb.copyDB(getActivity(), oldFile.getAbsolutePath(), mDb.checkDataBaseExistence(destPath + "work_calendar.db"));
                            mDb.getWritableDatabase();

                            // The worker thread must not touch the UI. The handler was created on
                            // the main thread and dismisses the spinner there; what 1 makes it
                            // report the failed restore.
                            progressHandler.sendMessage(progressHandler.obtainMessage(restored ? 0 : 1));
                        }
                    }).start();

                }
            });

            // Built after the callback is set, but the callback only runs on a tap, and by then
            // dialog already holds this list, so the tap can dismiss it.
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.settings_import_title)
                    .adapter(adapter, null)
                    .autoDismiss(true)
                    .negativeText(R.string.button_abort)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    /**
     * Shows a dialog with two image buttons from dialog_addon_install that open store pages; the
     * positive button only closes it.
     */
    private void showAddonDialog(){
        MaterialDialog addonDia  = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_addon_dialog_not_installed)
                .customView(R.layout.dialog_addon_install, true)
                .positiveText(R.string.bewerten_button_no)
                .autoDismiss(true)
                .build();

        // Each button is looked up only when getCustomView returns a view, and a button that is
        // not found simply gets no listener.
        final View customView = addonDia.getCustomView();
        ImageView buttonPlay = null;
        ImageView buttonAmazon = null;
        if (customView != null)
            buttonPlay = (ImageView) customView.findViewById(R.id.dialog_addon_btn_playstore);
        if (customView != null)
            buttonAmazon = (ImageView) customView.findViewById(R.id.dialog_addon_btn_amazon);
        if(buttonPlay != null) {
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher"));
                    startActivity(intent);
                }
            });
        }
        if(buttonAmazon != null) {
            buttonAmazon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOnAmazonMarket(getActivity());
                }
            });
        }
        addonDia.show();
    }

    /**
     * Tries the market URI first and, on ActivityNotFoundException, opens a web URL built from the
     * device's country code instead. For a device whose locale country is "DE", the fallback is
     * WEB_AMAZON_URL1 + "DE" + WEB_AMAZON_URL2. FLAG_ACTIVITY_NEW_TASK is set because context need
     * not be an activity.
     */
    private static void openOnAmazonMarket(Context context) {
        try {
            Intent marketIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(MARKET_AMAZON_URL)
            );

            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);

        } catch (ActivityNotFoundException anfe) {
            //if Amazon Appstore is not installed open default web browser

            String domain = Locale.getDefault().getCountry();
            Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(WEB_AMAZON_URL1 + domain + WEB_AMAZON_URL2)
            );

            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    /**
     * Zips the app's default shared preferences file, <package>_preferences.xml under the app's
     * data directory, into mySdDirectory under the fixed name from settings_export_appname. No
     * file name is asked for, and CheckImportExport enables settings import only for zips that
     * start with that name.
     */
    private void AppSettingsExport() {

        String fileName = getActivity().getString(R.string.settings_export_appname);

        String[] files = {
                getActivity().getApplicationInfo().dataDir
                        + "/shared_prefs/" + getActivity().getPackageName() + "_preferences.xml",
        };

        ZipCompress zip = new ZipCompress(files, mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip");
        zip.zip();
        // Success is judged by the zip existing afterwards, as for the data export.
        if (new File(mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip").exists()) {

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.hinweis)
                    .content(R.string.settings_export_message)
                    .positiveText(R.string.button_okay)
                    .autoDismiss(true)
                    .show();

        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.hinweis)
                    .content(String.format(getString(R.string.uebersicht_export_error), mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip"))
                    .autoDismiss(true)
                    .positiveText(R.string.button_okay)
                    .show();
        }
        // Refreshed so the settings import entry becomes enabled once the new zip is in the
        // folder.
        CheckImportExport();

    }

    /**
     * The handler is created as a field, on the thread that constructs the fragment (normally the
     * main thread), so handleMessage runs there and may touch dialogs. A message with what 0,
     * including an empty obtainMessage(), only closes the spinner. what 1 also shows the import
     * error, but only while the fragment is attached, because getActivity needs that.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(dialog != null)
                dialog.dismiss();
            // Cleared so a later message finds no stale dialog to dismiss.
            dialog = null;
            if (msg.what == 1 && isAdded())
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.hinweis)
                        .content(R.string.settings_import_error)
                        .positiveText(R.string.button_okay)
                        .show();

        }
    };

    /**
     * Works like DatabaseImport for the app preferences. The archive is expected to hold
     * <package>_preferences.xml, which is passed to AppPreferences.importData and then deleted.
     */
    private void AppSettingsImport() {

        File[] fList = mySdDirectory.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {

                return name.endsWith(".zip");
            }
        });
        if ( fList != null && fList.length > 0 ) {

            final ArrayList<File> mList = new ArrayList<>();
            Collections.addAll(mList, fList);

            final FileRecyleviewAdapter adapter = new FileRecyleviewAdapter(mList, getActivity(), SettingsActivity2.colorAscent);
            adapter.setCallback(new FileRecyleviewAdapter.Callback() {
                @Override
                public void onItemClicked(final int index) {

                    dialog.dismiss();
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.settings_import_message)
                            .progress(true, 0)
                            .build();
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {


                            // Rebuilt from the file name, this is the same file as the mList
                            // entry, since both come from mySdDirectory.
                            String srcFile = mySdDirectory.getAbsolutePath() + "/" + mList.get(index).getName();
                            String destPath = mySdDirectory.getAbsolutePath() + "/";

                            // prefsDeleted is true only if the extracted preferences file could be deleted
                            // after the import. That means the archive held the file. Only then is
                            // the settings activity restarted so it shows the imported values.
                            boolean prefsDeleted = false;
                            //Prüfen ob alte Version der Datei besteht und löschen
                            File tmpFile = new File(destPath + getActivity().getPackageName() + "_preferences.xml");
                            // A leftover copy is deleted first so that it cannot be imported in
                            // place of the file from the archive.
                            if (tmpFile.exists())
                                prefsDeleted = tmpFile.delete();

                            //Import erfolgt
                            ZipDecompress zipdeco = new ZipDecompress(srcFile, destPath);
                            zipdeco.unzip();

                            AppPreferences appPrefs = new AppPreferences(mActivity);
                            // importData is called whether or not the archive actually contained
                            // the preferences file.
                            appPrefs.importData(tmpFile);

                            //Erfolgreich -> löschen
                            if (tmpFile.exists())
                                prefsDeleted = tmpFile.delete();

                            // An empty message has what 0, so for a settings import the handler
                            // only closes the spinner and never shows the error dialog.
                            progressHandler.sendMessage(progressHandler.obtainMessage());

                            // Starting a fresh SettingsActivity2 and finishing the current one
                            // makes the settings screens read the imported preferences again.
                            if(prefsDeleted) {
                                Intent intent = new Intent(getActivity(), SettingsActivity2.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }).start();

                }
            });

            // autoDismiss(false) keeps this list open when a button is pressed, so the abort
            // callback dismisses it itself; the data import list uses autoDismiss(true).
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.settings_import_title)
                    .adapter(adapter, null)
                    .autoDismiss(false)
                    .negativeText(R.string.button_abort)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }


    }

    /**
     * Writes objValue with the typed put method that matches its runtime class and returns the
     * editor so calls can be chained. For example, Integer 5 goes to putInt and 5L to putLong. Any
     * other value, including null or a Set, is skipped and the editor comes back unchanged.
     * Nothing is committed here; the caller must still call commit or apply.
     */
    @SuppressLint("CommitPrefEdits")
    @SuppressWarnings("unchecked")
    static SharedPreferences.Editor putObject(SharedPreferences.Editor prefEditor, String strKey, Object objValue) {
        if (objValue instanceof Boolean)
            return prefEditor.putBoolean(strKey, (Boolean) objValue);
        if (objValue instanceof Float)
            return prefEditor.putFloat(strKey, (Float) objValue);
        if (objValue instanceof Integer)
            return prefEditor.putInt(strKey, (Integer) objValue);
        if (objValue instanceof Long)
            return prefEditor.putLong(strKey, (Long) objValue);
        if (objValue instanceof String)
            return prefEditor.putString(strKey, (String) objValue);
        return prefEditor;
    }

    /**
     * Asks for a file name, prefilled from settings_export_name, then zips the app's
     * work_calendar.db into mySdDirectory as <name>.zip and reports success or failure.
     * autoDismiss(false) keeps the input dialog open until onInput dismisses it, and
     * allowEmptyInput false keeps the positive button disabled while the field is empty.
     */
    private void DatabaseExport() {

        String defaultName = getActivity().getString(R.string.settings_export_name);

        final String[] files = {
                getActivity().getDatabasePath("work_calendar.db").getAbsolutePath(),
        };

        new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_export)
                .content(R.string.settings_export_file_name)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .autoDismiss(false)
                .icon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_content_save))
                .input("", defaultName, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The name is used as typed, so entering "backup" writes backup.zip into
                        // mySdDirectory.
                        String fileName = input.toString();
                        dialog.dismiss();

                        try {
                            ZipCompress zip = new ZipCompress(files, mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip");
                            zip.zip();
                            if (new File(mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip").exists()) {

                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.hinweis)
                                        .content(R.string.settings_export_message)
                                        .autoDismiss(true)
                                        .positiveText(R.string.button_okay)
                                        .dismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                // The refresh runs only when the success note is
                                                // dismissed, so the data import entry becomes
                                                // enabled after the user closes it.
                                                CheckImportExport();

                                            }
                                        })
                                        .show();

                            } else {

                                String errorText = String.format(getString(R.string.uebersicht_export_error), mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip");

                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.hinweis)
                                        .content(errorText)
                                        .autoDismiss(true)
                                        .positiveText(R.string.button_okay)
                                        .show();

                            }
                        } catch ( Exception e) {
                            // Any exception thrown while zipping shows the same message as a zip
                            // that is missing afterwards.
                            String errorText = String.format(getString(R.string.uebersicht_export_error), mySdDirectory.getAbsolutePath() + "/" + fileName + ".zip");

                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.hinweis)
                                    .content(errorText)
                                    .autoDismiss(true)
                                    .positiveText(R.string.button_okay)
                                    .show();
                        }
                    }
                })
                .show();
    }
    /**
     * Points mySdDirectory at the public Downloads folder and sets the enabled state of the four
     * import and export entries. Both exports need a non-zero category count, data import needs
     * any zip in the folder, and settings import needs a zip whose name starts with
     * settings_export_appname. If the folder does not exist, all four are disabled.
     */
    void CheckImportExport() {
        File[] zipFiles;
        try {

            // Assigned before the listing, so mySdDirectory is set even when listFiles returns
            // null and the logging loop throws; the catch prints the trace and the checks below
            // still run.
            mySdDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File[] list = mySdDirectory.listFiles();
            for (File list1 : list) {
                Log.i("TAG", list1.getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mySdDirectory.exists()) {
            try {
                // A non-zero count from KategorienCount(0, 0) enables both exports, and zero
                // disables them; this happens before any folder listing below can fail.
                if (new KategorieDB(getActivity()).KategorienCount(0, 0) != 0) {
                    mDatenExport.setEnabled(true);
                    mSettingsExport.setEnabled(true);
                }else {
                    mDatenExport.setEnabled(false);
                    mSettingsExport.setEnabled(false);
                }

                zipFiles = mySdDirectory.listFiles(new FilenameFilter() {

                    public boolean accept(File dir, String name) {

                        // Names are lowercased here, so backup.ZIP counts, while the list dialogs
                        // in both imports match only a lowercase .zip ending.
                        return name.toLowerCase().endsWith(".zip");
                    }
                });
                // If listFiles returns null, reading length throws a NullPointerException that the
                // catch below swallows, leaving both import entries in their previous state.
                if (zipFiles.length == 0)
                    mDatenImport.setEnabled(false);
                else
                    mDatenImport.setEnabled(true);
                zipFiles = mySdDirectory.listFiles(new FilenameFilter() {

                    public boolean accept(File dir, String name) {

                        // A name such as <settings_export_appname>.zip, which AppSettingsExport
                        // writes, passes; the prefix check is case-sensitive while the ending
                        // check is not.
                        return name.startsWith(getActivity().getString(R.string.settings_export_appname)) && name.toLowerCase().endsWith(".zip");
                    }
                });
                if (zipFiles.length == 0)
                    mSettingsImport.setEnabled(false);
                else
                    mSettingsImport.setEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Without the folder every entry is disabled, the exports included, even when
            // categories exist.
            mDatenExport.setEnabled(false);
            mDatenImport.setEnabled(false);
            mSettingsExport.setEnabled(false);
            mSettingsImport.setEnabled(false);
        }
    }
}
