/*
 * Exercises the forgot-password screen under Robolectric, from the login screen's link through the
 * SMS code to logging in again. Helpers type into the fields and tap the buttons, so each step
 * passes through the screen's own input checks before anything reaches the backend. Codes sent are
 * read back from server(), and the result is proved by logging in on the same login screen. One
 * test swaps RxJava's computation scheduler for a test clock so that the countdown can be played
 * forward, and it restores the scheduler afterwards.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.toast;
import static com.obravik.maintzzcf.StandIn.type;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obravik.maintzzcf.ui.login.view.ForgetPasswordActivity;
import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.main.view.MainActivity;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import backend.StandInApp;

/** A new password through an SMS code, from the login screen's forgot-password link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ForgetPasswordTest {
    private static final String NEW_PASSWORD = "newpass88";

    private LoginActivity login;
    private ForgetPasswordActivity forget;

    /**
     * Runs before each test, so every test begins with the forgot-password screen opened from the
     * login screen's link.
     */
    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_forget_password));
        forget = next(login, ForgetPasswordActivity.class);
    }

    /**
     * Types the phone and taps the code button; when the input is valid, this asks the server for
     * an SMS code.
     */
    private void sendCode(String phone) {
        type(forget.findViewById(R.id.et_phone), phone);
        click(forget.findViewById(R.id.tv_code));
    }

    private void submit(String code, String password) {
        type(forget.findViewById(R.id.et_code), code);
        type(forget.findViewById(R.id.et_password), password);
        click(forget.findViewById(R.id.tv_submit));
    }

    private void logIn(String password) {
        type(login.findViewById(R.id.et_phone), BackendStandIn.USER_PHONE);
        type(login.findViewById(R.id.et_password), password);
        click(login.findViewById(R.id.tv_login));
    }

    @Test
    public void smsCodeSetsANewPasswordThatLogsIn() {
        sendCode(BackendStandIn.USER_PHONE);
        TextView codeButton = forget.findViewById(R.id.tv_code);
        // While the countdown runs, the code button shows seconds and is disabled.
        waitFor(() -> codeButton.getText().toString().endsWith("s"));
        assertFalse(codeButton.isEnabled());
        // The code the server sent to this phone is read back from it, so the test can submit the
        // correct one.
        String code = server().lastSmsCode(BackendStandIn.USER_PHONE);
        assertNotNull(code);

        submit(code, NEW_PASSWORD);
        waitForToast("修改成功");
        assertTrue(forget.isFinishing());

        // After the change, the old password is refused and the new one reaches the main screen.
        logIn(BackendStandIn.USER_PASSWORD);
        waitForToast("账号或密码错误");
        logIn(NEW_PASSWORD);
        next(login, MainActivity.class);
    }

    @Test
    public void aSecondCodeRestartsTheCountdownWhichThenEnds() {
        // the countdown's seconds are played by hand; each countdown is one periodic task
        AtomicInteger countdowns = new AtomicInteger();
        // Scheduler's own schedulePeriodicallyDirect runs its task on the worker from
        // createWorker, so the countdown ticks on the test clock and moves only when that clock is
        // advanced.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new Scheduler() {
            @Override
            public Worker createWorker() {
                return clock.createWorker();
            }

            @Override
            public Disposable schedulePeriodicallyDirect(Runnable run, long delay, long period, TimeUnit unit) {
                // The count goes up before the call is passed on, so the wait below sees the
                // second countdown start before any tick.
                countdowns.incrementAndGet();
                return super.schedulePeriodicallyDirect(run, delay, period, unit);
            }
        });
        try {
            sendCode(BackendStandIn.USER_PHONE);
            // The second tap comes while the first countdown runs, and the wait below expects two
            // countdowns started.
            click(forget.findViewById(R.id.tv_code));
            waitFor(() -> countdowns.get() == 2);
            // Seventy seconds of test time carry the countdown to its end.
            clock.advanceTimeBy(70, TimeUnit.SECONDS);
            TextView codeButton = forget.findViewById(R.id.tv_code);
            waitFor(() -> codeButton.getText().toString().equals("获取验证码"));
            assertTrue(codeButton.isEnabled());
        } finally {
            // The reset sits in finally, so a failing assertion still leaves later tests with
            // RxJava's own schedulers.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void inputsAreCheckedOnScreenThenTheCodeByTheServer() {
        // On-screen checks answer at once, so toast() is read without waiting, unlike the server's
        // replies further down.
        sendCode("");
        assertEquals("请输入手机号码", toast());
        // A ten-digit number is rejected for its length.
        sendCode("1380013800");
        assertEquals("手机号码长度不正确", toast());
        type(forget.findViewById(R.id.et_phone), BackendStandIn.USER_PHONE);
        submit("", NEW_PASSWORD);
        assertEquals("验证码不能为空", toast());
        // Five characters are one fewer than the six the screen requires.
        submit("123456", "12345");
        assertEquals("新密码不能少于6位", toast());
        // None of these attempts sent a code, since the server has none recorded for the phone.
        assertNull(server().lastSmsCode(BackendStandIn.USER_PHONE));

        // No code sent yet, then an unknown phone, then a wrong code: each refused with the
        // server's message, and the screen stays.
        submit("123456", NEW_PASSWORD);
        waitForToast("验证码错误");
        sendCode("13600136000");
        waitForToast("该手机号未注册");
        sendCode(BackendStandIn.USER_PHONE);
        waitFor(() -> server().lastSmsCode(BackendStandIn.USER_PHONE) != null);
        String code = server().lastSmsCode(BackendStandIn.USER_PHONE);
        // Whichever of these two values the real code is, the other one is submitted, so the code
        // is always wrong.
        submit(code.equals("000000") ? "000001" : "000000", NEW_PASSWORD);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        // The refused submissions left the password unchanged, so the new one still fails to log
        // in.
        logIn(NEW_PASSWORD);
        waitForToast("账号或密码错误");
    }
}
