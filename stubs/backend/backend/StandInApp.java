// Stand-in launch: the app as GlobalApp starts it, with its stored host setting pointed at a
// backend stand-in started on this machine for this run.
package backend;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.obravik.maintzzcf.ui.GlobalApp;
import com.obravik.maintzzcf.utils.StorageUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

public class StandInApp extends GlobalApp {
    private static BackendStandIn server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        forgetEarlierRun();
        // On a device the public folders (DCIM, Pictures...) lie under the external storage root,
        // where FileProvider's external-path looks; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        server = BackendStandIn.start(0);
        Utils.init(this);
        StorageUtil.INSTANCE.keepHost(server.url());
        super.onCreate();
    }

    /**
     * Each run is a fresh install in a fresh process. An earlier run in this JVM left statics
     * behind: utilcodex's cache of preferences, EventBus's default bus with the activities
     * that run registered (Robolectric never destroys them), and FileProvider's paths, which name
     * that run's storage folders. All are dropped here.
     */
    private static void forgetEarlierRun() {
        try {
            Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend stand-in of the current run. */
    public static BackendStandIn server() {
        return server;
    }
}
