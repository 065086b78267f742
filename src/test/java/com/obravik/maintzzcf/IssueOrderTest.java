/*
 * Covers the first order screen, IssueOrderActivity, and holds the static helpers that
 * IssueOrderNextTest imports. The helpers drive the UI through real clicks, dialogs and
 * Robolectric's main looper. openFromHome and openFromOrders first tear down finished screens,
 * pickVehicle and toNextStep fill the first step, pickFromPanel and slide work the drawer panels,
 * and camera and album feed images through the photo dialog and the image picker. Asynchronous
 * work is awaited by polling with waitFor, while frame() advances the looper so list rows get laid
 * out. The data handed to the next step is read back through StorageUtil.INSTANCE.getOrderInfo().
 */
package com.obravik.maintzzcf;

import static com.obravik.maintzzcf.StandIn.click;
import static com.obravik.maintzzcf.StandIn.loggedIn;
import static com.obravik.maintzzcf.StandIn.next;
import static com.obravik.maintzzcf.StandIn.server;
import static com.obravik.maintzzcf.StandIn.toast;
import static com.obravik.maintzzcf.StandIn.type;
import static com.obravik.maintzzcf.StandIn.waitFor;
import static com.obravik.maintzzcf.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.obravik.maintzzcf.adapter.PhotoAdapter;
import com.obravik.maintzzcf.bean.OrderDetailBean;
import com.obravik.maintzzcf.ui.main.fragment.OrderListFragment;
import com.obravik.maintzzcf.ui.main.view.MainActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderActivity;
import com.obravik.maintzzcf.ui.order.view.IssueOrderNextActivity1;
import com.obravik.maintzzcf.utils.StorageUtil;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendStandIn;
import backend.StandInApp;

