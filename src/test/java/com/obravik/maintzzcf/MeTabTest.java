/*
 * Checks the me tab of a logged-in MainActivity: the stored user's fields, replacing the avatar
 * from the album or the camera, the about-us screen, and logout. The avatar tests write a large
 * PNG where the picker or camera would find it. allow answers the app's permission explanation and
 * the system prompt, and the picker or camera result is fed back with receiveResult. The stored
 * avatar is then fetched from server() to check that the upload was compressed. Helpers text, find
 * and get read views and fetch URLs, and alias reads a shared preference.
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.post;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obravik.maintzzcf.commons.URLs;
import com.obravik.maintzzcf.ui.login.view.LoginActivity;
import com.obravik.maintzzcf.ui.main.fragment.MeFragment;
import com.obravik.maintzzcf.ui.main.view.AboutUsActivity;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.webview.WebViewActivity;
import com.obravik.maintzzcf.utils.StorageUtil;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.imageio.ImageIO;

import backend.StandInApp;

/** The me tab: the stored user, the avatar from album or camera, about us, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MeTabTest {
    private MainActivity main;
    private Fragment me;

    @Before
    public void open() {
        // loggedIn supplies a MainActivity with a stored login; clicking radio2 switches tabs, and
        // isHidden being false confirms that the MeFragment found is the visible one.
        main = loggedIn();
        click(main.findViewById(R.id.radio2));
        me = HomeTabTest.fragment(main, MeFragment.class);
        assertFalse(me.isHidden());
    }

    private String text(int id) {
        return ((TextView) me.requireView().findViewById(id)).getText().toString();
    }

    /** A photo as a camera leaves it: 2000×1500 pixels. */
    private static void writePhoto(OutputStream out) throws IOException {
        // 2000×1500 is large enough for the compressed size checked later (1000×750, half of each
        // side) to differ from the original; the two flat halves keep the file simple.
        BufferedImage image = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 1500; y++) {
            for (int x = 0; x < 2000; x++) {
                image.setRGB(x, y, x < 1000 ? 0x2F8FDF : 0xDF8F2F);
            }
        }
        ImageIO.write(image, "png", out);
        // The stream is closed here, so callers can pass a fresh FileOutputStream inline without
        // closing it themselves.
        out.close();
    }

    /** Confirms the app's explanation, then allows in the system's prompt, which answers as it does. */
    private void allow() {
        // The latest dialog must be the app's explanation; pressing its positive button makes the
        // app request permissions, which Robolectric records as an activity started for result.
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        click(explanation.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting the permissions on the application shadow and returning a results array of
        // zeros (PERMISSION_GRANTED) matches what a real prompt reports after an allow; idling the
        // main looper then lets the app's callback run.
        shadowOf(main.getApplication()).grantPermissions(names);
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] get(String url) throws IOException {
        // Reads the whole body at url; the tests use it for files and pages served by server().
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The avatar the stand-in now holds for the user must be the uploaded, compressed photo. */
    private static void assertAvatarIsTheCompressedPhoto() throws IOException {
        // Asks server() for the current user info, then fetches the avatar it holds. The URL must
        // lie under the server's /files/ path. The bytes FF D8 are the JPEG start-of-image marker,
        // so the PNG written by the test was re-encoded, and 1000×750 is the 2000×1500 photo
        // halved on each side.
        String avatar = post(URLs.INSTANCE.getGET_USER_INFO(), new HashMap<>()).getAsJsonObject()
                .get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith(server().url() + "/files/"));
        byte[] stored = get(avatar);
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored));
        assertEquals(1000, image.getWidth());
        assertEquals(750, image.getHeight());
    }

    private Dialog photoSelect() {
        // Clicking the avatar view opens the choice dialog; the latest dialog is returned after
        // checking that it is showing.
        click(me.requireView().findViewById(R.id.icon_head));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsTheUserAndTakesTheAvatarFromTheAlbum() throws IOException {
        assertEquals("张伟", text(R.id.tv_name));
        assertEquals("13800138000", text(R.id.tv_phone));
        assertEquals("顺通汽车维修服务中心", text(R.id.tv_store));
        assertEquals("V1.0.0", text(R.id.tv_version));

        // The photo goes into the app's external pictures directory, and the picker is expected to
        // list exactly this one image.
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        writePhoto(new FileOutputStream(new File(pictures, "shop.png")));
        click(photoSelect().findViewById(R.id.tv_album));
        allow();

        // The picker is built from the intent the app started. The first ListView in its window
        // holds the images and the first Button confirms the choice. The picker's result code and
        // intent are then handed back to main, as the system would on return.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        ListView images = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(1, images.getAdapter().getCount());
        assertTrue(((String) images.getAdapter().getItem(0)).endsWith("/shop.png"));
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        click(find(picker.getWindow().getDecorView(), Button.class));
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitForToast("头像修改成功");
        assertAvatarIsTheCompressedPhoto();
    }

    @Test
    public void takesTheAvatarWithTheCamera() throws IOException {
        click(photoSelect().findViewById(R.id.tv_camera));
        // The camera path goes through two explanation-and-prompt rounds, so allow runs twice
        // before the capture intent is started.
        allow();
        allow();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the shot to the file the app's uri names, then answers
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "yxb/" + output.getLastPathSegment());
        // The content URI's authority is the app's fileprovider with path yxb/ plus the file name,
        // which ties it to the DCIM/yxb file the test writes to.
        assertEquals("content://com.obravik.maintzzcf.fileprovider/yxb/" + shot.getName(), output.toString());
        writePhoto(new FileOutputStream(shot));
        // The data intent is null because the capture writes its output to EXTRA_OUTPUT rather
        // than returning it.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        waitForToast("头像修改成功");
        assertAvatarIsTheCompressedPhoto();
    }

    @Test
    public void aboutUsShowsTheVersionTheAgreementsAndDials() throws IOException {
        click(me.requireView().findViewById(R.id.tv_about_us));
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals("版本号：1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // Parallel arrays: clicking entries[i] must open a WebViewActivity titled titles[i] whose
        // loaded URL lies under /agreement/agreement/ and whose fetched HTML carries the same
        // title.
        int[] entries = {R.id.tv_use, R.id.tv_register, R.id.tv_account};
        String[] titles = {"隐私协议", "服务协议", "注销账号"};
        for (int i = 0; i < entries.length; i++) {
            click(about.findViewById(entries[i]));
            WebViewActivity page = next(about, WebViewActivity.class);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_title_content)).getText().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server().url() + "/agreement/agreement/"));
            String html = new String(get(url), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>" + titles[i] + "</title>"));
        }

        click(about.findViewById(R.id.tv_phone));
        // The next started activity is taken from the application shadow, which records starts
        // made from any context, including the about screen.
        Intent dial = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void logoutClearsTheLoginAndTheAliasAndOpensLogin() {
        // Before logout the alias preference holds the user's name; after logout the token, the
        // user and the alias must all be null.
        assertEquals("张伟", alias());
        click(me.requireView().findViewById(R.id.tv_exit));
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(StorageUtil.INSTANCE.getLoginInfo().getToken());
        assertNull(StorageUtil.INSTANCE.getLoginInfo().getUser());
        assertNull(alias());
    }

    private String alias() {
        // Reads the "alias" key from the private preferences file the logout is expected to clear.
        return main.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
    }

    /**
     * Depth-first, pre-order search that checks the view itself first, then each child in order;
     * it returns the first match, or null if none of the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
