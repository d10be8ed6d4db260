/*
 * Brings the SDK up against a local LiveBackend for the HTTP and operation entry tests. start
 * writes the game's config to point at the backend, clears the auth manager, registers replies for
 * the token and report actions, and only then calls init, which sends the token request. It also
 * creates a plain activity and registers it in ActivityStack. stop undoes the activity stack, the
 * auth manager and the backend. The static helpers write config folders, poll conditions while
 * draining the main looper, and read the backend's requests under its lock.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.tme.live.aov.api.SDKAPIImplement;
import com.tencent.tme.live.aov.api.SDKProcessService;
import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.backend.LiveBackend;
import com.tencent.tme.live.emoji.GameConfigFileUtil;
import com.tencent.tme.live.emoji.ToastUtil;
import com.tencent.tme.live.sdk.ActivityStack;
import com.tencent.tme.live.http.HttpAuthManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The operation entries' tests: the SDK initialised against a local backend, and a screen to show them on. */
public class LiveOpsFixture {
    /**
     * The path tmelive given here is the same one start writes into the config as conn_path_1.
     */
    public final LiveBackend backend = new LiveBackend("tmelive", Constants.Net.HTTP_KEY);
    public Activity activity;

    public void start(File dir) throws Exception {
        String host = backend.start(dir);
        File resources = resources(dir, "{\"conn_http_1\":\"" + host + "\",\"conn_path_1\":\"tmelive\"}");
        // Clears the static auth manager left from an earlier test before init runs.
        HttpAuthManager.instance = null;
        backend.answer("getTVToken", "{\"result\":0,\"data\":{\"tme_stoken\":\"s1\",\"expire_in\":600,\"tme_rtoken\":\"r1\"}}");
        backend.answer("dataReport", "{\"result\":0}");
        SDKProcessService service = Robolectric.setupService(SDKProcessService.class);
        SDKAPIImplement.getInstance().init("{\"openid\":\"u1\",\"token\":\"gt\",\"resourcePath\":\""
                + resources.getPath() + "\"}", service);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtil.toast = null;
        // The activity goes into ActivityStack, which stop clears again.
        ActivityStack.activities.push(new WeakReference<>(activity));
    }

    /** The game's resource folder in dir, whose config file (the SDK reads its hosts there) holds config. */
    public static File resources(File dir, String config) throws IOException {
        File resources = new File(dir, "res");
        new File(resources, "config").mkdirs();
        try (FileWriter out = new FileWriter(new File(resources, "config/tme_config.json"))) {
            out.write(config);
        }
        // Drops the cached config, so the file just written is read on the next lookup.
        GameConfigFileUtil.dynamicConfig = null;
        return resources;
    }

    public void stop() {
        ActivityStack.activities.clear();
        if (HttpAuthManager.instance != null) {
            HttpAuthManager.instance.release();
        }
        backend.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each time so
     * work posted there runs. If the condition is still false after that, the assertion fails the
     * test.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A copy of the requests the backend got so far; its server thread adds to them under their lock. */
    public static List<LiveBackend.Request> requests(LiveBackend backend) {
        // The copy is taken under the requests list's lock, so callers can iterate it while the
        // server thread keeps adding.
        synchronized (backend.requests) {
            return new ArrayList<>(backend.requests);
        }
    }

    /** The requests the backend got for an action. */
    public int count(String action) {
        int n = 0;
        for (LiveBackend.Request request : requests(backend)) {
            if (request.action.equals(action)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the latest request for the action, or null if there is none.
     */
    public LiveBackend.Request last(String action) {
        LiveBackend.Request found = null;
        for (LiveBackend.Request request : requests(backend)) {
            if (request.action.equals(action)) {
                found = request;
            }
        }
        return found;
    }
}
