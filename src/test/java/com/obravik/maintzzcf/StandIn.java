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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obravik.maintzzcf.bean.OrderDetailBean;
import com.obravik.maintzzcf.commons.URLs;
import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.utils.NoDoubleClickUtils;
import com.obravik.maintzzcf.utils.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /**
     * Posts a bean as the app's JSON to a path of URLs.kt with the stored login token, as the app's
     * own requests go, and returns the answer's data; for what a job needs made at the stand-in first.
     */
    public static JsonElement post(String path, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            c.setRequestProperty("token", StorageUtil.INSTANCE.getLoginInfo().getToken());
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            JsonObject answer;
            try (InputStream in = c.getInputStream()) {
                answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
            assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
            return answer.get("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Pulls a list down as a user would: the spinner shows and the layout's listener runs. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an order at the stand-in as the app's OrderDetailBean, saved (2) or submitted (3). */
    public static String openOrder(String taskStatus, String json) {
        OrderDetailBean bean = new Gson().fromJson(json, OrderDetailBean.class);
        bean.setTaskStatus(taskStatus);
        return post(URLs.INSTANCE.getOPEN_ORDER(), bean).getAsString();
    }

    /**
     * Scrolls a list to a row as a user would, a moment after the list was shown: BRVAH opens load
     * more only 50 ms (on the shadowed clock) after a page is set, once it sees the page fills the list.
     */
    public static void scroll(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list row's text as shown, scrolled to first. */
    public static String text(RecyclerView list, int position, int id) {
        scroll(list, position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText()
                .toString();
    }

    /** Taps a shortcut of the home tab and brings up the screen it opens. */
    public static <T extends Activity> T shortcut(MainActivity main, int position, Class<T> type) {
        RecyclerView shortcuts = main.findViewById(R.id.rv_model);
        waitFor(() -> shortcuts.findViewHolderForAdapterPosition(position) != null);
        click(shortcuts.findViewHolderForAdapterPosition(position).itemView);
        return next(main, type);
    }
}
