/*
 * Checks the rules the app keeps, by calling its code on the activity that AppHost's start()
 * brings up and comparing results with fixed expectations. The areas covered are parsing ffmpeg's
 * text output, choosing encoding options, browser rows and icons, storage paths, name and path
 * cutting, and when the rating prompt appears. Much of the state read by the code under test lives
 * in static or public fields, such as ProgressBarCustom, Globals, MainActivity's file lists and
 * fileSystem's paths. The tests write those fields directly just before each call. The encoding
 * test runs a real ffmpeg executable, and the shell test runs real shell commands.
 */
package com.ralvatro.amp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralvatro.amp3converter.business.Shell;
import com.ralvatro.amp3converter.business.ThreadFfmpeg;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;
import com.ralvatro.amp3converter.view.AShareDialog;
import com.ralvatro.amp3converter.view.ProgressBarCustom;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The rules the app rests on: ffmpeg's output and options, the browser's rows, names, rating. */
public class RulesTest extends AppHost {

    /**
     * Only the input path and the codec index vary between tests; every other constructor argument
     * is fixed to null or an empty string.
     */
    private ThreadFfmpeg ffmpeg(String input, int codecIndex) {
        return new ThreadFfmpeg(activity, null, null, input, "", "", codecIndex);
    }

    @Test
    public void ffmpegDurationAndProgressTextsAreParsed() {
        start();
        ThreadFfmpeg thread = ffmpeg("/music/in.wav", 0);
        // 01:02:05.04 gives 1*3600 + 2*60 + 5 = 3725, so the fraction is dropped; both the
        // "Duration: " form and a bare hh:mm:ss are accepted.
        assertEquals(3725, thread.getTotalSeconds("Duration: 01:02:05.04"));
        assertEquals(65, thread.getTotalSeconds("00:01:05"));
        // Text holding no time makes getTotalSeconds throw rather than return a default.
        assertThrows(Exception.class, () -> thread.getTotalSeconds("N/A"));

        // createTimeRemainString formats the static TOTAL_SECONDS_REMAIN, not a thread field, so
        // the test sets that static before each call; 3725 s formats back to 01:02:05.
        ProgressBarCustom.TOTAL_SECONDS_REMAIN = 3725;
        assertEquals("x\nTime remain: 01:02:05", thread.createTimeRemainString("x"));
        ProgressBarCustom.TOTAL_SECONDS_REMAIN = 59;
        assertEquals("x\nTime remain: 00:00:59", thread.createTimeRemainString("x"));
        // START_TIME is a wall-clock millisecond stamp; 65.5 s ago prints as 00:01:05, so part
        // seconds are cut off, not rounded up.
        thread.START_TIME = System.currentTimeMillis() - 65500;
        assertEquals("x\nTime elapsed: 00:01:05", thread.createTimeEllapsedString("x"));

        // 60 of 300 s done in 20 s: 240 s left at 3 s a second.
        thread.START_TIME = System.currentTimeMillis() - 20000;
        ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR = 60;
        ProgressBarCustom.TOTAL_SECONDS_PROGRESS_BAR = 300;
        // The estimate is written into the static TOTAL_SECONDS_REMAIN rather than returned; it
        // uses START_TIME and both progress-bar statics.
        thread.calculateTimeRemain();
        assertEquals(80, (int) ProgressBarCustom.TOTAL_SECONDS_REMAIN);
    }

