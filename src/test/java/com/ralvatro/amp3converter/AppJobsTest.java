/*
 * End-to-end tests that start the app through AppHost and drive it with taps, dialog buttons and
 * simulated activity results. They then check the views shown and the files written by the real
 * ffmpeg. Most tests create their audio with makeAudio before start, so the first listing already
 * holds it. Output goes to an amp3converter folder inside the public Music folder unless a picked
 * tree is the destination. Preferences and static fields of Globals and MainActivity persist
 * across start calls within one test, and the settings, rating and policy tests rely on that.
 */
package com.ralvatro.amp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.android.externalstorage.ExternalStorageProvider;
import com.github.angads25.filepicker.model.FileListItem;
import com.google.android.gms.ads.AdView;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Constants;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.view.FileChooser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** One test for each thing the app does, each through the app as it starts itself. */
public class AppJobsTest extends AppHost {

    /**
     * The default output folder that conversion results are checked against.
     */
    private File music() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "amp3converter");
    }

    /** A picked document tree: a folder of this machine, on the volume "/storage/..". */
    private Intent pickedTree(File folder) {
        // The volume ".." is joined with the path minus its leading slash, so /tmp/x/picked gives
        // "..:tmp/x/picked". As /storage/.. that resolves back to /tmp/x/picked, which needs
        // /storage to exist, as setUpPhone makes it.
        String documentId = "..:" + folder.getAbsolutePath().substring(1);
        return new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documentId));
    }

    private List<String> names(LinearLayout list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only TextView children count, and each name is trimmed.
            if (list.getChildAt(i) instanceof TextView) {
                names.add(((TextView) list.getChildAt(i)).getText().toString().trim());
            }
        }
        return names;
    }

    /** Convert button, codec, OK; returns the result dialog. */
    private Dialog convert(int codecIndex) {
        tap(activity.findViewById(R.id.buttonConvert));
        Dialog confirm = dialogWith(R.id.buttonOkConvert);
        Spinner codecs = confirm.findViewById(R.id.spinnerCodecs);
        codecs.setSelection(codecIndex);
        // The listener is called directly so the codec choice is applied before OK is tapped.
        codecs.getOnItemSelectedListener().onItemSelected(codecs, null, codecIndex, codecIndex);
        tap(confirm.findViewById(R.id.buttonOkConvert));
        // Null when no result dialog has opened.
        return dialogWith(R.id.buttonOkSuccess);
    }

    @Test
    public void startInstallsThenListsTheStorage() throws Exception {
        // One second of 8 kHz tone, written as WAV because of the extension; its size is what the
        // row shows as 16.1Kb.
        makeAudio(storage, "tone.wav", 1);
        new File(storage, "Podcasts").mkdirs();
        start();

        // Install links each library into files/lib, pointing into the native library folder set
        // by setUpPhone.
        File link = new File(app.getFilesDir(), "lib/libavcodec.so");
        assertTrue(Files.isSymbolicLink(link.toPath()));
        assertTrue(Files.readSymbolicLink(link.toPath()).toString().endsWith("stubs/jniLibs/libavcodec.so"));
        assertTrue(Globals.FFMPEG_BINARY.endsWith("stubs/jniLibs/libffmpeg.so"));
        assertEquals(storage.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textViewSdcardPath)).getText().toString());
        // A folder row has no size text.
        assertEquals("", rowSize(row("Podcasts")));
        assertEquals("16.1Kb", rowSize(row("tone.wav")));
    }

    @Test
    public void browsesFoldersAndBothStorages() throws Exception {
        makeAudio(new File(storage, "Albums/First"), "one.wav", 1);
        // A second volume beside primary storage, reachable only by picking its tree.
        File sdcard = new File(storage.getParentFile(), "sdcard");
        makeAudio(sdcard, "card.wav", 1);
        start();
        TextView path = activity.findViewById(R.id.textViewSdcardPath);

        tap(row("Albums"));
        assertEquals(storage + "/Albums", path.getText().toString());
        tap(row("First"));
        assertEquals("one.wav", rowName(rows().get(0)));
        tap(activity.findViewById(R.id.buttonBefore));
        assertEquals(storage + "/Albums", path.getText().toString());
        // Going up a second time, from code rather than the button, returns to the storage root.
        activity.fileSystem.goPreviousFolder();
        settle();
        assertEquals(storage.getAbsolutePath(), path.getText().toString());

        // No external card is mounted: Sd Ext lists nothing and asks for a folder (request 3).
        Spinner spinner = activity.findViewById(R.id.spinnerSdcards);
        // Spinner index 1 is the external card entry; with no card mounted it asks for a folder.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(3, request.requestCode);
        // The result carries a tree URI for the sdcard folder, as a system picker would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedTree(sdcard));
        settle();
        assertEquals("card.wav", rowName(rows().get(0)));

        // Index 0 switches back to primary storage and lists its root again.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        settle();
        assertEquals(storage.getAbsolutePath(), path.getText().toString());
    }

    @Test
    public void selectionFollowsTapsAndSurvivesRelisting() throws Exception {
        makeAudio(storage, "a.wav", 1);
        makeAudio(storage, "b.wav", 1);
        start();

        tap(row("a.wav"));
        // The checkbox is the row's fifth child; tapping the row itself also selects it, as the
        // first tap shows.
        CheckBox checkB = (CheckBox) row("b.wav").getChildAt(4);
        tap(checkB);
        // The selection is a static list of absolute paths, kept in the order of the taps.
        assertEquals(List.of(storage + "/a.wav", storage + "/b.wav"), MainActivity.listFilesEncode);
        tap(checkB);
        assertEquals(List.of(storage + "/a.wav"), MainActivity.listFilesEncode);

        // Relisting the same folder rebuilds every row, and the check marks come back from the
        // static list.
        activity.initFileSystem(activity.fileSystem.SDCARD_PATH);
        settle();
        assertTrue(((CheckBox) row("a.wav").getChildAt(4)).isChecked());
        assertFalse(((CheckBox) row("b.wav").getChildAt(4)).isChecked());
    }

    @Test
    public void convertsSelectedFilesToMp3AndOgg() throws Exception {
        makeAudio(storage, "a.wav", 2);
        makeAudio(storage, "b.flac", 2);
        // Text named .mp3 is not audio, so ffmpeg fails on it and it goes to the error list.
        Files.writeString(new File(storage, "broken.mp3").toPath(), "not audio");
        start();

        tap(activity.findViewById(R.id.buttonConvert));
        // With nothing selected, Convert only shows this prompt.
        assertNotNull(dialogTitled("Select files to convert please."));

        tap(row("a.wav"));
        tap(row("b.flac"));
        tap(row("broken.mp3"));
        // Codec index 0 produces .mp3 files; the unreadable file does not stop the other two.
        Dialog result = convert(0);
        assertEquals(List.of("a.mp3", "b.mp3"), names(result.findViewById(R.id.linearLayoutShowFilesSucces)));
        assertEquals(List.of("broken.mp3"), names(result.findViewById(R.id.linearLayoutShowFilesError)));
        assertEquals("Files converted:", ((TextView) result.findViewById(R.id.textViewResultEncodeSucces)).getText().toString());
        assertTrue(new File(music(), "a.mp3").length() > 0);
        assertTrue(new File(music(), "b.mp3").length() > 0);
        tap(result.findViewById(R.id.buttonOkSuccess));
        // Closing the result dialog clears the selection.
        assertTrue(MainActivity.listFilesEncode.isEmpty());

        tap(row("a.wav"));
        // Codec index 9 produces .ogg. The check below accepts any duration from 2000 to 2999 ms,
        // because integer division then gives 2.
        result = convert(9);
        assertEquals(List.of("a.ogg"), names(result.findViewById(R.id.linearLayoutShowFilesSucces)));
        assertEquals(0, AppHost.durationMs(new File(music(), "a.ogg").getPath()) / 1000 - 2);
    }

    @Test
    public void convertsIntoAPickedFolder() throws Exception {
        makeAudio(storage, "a.wav", 1);
        File picked = new File(storage.getParentFile(), "picked");
        picked.mkdirs();
        start();
        tap(row("a.wav"));

        tap(activity.findViewById(R.id.buttonConvert));
        Dialog confirm = dialogWith(R.id.buttonOkConvert);
        // Choosing the external destination opens a tree picker under request code 2.
        tap(confirm.findViewById(R.id.radioButtonExternalSdcard));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedTree(picked));
        // Once the result arrives, the destination label ends with the picked path.
        assertTrue(((TextView) confirm.findViewById(R.id.textViewFolderDestination)).getText().toString().endsWith(picked.getPath()));
        tap(confirm.findViewById(R.id.buttonOkConvert));

        // The output is in the picked folder; integer division keeps a duration of 1.0xx s at 1.
        assertEquals(1, AppHost.durationMs(new File(picked, "a.mp3").getPath()) / 1000);
        assertFalse(new File(music(), "a.mp3").exists());
        // Nothing is written to the default folder or to the working directory.
        assertFalse(new File("a.mp3").exists());
    }

    @Test
    public void cancellingAConversionLeavesNoPartialFile() throws Exception {
        // Four hours of audio keeps ffmpeg writing long enough to be cancelled mid-file.
        makeAudio(storage, "long.flac", 4 * 3600);
        start();
        tap(row("long.flac"));
        tap(activity.findViewById(R.id.buttonConvert));
        // performClick without settle, so the test does not wait for the whole conversion.
        dialogWith(R.id.buttonOkConvert).findViewById(R.id.buttonOkConvert).performClick();
        File output = new File(music(), "long.mp3");
        // Waits up to about 10 seconds, 1000 tries of 10 ms, for ffmpeg to create the output.
        for (int i = 0; i < 1000 && !output.exists(); i++) {
            Thread.sleep(10);
        }
        Dialog progress = dialogWith(R.id.linearLayoutProgressBarTotal);
        assertTrue(((FrameLayout) progress.findViewById(R.id.frameLayoutNative)).getChildAt(0) instanceof AdView);

        // Cancelling the progress dialog only asks for confirmation; the negative button keeps the
        // job running.
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog stop = (AlertDialog) dialogTitled("Stop");
        stop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());

        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialogTitled("Stop")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(output.exists());
        assertFalse(progress.isShowing());
        assertNull(dialogWith(R.id.buttonOkSuccess));
    }

    @Test
    public void convertsAFileOpenedFromAnotherApp() throws Exception {
        File song = makeAudio(storage, "shared.wav", 1);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(song));
        // Builds MainActivity directly from a VIEW intent, skipping Intro, as when another app
        // opens a file.
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, view).setup().get();
        settle();

        // The confirmation dialog has an empty title, and its message ends with the file's path.
        AlertDialog ask = (AlertDialog) dialogTitled("");
        assertTrue(shadowOf(ask).getMessage().toString().endsWith(song.getPath()));
        // Accepting converts the shared file at once, without going through the file browser.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, AppHost.durationMs(new File(music(), "shared.mp3").getPath()) / 1000);
        assertEquals(List.of("shared.mp3"), names(dialogWith(R.id.buttonOkSuccess).findViewById(R.id.linearLayoutShowFilesSucces)));

        // Most apps share through a content URI, which has no file path.
        File sent = makeAudio(new File(storage.getParentFile(), "sent"), "sent.wav", 1);
        // A document URI on the same ".." volume for a folder outside primary storage.
        Uri document = DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "..:" + sent.getAbsolutePath().substring(1));
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, document)).setup().get();
        settle();
        ((AlertDialog) dialogTitled("")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The content URI is turned into a readable file and converted like a path.
        assertEquals(1, AppHost.durationMs(new File(music(), "sent.mp3").getPath()) / 1000);
    }

    @Test
    public void playsTheFirstSelectedFile() throws Exception {
        makeAudio(storage, "song.mp3", 3);
        Files.write(new File(storage, "notes.txt").toPath(), "no audio".getBytes());
        start();

        // Play with nothing selected only shows a prompt.
        tap(activity.findViewById(R.id.buttonPlay));
        assertNotNull(dialogTitled("Select files to play please."));

        tap(row("song.mp3"));
        tap(activity.findViewById(R.id.buttonPlay));
        Dialog player = dialogWith(R.id.btn_play);
        // The duration is shown as hours, minutes and seconds.
        assertEquals("00:00:03", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // The seek bar counts in tens of milliseconds, so 3000 ms gives a maximum of 300.
        assertEquals(durationMs(storage + "/song.mp3") / 10, seekBar.getMax());
        // Progress 200 means 2000 ms; after 100 ms of looper time the elapsed label reads
        // 00:00:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00:02", ((TextView) player.findViewById(R.id.tv_pass)).getText().toString());
        tap(player.findViewById(R.id.btn_pause));
        // Pause swaps the play button's background to the play icon, and play swaps it back to the
        // playing icon.
        assertEquals(R.drawable.ic_media_play, shadowOf(player.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
        tap(player.findViewById(R.id.btn_play));
        assertEquals(R.drawable.ic_media_playing, shadowOf(player.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
        tap(player.findViewById(R.id.btn_stop));
        // Stop closes the player dialog.
        assertFalse(player.isShowing());

        tap(row("song.mp3"));
        tap(row("notes.txt"));
        tap(activity.findViewById(R.id.buttonPlay));
        assertNotNull(dialogTitled("This file can't be played."));
    }

    @Test
    public void fileChooserPlaysAPickedFileOrACopyFromAPickedTree() throws Exception {
        makeAudio(storage, "chosen.mp3", 2);
        File tree = new File(storage.getParentFile(), "tree");
        makeAudio(tree, "remote.mp3", 1);
        start();

        new FileChooser(activity).openDialogFileChooser(storage.getPath());
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // Measured and laid out by hand so the ListView creates the child views the click needs.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileListItem) list.getItemAtPosition(i)).getFilename().equals("chosen.mp3")) {
                // The position doubles as the child index, because every item fits in the 2000 px
                // layout.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        tap(picker.findViewById(com.github.angads25.filepicker.R.id.select));
        assertEquals("00:00:02", ((TextView) dialogWith(R.id.btn_play).findViewById(R.id.tv_duration)).getText().toString());

        // Tree path: the chosen document is copied into the Music folder itself and then played
        // from there.
        activity.pickedDir = DocumentFile.fromTreeUri(activity, pickedTree(tree).getData());
        new FileChooser(activity).openDialogFileChooser(activity.pickedDir, activity.encodeHandler);
        settle();
        AlertDialog documents = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the first document listed in the tree.
        shadowOf(documents).clickOnItem(0);
        documents.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "remote.mp3");
        // The copy has the same length as the source.
        assertEquals(new File(tree, "remote.mp3").length(), copy.length());
        Dialog player = dialogWith(R.id.btn_play);
        assertEquals("00:00:01", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());
        tap(player.findViewById(R.id.btn_stop));
        // Stopping the player deletes the temporary copy.
        assertFalse(copy.exists());
    }

    @Test
    public void settingsAreSavedAndRestoredOnTheNextStart() {
        start();
        // The Low and Hi quality boxes exclude each other.
        tap(activity.findViewById(R.id.checkBoxLow));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxHi)).isChecked());
        tap(findByText(activity.findViewById(R.id.tab2), RadioButton.class, "Custom output folder"));
        tap(activity.findViewById(R.id.radioButtonStyleDark));

        // A new start within the same test reads the saved settings back.
        start();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxLow)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxHi)).isChecked());
        assertTrue(Globals.CUSTOM_FOLDER_MODE);
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonStyleDark)).isChecked());
        // The settings tab shows the policy text.
        assertEquals(Constants.MSG_POLICY, ((TextView) activity.findViewById(R.id.textViewPrivacyPolicy)).getText().toString());

        tap(activity.findViewById(R.id.checkBoxHi));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxLow)).isChecked());
        start();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxHi)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxLow)).isChecked());

        tap(findByText(activity.findViewById(R.id.tab2), RadioButton.class, "Default output folder"));
        start();
        // The default folder choice is saved too, and it clears the custom mode on the next start.
        assertFalse(Globals.CUSTOM_FOLDER_MODE);
    }

    @Test
    public void styleChooserOnAStartWithNoChoiceAppliesAtOnce() {
        // Marks the first run as done, so no policy notice shows and the style chooser opens on
        // start.
        app.getSharedPreferences("localPreferences", 0).edit().putBoolean("isFirstRun", false).commit();
        start();
        Dialog chooser = dialogWith(R.id.buttonOkStyle);
        assertNull(dialogTitled(Constants.TITLE_POLICY));

        // Tapping the image applies the dark background at once, before OK is pressed.
        tap(chooser.findViewById(R.id.imageViewDark));
        assertTrue(Globals.styleDark);
        assertEquals(R.drawable.background_root_dark, shadowOf(activity.findViewById(R.id.relativeLayoutRoot).getBackground()).getCreatedFromResId());
        tap(chooser.findViewById(R.id.checkBoxLight));
        assertFalse(((CheckBox) chooser.findViewById(R.id.checkBoxDark)).isChecked());
        assertEquals(R.drawable.background_root_light, shadowOf(activity.findViewById(R.id.relativeLayoutRoot).getBackground()).getCreatedFromResId());
        tap(chooser.findViewById(R.id.buttonOkStyle));
        assertFalse(chooser.isShowing());

        start();
        assertNull(dialogWith(R.id.buttonOkStyle));
        // The light style is saved as "white", and once a style is saved the chooser no longer
        // opens.
        assertEquals("white", Globals.STYLE);
    }

    @Test
    public void policyNoticeOnTheFirstRunOnlyThenTheStyleChooser() {
        start();
        AlertDialog policy = (AlertDialog) dialogTitled(Constants.TITLE_POLICY);
        assertNull(dialogWith(R.id.buttonOkStyle));
        // The neutral button closes the notice and opens the style chooser.
        policy.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertNotNull(dialogWith(R.id.buttonOkStyle));

        // Counts the dialogs shown so far, so only those from the second start are checked.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertNotEquals(Constants.TITLE_POLICY, String.valueOf(shadowOf(dialog).getTitle()));
        }
    }

    @Test
    public void ratingPromptOnTheFirstStartThenEverySixthUntilRated() {
        start();
        Dialog rating = dialogWith(R.id.buttonLater);
        assertNotNull(rating);
        // Later dismisses the prompt without opening anything.
        tap(rating.findViewById(R.id.buttonLater));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Starts 2 to 6 show no prompt; the seventh start shows it again.
        for (int i = 0; i < 5; i++) {
            start();
            assertNull(dialogWith(R.id.buttonLater));
        }
        start();
        tap(dialogWith(R.id.buttonSure).findViewById(R.id.buttonSure));
        // Sure opens the store page, and after that six more starts show no prompt.
        assertEquals("market://details?id=com.ralvatro.shareit", shadowOf(activity).getNextStartedActivity().getDataString());
        for (int i = 0; i < 6; i++) {
            start();
            assertNull(dialogWith(R.id.buttonLater));
        }
    }

    @Test
    public void backAsksBeforeExiting() {
        start();
        // Back does not exit at once; it opens the exit dialog.
        activity.onBackPressed();
        Dialog exit = dialogWith(R.id.buttonOkExit);
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(R.id.textViewResultEncode)).getText().toString());
        // Cancel closes the dialog and leaves the activity running; OK then finishes it.
        tap(exit.findViewById(R.id.buttonCancelExit));
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        tap(dialogWith(R.id.buttonOkExit).findViewById(R.id.buttonOkExit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionAskedAtStartThenListsAgainOrWarns() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With the permissions denied, start asks for them under REQUEST_WRITE_STORAGE.
        assertEquals(Constants.REQUEST_WRITE_STORAGE, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        makeAudio(storage, "later.wav", 1);
        // Granting through the result lists the folder again and picks up the file made after
        // start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertNotNull(row("later.wav"));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial shows a warning toast.
        assertEquals("Oops you just denied the permission, Amp3converter will not work.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adContainersHoldTheFallbackBannersAndBackComparesWaterfalls() {
        start();
        // Both containers hold a banner view as their first child.
        assertTrue(((LinearLayout) activity.findViewById(R.id.adContainerMain)).getChildAt(0) instanceof AdView);
        assertTrue(((LinearLayout) activity.findViewById(R.id.adContainerSettings)).getChildAt(0) instanceof AdView);

        activity.onBackPressed();
        // Back first tries an interstitial and records the time. With no bids loaded, both
        // waterfalls report -1.
        assertTrue(activity.interstitialLaunched);
        assertTrue(MainActivity.timeLastInterstitial > 0);
        assertEquals(-1f, activity.waterfallAdmob.getBestBiddingInterstitialAdmob(), 0f);
        assertEquals(-1f, activity.waterfallUnity.getBestBiddingInterstitialUnity(), 0f);

        // showInterstitial leaves an interstitial object that is not loaded in this run.
        activity.advAdmob.showInterstitial();
        assertNotNull(activity.advAdmob.admobInterstitialAd);
        assertFalse(activity.advAdmob.admobInterstitialAd.isLoaded());
    }
}
