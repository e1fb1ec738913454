/*
 * Runs a license check through AndroidPitLicenseChecker for activities that extend this class, and
 * records the outcome in static flags shared by all instances. A subclass calls checkLicense,
 * which builds the checker and its callback and then starts doCheck. The checker answers later
 * through MyLicenseCheckerCallback. On allow, three encrypted values, one holding a time 31 days
 * ahead, are written to preferences; on denial or error, a non-cancelable dialog offers the store
 * page or quits. onDestroy releases the checker.
 */
package de.galrimex.Arbeitskalender;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ServerManagedPolicy;

import de.androidpit.licensing.AndroidPitLicenseCheckCode;
import de.androidpit.licensing.AndroidPitLicenseChecker;
import de.androidpit.licensing.IAndroidPitLicenseCheckerCallback;

import java.util.Calendar;

public abstract class LicenseCheckActivity extends AppCompatActivity
{
    public static final String ERROR_ERROR_COMMUNICATING_WITH_APPCENTER = "ERROR_COMMUNICATING_WITH_APPCENTER";
    public static final String ERROR_ERROR_DECRYPTION_ERROR = "ERROR_DECRYPTION_ERROR";
    public static final String ERROR_ERROR_ENCRYPTION_ERROR = "ERROR_ENCRYPTION_ERROR";
    public static final String ERROR_ERROR_INVALID_PACKAGE_NAME = "ERROR_INVALID_PACKAGE_NAME";
    public static final String ERROR_ERROR_INVALID_PUBLIC_KEY = "ERROR_INVALID_PUBLIC_KEY";
    public static final String ERROR_ERROR_NOT_APP_CENTER_MANAGED = "ERROR_NOT_APP_CENTER_MANAGED";
    public static final String ERROR_ERROR_NOT_AUTHENTICATED = "ERROR_NOT_AUTHENTICATED";
    public static final String ERROR_ERROR_SERVER_FAILURE = "ERROR_SERVER_FAILURE";
    public static final String ERROR_NOT_LICENSED = "NOT_LICENSED";

    private AndroidPitLicenseChecker mChecker;
    private IAndroidPitLicenseCheckerCallback mLicenseCheckerCallback;

    /**
     * Created in checkLicense on the calling thread; displayResult posts to it, so checkLicense
     * must run before any callback arrives.
     */
    Handler mHandler;
    /**
     * Static flags: checkingLicense is true from doCheck until a callback clears it. licensed
     * starts true, so code reading it before any answer treats the app as licensed. didCheck is
     * reset by doCheck and set by the callbacks.
     */
    static boolean checkingLicense;
    static boolean licensed = true;
    static boolean didCheck;

    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    final static String ANDROIDPIT_PUBLIC_KEY = "YOUR_ANDROIDPIT_PUBLIC_KEY";

    SharedPreferences prefs;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mChecker stays null if checkLicense was never called or failed before constructing it.
        if (mChecker != null) {
            Log.i("LIcense", "distroy checker");
            mChecker.onDestroy();
        }
    }

    /**
     * Hides the progress indicator turned on in doCheck, posting through mHandler so the change
     * runs on the handler's thread whatever thread the callback uses.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }


    protected void checkLicense()
    {
        try
        {
            Log.i("LICENSE", "checkLicense");
            mHandler = new Handler();
            String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            mLicenseCheckerCallback = new MyLicenseCheckerCallback();
            mChecker = new AndroidPitLicenseChecker(
                this, getPackageName(), ANDROIDPIT_PUBLIC_KEY,
                new ServerManagedPolicy(this,
                                        new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
            doCheck();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void doCheck()
    {
        try
        {
            // Flags are reset before the asynchronous check, so readers see a check in progress
            // until a callback answers.
            didCheck = false;
            checkingLicense = true;
            setProgressBarIndeterminateVisibility(true);
            mChecker.checkAccess(mLicenseCheckerCallback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs inside the enclosing activity and uses its isFinishing, getString and runOnUiThread.
     */
    protected class MyLicenseCheckerCallback implements IAndroidPitLicenseCheckerCallback
    {
        @Override
        public void allow()
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Log.i("LICENSE", "allow");
            LicenseCheckActivity.licensed = true;
            LicenseCheckActivity.checkingLicense = false;
            LicenseCheckActivity.didCheck = true;
            // Expiry is now plus 31 days; Calendar.add rolls across months, so a check on Jan 15
            // gives Feb 15 at the same time of day.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 31);
            String[] tid = new String[3];
            tid[0] = MCryptInstall.id(getApplicationContext());
            tid[1] = Long.toString(c.getTimeInMillis());
            tid[2] = MCrypt.deviceIDS();
            // The install id, expiry and device ids are each encrypted with MCrypt and stored as
            // hex under temp1, temp2 and temp3. commit writes them synchronously. Any exception is
            // logged and skips the write.
            try
            {
                MCrypt mc = new MCrypt();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("temp1", MCrypt.bytesToHex(mc.encrypt(tid[0])));
                edit.putString("temp2", MCrypt.bytesToHex(mc.encrypt(tid[1])));
                edit.putString("temp3", MCrypt.bytesToHex(mc.encrypt(tid[2])));
                edit.commit();
            }
            catch (Exception e)
            {
                Log.i("licence error", e.getLocalizedMessage());
            }
            // The flags and stored values above are already recorded, so a finishing activity
            // skips only the UI update.
            if (isFinishing())
                return;
            displayResult(getString(R.string.allow));
        }

        @Override
        public void dontAllow()
        {
            Log.i("LICENSE", "dontAllow");
            // Here the isFinishing test comes first, so a finishing activity keeps the previous
            // flag values.
            if (isFinishing())
                return;

            displayResult(getString(R.string.dont_allow));
            LicenseCheckActivity.licensed = false;
            LicenseCheckActivity.checkingLicense = false;
            LicenseCheckActivity.didCheck = true;
            // showDialog builds an AlertDialog, which must happen on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    showDialog();
                }
            });
        }

        @Override
        public void applicationError(final AndroidPitLicenseCheckCode code)
        {
            Log.i("LICENSE", "error: " + code);
            if (isFinishing())
                return;

            // Every error code is treated as unlicensed and leads to the same dialog as dontAllow.
            LicenseCheckActivity.licensed = false;
            LicenseCheckActivity.checkingLicense = false;
            LicenseCheckActivity.didCheck = true;
            runOnUiThread(new Runnable() {
                public void run()
                {
                    showDialog();
                }
            });
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it, and every button or key ends the
     * activity.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unlicensed_dialog_title);
        builder.setMessage(R.string.unlicensed_dialog_body);
        builder.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d, int which)
            {
                // Opens this package's Play Store page through ACTION_VIEW, then closes the
                // activity.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                startActivity(marketIntent);
                finish();
            }
        });
        builder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        // Any key, including back, finishes the activity; returning true consumes the event.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                Log.i("License", "Key Listener");
                finish();
                return true;
            }
        });
        builder.create();
        builder.show();
    }

}
