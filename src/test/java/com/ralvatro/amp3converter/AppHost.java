/*
 * Base class for Robolectric tests that drive the app from end to end against real files and real
 * ffmpeg and ffprobe binaries on the host. setUpPhone runs before each test and makes the emulated
 * device look like a phone. start launches Intro, waits in settle for the install thread, then
 * builds MainActivity from the intent Intro sent. settle is the point where the test and the app
 * synchronise: tap and start both go through it, so assertions see the app's finished state. The
 * row helpers read the file browser list, where rows and separators alternate.
 */
package com.ralvatro.amp3converter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.ralvatro.amp3converter.business.ThreadFfmpeg;
import com.ralvatro.amp3converter.business.ThreadFileList;
import com.ralvatro.amp3converter.business.ThreadTaskInstall;
import com.ralvatro.amp3converter.presenter.Intro;
import com.ralvatro.amp3converter.presenter.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android host's part, shared by the start and the tests: the installer's placing of the
 * jniLibs, the storage documents provider, a phone's mounted storage, the granted storage
 * permission, real TabHost and Os.symlink, and media durations from ffprobe. Then the app starts
 * at its launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RealTabHost.class, AppHost.RealTabSpec.class, AppHost.RealSymlinkLinux.class})
public abstract class AppHost {

    /** Lets the real TabHost build its tab indicators. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow, so every TabSpec method runs its real code.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Os.symlink makes a real link, as on a phone. */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class RealSymlinkLinux extends ShadowLinux {
        @Implementation
        protected void symlink(String oldPath, String newPath) throws ErrnoException {
            try {
                // The arguments are swapped: Files.createSymbolicLink takes the new link first and
                // its target second, while symlink takes the target first.
                Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
            } catch (IOException e) {
                // Every IOException, not only an existing link, is reported to the app as EEXIST.
                throw new ErrnoException("symlink", OsConstants.EEXIST);
            }
        }
    }

    protected Application app;
    /** The phone's primary storage, the folder above Android/data. */
    protected File storage;
    // The MainActivity from the latest start() or from a direct build; the row helpers read it.
    protected MainActivity activity;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // Points the package's native library folder at the stub libraries, as an installer would.
        // The basedir system property must be set, or the path is resolved against "null".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nativeLibraryDir = new File(System.getProperty("basedir"), "stubs/jniLibs").getAbsolutePath();
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = ExternalStorageProvider.AUTHORITY;
        // Registers the documents provider under its authority, so tree and document URIs built in
        // the tests resolve to files on this machine.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(providerInfo);
        String filesDir = app.getExternalFilesDirs(null)[0].getAbsolutePath();
        // Cuts the path at "/Android", so /x/sdcard/Android/data/pkg/files becomes /x/sdcard. A
        // path without that segment makes substring throw.
        storage = new File(filesDir.substring(0, filesDir.indexOf("/Android")));
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A phone mounts its volumes under /storage; the app maps picked trees there.
        new File("/storage").mkdir();
        // The app then sees both storage permissions as granted unless a test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Gives MediaPlayer a real duration for each path; a path ffprobe can't read yields null.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // The path is read by reflection from the DataSource object's dataSource field.
            Integer duration = durationMs(ReflectionHelpers.getField(dataSource, "dataSource"));
            return duration == null ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
    }

    /** Real duration in ms, or null when ffprobe finds no audio. */
    static Integer durationMs(String path) {
        try {
            // With these options ffprobe prints only the container duration, in seconds, as a bare
            // number such as 2.000000.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            // Truncates to whole milliseconds, so 2.0009 s gives 2000. A nonzero exit or no output
            // gives null, and a non-numeric line such as N/A goes through the catch.
            return p.waitFor() == 0 && line != null ? (int) (Double.parseDouble(line) * 1000) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A sine tone of the given length, in any format ffmpeg writes by the name's extension. */
    protected static File makeAudio(File folder, String name, int seconds) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // lavfi generates a 440 Hz tone at 8000 samples per second, and -y overwrites an existing
        // file. inheritIO sends ffmpeg's errors to the test output.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=8000:duration=" + seconds, file.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg could not write " + file);
        }
        return file;
    }

    /** Runs the main looper until the app's worker threads have ended and their messages ran. */
    protected static void settle() {
        // Gives up with an AssertionError after 60 seconds of wall time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            // Only live threads of the app's three worker classes count; all other threads are
            // ignored.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.isAlive() && (t instanceof ThreadFileList || t instanceof ThreadFfmpeg || t instanceof ThreadTaskInstall);
            }
            if (!busy) {
                // One more idle runs any message a worker posted just before it ended.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                // The short sleep lets the workers run; their messages are handled on the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing the test.
                return;
            }
        }
        throw new AssertionError("the app's threads did not end");
    }

    /** Launches Intro, lets its install run, then the activity it opens. */
    protected MainActivity start() {
        // setup takes Intro through create, start and resume, which starts the install thread.
        ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
        settle();
        // Robolectric records a started activity instead of launching it, so MainActivity is built
        // below from the recorded intent.
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return activity;
    }

    /** The file browser's rows (each is followed by a separator). */
    protected List<LinearLayout> rows() {
        List<LinearLayout> rows = new ArrayList<>();
        // Steps by 2 to skip the separator after each row; index 0 is the first row.
        for (int i = 0; i < activity.linearFiles.getChildCount(); i += 2) {
            rows.add((LinearLayout) activity.linearFiles.getChildAt(i));
        }
        return rows;
    }

    protected static String rowName(LinearLayout row) {
        // The name is the row's second child.
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    /** A file row's size text, "" for a folder. */
    protected static String rowSize(LinearLayout row) {
        // Only a row with more than three children is read as a file row with a size.
        return row.getChildCount() > 3 ? ((TextView) row.getChildAt(3)).getText().toString() : "";
    }

    protected LinearLayout row(String name) {
        for (LinearLayout row : rows()) {
            if (rowName(row).equals(name)) {
                return row;
            }
        }
        // Fails the test when no row has the name; the first match is returned when names repeat.
        throw new AssertionError("no row " + name);
    }

    protected void tap(View view) {
        // performClick runs the listener synchronously, and settle then waits for any worker it
        // started.
        view.performClick();
        settle();
    }

    /** The latest shown dialog that holds a view with this id. */
    protected static Dialog dialogWith(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from newest to oldest and skips dismissed dialogs, so a dialog reopened later wins
        // over an older one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The latest showing dialog with this title. */
    protected static Dialog dialogTitled(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // String.valueOf turns a null title into "null", so a dialog without a title matches
            // only the title "null".
            if (dialogs.get(i).isShowing() && title.equals(String.valueOf(shadowOf(dialogs.get(i)).getTitle()))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The view of the given class whose text is given, in a dialog's or activity's views. */
    protected static <T extends TextView> T findByText(View root, Class<T> type, String text) {
        // Depth-first with parents before children; the first match in child order wins, and null
        // comes back when nothing matches.
        if (type.isInstance(root) && text.equals(((TextView) root).getText().toString())) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findByText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
