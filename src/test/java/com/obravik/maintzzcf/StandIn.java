package com.obravik.maintzzcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.utils.NoDoubleClickUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import backend.StandInApp;

/**
 * What the tests share: the backend stand-in of the run, waiting for its answers, toasts, clicks
 * and moving from one screen to the next as the app starts it.
 */
public final class StandIn {
    private StandIn() {
    }

    public static BackendStandIn server() {
        return StandInApp.server();
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks as a user would, after the double-click windows have passed: activities time clicks
     * on the shadowed clock (NoDoubleClickUtils keeps its last click across tests, so one click is
     * spent on it first), fragments on the real clock.
     */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NoDoubleClickUtils.isDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(210);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(EditText editText, String text) {
        editText.setText(text);
    }

    /** The text of the latest toast (utilcodex shows its own view), or null. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView message = toast.getView().findViewById(android.R.id.message);
            if (message != null) {
                return message.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with this text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Waits until the activity starts another, checks which, and brings that one up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Logs in with the seeded user through the login screen and returns the main screen. */
    public static MainActivity loggedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.et_phone), BackendStandIn.USER_PHONE);
        type(login.findViewById(R.id.et_password), BackendStandIn.USER_PASSWORD);
        click(login.findViewById(R.id.tv_login));
        return next(login, MainActivity.class);
    }
}
