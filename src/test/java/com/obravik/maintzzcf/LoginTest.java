/*
 * Drives the login screen under Robolectric, with the app wired to BackendStandIn through
 * StandInApp. Each test builds a fresh LoginActivity, and submit fills the phone and password
 * fields and clicks the login view. The tests then read the toast, the login info kept by
 * StorageUtil, and whether another activity was started. Good credentials must lead to
 * MainActivity with the login screen finishing. Bad input or a wrong password must start nothing.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.toast;
import static com.obravik.maintzzcf.StandIn.type;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import backend.StandInApp;

/** Phone and password login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LoginTest {
    private LoginActivity login;
    private EditText phone;
    private EditText password;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so the views exist before
        // findViewById runs; a new activity per test keeps typed text and stored state from
        // carrying over.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = login.findViewById(R.id.et_phone);
        password = login.findViewById(R.id.et_password);
    }

    /**
     * Each submission fills both fields before the click, so one call is one complete login
     * attempt.
     */
    private void submit(String phoneText, String passwordText) {
        type(phone, phoneText);
        type(password, passwordText);
        click(login.findViewById(R.id.tv_login));
    }

    @Test
    public void goodLoginStoresTheUserAndOpensMain() {
        submit(BackendStandIn.USER_PHONE, BackendStandIn.USER_PASSWORD);
        // The assertions after next read what the successful reply left behind: a non-empty token,
        // the user's phone in storage, and the login screen finishing.
        next(login, MainActivity.class);
        assertEquals("登录成功", toast());
        assertFalse(StorageUtil.INSTANCE.getLoginInfo().getToken().isEmpty());
        assertEquals(BackendStandIn.USER_PHONE, StorageUtil.INSTANCE.getLoginInfo().getUser().getPhone());
        assertTrue(login.isFinishing());
    }

    @Test
    public void inputsAreCheckedInOrderBeforeAnyRequest() {
        // Each submission clears the previous fault and breaks the next rule: an empty phone, then
        // a phone one digit short of an 11-digit number, then an empty password, then a
        // five-character password. The toast after each shows which check fired.
        submit("", "123456");
        assertEquals("请输入手机号码", toast());
        submit("1380013800", "123456");
        assertEquals("手机号码长度不正确", toast());
        submit(BackendStandIn.USER_PHONE, "");
        assertEquals("请输入密码", toast());
        submit(BackendStandIn.USER_PHONE, "12345");
        assertEquals("密码不能少于6位", toast());
        // No started activity after all four attempts shows that none of the rejected inputs got
        // as far as opening MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        submit(BackendStandIn.USER_PHONE, "654321");
        // waitForToast is used here instead of toast() because this message comes back in the
        // server's reply rather than from a local check.
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Either null or empty counts as no stored login, so the assertion accepts both.
        assertTrue(StorageUtil.INSTANCE.getLoginInfo().getToken() == null
                || StorageUtil.INSTANCE.getLoginInfo().getToken().isEmpty());
    }
}
