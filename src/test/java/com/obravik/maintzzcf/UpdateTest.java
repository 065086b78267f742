/*
 * Exercises the update flow that follows privacy consent on the welcome screen, against a test
 * server whose latest version each test sets first. A forced update hides the skip button and
 * cannot be cancelled. Its download needs storage permission, asked for as an explanation dialog
 * followed by the system prompt. Then a progress dialog runs to 100% and an install intent for the
 * saved APK follows. The other tests cover a refused permission, skipping an optional update, a
 * download of unknown length, a failed download and a failed version check.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.toast;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.login.view.WelcomeActivity;
import com.obravik.maintzzcf.widget.dialog.DownLoadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendStandIn;
import backend.StandInApp;

/** A newer version at the server is offered at start, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class UpdateTest {
    /**
     * The two permissions the prompt must list, in this order. answerStoragePrompt compares the
     * request against this array and answers both entries.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Assigned by start, then read by the tests and by answerStoragePrompt, so start must run
     * before either of them touches the activity.
     */
    private WelcomeActivity welcome;

    /** Launches the app and agrees to the privacy terms; returns the dialog that follows. */
    private AlertDialog start() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        click(privacy.findViewById(R.id.dialog_confirm));
        // The version check answers later, so this polls until an AlertDialog (the update offer or
        // the failure notice) has replaced the privacy dialog as the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the platform message view that an AlertDialog fills from its message text; it only
        // works on dialogs that contain that view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void grantStorage() {
        // Grants the permissions on the application shadow, so the app's later permission checks
        // see them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void forcedUpdateAsksForStorageDownloadsAndInstalls() throws Exception {
        // The true flag here is the case the test name calls forced: the dialog below has no
        // visible negative button and cannot be cancelled.
        server().setLatestVersion(2, true, "修复已知问题");
        AlertDialog update = start();
        assertEquals("修复已知问题", message(update));
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        click(update.getButton(DialogInterface.BUTTON_POSITIVE));

        // The explanation first, then the system prompt, which the user allows.
        assertEquals("读写权限用于照片的存储和读取、本地文件的创建和下载、缓存等场景",
                message(ShadowDialog.getLatestDialog()));
        // Answered as granted. The explanation dialog comes first, and the system request is only
        // made once its confirm button is pressed.
        answerStoragePrompt(PackageManager.PERMISSION_GRANTED);

        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownLoadDialog);
        TextView progress = download.findViewById(R.id.tv_progress);
        waitFor(() -> "100%".equals(progress.getText().toString()));
        Intent[] install = new Intent[1];
        // Both waits poll. The intent is kept in a one-element array because a lambda may write to
        // an element of that array but not to a local variable.
        waitFor(() -> (install[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertFalse(download.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a content URI under the app's FileProvider authority, not as a
        // file path, which is why the read-grant flag is checked next.
        assertEquals("content://com.obravik.maintzzcf.fileprovider/download/update.apk",
                install[0].getData().toString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Compares the saved file byte for byte with what the server serves, so a truncated or
        // altered download fails here even though the progress showed 100%.
        try (InputStream served = new URL(server().url() + "/files/update.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(
                    new File(Environment.getExternalStorageDirectory(), "Download/update.apk").toPath()));
        }
    }

    /** Confirms the explanation and answers the system prompt that follows, as the user does. */
    private void answerStoragePrompt(int result) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest prompt = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(STORAGE, prompt.requestedPermissions);
        // Robolectric leaves the grant state unchanged when permissions are requested, so a
        // granted answer also grants them on the shadow before the callback runs.
        if (result == PackageManager.PERMISSION_GRANTED) {
            grantStorage();
        }
        // Calls the activity's callback directly, with one result for each requested permission
        // and both results the same.
        welcome.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[] {result, result});
    }

    @Test
    public void storageRefusedForGoodOffersTheSettingsAndNoDownload() {
        server().setLatestVersion(2, true, "修复已知问题");
        click(start().getButton(DialogInterface.BUTTON_POSITIVE));
        // Denied with no grant. The dialog that follows is the permanent-denial notice pointing to
        // the settings, not a repeat of the explanation.
        answerStoragePrompt(PackageManager.PERMISSION_DENIED);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("因所需权限被永久拒绝授予，此功能将无法使用，如需使用，请进行手动授予", message(settings));
        // Checks every dialog shown during the test, so a download dialog that opened and closed
        // again would also fail.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownLoadDialog));
        click(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent opens this app's own details page through a package: URI.
        assertEquals("package:" + welcome.getPackageName(), intent.getDataString());
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        server().setLatestVersion(2, false, "新增功能");
        AlertDialog update = start();
        click(update.getButton(DialogInterface.BUTTON_NEGATIVE));
        next(welcome, LoginActivity.class);
    }

    @Test
    public void aDownloadOfUnknownLengthIsInstalledWhenItEnds() {
        server().setLatestVersion(2, true, "修复已知问题");
        server().sendUpdateInChunks();
        // Granted before start, so pressing the update button skips the explanation and the prompt
        // and goes straight to downloading, as the next test also shows.
        grantStorage();
        click(start().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void failedDownloadSaysSo() {
        server().setLatestVersion(2, true, "修复已知问题");
        grantStorage();
        AlertDialog update = start();
        // Stopped after the version check has succeeded and before the download begins, so only
        // the download fails.
        server().stop();
        click(update.getButton(DialogInterface.BUTTON_POSITIVE));
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownLoadDialog);
        waitForToast("下载失败：网络错误");
        assertEquals("下载失败：网络错误", ((TextView) download.findViewById(R.id.tv_progress)).getText().toString());
        // The download dialog stays open showing the error, and no installer is started.
        assertTrue(download.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void failedVersionCheckOffersRetry() {
        int port = Integer.parseInt(server().url().replaceAll(".*:", ""));
        server().stop();
        // With the server down, start returns the failure dialog instead of an update offer.
        AlertDialog failed = start();
        assertEquals("网络请求失败", toast());
        assertEquals("获取最新版本信息失败，是否重新获取", message(failed));
        assertEquals("退出", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Started on the old port before the retry, and stopped in finally so that a failed
        // assertion does not leave it running.
        BackendStandIn again = BackendStandIn.start(port);
        try {
            click(failed.getButton(DialogInterface.BUTTON_POSITIVE));
            next(welcome, LoginActivity.class);
        } finally {
            again.stop();
        }
    }
}
