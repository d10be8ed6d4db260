/*
 * Robolectric tests that drive LauncherActivity from a fresh install to the start of
 * UnityPlayerActivity. Each test writes a 7z archive named libResources.so into the app's native
 * library directory and launches the activity with a view intent. It then lets the background
 * extraction thread settle and the main looper drain before it checks the unpacked files, the
 * progress views, the stored resource version and the intent that starts the engine. The extractor
 * thread posts its result to the main MessageQueue, which enqueues under its own monitor. A test
 * that holds that monitor while launching therefore decides whether the splash timeout or the
 * extraction result is handled first.
 */
package com.garlavel.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.garlavel.allstar.LauncherActivity;
import com.garlavel.allstar.R;
import com.unity3d.player.UnityPlayerActivity;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The launcher job: the app starts, unpacks the game's resources and hands over to the engine. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Each string becomes the bytes of one library entry, and the unpacked file must match it
     * exactly; writing other text, as the mismatch test does, makes the launcher's check fail.
     */
    static final String UNITY = "unity engine library";   // MD5s in src/test/assets/res.data
    static final String IL2CPP = "il2cpp runtime library";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File libDir;

    @Before
    public void setUp() throws Exception {
        // process-wide state of the launcher that a new process would start without
        RD_Path.libUnitySOPath = "";
        RD_Path.libIl2CppSOPath = "";
        libDir = tmp.newFolder("lib");
        Application app = RuntimeEnvironment.getApplication();
        // The launcher finds its archive in nativeLibraryDir, so pointing that at a new temp
        // folder makes each test's archive the one it unpacks.
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
    }

    /** Writes the game's resource archive where the launcher looks for it. */
    static void writeArchive(File archive, String unity, String il2cpp) throws Exception {
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            // The same two entries go under both ABI folders, so extraction finds its files
            // whichever ABI RD_Path.getABIString reports on the test JVM.
            for (String abi : new String[]{"arm64-v8a", "armeabi-v7a"}) {
                add(out, abi + "/libunity.so", unity);
                add(out, abi + "/libil2cpp.so", il2cpp);
            }
        }
    }

    private static void add(SevenZOutputFile out, String name, String content) throws Exception {
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        // String.length equals the UTF-8 byte count only for ASCII text, which holds for every
        // content string these tests pass.
        entry.setSize(content.length());
        out.putArchiveEntry(entry);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.closeArchiveEntry();
    }

    private ActivityController<LauncherActivity> launch() {
        // The data URI and the "from" extra must reach the engine unchanged, as the first test
        // checks on the started intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("game://invite?id=7"))
                .putExtra("from", "notification");
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    /** Lets the extracting thread end and the main looper run what it posted, up to the splash time. */
    private static void finishExtraction() throws Exception {
        // Finds the extractor by thread name and polls every 20 ms until it parks in WAITING, for
        // at most 200 polls, about 4 s, then goes on either way.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("res-extractor-thread")) {
                for (int i = 0; i < 200 && t.getState() != Thread.State.WAITING; i++) Thread.sleep(20);
            }
        }
        // idle runs only messages already due, so tests that also need the splash delay to pass
        // call idleFor afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchUnpacksShowsProgressAndStartsTheEngine() throws Exception {
        writeArchive(new File(libDir, "libResources.so"), UNITY, IL2CPP);
        ActivityController<LauncherActivity> controller;
        // Hold the main queue so that the splash time passes before the extraction reports back:
        // the progress screen is shown first.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // While this monitor is held the extractor cannot enqueue its result, so the 3 seconds of
        // idling fire only the splash timeout: the progress container must show and no activity
        // may be started yet.
        synchronized (queue) {
            controller = launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        LauncherActivity activity = controller.get();
        View container = activity.findViewById(R.id.extractor_progress_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        finishExtraction();

        String abiDir = RD_Path.getResourcesOutputABIPath();
        // Output goes to Resources/<current resource version>/<ABI> under the app's storage.
        assertTrue(abiDir.endsWith("/Resources/" + RD_Path.getCurResVersion() + "/" + RD_Path.getABIString()));
        assertEquals(UNITY, new String(Files.readAllBytes(new File(abiDir, "libunity.so").toPath()), StandardCharsets.UTF_8));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.extractor_progress_number)).getText().toString());
        ClipDrawable bar = (ClipDrawable) ((ImageView) activity.findViewById(R.id.extractor_progress_bar)).getDrawable();
        // ClipDrawable levels run from 0 to 10000, so 10000 is a full bar, matching the "100%"
        // label.
        assertEquals(10000, bar.getLevel());
        // The version is stored only after a successful unpack; the mismatch test checks that it
        // stays empty.
        assertEquals(RD_Path.getCurResVersion(), com.garlavel.util.PreferencesUtil.getResVersion(activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The engine intent switches the action to ACTION_VIEW but keeps the launch intent's data
        // and extras.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("game://invite?id=7", started.getDataString());
        assertEquals("notification", started.getStringExtra("from"));
        // SO_PATH tells the engine which folder holds the extracted libraries.
        assertEquals(abiDir, started.getStringExtra("SO_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLauncherRecreatedWhileUnpackingStillStartsTheEngine() throws Exception {
        writeArchive(new File(libDir, "libResources.so"), UNITY, IL2CPP);
        ActivityController<LauncherActivity> controller;
        // the main queue is held, so the first extraction can't report back before the recreation
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            controller = launch();
            // The first instance is recreated while its extraction still cannot report back, so
            // the result has to reach the recreated activity for it to finish.
            controller.recreate();
        }
        finishExtraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void secondLaunchWithIntactFilesSkipsExtraction() throws Exception {
        writeArchive(new File(libDir, "libResources.so"), UNITY, IL2CPP);
        ActivityController<LauncherActivity> first = launch();
        finishExtraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(first.get()).getNextStartedActivity());

        // a changed file that still exists is not checked again at start: nothing is unpacked over it
        File unity = new File(RD_Path.getResourcesOutputABIPath(), "libunity.so");
        try (FileOutputStream out = new FileOutputStream(unity)) {
            out.write("patched".getBytes(StandardCharsets.UTF_8));
        }
        // The second launch sees the stored version and the existing files and skips unpacking,
        // yet the engine still starts only once the splash time has passed.
        ActivityController<LauncherActivity> second = launch();
        finishExtraction();
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The patched bytes survive, which shows that no file was unpacked over them.
        assertEquals("patched", new String(Files.readAllBytes(unity.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void filesThatDoNotMatchAreRetriedThenTheErrorDialogShows() throws Exception {
        writeArchive(new File(libDir, "libResources.so"), "a broken engine", IL2CPP);
        ActivityController<LauncherActivity> controller = launch();
        // Each round lets one extraction attempt end; the broken content fails every check and is
        // retried until md5RetryCount reaches 3.
        for (int i = 0; i < 3; i++) finishExtraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(3, controller.get().md5RetryCount);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unpacking failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // No version is stored after failed checks.
        assertFalse(com.garlavel.util.PreferencesUtil.getResVersion(controller.get()).length() > 0);
    }
}