/** Opening an order from the home shortcut: vehicle, time, types, photos, history, next step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class IssueOrderTest {

    /**
     * Fills a maintenance order for a vehicle and checks what is stored for the next step,
     * including that the camera photo was uploaded as a JPEG.
     */
    @Test
    public void opensAVehicleOrderAndKeepsItForTheNextStep() throws Exception {
        IssueOrderActivity issue = openFromHome(start());
        // Picking a vehicle fills the submitter name and the basic-info rows from the vehicle's
        // data.
        pickVehicle(issue, "浙B", "浙B24680/ZB-003");
        assertEquals("刘海涛", text(issue, R.id.et_submit_name));
        RecyclerView basic = issue.findViewById(R.id.rv_basic_info);
        assertEquals("洒水车", text(row(basic, 0), R.id.tv_value));
        assertEquals("城西市政项目", text(row(basic, 1), R.id.tv_value));

        click(issue.findViewById(R.id.tv_edit_time));
        // Confirming the time picker unchanged gives a time with seconds set to 00.
        click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(text(issue, R.id.tv_edit_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
        click(issue.findViewById(R.id.tv_edit_type));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_maintain));
        assertEquals("保养", text(issue, R.id.tv_edit_type));
        type(issue.findViewById(R.id.et_edit_mile), "12000");

        camera(issue, R.id.rv_photo0);
        album(issue, R.id.rv_photo1, 1);
        album(issue, R.id.rv_photo2, 1);

        click(issue.findViewById(R.id.tv_next));
        next(issue, IssueOrderNextActivity1.class);
        OrderDetailBean kept = StorageUtil.INSTANCE.getOrderInfo();
        assertEquals(BackendStandIn.VEHICLE3_ID, kept.getVehicleId());
        // tv_maintain stores "2"; the next test shows that tv_repair_maintain stores "3".
        assertEquals("2", kept.getMaintainType());
        assertEquals("1", kept.getEquipmentType());
        assertEquals("12000", kept.getMaintainMileage());
        // One image for each required section, in section order; the first is the whole-vehicle
        // photo, with type "21".
        assertEquals(3, kept.getMaintainImgList().size());
        assertEquals("21", kept.getMaintainImgList().get(0).getImgType());
        assertEquals("车辆整体照", kept.getMaintainImgList().get(0).getImgName());
        // the camera's file went through compression and upload: the stand-in serves a JPEG
        byte[] stored = fetch(kept.getMaintainImgList().get(0).getImgUrl());
        // The test wrote a PNG, so these two bytes, which begin any JPEG, show that the stored
        // file is the converted one.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }

    /**
     * Walks the next-step checks in order: vehicle, type, mileage, each required photo, then the
     * general photo descriptions. Each click gives one toast naming the first gap.
     */
    @Test
    public void nextStepAsksForEachMissingPieceInTurnAndPhotosKeepTheirLimit() throws Exception {
        IssueOrderActivity issue = openFromHome(start());
        click(issue.findViewById(R.id.tv_history));
        // The history button also needs a vehicle first.
        assertEquals("请选择车辆", toast());
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请选择车辆", toast());
        pickVehicle(issue, "浙A1", "浙A12345/ZB-001");
        click(issue.findViewById(R.id.tv_history));
        // The history lookup answers asynchronously, hence waitForToast rather than toast().
        waitForToast("该车辆无维保历史");
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请选择维保类别", toast());
        click(issue.findViewById(R.id.tv_edit_type));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_repair_maintain));
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请输入本次里程", toast());
        type(issue.findViewById(R.id.et_edit_mile), "8000");
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请上传车辆整体照", toast());
        album(issue, R.id.rv_photo0, 1);
        // one photo fills the section: no add cell is left
        assertEquals(1, ((RecyclerView) issue.findViewById(R.id.rv_photo0)).getAdapter().getItemCount());
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请上传里程表照", toast());
        album(issue, R.id.rv_photo1, 1);
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请上传签字照", toast());
        album(issue, R.id.rv_photo2, 1);

        // general photos: the picker is offered what is left of 30; a batch comes without descriptions
        assertEquals(30, album(issue, R.id.rv_photo, 2));
        // After two picks, 28 of the 30 remain: the limit counts the photos already in the
        // section.
        assertEquals(28, album(issue, R.id.rv_photo, 1));
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请输入图片描述", toast());
        RecyclerView general = issue.findViewById(R.id.rv_photo);
        for (int i = 0; i < 3; i++) {
            type(row(general, i).findViewById(R.id.et_text), "左前轮" + i);
        }
        click(issue.findViewById(R.id.tv_next));
        next(issue, IssueOrderNextActivity1.class);
        OrderDetailBean kept = StorageUtil.INSTANCE.getOrderInfo();
        assertEquals("3", kept.getMaintainType());
        // Three required and three general photos. General photos keep an empty type and take
        // their description as their name, so index 5 is the third general photo.
        assertEquals(6, kept.getMaintainImgList().size());
        assertEquals("", kept.getMaintainImgList().get(3).getImgType());
        assertEquals("左前轮2", kept.getMaintainImgList().get(5).getImgName());
    }

    /**
     * Choosing 其他资产 relabels and hides the vehicle fields, limits the type dialog to repair, and
     * requires the facility's own photos.
     */
    @Test
    public void aFacilityOrderTakesFacilitiesRepairOnlyAndItsOwnPhotos() throws Exception {
        IssueOrderActivity issue = openFromHome(start());
        click(issue.findViewById(R.id.tv_device_type));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_other));
        assertEquals("其他资产", text(issue, R.id.tv_device_type));
        assertEquals("设施编号", text(issue, R.id.tv_edit_license_text));
        // The type becomes 维修 as soon as the facility kind is chosen.
        assertEquals("维修", text(issue, R.id.tv_edit_type));
        assertEquals(View.GONE, issue.findViewById(R.id.lin_edit_mile).getVisibility());

        click(issue.findViewById(R.id.tv_edit_license));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        Dialog facilities = ShadowDialog.getLatestDialog();
        RecyclerView list = facilities.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0));
        // the list's row fills the name at once, the facility's detail its basic information after
        RecyclerView basic = issue.findViewById(R.id.rv_basic_info);
        // Waiting on row 3 covers the detail call that fills the basic info after the list row has
        // set the name.
        waitFor(() -> "在用".equals(text(row(basic, 3), R.id.tv_value)));
        assertEquals("赵国庆", text(issue, R.id.et_submit_name));
        assertEquals("2号垃圾压缩站/SS-2021-007", text(issue, R.id.tv_edit_license));

        click(issue.findViewById(R.id.tv_edit_type));
        Dialog types = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, types.findViewById(R.id.tv_maintain).getVisibility());
        assertEquals(View.GONE, types.findViewById(R.id.tv_repair_maintain).getVisibility());
        click(types.findViewById(R.id.tv_repair));

        click(issue.findViewById(R.id.tv_next));
        assertEquals("请上传设施照片", toast());
        // The facility photo section offers 15 rather than the 30 of the general photos.
        assertEquals(15, album(issue, R.id.rv_photo_facility, 1));
        click(issue.findViewById(R.id.tv_next));
        assertEquals("请输入图片描述", toast());
        type(row(issue.findViewById(R.id.rv_photo_facility), 0).findViewById(R.id.et_text), "压缩箱");
        click(issue.findViewById(R.id.tv_next));
        IssueOrderNextActivity1 next = next(issue, IssueOrderNextActivity1.class);
        OrderDetailBean kept = StorageUtil.INSTANCE.getOrderInfo();
        assertEquals("2", kept.getEquipmentType());
        assertEquals(BackendStandIn.FACILITY_ID, kept.getVehicleId());
        // Without a mileage field, the stored mileage is empty.
        assertEquals("", kept.getMaintainMileage());
        assertEquals("压缩箱", kept.getMaintainImgList().get(0).getImgName());
        // a facility order has no inspection or towing fees and only the repair sections
        assertEquals(View.GONE, next.findViewById(R.id.lin_et_surcharge1).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.lin_et_surcharge2).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.ll_title0).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.ll_title2).getVisibility());
    }

    // ---- steps the order tests share ----

    /** The app started and logged in, on a device whose camera and storage may be used. */
    static MainActivity start() {
        MainActivity main = loggedIn();
        // Granted on the application so that the camera and album flows need no grant during the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return main;
    }

    /** The order screen from the home tab's first shortcut. */
    static IssueOrderActivity openFromHome(MainActivity main) {
        // Finished screens from an earlier flow are destroyed first, so they no longer receive
        // EventBus posts.
        closeFinished();
        return StandIn.shortcut(main, 0, IssueOrderActivity.class);
    }

    /** Opens the vehicle list, searches and picks the only match. */
    static void pickVehicle(IssueOrderActivity issue, String search, String shown) {
        click(issue.findViewById(R.id.tv_edit_license));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
        Dialog vehicles = ShadowDialog.getLatestDialog();
        RecyclerView list = vehicles.findViewById(R.id.rv_list);
        // Waits for the unfiltered list before typing, so that a count of one afterwards means the
        // search itself matched.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        type(vehicles.findViewById(R.id.et_search), search);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0));
        // Done only when both the license text and the submitter name are set.
        waitFor(() -> shown.equals(text(issue, R.id.tv_edit_license)) && !text(issue, R.id.et_submit_name).isEmpty());
    }

    /** A vehicle order filled in with the given type (a MaintTypeDialog button) and taken to the next step. */
    static IssueOrderNextActivity1 toNextStep(IssueOrderActivity issue, String search, String shown, int typeButton)
            throws Exception {
        pickVehicle(issue, search, shown);
        click(issue.findViewById(R.id.tv_edit_type));
        // typeButton is an id in MaintTypeDialog, such as tv_maintain or tv_repair_maintain.
        click(ShadowDialog.getLatestDialog().findViewById(typeButton));
        // A fixed mileage of 15000, which later tests read back from the reopened order.
        type(issue.findViewById(R.id.et_edit_mile), "15000");
        type(issue.findViewById(R.id.et_remark), "发动机异响");
        album(issue, R.id.rv_photo0, 1);
        album(issue, R.id.rv_photo1, 1);
        album(issue, R.id.rv_photo2, 1);
        click(issue.findViewById(R.id.tv_next));
        return next(issue, IssueOrderNextActivity1.class);
    }

    /** In an open slide panel, opens the groups and checks the entries by name, then confirms. */
    static void pickFromPanel(IssueOrderNextActivity1 next, int sectionTitle, String[] groups, String... entries) {
        // The section title opens the drawer; slide plays it fully open before the first panel is
        // read.
        click(next.findViewById(sectionTitle));
        slide(next);
        waitFor(() -> panel(next) != null);
        for (String group : groups) {
            Fragment panel = panel(next);
            click(rowWithText(panel.requireView().findViewById(R.id.rv_list), group));
            // Each group click pushes a new panel, so the loop waits for the top fragment to
            // change before the next group.
            waitFor(() -> panel(next) != panel);
        }
        Fragment entities = panel(next);
        for (String entry : entries) {
            click(rowWithText(entities.requireView().findViewById(R.id.rv_list), entry));
        }
        // tv_submit confirms the checked entries into the section's list, and the drawer is then
        // slid closed.
        click(entities.requireView().findViewById(R.id.tv_submit));
        slide(next);
    }

    /** The panel on top of the drawer. */
    static Fragment panel(IssueOrderNextActivity1 next) {
        Fragment top = null;
        // Takes the last fragment found whose class lies in a .slide. package as the panel on top;
        // returns null when there is none.
        for (Fragment fragment : next.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getName().contains(".slide.")) {
                top = fragment;
            }
        }
        return top;
    }

    /** Types into a field of a list row as a user does: the row's watchers listen while it has focus. */
    static void typeInRow(View row, int field, String text) {
        EditText editText = row.findViewById(field);
        editText.requestFocus();
        editText.setText(text);
        // Idling lets the recomputed line and subtotals post before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the home shortcut to a submitted maintenance order of vehicle 102 with one project
     * (更换机油, 80.00 × 2 hours); returns its id, the newest order waiting for approval.
     */
    static String submittedOrder(MainActivity main) throws Exception {
        IssueOrderActivity issue = openFromHome(main);
        IssueOrderNextActivity1 next = toNextStep(issue, "浙A6", "浙A67890/ZB-002", R.id.tv_maintain);
        pickFromPanel(next, R.id.ll_title0, new String[]{"常规保养", "机油机滤"}, "更换机油");
        typeInRow(row(next.findViewById(R.id.rv_list0), 0), R.id.et_work_time, "2");
        click(next.findViewById(R.id.tv_submit));
        waitForToast("提交成功");
        // The last id listed under "3" is the order just submitted.
        List<String> waiting = server().orderIds("3");
        return waiting.get(waiting.size() - 1);
    }

    /**
     * The screens the app finished are destroyed, as the system does once they are gone (nothing
     * does so here), so they leave EventBus before the user goes on.
     */
    static void closeFinished() {
        for (Activity activity : ActivityUtils.getActivityList()) {
            // Only this test's application's activities are closed, each going through pause, stop
            // and destroy in that order.
            if (activity.isFinishing() && activity.getApplication() == RuntimeEnvironment.getApplication()) {
                Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
                instrumentation.callActivityOnPause(activity);
                instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            }
        }
    }

    /** Opens the orders tab, swipes to a status page and opens the order at a row. */
    static <T extends Activity> T openFromOrders(MainActivity main, int page, int position, Class<T> screen) {
        closeFinished();
        click(main.findViewById(R.id.radio1));
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Sets the page directly; orderList then finds the page's fragment by its "index"
        // argument.
        pager.setCurrentItem(page);
        RecyclerView list = orderList(main, page);
        click(row(list, position));
        return next(main, screen);
    }

    /** The list of an orders tab page. */
    static RecyclerView orderList(MainActivity main, int page) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // The order pages are children of the tab fragments, so each tab's child manager is
            // searched.
            for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
                if (fragment instanceof OrderListFragment && fragment.requireArguments().getInt("index") == page) {
                    return fragment.requireView().findViewById(R.id.rv_list);
                }
            }
        }
        // Fails at once when no page with that index has been created.
        throw new AssertionError("no orders page " + page);
    }

    /**
     * Lets the drawer slide to its end. Nothing is drawn here, so the frames that move it on a
     * device are played by hand.
     */
    static void slide(IssueOrderNextActivity1 next) {
        DrawerLayout drawer = next.findViewById(R.id.drawer_layout);
        // 40 frames of 25 ms give one second of drawer motion, and computeScroll advances the
        // drawer on each frame.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
        // A final idle runs whatever the drawer posts once it settles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a photo for the section: the camera app writes a real image where the URI points. */
    static void camera(Activity activity, int section) throws Exception {
        RecyclerView photos = activity.findViewById(section);
        // The add cell sits right after the existing photos, so the row at position before opens
        // the photo dialog.
        int before = adapter(photos).getCount();
        click(row(photos, before).findViewById(R.id.iv_photo));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera));
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(67, shot.requestCode);
        // the file behind the content URI (external-path "yxb" is DCIM/yxb)
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing the image at the output URI's path plays the part of the camera app.
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "yxb"), output.getLastPathSegment());
        ImageIO.write(image(0x3366CC), "png", file);
        // RESULT_OK with no data intent, as a camera returns when EXTRA_OUTPUT was given.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> adapter(photos).getCount() == before + 1);
    }

    /**
     * Picks that many new images from the album for the section; returns how many the picker
     * offered.
     */
    static int album(Activity activity, int section, int count) throws Exception {
        RecyclerView photos = activity.findViewById(section);
        int before = adapter(photos).getCount();
        click(row(photos, before).findViewById(R.id.iv_photo));
        int offered = fromAlbum(activity, count);
        // Waits until exactly count new photos have appeared.
        waitFor(() -> adapter(photos).getCount() == before + count);
        return offered;
    }

    /** From the open photo dialog, picks that many new images of the album; returns how many the picker offered. */
    static int fromAlbum(Activity activity, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each image gets its own color, 0x102030, 0x204060 and so on, so the files differ.
            writeAlbumImage(0x102030 * (i + 1));
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album));
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), open.intent.getComponent().getClassName());
        // The picker is built from the screen's own intent, so its limit and its result match what
        // the screen asked for.
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open.intent)
                .setup().get();
        ListView images = findList(picker.getWindow().getDecorView());
        for (int i = 0; i < count; i++) {
            // Rows 0 to count − 1 are taken as the images just written, since writeAlbumImage
            // makes each one the newest.
            images.performItemClick(null, i, i);
        }
        // The done button's label starts with 完成(count/ and then shows the limit.
        click(byText(picker.getWindow().getDecorView(), "完成(" + count + "/"));
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, result);
        // Returns the limit the screen put in its intent, or −1 if it gave none.
        return open.intent.getIntExtra(ImageSelectorActivity.EXTRA_MAX_SELECT_NUM, -1);
    }

    private static ListView findList(View view) {
        // Depth-first search for the first ListView under view, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new image file where the album looks, newest of all. */
    static void writeAlbumImage(int rgb) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // nanoTime keeps the file names unique within a test.
        File file = new File(dir, "album-" + System.nanoTime() + ".png");
        ImageIO.write(image(rgb), "png", file);
        // Moves the time ahead one second per file already in the folder, so each new file is
        // newer than all earlier ones even within the same millisecond.
        file.setLastModified(System.currentTimeMillis() + dir.list().length * 1000L);
    }

    private static BufferedImage image(int rgb) {
        // A 48 × 32 image of a single color.
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole response from the URL the backend returned for the upload.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static PhotoAdapter adapter(RecyclerView photos) {
        // All photo sections use PhotoAdapter; its getCount is the position of the add cell, as
        // camera and album rely on.
        return (PhotoAdapter) photos.getAdapter();
    }

    /** The laid-out row at a position of a list. */
    static View row(RecyclerView list, int position) {
        // Each poll advances one frame before checking, so a newly added position becomes findable
        // once it is laid out.
        waitFor(() -> frame() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One frame passes: lists lay out their changes on the next frame. */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** The laid-out row of a list showing the text. */
    static View rowWithText(RecyclerView list, String text) {
        // A one-element array lets the lambda hand the row back out.
        View[] found = new View[1];
        waitFor(() -> {
            frame();
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> views = new ArrayList<>();
                // findViewsWithText matches substrings regardless of case, so the equality check
                // below keeps exact matches only.
                list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                for (View view : views) {
                    if (((TextView) view).getText().toString().equals(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        // Only rows currently laid out are searched; an entry off screen keeps waitFor polling.
        return found[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text starts with the given text. */
    static View byText(View root, String start) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, start, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // startsWith lets callers match labels whose endings vary, such as the picker's done
            // button.
            if (((TextView) view).getText().toString().startsWith(start)) {
                return view;
            }
        }
        // Throws rather than returning null, so a missing button fails at the lookup.
        throw new AssertionError("no view with text " + start);
    }
}
