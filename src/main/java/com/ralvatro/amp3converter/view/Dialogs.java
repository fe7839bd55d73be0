/*
 * Builds and shows the app's dialogs for MainActivity: confirming and starting conversions,
 * reporting their results, a file-not-supported error, an exit prompt, a title-only message and a
 * one-time policy notice. The dialogs share state held elsewhere: the static file lists on
 * MainActivity, flags on Globals, and the activity's fileSystem, pickedDir, encode handler and
 * banner objects. A conversion queued from an opened URI is added to MainActivity.listFilesEncode
 * and run by a ThreadFfmpeg. The result dialog later lists MainActivity.listFilesSucces and
 * listFilesError and clears them. Globals.styleDark picks the theme and colours of most dialogs,
 * and Globals.ENCODE_CANCELED decides whether the result and error dialogs appear at all.
 */
package com.ralvatro.amp3converter.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.business.ThreadFfmpeg;
import com.ralvatro.amp3converter.presenter.AnimationTools;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Constants;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Dialogs {

    /**
     * Set by createPolicyDialog on its first run so that later calls on the same instance return
     * at once; it is kept per Dialogs object, not saved.
     */
    public Boolean dialogPolicyExecuted = false;
    public Dialogs(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dialog is built on this activity, and its public fields (fileSystem, pickedDir,
     * advAdmob, scrollView, encodeHandler) are read and changed from here.
     */
    MainActivity activity;
    /**
     * Passed unchanged to each ThreadFfmpeg started in createDialogEncodeFromExternalFileClicked;
     * this class leaves it at its initial 0.
     */
    int encodeType=0;
    /**
     * Returns a builder themed from Globals.styleDark as it is at call time, so a style change
     * affects only dialogs built after it.
     */
    public AlertDialog.Builder buildDialogWithStyle()
    {
        if (Globals.styleDark)
            return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        else
            return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }
    /**
     * Asks before a conversion starts. OK shows the interstitial only when it is already loaded,
     * then starts the encode through dialogEncode and closes both dialogs. Cancel closes only this
     * dialog, leaving dialogEncode.confirmDialog open. If building or showing this dialog throws,
     * the catch block starts the encode and closes dialogEncode's dialog without asking.
     */
    public void confirmEncodeAndReward(DialogEncode dialogEncode)
    {
        try {
            AlertDialog.Builder dialogBuilder = buildDialogWithStyle();

            dialogBuilder.setTitle("Confirm convert");
            dialogBuilder.setMessage("Watch a video to gain a reward to convert the video?");

            AlertDialog dialog = dialogBuilder.create();
            // windowAnimations is set on the object getAttributes returns, before show(), so the
            // animation applies when the window first appears.
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            wmlp.windowAnimations = R.style.DialogAnimation;
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting the encode does not wait for the interstitial; encodeStart runs
                        // right after showInterstitial returns.
                        if(activity.advAdmob.admobInterstitialAd.isLoaded()){
                            activity.advShow.showInterstitial();
                        }
                        dialogEncode.encodeStart();
                        dialogEncode.confirmDialog.dismiss();
                        dialog.dismiss();

                    }
            });


            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The window background is chosen when the dialog appears, using Globals.styleDark at
            // that moment.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    Window window = ((AlertDialog)arg0).getWindow();

                       if (Globals.styleDark)
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                       else
                            window.setBackgroundDrawableResource(R.drawable.gradient_emerald);
                }
            });

            dialog.show();

        } catch(Exception e)
        {
            // Fallback path: a failure in this dialog must not block the conversion, so the same
            // two calls as the OK button follow.
            Log.d("AvideoConverter", "Exception in confirmation dialog:"+e.getMessage());
            dialogEncode.encodeStart();
            dialogEncode.confirmDialog.dismiss();
        }




    }
    /**
     * Shows the outcome of a conversion run from the static lists on MainActivity. The success
     * list is cleared as soon as it has been listed, while listFilesEncode and listFilesError are
     * cleared only when OK is clicked. When Globals.ENCODE_CANCELED is true, the views are filled
     * but the dialog is never shown, and the flag stays true.
     */
    public void createDialogEncodeFinished(Handler encodeHandler)
    {

        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.setTitle("Info");
        confirmDialog.setContentView(R.layout.successdialog);

            WindowManager.LayoutParams wmlp = confirmDialog.getWindow().getAttributes();

            wmlp.windowAnimations = R.style.DialogAnimation;

        final Button buttonOkSuccess = (Button) confirmDialog.findViewById(R.id.buttonOkSuccess);
        final CheckBox checkBox = (CheckBox) confirmDialog.findViewById(R.id.checkBoxOpenFolder);
        final TextView textViewResult= (TextView)confirmDialog.findViewById(R.id.textViewResultEncodeSucces);
        textViewResult.setText(activity.getResources().getString(R.string.file_encoded));
        final TextView textViewErrorResult= (TextView)confirmDialog.findViewById(R.id.textViewResultEncodeError);
        textViewErrorResult.setText("");

        LinearLayout linearLayoutOkFiles = (LinearLayout) confirmDialog.findViewById(R.id.linearLayoutShowFilesSucces);
        LinearLayout linearLayoutErrorFiles = (LinearLayout) confirmDialog.findViewById(R.id.linearLayoutShowFilesError);

        ScrollView scrollViewOkFiles= (ScrollView) confirmDialog.findViewById(R.id.ScrollViewListfilesSucces);
        ScrollView scrollViewErrorFiles = (ScrollView) confirmDialog.findViewById(R.id.ScrollViewListfilesError);


        DocumentFile pickedDir=activity.pickedDir;
        // The heading is plural when more than one file was queued. For example, with 3 entries in
        // listFilesEncode, files_encoded replaces the singular file_encoded.
        if(MainActivity.listFilesEncode.size()>1)
        {
            textViewResult.setText(activity.getResources().getString(R.string.files_encoded));
        }


            // With fewer than 5 entries, the list and its ScrollView shrink to their content. With
            // 5 or more, the heights from the layout are kept and the ScrollView scrolls.
            if(MainActivity.listFilesSucces.size()<5)
            {
                // The LinearLayout sits inside a ScrollView, which is a FrameLayout, so it needs
                // FrameLayout params. The ScrollView's own parent takes LinearLayout params. Each
                // copy keeps the old params and changes only the height.
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(linearLayoutOkFiles.getLayoutParams());
                fl.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                linearLayoutOkFiles.setLayoutParams(fl);

                LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams(scrollViewOkFiles.getLayoutParams());
                fl2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                scrollViewOkFiles.setLayoutParams(fl2);
            }

            if(MainActivity.listFilesError.size()<5)
            {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(linearLayoutErrorFiles.getLayoutParams());
                fl.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                linearLayoutErrorFiles.setLayoutParams(fl);

                LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams(scrollViewErrorFiles.getLayoutParams());
                fl2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                scrollViewErrorFiles.setLayoutParams(fl2);
            }

        // An empty error list hides the error heading, list and ScrollView, so only the success
        // part remains.
        if(MainActivity.listFilesError.size()>0)
            {
                // Each file adds two views, a text row and a separator at least
                // Globals.SEPARATOR_SIZE tall, so 3 failed files add 6 children.
                for (int i = 0; i < MainActivity.listFilesError.size(); i++)
                {
                    String fileName = MainActivity.listFilesError.get(i).toString();
                    TextView textforImageVideo = new TextView(activity);
                    textforImageVideo.setText("   " + fileName);
                    textforImageVideo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.backgroundblue));

                    linearLayoutErrorFiles.addView(textforImageVideo);
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setMinimumHeight(Globals.SEPARATOR_SIZE);
                    linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border6_dark_blue));
                    linearLayoutErrorFiles.addView(linearLayout);
                    textforImageVideo.setTextColor(Color.parseColor("#ff6961"));

                }
                // This text is only set here; otherwise the error heading stays empty and hidden.
                textViewErrorResult.setText("Errors were detected in these files:\n");
            }
            else
            {
                textViewErrorResult.setVisibility(View.GONE);
                linearLayoutErrorFiles.setVisibility(View.GONE);
                scrollViewErrorFiles.setVisibility(View.GONE);
            }

            if(MainActivity.listFilesSucces.size()>0)
            {
                for (int i = 0; i < MainActivity.listFilesSucces.size(); i++)
                {
                    String fileName = MainActivity.listFilesSucces.get(i).toString();
                    TextView textforImageVideo = new TextView(activity);
                    textforImageVideo.setText("   " + fileName);
                    textforImageVideo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.backgroundblue));

                    linearLayoutOkFiles.addView(textforImageVideo);
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setMinimumHeight(Globals.SEPARATOR_SIZE);
                    linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border6_dark_blue));
                    linearLayoutOkFiles.addView(linearLayout);
                    if (Globals.styleDark)
                        textforImageVideo.setTextColor(Color.parseColor("#BCFCFF"));
                    else
                        textforImageVideo.setTextColor(Color.parseColor("#646d77"));
                }
                // The success list is emptied here, right after its rows are built, rather than on
                // OK; the error list lives on until the button is clicked.
                MainActivity.listFilesSucces.clear();

            }
            else
            {
                // With no successful file, the success heading and list are hidden, leaving only
                // the errors.
                textViewResult.setVisibility(View.GONE);
                linearLayoutOkFiles.setVisibility(View.GONE);
                scrollViewOkFiles.setVisibility(View.GONE);
            }


        // The button listener, the show() call, the flag reset and the styling all run only for a
        // run that was not canceled.
        if (!Globals.ENCODE_CANCELED)
        {
            buttonOkSuccess.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any exception in the click handler is swallowed. A throw before dismiss()
                    // leaves this non-cancelable dialog open.
                    try {
                        // Close dialog
                        MainActivity.listFilesEncode.clear();
                        MainActivity.listFilesError.clear();

                        MainActivity.listFilesEncode.clear();

                        // When "open folder" is checked, the browser jumps to the output location
                        // with its scroll position reset. That location is the directory picked
                        // for this run if there is one, otherwise the public Music/amp3converter
                        // folder.
                        if (checkBox.isChecked()) {
                            activity.fileSystem.SCROLL_X = 0;
                            activity.fileSystem.SCROLL_Y = 0;
                            if (activity.pickedDir != null) {
                                activity.fileSystem.SDCARD_PATH = activity.fileSystem.EXTERNAL_PATH_SELECTED;
                                activity.initFileSystem(activity.fileSystem.EXTERNAL_PATH_SELECTED);
                            } else {
                                activity.fileSystem.SDCARD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/amp3converter";
                                activity.initFileSystem(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/amp3converter");
                            }
                        }

                        // Without the checkbox, this restores the position stored in fileSystem.
                        // With it, both values were just set to 0, so the view scrolls to the top.
                        activity.scrollView.scrollTo(activity.fileSystem.SCROLL_X, activity.fileSystem.SCROLL_Y);
                        // Clearing pickedDir means the next run writes to the default Music folder
                        // unless a directory is picked again.
                        activity.pickedDir = null;
                        ProgressBarCustom.THREAD_STOP_PROG_BAR = true;
                        confirmDialog.dismiss();
                        activity.advAdmob.initBannerSettings();
                        activity.advAdmob.initBannerMain();
                    }
                    catch (Exception ee)
                    {
                    }

                }
            });

            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {

                    Window window = ((Dialog) arg0).getWindow();
                    if (Globals.styleDark)
                         window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    else
                        window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

                }
            });

            // Back and outside touches can't close the dialog, so the OK handler, which clears the
            // lists, is the only way out.
            confirmDialog.setCancelable(false);
            confirmDialog.show();

            // The bounce animation runs only on API 11 and later; older devices show the button
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AnimationTools.makeAnimationButtonsBounceStartFromDown(buttonOkSuccess, 200, 0);
            }
            // The cancel flag is reset only on this path; after a canceled run it stays true until
            // another caller clears it.
            Globals.ENCODE_CANCELED=false;
        // Button and text colours are applied after show() and follow Globals.styleDark.
        if (Globals.styleDark)
        {
        buttonOkSuccess.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.selectorconvert ) );
        buttonOkSuccess.setTextColor(Color.parseColor("#BCFCFF"));
        textViewResult.setTextColor(Color.parseColor("#BCFCFF"));
        textViewErrorResult.setTextColor(Color.parseColor("#BCFCFF"));
        checkBox.setTextColor(Color.parseColor("#BCFCFF"));

        }else
        {
            buttonOkSuccess.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.gradient_white ) );
            buttonOkSuccess.setTextColor(Color.parseColor("#646d77"));
            textViewResult.setTextColor(Color.parseColor("#646d77"));
            textViewErrorResult.setTextColor(Color.parseColor("#646d77"));
            checkBox.setTextColor(Color.parseColor("#646d77"));

        }
        }
    }
    /**
     * Copies a shared document into the cache under its own name, for ffmpeg to read. A failed
     * copy is deleted, so the conversion reports the file as an error.
     */
    private String copyToCache(Uri data) {
        // The display name is put through File.getName, so a name with separators keeps only its
        // last part. For example, "dir/song.m4a" becomes cache/song.m4a. Without a display name,
        // the URI's last path segment is used.
        String name = DocumentFile.fromSingleUri(activity, data).getName();
        File copy = new File(activity.getCacheDir(), new File(name != null ? name : data.getLastPathSegment()).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(data)) {
            new Utils(activity).copyStream(in, new FileOutputStream(copy));
        } catch (Exception e) {
            Log.d("Dialogs", "Exception copying " + data + ": " + e.getMessage());
            copy.delete();
        }
        return copy.getAbsolutePath();
    }

    /**
     * Asks whether to convert a file opened from another app. On yes, the file is queued alone in
     * listFilesEncode, and a progress bar and a ThreadFfmpeg are started for it. Content URIs are
     * first copied into the cache, while other URIs are converted straight from their decoded
     * path.
     */
    public void createDialogEncodeFromExternalFileClicked(Uri data, final Intent intent)
    {

        Log.d("MainActivity", "> Got data   : " + data);
        // The encoded path is only logged. The decoded path is the name shown to the user and, for
        // a file URI, the input for the encoder.
        final String openPath = data.getEncodedPath();
        final String nameMP3 = data.getPath();
        // After this, the intent carries no URI, so a later read of the same intent does not find
        // this file again.
        intent.setData(null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only with the holo style does the builder follow Globals.styleDark; otherwise it uses
        // the activity's default theme.
        if (Utils.isStyleHolo())
        {
            builder = buildDialogWithStyle();
        }
        builder.setTitle("");
        builder.setMessage("\n"+activity.getResources().getString(R.string.dialog_convert)+"\n"+nameMP3);
        builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button

                    // A content URI's path is no file: its document is converted from a copy.
                    String fileName = ContentResolver.SCHEME_CONTENT.equals(data.getScheme())
                            ? copyToCache(data) : nameMP3;
                    activity.fileSystem.FILE_PATH = activity.fileSystem.FILE_NAME = fileName;
                    // ThreadFfmpeg.encodeFiles converts what listFilesEncode holds and writes
                    // Music/amp3converter/<name without extension>.mp3; mp3File is only the
                    // constructor's placeholder.
                    String mp3File = fileName + ".mp3";
                    MainActivity.listFilesEncode.add(fileName);

                    Globals.ENCODE_CANCELED = false;
                    try {
                        // The orientation is locked to portrait before the encode starts, and a
                        // failure to lock is ignored so the conversion still runs.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } catch (Exception e) {
                    }

                // The progress bar is created before the thread so that its handlerProgressBar can
                // be given to ThreadFfmpeg, which reports progress through it.
                ProgressBarCustom progBarConvert = new ProgressBarCustom(activity,
                        "Encoding file: " + activity.fileSystem.FILE_PATH);

                // The thread reports back through activity.encodeHandler, and fileName is the
                // input the queued entry refers to.
                new ThreadFfmpeg(activity, activity.encodeHandler,
                        progBarConvert.handlerProgressBar, fileName, mp3File,fileName + ".mp3",encodeType).start();

                    activity.showDialog(1);

            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });


        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.DialogAnimation;
        // Unlike the other themed dialogs here, this window gets dialogstyledark whatever
        // Globals.styleDark holds.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface arg0) {
                Dialog d=(Dialog)arg0;
                d.getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
            };
        });
        dialog.show();
        // AlertDialog creates its buttons only when it is shown, so getButton is called after
        // show(); before that it returns null.
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(nbutton != null) {
            nbutton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorbutton));
            nbutton.setTextColor(Color.parseColor("#c1ff95"));

            // The cast relies on the button bar being a LinearLayout; its background is painted
            // black behind both buttons.
            LinearLayout parent = (LinearLayout) nbutton.getParent();
            parent.setBackgroundColor(Color.BLACK);
        }
        nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(nbutton != null)
        {
            nbutton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorbutton));
            nbutton.setTextColor(Color.parseColor("#c1ff95"));
        }
        Log.d("MainActivity", "> Open file  : " + openPath);
    }

    /**
     * Asks before exiting. OK dismisses the dialog and then calls activity.exitApp, while Cancel
     * only dismisses it.
     */
    public void createDialogExitApp(){
        final Dialog dialog = new Dialog(activity);

        dialog.setTitle(activity.getResources().getString(R.string.exit));
        dialog.setContentView(R.layout.exitdialog);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.DialogAnimation;
        // The width is 90% of the screen width, truncated, and the height wraps the content. For
        // example, 1080 px gives a 972 px window.
        int width = (int)(activity.getResources().getDisplayMetrics().widthPixels*0.90);
        int height =WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        Button buttonOkExit = (Button) dialog.findViewById(R.id.buttonOkExit);
        Button buttonCancelExit = (Button) dialog.findViewById(R.id.buttonCancelExit);

        final TextView textView= (TextView)dialog.findViewById(R.id.textViewResultEncode);
        textView.setText(activity.getResources().getString(R.string.exit_app));

        buttonOkExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close dialog
                dialog.dismiss();
                activity.exitApp();
            }
        });

        buttonCancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Close dialog
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

                Window window = ((Dialog) arg0).getWindow();
                if (Globals.styleDark)
                     window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                else
                    window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

            }
        });
        // The buttons are styled after show(), and both styles set their own backgrounds and text
        // colours.
        dialog.show();
        if (Globals.styleDark)
        {
            buttonOkExit.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.dialogstyledark ) );
            buttonCancelExit.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.selectorconvert ) );


            textView.setTextColor(Color.parseColor("#BCFCFF"));
            buttonOkExit.setTextColor(Color.parseColor("#BCFCFF"));
            buttonCancelExit.setTextColor(Color.parseColor("#BCFCFF"));
        }else
        {
            buttonOkExit.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.gradient_white ) );
            buttonCancelExit.setBackgroundDrawable( activity.getResources().getDrawable( R.drawable.gradient_white ) );

            textView.setTextColor(Color.parseColor("#FF1E1F20"));
            buttonOkExit.setTextColor(Color.parseColor("#2F4F4F"));
            buttonCancelExit.setTextColor(Color.parseColor("#2F4F4F"));
        }
    }
    /**
     * Reports a file the encoder could not handle, but only when the run was not canceled; a
     * canceled run shows nothing and leaves Globals.ENCODE_CANCELED as it is.
     */
    public void createDialogFileNotSupported()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("Error");
            // Only the Ok button, whose handler does nothing, closes this dialog.
            builder.setCancelable(false);

            // The path shown is the input path with ".mp3" appended. For example, "/sdcard/a.wav"
            // is shown as "/sdcard/a.wav.mp3". In custom folder mode it is
            // Globals.SDCARD_CUSTOM_PATH + "/" + FILE_NAME instead.
            String  fileMp3 = activity.fileSystem.FILE_PATH + ".mp3";
            if (Globals.CUSTOM_FOLDER_MODE)
                fileMp3 = Globals.SDCARD_CUSTOM_PATH+"/" + activity.fileSystem.FILE_NAME;

            if(!Globals.ENCODE_CANCELED){
                builder.setMessage("File not supported:\n" + fileMp3);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User clicked OK button
                    }
                });

                AlertDialog dialog = builder.create();
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

                wmlp.windowAnimations = R.style.DialogAnimation;
                dialog.show();
                // Buttons exist only after show(), so restyling happens here.
                Button nbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(nbutton != null) {
                    nbutton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorbutton));
                    nbutton.setTextColor(Color.parseColor("#c1ff95"));

                    LinearLayout parent = (LinearLayout) nbutton.getParent();
                    parent.setBackgroundColor(Color.BLACK);
                }
                nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(nbutton != null)
                {
                    nbutton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorbutton));
                    nbutton.setTextColor(Color.parseColor("#c1ff95"));
                }
                // The flag is reset after the error is shown, so a following result dialog also
                // treats the run as not canceled.
                Globals.ENCODE_CANCELED= false;
            }
        }
    /**
     * Shows a dialog whose only content is the message set as its title. It has no buttons, so it
     * closes by back or an outside touch, which a Dialog allows by default.
     */
    public void createGeneriDialog(String message){

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(message);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

                Window window = ((Dialog) arg0).getWindow();
                if (Globals.styleDark)
                    window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                else
                    window.setBackgroundDrawableResource(R.drawable.gradient_emerald);

            }
        });


        dialog.show();
    }
    /**
     * Shows the policy message at most once per Dialogs instance. On the first call, it also marks
     * Globals.STYLE_DIALOG as "shown" and saves preferences when it is still empty.
     */
    public void createPolicyDialog()
    {
        if(dialogPolicyExecuted)
            return;

        if (Globals.STYLE_DIALOG.equals("")) {
            new Utils(activity);
            Globals.STYLE_DIALOG = "shown";
            Utils.savePreferences();

        }
        dialogPolicyExecuted = true;
        Log.d("Amp3", "Excecuting dialog policy.");
        // Closing with the button writes isFirstRun=false synchronously with commit() and then
        // opens the style selection dialog. Dismissing with back skips both.
        final SharedPreferences tmp=activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity)
                .setTitle(Constants.TITLE_POLICY)
                .setMessage(Constants.MSG_POLICY)

                .setNeutralButton("Close message", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                       tmp.edit().putBoolean("isFirstRun", false).commit();
                       DialogSelectStyle selectStyle = new DialogSelectStyle(activity);
                       selectStyle.createDialogSetStyle();
                    }
                }).show();



    }



}
