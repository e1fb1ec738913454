/*
 * Resolves the app's launcher activity through the package manager, builds it and keeps following
 * the intents started while each screen finishes itself, so it ends on the first screen that
 * stays. It draws that screen's decor view into a bitmap and overlays the latest dialog if it is
 * still showing. collect then gathers the visible texts depth-first and skips hidden or clipped
 * subtrees.
 */
package de.galrimex.Arbeitskalender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app as Android does, from the manifest's launcher, with the host's calendar provider
 * and the calendar permissions in place, follows the screens it opens on its own, and writes the
 * one it shows to target/screen.png and its visible texts to target/screen.txt.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Host.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching the launcher intent is used; an empty result throws
        // IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity activity = start(launch);
        // Follows a start only while the current screen is finishing and another intent is queued;
        // a screen that stays, or one that finishes without starting another, ends the loop.
        for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null; )
            activity = start(next);
        // Runs posted work such as dialogs before the screen is captured.
        idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is known only because setup() has laid it
        // out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder texts = new StringBuilder(activity.getClass().getName()).append('\n');
        screen.draw(canvas);
        collect(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Dims the screen with translucent black, then centres the dialog; e.g. a 1080 px
            // screen and an 880 px dialog give a 100 px horizontal offset.
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            texts.append("-- dialog --\n");
            collect(window, texts);
        }
        // The path is relative to the working directory, so the target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.print(texts);
        }
    }

    private static Activity start(Intent intent) throws IOException {
        try {
            // The component name is turned into a class; ClassNotFoundException is wrapped in
            // IOException so start keeps one checked exception.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // getGlobalVisibleRect returns false when the view is entirely clipped, so such subtrees
        // add no text.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
