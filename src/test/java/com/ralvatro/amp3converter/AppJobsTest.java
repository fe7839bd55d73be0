package com.ralvatro.amp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Globals;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** One test a job, each through the app as it starts itself. */
public class AppJobsTest extends AppHost {

    private File music() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "amp3converter");
    }

    /** A picked document tree: a folder of this machine, on the volume "/storage/..". */
    private Intent pickedTree(File folder) {
        String documentId = "..:" + folder.getAbsolutePath().substring(1);
        return new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documentId));
    }

    private List<String> names(LinearLayout list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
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
        codecs.getOnItemSelectedListener().onItemSelected(codecs, null, codecIndex, codecIndex);
        tap(confirm.findViewById(R.id.buttonOkConvert));
        return dialogWith(R.id.buttonOkSuccess);
    }

    @Test
    public void startInstallsThenListsTheStorage() throws Exception {
        makeAudio(storage, "tone.wav", 1);
        new File(storage, "Podcasts").mkdirs();
        start();

        File link = new File(app.getFilesDir(), "lib/libavcodec.so");
        assertTrue(Files.isSymbolicLink(link.toPath()));
        assertTrue(Files.readSymbolicLink(link.toPath()).toString().endsWith("stubs/jniLibs/libavcodec.so"));
        assertTrue(Globals.FFMPEG_BINARY.endsWith("stubs/jniLibs/libffmpeg.so"));
        assertEquals(storage.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textViewSdcardPath)).getText().toString());
        assertEquals("", rowSize(row("Podcasts")));
        assertEquals("16.1Kb", rowSize(row("tone.wav")));
    }

    @Test
    public void browsesFoldersAndBothStorages() throws Exception {
        makeAudio(new File(storage, "Albums/First"), "one.wav", 1);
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
        activity.fileSystem.goPreviousFolder();
        settle();
        assertEquals(storage.getAbsolutePath(), path.getText().toString());

        // No external card is mounted: Sd Ext lists nothing and asks for a folder (request 3).
        Spinner spinner = activity.findViewById(R.id.spinnerSdcards);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(3, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedTree(sdcard));
        settle();
        assertEquals("card.wav", rowName(rows().get(0)));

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
        CheckBox checkB = (CheckBox) row("b.wav").getChildAt(4);
        tap(checkB);
        assertEquals(List.of(storage + "/a.wav", storage + "/b.wav"), MainActivity.listFilesEncode);
        tap(checkB);
        assertEquals(List.of(storage + "/a.wav"), MainActivity.listFilesEncode);

        activity.initFileSystem(activity.fileSystem.SDCARD_PATH);
        settle();
        assertTrue(((CheckBox) row("a.wav").getChildAt(4)).isChecked());
        assertFalse(((CheckBox) row("b.wav").getChildAt(4)).isChecked());
    }

    @Test
    public void convertsSelectedFilesToMp3AndOgg() throws Exception {
        makeAudio(storage, "a.wav", 2);
        makeAudio(storage, "b.flac", 2);
        start();

        tap(activity.findViewById(R.id.buttonConvert));
        assertNotNull(dialogTitled("Select files to convert please."));

        tap(row("a.wav"));
        tap(row("b.flac"));
        Dialog result = convert(0);
        assertEquals(List.of("a.mp3", "b.mp3"), names(result.findViewById(R.id.linearLayoutShowFilesSucces)));
        assertEquals("Files converted:", ((TextView) result.findViewById(R.id.textViewResultEncodeSucces)).getText().toString());
        assertTrue(new File(music(), "a.mp3").length() > 0);
        assertTrue(new File(music(), "b.mp3").length() > 0);
        tap(result.findViewById(R.id.buttonOkSuccess));
        assertTrue(MainActivity.listFilesEncode.isEmpty());

        tap(row("a.wav"));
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
        tap(confirm.findViewById(R.id.radioButtonExternalSdcard));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedTree(picked));
        assertTrue(((TextView) confirm.findViewById(R.id.textViewFolderDestination)).getText().toString().endsWith(picked.getPath()));
        tap(confirm.findViewById(R.id.buttonOkConvert));

        assertEquals(1, AppHost.durationMs(new File(picked, "a.mp3").getPath()) / 1000);
        assertFalse(new File(music(), "a.mp3").exists());
    }

    @Test
    public void cancellingAConversionLeavesNoPartialFile() throws Exception {
        makeAudio(storage, "long.wav", 3600);
        start();
        tap(row("long.wav"));
        tap(activity.findViewById(R.id.buttonConvert));
        dialogWith(R.id.buttonOkConvert).findViewById(R.id.buttonOkConvert).performClick();
        File output = new File(music(), "long.mp3");
        while (!output.exists()) {
            Thread.sleep(10);
        }
        Dialog progress = dialogWith(R.id.linearLayoutProgressBarTotal);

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
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, view).setup().get();
        settle();

        AlertDialog ask = (AlertDialog) dialogTitled("");
        assertTrue(shadowOf(ask).getMessage().toString().endsWith(song.getPath()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, AppHost.durationMs(new File(music(), "shared.mp3").getPath()) / 1000);
        assertEquals(List.of("shared.mp3"), names(dialogWith(R.id.buttonOkSuccess).findViewById(R.id.linearLayoutShowFilesSucces)));
    }
}
