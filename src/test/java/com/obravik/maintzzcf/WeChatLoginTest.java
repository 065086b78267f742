/*
 * Runs WeChat login, binding and unbinding on the login screen against the test server. Before
 * each test a package is installed under WeChat's name and under the signature the SDK expects.
 * answer then starts WXEntryActivity with a response that carries the extras the SDK reads.
 * Binding and unbinding go through the login presenter, using an SMS code read back from the
 * server. Each presenter call counts as finished once its loading dialog closes.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.utils.StorageUtil;
import com.obravik.maintzzcf.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import backend.BackendStandIn;
import backend.StandInApp;

/**
 * WeChat login from the login screen. WeChat is a host that is not here: the test installs a
 * package under its name and signature for the SDK to send to, and hands WXEntryActivity the
 * answer WeChat would deliver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class WeChatLoginTest {
    /**
     * Every answer asks the server for a fresh auth code for this one openid, so the test can show
     * that a binding made with one code lets a later code log in.
     */
    private static final String OPENID = "o-wx-zhangwei";
    private static final String NOT_BOUND = "该微信未绑定账号，请先使用手机号登录";

    private LoginActivity login;

    @Before
    public void open() throws ReflectiveOperationException {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The expected signature is read by reflection from the SDK's private static field, so the
        // installed package matches the signature this SDK build carries.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // Registered with the activity's package manager, so when the login request is sent the
        // SDK finds a WeChat package installed with the expected signature.
        shadowOf(login.getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer to the login request, delivered as WeChat starts the app's entry activity. */
    private static WXEntryActivity answer(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // "none" is the same state the app sends in its request, as assertLoginRequestSent checks.
        resp.state = "none";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String appPackage = "com.tencent.mm";
        int sdkVersion = 638058496;
        // MD5 of the eight characters from index 1 to 8 of the version, the package and the fixed
        // suffix joined together, written below as 32 lowercase hex digits (%032x keeps leading
        // zeros). It is built from the same version and package sent in the extras, so changing
        // either one changes the checksum.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (sdkVersion + appPackage + "mMcShCsTr").substring(1, 9).getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", appPackage)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_content", (String) null)
                .putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes());
        // setup runs the entry activity's creation, where the response is handled, and the
        // activity must finish itself straight away.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        return entry;
    }

    /** The request the SDK sent to WeChat. */
    private void assertLoginRequestSent() {
        // getNextStartedActivity removes the intent it returns, so each login click should be
        // matched by exactly one call here.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("none", request.getStringExtra("_wxapi_sendauth_req_state"));
    }

    /** A presenter call as a screen would make it; done when its loading dialog has closed. */
    private static void call(Runnable request) {
        // Only the latest dialog after the call is watched, so the call must open its loading
        // dialog before returning; otherwise an earlier dialog would be the one awaited.
        request.run();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Sends an SMS code to the shop user's phone and returns it as the SMS delivers it. */
    private String smsCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", BackendStandIn.USER_PHONE);
        map.put("type", "1");
        call(() -> login.getMPresenter().sendSmsCode(map, "sendCode"));
        // The code is taken from the server's record for that phone, not from any screen.
        return server().lastSmsCode(BackendStandIn.USER_PHONE);
    }

    private void bind(String wxCode) {
        Map<String, String> map = new HashMap<>();
        map.put("code", wxCode);
        map.put("mobile", BackendStandIn.USER_PHONE);
        // Each bind sends and uses a new SMS code.
        map.put("smsCode", smsCode());
        call(() -> login.getMPresenter().bindWx(map, "bindWx"));
    }

    @Test
    public void boundWeChatLogsIn() throws Exception {
        click(login.findViewById(R.id.wxLoginLinearLayout));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the notice is stored, which is why the second click below adds no new
        // AlertDialog.
        assertTrue(StorageUtil.INSTANCE.getWxNotice());
        assertLoginRequestSent();

        // Not bound yet: refused. The code is kept, and binding it to the shop user lets the
        // next WeChat login in.
        answer(BaseResp.ErrCode.ERR_OK, server().wxAuthCode(OPENID));
        waitForToast(NOT_BOUND);
        // getWxCode returns the code kept from the refused login, so the binding reuses that code.
        bind(StorageUtil.INSTANCE.getWxCode());

        click(login.findViewById(R.id.wxLoginLinearLayout));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertLoginRequestSent();
        answer(BaseResp.ErrCode.ERR_OK, server().wxAuthCode(OPENID));
        next(login, MainActivity.class);
        // The stored login belongs to the shop user, which shows that the WeChat login resolved to
        // the bound account.
        assertEquals(BackendStandIn.USER_PHONE, StorageUtil.INSTANCE.getLoginInfo().getUser().getPhone());
    }

    @Test
    public void unbindingNeedsTheSmsCodeAndRefusesWeChatAfter() throws Exception {
        bind(server().wxAuthCode(OPENID));

        // Denied and cancelled answers only show a toast; neither one starts another screen.
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        waitForToast("用户拒绝授权");
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitForToast("用户取消授权");
        assertNull(shadowOf(login).getNextStartedActivity());

        String code = smsCode();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", BackendStandIn.USER_PHONE);
        // Picks a six-digit code that is sure to differ from the real one, so this first unbind
        // fails on the code and never passes by chance.
        map.put("smsCode", code.equals("000000") ? "000001" : "000000");
        call(() -> login.getMPresenter().unBindWx(map, "unBindWx"));
        waitForToast("验证码错误");
        map.put("smsCode", code);
        // With the right code the unbind goes through, as the refused WeChat login below confirms.
        call(() -> login.getMPresenter().unBindWx(map, "unBindWx"));

        answer(BaseResp.ErrCode.ERR_OK, server().wxAuthCode(OPENID));
        waitForToast(NOT_BOUND);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