    @Test
    public void ffmpegErrorLinesFailTheFile() {
        start();
        ThreadFfmpeg thread = ffmpeg("/music/bad.wav", 0);
        // listFilesError is a static list, so it is emptied first for the counts below to see only
        // this test's entries.
        MainActivity.listFilesError.clear();
        // Ordinary progress gives 0. An "Invalid data" line gives 1 without recording the file.
        // Fatal lines give -1 and record the name without its folder.
        assertEquals(0, thread.checkErrorsEncoding("size=  12kB time=00:00:01.00 bitrate= 96.0kbits/s"));
        assertEquals(1, thread.checkErrorsEncoding("/music/bad.wav: Invalid data found when processing input"));
        assertTrue(MainActivity.listFilesError.isEmpty());
        assertEquals(-1, thread.checkErrorsEncoding("Conversion failed!"));
        assertEquals("[bad.wav]", MainActivity.listFilesError.toString());
        assertEquals(-1, thread.checkErrorsEncoding("Output file #0 does not contain any stream"));
        assertEquals(-1, thread.checkErrorsEncoding("Segmentation fault"));
        // Every fatal line adds an entry again, even for the same file, so three fatal lines leave
        // three copies of bad.wav.
        assertEquals(3, MainActivity.listFilesError.size());
        assertEquals("bad.wav", MainActivity.listFilesError.get(0));
    }

