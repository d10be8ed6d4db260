/*
 * Tests HeapDump.init under Robolectric with the engine settings taken from ccs.values.
 * DumpingDebug replaces Debug.dumpHprofData with code that writes a short HPROF header to the
 * requested file, so a dump shows up as a file. setUp resets HeapDump's private static state by
 * reflection, clears the settings and installs a default uncaught handler that records whatever is
 * passed on; tearDown restores the earlier handler. The return codes checked are 1 when the
 * monitor is off, 0 when enabled, 5 when a leftover dump is found and zipped, and 3 once the
 * archive exists.
 */
package com.solradex.HeapDump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Debug;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import bq.ccs;

/** The OOM heap dump as the engine starts it, with the engine's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeapDumpTest.DumpingDebug.class)
public class HeapDumpTest {
    /** The device's heap dump: writes an HPROF header where it is asked to. */
    @Implements(Debug.class)
    public static class DumpingDebug extends ShadowDebug {
        @Implementation
        protected static void dumpHprofData(String fileName) throws java.io.IOException {
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                out.write("JAVA PROFILE 1.0.3".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private Application app;
    private Thread.UncaughtExceptionHandler handler;
    private final List<Throwable> passedOn = new ArrayList<Throwable>();

    private static void set(String name, Object value) throws Exception {
        Field field = HeapDump.class.getDeclaredField(name);
        field.setAccessible(true);
        // An AtomicBoolean field has its value set in place rather than being replaced, so one
        // Boolean argument resets either kind of field.
        if (value instanceof Boolean && field.getType() == AtomicBoolean.class) {
            ((AtomicBoolean) field.get(null)).set((Boolean) value);
        } else {
            field.set(null, value);
        }
    }

    @Before
    public void setUp() throws Exception {
        // process-wide state that a new process starts without
        set("init_flag", false);
        set("dumped_flag", false);
        set("heap_file_full_path", null);
        ccs.values.clear();
        app = RuntimeEnvironment.getApplication();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records each throwable that reaches the default handler, which is what HeapDump's
        // handler hands on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void enabledInitWatchesTheHeapAndDumpsOnce() throws Exception {
        assertEquals(1, HeapDump.init(app));        // off unless the engine's settings turn it on
        ccs.values.put("bq.wukong.enable_oom_monitor", true);
        // A threshold percent of 0 makes the first heap check dump.
        ccs.values.put("bq.wukong.oom_monitor_percent", 0);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals(0, HeapDump.init(app));
        // A second init also returns 0, and the handler read afterwards still differs from the one
        // before the first init.
        assertEquals(0, HeapDump.init(app));
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertNotSame(before, installed);

        // with a threshold of 0 the first check dumps
        shadowOf(Looper.getMainLooper()).idle();
        File dump = new File(app.getExternalFilesDir(null), "hok_hdx.bin");
        assertTrue(dump.exists());
        assertTrue(dump.delete());
        // an OOM in a thread dumps no second time, and is passed on to the handler that was there
        OutOfMemoryError oom = new OutOfMemoryError("test");
        // The OOM is the cause of a RuntimeException here. No new dump file appears after the
        // earlier one, and the same throwable, with the OOM as its cause, reaches the earlier
        // handler.
        installed.uncaughtException(Thread.currentThread(), new RuntimeException(oom));
        assertFalse(dump.exists());
        assertEquals(1, passedOn.size());
        assertSame(oom, passedOn.get(0).getCause());
    }

    @Test
    public void leftoverDumpIsZippedAndTheArchiveStopsLaterInits() throws Exception {
        ccs.values.put("bq.wukong.enable_oom_monitor", true);
        File dir = app.getExternalFilesDir(null);
        File leftover = new File(dir, "hok_hdx.bin");
        try (FileOutputStream out = new FileOutputStream(leftover)) {
            out.write("JAVA PROFILE 1.0.3".getBytes(StandardCharsets.UTF_8));
        }
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A leftover dump makes init return 5 without installing a handler.
        assertEquals(5, HeapDump.init(app));
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        File archive = new File(dir, "hok_hdx.zip");
        // The zipping finishes after init returns, so this waits up to 500 × 10 ms, which is 5 s,
        // for the leftover to be deleted.
        for (int i = 0; i < 500 && leftover.exists(); i++) Thread.sleep(10);

        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(archive))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("hok_hdx.bin", entry.getName());
            byte[] data = new byte[64];
            int n = zip.read(data);
            assertEquals("JAVA PROFILE 1.0.3", new String(data, 0, n, StandardCharsets.UTF_8));
        }
        assertFalse(leftover.exists());
        // With the archive in place, init returns 3.
        assertEquals(3, HeapDump.init(app));
    }
}
