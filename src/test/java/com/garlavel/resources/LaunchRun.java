/*
 * Not a test: a run of the program's start under Robolectric that prints what the launcher did. It
 * places a resource archive named libResources.so in a new temporary directory set as the app's
 * native library directory, copying the file given by -Darchive or writing one with
 * LauncherTest.writeArchive. It then starts LauncherActivity from the package's launch intent and
 * pumps the looper until an activity is started, a dialog appears, or 50 rounds pass. Last it
 * prints the visible view tree, any dialog, the next activity with its extras, and the files
 * unpacked under RD_Path's output path.
 */
package com.garlavel.resources;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavel.allstar.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The program's start under Robolectric (README): mvn -q test -Dtest=LaunchRun [-Darchive=FILE].
 * Not a test: surefire runs it only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    @Test
    public void run() throws Exception {
        File libDir = Files.createTempDirectory("lib").toFile();
        File archive = new File(libDir, "libResources.so");
        String given = System.getProperty("archive");
        // An empty property counts as absent, so the archive is built instead.
        if (given != null && !given.isEmpty()) {
            Files.copy(new File(given).toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            LauncherTest.writeArchive(archive, LauncherTest.UNITY, LauncherTest.IL2CPP);
        }
        // The app's native library directory now holds only the archive.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libDir.getPath();
        System.out.println("resource archive: " + archive + " (" + archive.length() + " bytes)");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // At most 50 rounds, each a 100 ms real sleep for background threads plus 500 ms of
        // simulated looper time: about 5 s real and 25 s simulated in all.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Without a next activity nothing more is printed, not even the unpacked files.
        if (next == null) {
            System.out.println("next activity: none");
            return;
        }
        System.out.println("next activity: " + next.getComponent().getClassName() + " action=" + next.getAction()
                + " data=" + next.getDataString());
        Bundle extras = next.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) System.out.println("  extra " + key + " = " + extras.get(key));
        }
        System.out.println("unpacked: " + RD_Path.getResourcesOutputABIPath() + " " +
                java.util.Arrays.toString(new File(RD_Path.getResourcesOutputABIPath()).list()));
    }

    /**
     * An invisible view is skipped with its whole subtree; a view prints only if it has text or an
     * id, and children share the parent's indent, so the listing is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!text.isEmpty() || view.getId() != View.NO_ID) {
            // Ids above 0x7f000000 are the app's own resources and have entry names; other ids,
            // such as generated ones, print with no name.
            String name = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                    ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