    @Test
    public void encodingOptionsFollowCodecQualityAndSourceBitrate() throws Exception {
        File source = new File(storage, "source.mp3");
        // Needs an ffmpeg executable on the PATH; it writes a 1 s, 128 kb/s mp3, and a non-zero
        // exit fails the test before the app starts.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1",
                "-ar", "44100", "-b:a", "128k", source.getPath()).start().waitFor());
        start();

        // At this 128 kb/s source, index 0 gives -qscale:a 6 in both modes, while index 5 gives
        // compression 12 in Low and 2 in Hi.
        String[][] cases = {
                // codec index, Hi (else Low), the options ffmpeg is given
                {"0", "hi", "-qscale:a 6"}, {"0", "low", "-qscale:a 6"}, {"9", "hi", "-c:a libvorbis -qscale:a 4"},
                {"5", "low", "-compression_level 12"}, {"5", "hi", "-compression_level 2"}, {"8", "hi", "-strict -2"},
                {"1", "low", "-b:a 128k"}, {"1", "hi", "-b:a 128k"}};
        for (String[] c : cases) {
            // Both mode flags are set as a pair, so exactly one holds; configureObjects then runs
            // before the thread is built.
            Globals.HI_MODE = c[1].equals("hi");
            Globals.LOW_MODE = !Globals.HI_MODE;
            activity.configureObjects();
            // The log is cleared so that findFirst below picks this case's "ffmpeg exec:" line,
            // not an earlier case's.
            ShadowLog.clear();
            ThreadFfmpeg thread = ffmpeg(source.getPath(), Integer.parseInt(c[0]));
            // The source sits in the static listFilesEncode only around run() and is cleared right
            // after, so every case starts from an empty list.
            MainActivity.listFilesEncode.add(source.getPath());
            thread.run();
            MainActivity.listFilesEncode.clear();
            // run() reads the source's bitrate into bitrateInt; 128 matches the -b:a 128k used to
            // make the file.
            assertEquals(128, thread.bitrateInt);
            String command = ShadowLog.getLogsForTag("Amp3converter").stream()
                    .filter(l -> l.msg.startsWith("ffmpeg exec:")).findFirst().get().msg;
            // The options must sit between the quoted input path and " -y", which checks both
            // their text and their place in the command.
            assertTrue(command, command.contains("\"" + source.getPath() + "\" " + c[2] + " -y"));
        }

        // getEncodingOptions is reached by reflection and reads bitrateInt and the two checkboxes,
        // so no run() is needed here. With codec index 0 in Hi, a source above 320 kb/s gets -b:a
        // 320k, 200 and 224 get -qscale:a 1, and 80 gets -qscale:a 9. In Low, 200 gives no options
        // at all and 100 gives -qscale:a 7.
        ThreadFfmpeg thread = ffmpeg(source.getPath(), 0);
        String[][] bitrates = {{"400", "hi", "-b:a 320k"}, {"200", "hi", "-qscale:a 1"}, {"224", "hi", "-qscale:a 1"}, {"80", "hi", "-qscale:a 9"},
                {"200", "low", ""}, {"100", "low", "-qscale:a 7"}};
        for (String[] c : bitrates) {
            // Each case checks one box and clears the other, so a previous case's mode never
            // carries over.
            activity.checkBoxHi.setChecked(c[1].equals("hi"));
            activity.checkBoxLow.setChecked(c[1].equals("low"));
            thread.bitrateInt = Integer.parseInt(c[0]);
            assertEquals(c[2], ReflectionHelpers.callInstanceMethod(thread, "getEncodingOptions"));
        }
    }

    @Test
    public void fileRowsShowSizeAndTypeIcon() {
        start();
        // A listing entry is "name:bytes". 3200 shows as 3.2Kb and 2500000 as 2.5Mb, 1000 stays in
        // bytes as 1000.0B, and an entry without a colon shows no size.
        String[][] cases = {
                // the listing's entry, name, size text, icon in the dark style, icon in the white style
                {"a.mp3:3200", "a.mp3", "3.2Kb", "audiopic2", "audio_white"},
                {"b.mp4:2500000", "b.mp4", "2.5Mb", "videopic2", "video_white"},
                {"c.txt:1000", "c.txt", "1000.0B", "datapic2", "datapic2"},
                {"plain.wav", "plain.wav", "", "audiopic2", "audio_white"}};
        // The icon depends on Globals.styleDark; only audio and video get a separate white-style
        // icon, while other files keep datapic2 in both styles.
        for (boolean dark : new boolean[]{true, false}) {
            Globals.styleDark = dark;
            for (String[] c : cases) {
                // The layout is emptied before each entry, so rows().get(0) is always the row just
                // added.
                activity.linearFiles.removeAllViews();
                activity.fileSystem.addFileToLayout(c[0]);
                LinearLayout row = rows().get(0);
                assertEquals(c[1], rowName(row));
                assertEquals(c[2], rowSize(row));
                // The icon is the first child of the row's first child layout; the check compares
                // the resource the background was made from, not the drawable object.
                ImageButton icon = (ImageButton) ((LinearLayout) row.getChildAt(0)).getChildAt(0);
                assertEquals(activity.getResources().getIdentifier(c[dark ? 3 : 4], "drawable", activity.getPackageName()),
                        shadowOf(icon.getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void storageMountPointsAndStartingPath() {
        start();
        // In this setup the internal mount point is the test storage folder and there is no
        // external one. Parsing keeps what comes before /Android/, and a path without it, or null,
        // gives an empty string.
        assertEquals(storage.getAbsolutePath(), activity.fileSystem.getInternalMountPoint());
        assertEquals("", activity.fileSystem.getExternalMountPoint());
        assertEquals("/storage/emulated/0", activity.fileSystem.parseStorageFromExternalFilesDirs("/storage/emulated/0/Android/data/x/files"));
        assertEquals("", activity.fileSystem.parseStorageFromExternalFilesDirs("/mnt/media"));
        assertEquals("", activity.fileSystem.parseStorageFromExternalFilesDirs(null));

        // With an empty internal path, configureStoragePaths takes the external one. With both
        // external and current path null, it falls back to "/sdcard".
        activity.fileSystem.INTERNAL_SDCARD_PATH = "";
        activity.fileSystem.EXTERNAL_SDCARD_PATH = "/storage/0A0B-0C0D";
        activity.fileSystem.configureStoragePaths();
        assertEquals("/storage/0A0B-0C0D", activity.fileSystem.SDCARD_PATH);
        activity.fileSystem.EXTERNAL_SDCARD_PATH = null;
        activity.fileSystem.SDCARD_PATH = null;
        activity.fileSystem.configureStoragePaths();
        assertEquals("/sdcard", activity.fileSystem.SDCARD_PATH);
    }

    @Test
    public void fileNamesAndPathsAreCut() {
        start();
        assertEquals("a.mp3", Utils.getFileNameWithoutPath("dir/a.mp3"));
        assertEquals("", Utils.getFileNameWithoutPath("/a.mp3"));
        assertEquals("", Utils.getFileNameWithoutPath(null));
        // Only the last extension is cut, and a name without a dot comes back whole.
        assertEquals("song.live", Utils.getFileNameWithoutExt("song.live.mp3"));
        assertEquals("noext", Utils.getFileNameWithoutExt("noext"));
        // The volume before %3A becomes /storage/<volume>, while "primary" maps to the internal
        // storage (the test storage here); %2F and %20 are decoded to "/" and a space.
        assertEquals("/storage/1234-ABCD/Music/Pop",
                Utils.getExternalSdcardFolderFromSAF("content://com.android.externalstorage.documents/tree/1234-ABCD%3AMusic%2FPop"));
        assertEquals(storage + "/My Music",
                Utils.getExternalSdcardFolderFromSAF("content://com.android.externalstorage.documents/tree/primary%3AMy%20Music"));

        // Going up one level from storage/Music returns 1, sets SDCARD_PATH to the parent and
        // copies SCROLL_Y_UP_FOLDER into SCROLL_Y.
        activity.fileSystem.SDCARD_PATH = storage + "/Music";
        activity.fileSystem.SCROLL_Y_UP_FOLDER = 40;
        assertEquals(1, Utils.getPathBeforeLevel(activity));
        assertEquals(storage.getAbsolutePath(), activity.fileSystem.SDCARD_PATH);
        assertEquals(40, activity.fileSystem.SCROLL_Y);
        // A path whose parent folders do not exist and a path with no slash both give -1.
        activity.fileSystem.SDCARD_PATH = "/no/such/folder/below";
        assertEquals(-1, Utils.getPathBeforeLevel(activity));
        activity.fileSystem.SDCARD_PATH = "nofolder";
        assertEquals(-1, Utils.getPathBeforeLevel(activity));
    }

    @Test
    public void ratingPromptRules() {
        start();
        // Preferences are cleared so that every counter and time starts unset.
        activity.mPrefs.edit().clear().commit();
        AShareDialog rating = new AShareDialog(activity, false);
        // The first call shows the prompt, the next five do not, and the seventh shows it again.
        assertTrue(rating.isNeededToShow());
        for (int i = 0; i < 5; i++) {
            assertFalse(rating.isNeededToShow());
        }
        assertTrue(rating.isNeededToShow());

        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        // A last-rate time three days old makes the prompt show, and the start count is reset to
        // 0.
        activity.mPrefs.edit().putLong("PREF_LAST_TIME_RATE_ARECOVER", threeDaysAgo).commit();
        assertTrue(rating.isNeededToShow());
        assertEquals(0, activity.mPrefs.getInt("PREF_COUNT_START_RATE_ARECOVER", -1));

        // Four finished processes make it show and reset that counter to 0.
        activity.mPrefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER", 4).commit();
        assertTrue(rating.isNeededToShow());
        assertEquals(0, activity.mPrefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER", -1));

        // Once the already-rated flag is true, the prompt stays hidden even with a start count of
        // 5 and a three-day-old time.
        activity.mPrefs.edit().putBoolean("PREF_ALREADY_RATE_ARECOVER", true).putInt("PREF_COUNT_START_RATE_ARECOVER", 5)
                .putLong("PREF_LAST_TIME_RATE_ARECOVER", threeDaysAgo).commit();
        assertFalse(rating.isNeededToShow());
    }

    @Test
    public void shellSubstitutesBackQuotesAndReadsTheChosenStream() throws Exception {
        // Back-quoted commands are substituted before the outer command runs, so only the inner
        // output is returned.
        assertEquals("nested\n", Shell.exec("echo `echo nested`"));
        // The chosen stream is static state, so finally restores STDOUT even when the assertion
        // fails, keeping later Shell.exec calls on stdout.
        Shell.setOutputStream(Shell.OUTPUT.STDERR);
        try {
            // With STDERR chosen, only what goes to stderr is returned and the stdout line is
            // dropped.
            assertEquals("err\n", Shell.exec("echo out; echo err >&2"));
        } finally {
            Shell.setOutputStream(Shell.OUTPUT.STDOUT);
        }
    }
}
