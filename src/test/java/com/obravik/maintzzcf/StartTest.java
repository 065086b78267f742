/*
 * Drives the app's first start: the welcome screen shows a privacy dialog, the agreement text in
 * that dialog opens a web page, and confirming stores consent, after which the welcome screen
 * hands over to login and finishes.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.login.view.WelcomeActivity;
import com.obravik.maintzzcf.ui.webview.WebViewActivity;
import com.obravik.maintzzcf.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInApp;

/** The first launch asks for consent, then checks the version and lands on login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StartTest {
    @Test
    public void firstLaunchAgreesAndReachesLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the main-looper work queued during setup, so the privacy dialog is already shown
        // when it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Consent is unset before any tap; the later assertion shows that the confirm button is
        // what sets it.
        assertFalse(StorageUtil.INSTANCE.getPrivacy());

        // Tapping the agreement text starts WebViewActivity. Only the end of the loadUrl extra is
        // checked, so the host part of the address can vary.
        privacy.findViewById(R.id.tv2_agreement).performClick();
        Intent page = shadowOf(welcome).getNextStartedActivity();
        assertTrue(page.getComponent().getClassName().equals(WebViewActivity.class.getName()));
        assertTrue(page.getStringExtra("loadUrl").endsWith("/agreement/agreement/privacyAgreement.html"));

        click(privacy.findViewById(R.id.dialog_confirm));
        assertTrue(StorageUtil.INSTANCE.getPrivacy());
        // Welcome must move on to LoginActivity and finish itself.
        next(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
