package de.galrimex.Arbeitskalender;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.Kategorien.KategorieActivity;
import de.galrimex.Arbeitskalender.SplashScreen.MainIntroActivity;
import de.galrimex.Arbeitskalender.Utils.AppPreferences;
import de.galrimex.Arbeitskalender.Utils.Theme;

/**
 * The launcher: opens the intro on the first start, checks the licence and leads to the app's
 * screens through its options menu.
 */
public class MainActivity extends LicenseCheckActivity {

	/**
	 * 1 is the Lite version: two categories, one calendar, the buy dialog.
	 */
	public static int gLIZENZ_VERSION = 1;
	public static AppPreferences mAppPref;

	/** Options menu item ids. */
	public static final int MENU_KATEGORIEN = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Theme.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		mAppPref = new AppPreferences(this);
		// The intro stores app_first_start at its end and opens this screen again.
		if (!mAppPref.getAppFirstStart()) {
			startActivity(new Intent(this, MainIntroActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		checkLicense();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_KATEGORIEN, Menu.NONE, R.string.kategorien_main_menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == MENU_KATEGORIEN) {
			startActivity(new Intent(this, KategorieActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tells the Lite user of the limit just reached and offers the full version's store page.
	 */
	public static void ShowBuyDialog(final Activity activity) {
		new MaterialDialog.Builder(activity)
				.title(R.string.buy_dialog_title)
				.content(R.string.buy_dialog_text)
				.positiveText(R.string.buy_button)
				.negativeText(R.string.button_abort)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.galrimex.Arbeitskalender"));
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.show();
	}
}
