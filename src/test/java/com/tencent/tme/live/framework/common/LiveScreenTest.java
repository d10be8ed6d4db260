/*
 * Tests TMEBaseActivity through Screen, a subclass that only names a layout. The first test starts
 * from a fresh process state: it clears the token store and the host wrapper singleton, binds the
 * SDK process service, and sends initOrUpdate as the game would. It then opens two screens and
 * checks that the shared services start with the first screen and are released only with the last,
 * which also sends quitCallback to the game's object. The second test places modules into their
 * containers and makes the status bar immersive. It also checks that EventBus posts reach a module
 * on the main thread and stop once the screen is destroyed.
 */
package com.tencent.tme.live.framework.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.tme.live.aov.api.SDKProcessService;
import com.tencent.tme.live.aov.api.TMELiveSDKManager;
import com.tencent.tme.live.backend.PushServer;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.connect.MinaManager;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.events.EventSubscriber;
import com.tencent.tme.live.imageloader.ImageLoader;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.lifecycle.ActivityTracker;
import com.tencent.tme.live.sdk.ActivityStack;
import com.tencent.tme.live.shatter.TitleBarFragment;
import com.tencent.tme.live.window.AttachListener;
import com.tencent.tme.live.window.StatusBarManager;
import com.tencent.tme.live.ops.LiveOpsFixture;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 3: the screens' base sets up the shared services for the first screen and releases them with the last. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    /** A live screen on the SDK's base, as the live-TV activity is. */
    public static class Screen extends TMEBaseActivity {
        /**
         * The only override; the setup under test is inherited from TMEBaseActivity.
         */
        @Override
        public int getLayoutId() {
            return R.layout.tme_live_layout;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PushServer pushServer;
    private final List<String> events = new ArrayList<>();
    /**
     * Records event names only, without their data.
     */
    private final EventListener<Object> listener = (name, data) -> events.add(name);

    @After
    public void tearDown() throws Exception {
        // The second test never creates a server, so pushServer can still be null here.
        if (pushServer != null) {
            pushServer.close();
        }
        NotificationCenter.unsubscribe("connLogin", listener);
    }

    @Test
    public void theFirstScreenSetsUpAndTheLastReleasesAndTellsTheGame() throws Exception {
        pushServer = new PushServer();
        File resources = LiveOpsFixture.resources(tmp.getRoot(), "{\"conn_conn_1\":\"" + pushServer.address() + "\"}");
        com.tencent.tme.live.token.TokenStore.getInstance().clear();   // a new process has no login token
        // Sets HostAPIWrapper's private static sInstance to null through reflection, so this test
        // starts with no instance held in the static field.
        Field wrapper = Class.forName("com.tencent.tme.live.aov.api.HostAPIWrapper").getDeclaredField("sInstance");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers a bindService for this ComponentName with the binder of a real
        // SDKProcessService set up in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SDKProcessService.class),
                Robolectric.setupService(SDKProcessService.class).onBind(null));
        // Gives UnityPlayer a current activity and clears its recorded messages, so the count
        // checked at the end holds only what this test caused.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        UnityPlayer.sentMessages.clear();
        // The game object and method named here are where the quit callback is sent at the end.
        // The locale assertion below expects language 4 to give the screens zh.
        TMELiveSDKManager.sendCommand("initOrUpdate", "{\"gameCallObjName\":\"LiveObj\",\"gameCallObjMethod\":\"OnLive\","
                + "\"language\":4,\"resourcePath\":\"" + resources.getPath() + "\"}");
        // Runs the work that initOrUpdate posted to the main looper before the listener subscribes
        // and the screens are built.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationCenter.subscribe("connLogin", listener);

        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
        assertEquals("zh", first.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotNull(first.get().findViewById(R.id.content));
        assertNotNull(first.get().findViewById(R.id.operation));
        assertTrue(ImageLoader.getInstance().isInited());
        // Both open screens are recorded in ActivityStack.
        assertEquals(2, ActivityStack.activities.size());
        // the long connection logs in at the push server and the screens hear of it
        LiveOpsFixture.waitFor(() -> events.contains("connLogin"));

        // job 7: the screens' image loader puts an image into a view
        File png = tmp.newFile("logo.png");
        // Writes a 6 by 4 PNG. The loaded drawable's intrinsic width of 6 then shows that this
        // file's bitmap reached the view.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(first.get());
        ImageLoaderUtil.loadImage("file://" + png.getPath(), view);
        LiveOpsFixture.waitFor(() -> view.getDrawable() != null);
        assertEquals(6, view.getDrawable().getIntrinsicWidth());

        NotificationCenter.postNotification("liveSdkExit");
        // The finishing flags are checked with no looper idle in between, so posting liveSdkExit
        // finishes both screens before postNotification returns.
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        // With one screen still alive, the image loader stays set up and nothing is sent to the
        // game yet.
        first.pause().stop().destroy();
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(0, UnityPlayer.sentMessages.size());
        // Destroying the last screen releases the image loader and the connection, and sends
        // exactly one message.
        second.pause().stop().destroy();
        assertFalse(ImageLoader.getInstance().isInited());
        assertFalse(MinaManager.getInstance().initialized);
        assertEquals(1, UnityPlayer.sentMessages.size());
        // The message carries the object and method from initOrUpdate and a JSON body with event
        // quitCallback and result "0".
        assertArrayEquals(new String[]{"LiveObj", "OnLive", "{\"event\":\"quitCallback\",\"result\":\"0\"}"},
                UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void modulesGoIntoTheirContainersAndTheStatusBarGoesImmersive() throws Exception {
        // This test does not initialise the SDK; it uses only the screen, its modules and the
        // event bus.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        TitleBarFragment title = new TitleBarFragment();
        // addModule places a module's view into the container with the given id; the title's view
        // must end up as a child of R.id.titlebar.
        screen.getPayload().addModule(R.id.titlebar, title);
        final List<String> handled = new ArrayList<>();
        // A module that subscribes to updateRoomInfo when its view is attached. Each call it
        // handles is recorded as event:data:onMainThread.
        EventSubscriber room = new EventSubscriber() {
            @Override
            public void attachView(View contentView) {
                subscribe("updateRoomInfo");
            }

            @Override
            public void init() {
            }

            @Override
            public int getLayoutId() {
                return 0;
            }

            @Override
            public void handleEvent(String event, Object data) {
                handled.add(event + ":" + data + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        screen.getPayload().addModule(R.id.content, room);
        assertSame(screen.findViewById(R.id.titlebar), title.view.getParent());
        assertNotNull(title.extraLayout);
        assertSame(title, title.getModuleManager().findModule(R.id.titlebar));

        // Calls the attach callback directly, with a null view, in place of a real window attach;
        // this is what triggers the status bar setup.
        new AttachListener(StatusBarManager.getInstance(), screen, new ActivityTracker(screen)).onViewAttachedToWindow(null);
        assertNotNull(AppConfig.statusBarInfo);
        WindowManager.LayoutParams attributes = screen.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);

        // a module hears its topics on the main thread, and no more once the screen is gone
        Thread poster = new Thread(() -> EventBus.getInstance().post("updateRoomInfo", "r1"));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[updateRoomInfo:r1:true]", handled.toString());
        controller.pause().stop().destroy();
        // Destroying the screen clears the module's activity, and a later post adds nothing to
        // handled.
        assertNull(title.activity);
        EventBus.getInstance().post("updateRoomInfo", "r2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handled.size());
    }
}
