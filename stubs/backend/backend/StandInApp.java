// Stand-in launch: the app as GlobalApp starts it, with its stored host setting pointed at a
// backend stand-in started on this machine for this run.
package backend;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.obravik.maintzzcf.ui.GlobalApp;
import com.obravik.maintzzcf.utils.StorageUtil;

import java.lang.reflect.Field;
import java.util.Map;

public class StandInApp extends GlobalApp {
    private static BackendStandIn server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        forgetCachedPreferences();
        server = BackendStandIn.start(0);
        Utils.init(this);
        StorageUtil.INSTANCE.keepHost(server.url());
        super.onCreate();
    }

    /**
     * Each run is a fresh install: utilcodex keeps the preferences of an earlier run in this JVM
     * in a static cache, which is dropped here.
     */
    private static void forgetCachedPreferences() {
        try {
            Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend stand-in of the current run. */
    public static BackendStandIn server() {
        return server;
    }
}
