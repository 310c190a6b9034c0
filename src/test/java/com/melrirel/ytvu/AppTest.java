/*
 * Base of the app's end-to-end tests. Each test starts from a reset server, launches MainActivity
 * and opens a screen by clicking its button and building the Intent that was recorded. It then
 * checks toasts, dialogs, the clipboard, started intents, the app's SQLite database and the
 * server's credit store. Helpers idle the main looper themselves, so that work posted to it, such
 * as task results, has run before the checks.
 */
package com.melrirel.ytvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Drives the app from MainActivity as a user would, against the stand-ins and the stub server.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetServer() {
        // Runs before every test; promoteChecksTheCoins also calls reset partway through a test.
        StubServer.reset();
    }

    /** Runs the main thread until done holds, while background tasks and the stub server work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The 20-second limit bounds a hung background task. fail throws, so the loop ends there.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers results that background threads have already posted before
            // done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives pool threads and the server time to make progress between polls.
            Thread.sleep(10);
        }
    }

    static MainActivity launch() {
        // setup runs create, start and resume and makes the window visible, so views can be
        // clicked at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a button of from and starts the activity that it asks for. */
    static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // The click only records the Intent. The next activity is built here from that Intent, so
        // any extras reach the new screen as the app set them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a create screen from the main screen, pastes url and creates its short URL. */
    static <T extends Activity> T create(int button, Class<T> screen, String url, String name) throws Exception {
        T activity = open(launch(), button, screen);
        paste(activity, url);
        if (name != null) {
            type(activity, R.id.etShortURL, name);
        }
        activity.findViewById(R.id.btnShorten).performClick();
        // Taken right after the click, the latest dialog is the one Shorten opened. Waiting until
        // it closes means the request and the handling of its result are done.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        return activity;
    }

    static void paste(Activity activity, String text) {
        // The Paste button reads the primary clip, so the clip must be set before the click.
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("url", text));
        activity.findViewById(R.id.btnPaste).performClick();
    }

    static String clipboard() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a choice of the latest list dialog. */
    static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        // Idling runs whatever the choice posted to the main thread before the caller checks
        // toasts or intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the short-URL options of a create screen and clicks a choice. */
    static void option(Activity activity, int item) {
        activity.findViewById(R.id.btnCopy).performClick();
        choose(item);
    }

    /** Enters coins in the latest promote dialog and clicks Promote. */
    static void promote(String coins) {
        // The dialog's custom view is the EditText itself, as the cast below requires.
        AlertDialog form = dialog();
        ((EditText) shadowOf(form).getView()).setText(coins);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chooser's inner intent or the intent itself, as the activity started it last. */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Share actions wrap their Intent in a chooser. Unwrapping it lets callers check the same
        // fields whether or not a chooser was used.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    static void installYouTubeApp() {
        PackageInfo youTube = new PackageInfo();
        // Registering this package with the shadow package manager makes the app see the YouTube
        // app as installed.
        youTube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
    }

    static String query(String sql) {
        // Opens the app's own database file by name, so queries see exactly what the app wrote. It
        // returns the first column of the first row, or null when there are no rows.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("YTURLS2.db", Context.MODE_PRIVATE, null);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static int coins() {
        // vu_credit holds the coin balance. A missing row gives null, and parseInt then throws and
        // fails the test.
        return Integer.parseInt(query("SELECT vu_credit FROM user"));
    }
}
