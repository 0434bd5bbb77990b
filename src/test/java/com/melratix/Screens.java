package com.melratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melratix.stub.StubServer;
import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;

import io.pcyan.sweetdialog.SweetDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: a fresh stand-in server, and the waits and taps the screens need. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    /**
     * A new server for each test, so users, payments and the "down" flag never carry over.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Lets the main looper run until the condition holds (Volley and AsyncTask answer on other threads). */
    protected static void await(Callable<Boolean> condition) {
        // Fails the test after 15 seconds. Exceptions from the condition, such as a null adapter,
        // count as "not yet".
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs what workers posted to the main thread before checking, so answers reach the
            // views first.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                // Gives worker threads time to finish between checks.
                Thread.sleep(20);
            } catch (Exception ignored) {
            }
        }
        fail("timed out waiting for the screen");
    }

    /** Takes the stand-in out of service: every request fails from now on, as on a lost connection. */
    protected void down() throws Exception {
        server.backend().set("down", true);
    }

    /** Waits for the progress dialog of a failed request to close; returns the toast that says why. */
    protected static String failure() {
        // getLatestDialog() may be null before any dialog shows. The exception is swallowed by
        // await, so the wait just goes on.
        await(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in as the app does after /mob_login answers: the Pref values LoginActivity stores. */
    protected static void signIn(String mobile, String password) throws Exception {
        // Performs a real login through HttpConnection. A field missing from the answer makes
        // getString throw.
        HashMap<String, String> form = new HashMap<>();
        form.put("usr", mobile);
        form.put("pass", password);
        JSONObject json = HttpConnection.setConnection("https://topup-service.example/mob_login", form);
        Pref pref = new Pref(RuntimeEnvironment.getApplication());
        pref.setLogin(true);
        pref.setUsrId(json.getString("usr_id"));
        pref.setUsrName(json.getString("usr_name"));
        pref.setUsrType(json.getInt("usr_type"));
        pref.setAdmId(json.getString("adm_id"));
        pref.setMastId(json.getString("mast_id"));
        pref.setDistId(json.getString("dist_id"));
        pref.setCreateId(json.getString("created_by"));
    }

    /** Posts to the stand-in as the app would, for checking its state. */
    protected static JSONObject post(String path, String... pairs) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        // Takes key/value pairs; an odd count throws on the last key. A repeated key keeps its
        // last value.
        for (int i = 0; i < pairs.length; i += 2)
            form.put(pairs[i], pairs[i + 1]);
        return HttpConnection.setConnection("https://recharge-portal.example" + path, form);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume, so requests made in onCreate
        // have begun.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen the activity started last, opened as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Each call removes the intent it returns, so a second call sees the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        // Reuses the started intent, so its extras reach the new screen.
        return open(expected, intent);
    }

    protected static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent has no component, so its action is returned. A class inside the
        // package yields a short name such as ".LoginActivity".
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    /** The SweetDialog on the screen, once it shows. */
    protected static SweetDialog sweet(final AppCompatActivity activity) {
        // An array, because the lambda may only capture effectively final locals.
        final SweetDialog[] found = new SweetDialog[1];
        await(() -> {
            // Only fragments that are added and have a view count. The last match wins.
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof SweetDialog && f.isAdded() && f.getView() != null)
                    found[0] = (SweetDialog) f;
            return found[0] != null;
        });
        return found[0];
    }

    /** The title and content of the SweetDialog on the screen. */
    protected static String sweetText(AppCompatActivity activity) {
        View view = sweet(activity).getView();
        StringBuilder text = new StringBuilder();
        // Title first, then message. A missing one is skipped without adding a newline.
        for (int id : new int[]{android.R.id.title, android.R.id.message}) {
            TextView t = (TextView) view.findViewById(id);
            if (t != null)
                text.append(text.length() > 0 ? "\n" : "").append(t.getText());
        }
        return text.toString();
    }

    /** Taps the confirm button of the SweetDialog on the screen. */
    protected static void confirm(AppCompatActivity activity) {
        // button1 exists only when a confirm listener was set; without one this throws.
        sweet(activity).getView().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and lets the main looper handle what the tap posted (dialog buttons post their clicks). */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void touch(View view) {
        // Synthetic down and up events at 0,0. Unlike tap, the looper is not idled afterwards.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps row `position` of a list, as the user would. */
    protected static View tapRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Passes the position as the row id as well.
        list.performItemClick(row, position, position);
        return row;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
