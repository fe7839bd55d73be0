/*
 * Builds and shows the dialog that confirms a conversion of the files in the activity's
 * listFilesEncode. createDialogConvert lists each file name and offers two destinations: a default
 * folder under the public Music directory, or a folder picked through the system document-tree
 * picker. It also fills a codec spinner, whose chosen position is kept in codecIndex. The OK
 * button either hands this object to Dialogs.confirmEncodeAndReward when an interstitial ad is
 * loaded, or calls encodeStart directly. encodeStart starts a ThreadFfmpeg with a new progress
 * bar. applyTheme relies on the view fields and codecAdapter that createDialogConvert assigns, so
 * it must run after them.
 */
package com.ralvatro.amp3converter.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.business.ThreadFfmpeg;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Constants;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;

public class DialogEncode {
    /**
     * Position selected in the codec spinner, an index into Constants.CODECS that is passed to
     * ThreadFfmpeg. It stays 0 until a selection event sets it.
     */
    int codecIndex = 0;
    MainActivity activity;
    TextView codecText;
    ArrayAdapter codecAdapter;
    ScrollView filesScroll;
    LinearLayout filesLayout;
    LinearLayout folderLayout;
    RadioButton externalSdcardRadio;
    RadioButton internalSdcardRadio;
    Dialog confirmDialog;
    Button okButton;
    Button cancelButton;
    LinearLayout codecLayout;

    public DialogEncode(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Also recolors the activity's textViewFolderDestination and replaces the dropdown layout set
     * in createDialogConvert, so it has to run after both are assigned there. In dark style the ok
     * and cancel buttons end up with dialogstyledark, because the later assignment replaces
     * selectorconvert.
     */
    private void applyTheme() {

        if (Globals.styleDark) {
            filesLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            filesScroll.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorconvert));
            okButton.setTextColor(Color.parseColor("#BCFCFF"));
            cancelButton.setTextColor(Color.parseColor("#BCFCFF"));
            cancelButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorconvert));
            internalSdcardRadio.setTextColor(Color.parseColor("#BCFCFF"));
            externalSdcardRadio.setTextColor(Color.parseColor("#BCFCFF"));
            activity.textViewFolderDestination.setTextColor(Color.parseColor("#BCFCFF"));
            codecLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            folderLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            cancelButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            codecAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);

            codecText.setTextColor(Color.parseColor("#BCFCFF"));
        } else {
            filesLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            filesScroll.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            okButton.setTextColor(Color.parseColor("#2F4F4F"));
            cancelButton.setTextColor(Color.parseColor("#2F4F4F"));
            okButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            cancelButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            internalSdcardRadio.setTextColor(Color.parseColor("#FF1E1F20"));
            externalSdcardRadio.setTextColor(Color.parseColor("#FF1E1F20"));
            activity.textViewFolderDestination.setTextColor(Color.parseColor("#FF1E1F20"));
            codecLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            folderLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            codecText.setTextColor(Color.parseColor("#FF1E1F20"));

            codecAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_white);

        }
    }

    public void createDialogConvert() {
        // Each new dialog starts on the default destination. A null pickedDir goes together with
        // the default folder text set below.
        activity.pickedDir = null;
        // The current scroll offsets of the activity's scroll view are stored on fileSystem before
        // the dialog covers it.
        activity.fileSystem.SCROLL_X = activity.scrollView.getScrollX();
        activity.fileSystem.SCROLL_Y = activity.scrollView.getScrollY();

        /******************************************/
        // Custom Dialog
        /******************************************/
        confirmDialog = new Dialog(activity);
        confirmDialog.setTitle(activity.getResources().getString(R.string.dialog_convert));
        confirmDialog.setContentView(R.layout.confirmdialog);
        // The animation style is set on the window attributes before show, so it applies when the
        // dialog appears.
        confirmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        filesLayout = (LinearLayout) confirmDialog.findViewById(R.id.linearLayoutShowFiles);
        filesScroll = (ScrollView) confirmDialog.findViewById(R.id.ScrollViewListfiles);
        okButton = (Button) confirmDialog.findViewById(R.id.buttonOkConvert);
        cancelButton = (Button) confirmDialog.findViewById(R.id.buttonCancelConvert);
        internalSdcardRadio = (RadioButton) confirmDialog.findViewById(R.id.radioButtonInternalSdcard);
        externalSdcardRadio = (RadioButton) confirmDialog.findViewById(R.id.radioButtonExternalSdcard);
        codecLayout = (LinearLayout) confirmDialog.findViewById(R.id.linearLayoutCodec);
        folderLayout = (LinearLayout) confirmDialog.findViewById(R.id.linearLayoutFolder);
        codecText = (TextView) confirmDialog.findViewById(R.id.textViewCodec);

        // Kept on the activity rather than locally, so the radio listeners, applyTheme and
        // activity code all share the destination label of the current dialog.
        activity.textViewFolderDestination = (TextView) confirmDialog.findViewById(R.id.textViewFolderDestination);

        activity.textViewFolderDestination.setText("Destination folder: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath() + "/amp3converter/");

        // Launches the system folder picker with request code 2; the chosen folder goes to the
        // activity's result handling, not to this class. Any Throwable, such as no app handling
        // the intent, is ignored and the click does nothing.
        externalSdcardRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent openDirectory = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(openDirectory, 2);
                } catch (Throwable e) {
                }
            }
        });

        // Restores the default destination text and clears pickedDir together, so the label and
        // the selected folder agree.
        internalSdcardRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    activity.textViewFolderDestination.setText("Destination folder: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                            .getAbsolutePath() + "/amp3converter/");
                    activity.pickedDir = null;
                } catch (Throwable e) {
                }
            }
        });

        // Items come from Constants.CODECS, so spinner positions line up with codecIndex.
        codecAdapter = new ArrayAdapter(activity, R.layout.spinner_item_white, Constants.CODECS);
        Spinner codecSpinner = (Spinner) confirmDialog.findViewById(R.id.spinnerCodecs);

        // The platform dropdown layout is only a starting value; applyTheme later swaps in the
        // dark or white dropdown layout.
        codecAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        codecSpinner.setAdapter(codecAdapter);

        // Child 0 is the spinner's visible selected view. Child 1 is also recolored when present,
        // and null children are skipped.
        codecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                                       try {
                                                           TextView selectedText = (TextView) parentView.getChildAt(0);
                                                           if (selectedText != null) {
                                                               if (Globals.styleDark) {
                                                                   selectedText.setTextColor(Color.parseColor("#999999"));
                                                               } else {
                                                                   selectedText.setTextColor(Color.parseColor("#646d77"));
                                                               }
                                                           }
                                                           selectedText = (TextView) parentView.getChildAt(1);
                                                           if (selectedText != null) {
                                                               if (Globals.styleDark) {
                                                                   selectedText.setTextColor(Color.parseColor("#999999"));
                                                               } else {
                                                                   selectedText.setTextColor(Color.parseColor("#646d77"));
                                                               }
                                                           }
                                                       } catch (Exception e) {
                                                       }
                                                       // Set outside the try, so a failure while recoloring
                                                       // still records the chosen codec.
                                                       codecIndex = position;
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> parent) {

                                                   }
                                               }
        );


        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
								   	// With a loaded interstitial, the decision passes to
								   	// confirmEncodeAndReward along with this dialog object, and
								   	// this listener neither starts encoding nor dismisses.
								   	// Otherwise encoding starts and the dialog closes. Any
								   	// Throwable is swallowed, so if encodeStart throws, the dialog
								   	// stays open.
								   	if(activity.advAdmob.admobInterstitialAd!=null && activity.advAdmob.admobInterstitialAd.isLoaded()){
    									 new Dialogs(activity).confirmEncodeAndReward(DialogEncode.this);
          								 }else{
                                                    encodeStart();
                                                    confirmDialog.dismiss();
                                                }
                                            } catch (Throwable e) {
                                            }
                                        }
                                    }
        );

        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                confirmDialog.dismiss();
                                            }
                                        }
        );

        // For each entry, adds a row with the file name stripped of its path, then a separator of
        // at least Globals.SEPARATOR_SIZE pixels. The row's text color follows the current style.
        for (int i = 0; i < activity.listFilesEncode.size(); i++) {
            String nameFile1 = Utils.getFileNameWithoutPath(activity.listFilesEncode.get(i).toString());
            TextView tv = new TextView(activity);
            tv.setText("   " + nameFile1);
            tv.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.backgroundblue));
            filesLayout.addView(tv);
            LinearLayout lineasepa = new LinearLayout(activity);
            lineasepa.setMinimumHeight(Globals.SEPARATOR_SIZE);

            lineasepa.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border6_dark_blue));
            filesLayout.addView(lineasepa);

            if (Globals.styleDark) {
                tv.setTextColor(Color.parseColor("#BCFCFF"));
            } else {
                tv.setTextColor(Color.parseColor("#FF1E1F20"));
            }
        }
        // With fewer than 7 files, both the list and its scroll view shrink to their content; 3
        // files, for example, give a short dialog. With 7 or more, the layout's own heights remain
        // and the list scrolls. Each view's current params are copied into the type its code
        // expects, and only the height changes.
        if (activity.listFilesEncode.size() < 7) {
            android.widget.FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(filesLayout.getLayoutParams());

            param1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            filesLayout.setLayoutParams(param1);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(filesScroll.getLayoutParams());
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            filesScroll.setLayoutParams(param);
        }


        // With no files, only an error dialog appears; the confirmation dialog built above is
        // never shown.
        if (activity.listFilesEncode.size() == 0) {
            Dialogs err1 = new Dialogs(activity);
            err1.createGeneriDialog("Select files to convert please.");
        } else {

            // Once shown, the window gets the dark drawable or the emerald gradient according to
            // the style.
            confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    Window windowLocal = (((Dialog) dialog).getWindow());

                    if (Globals.styleDark)
                        windowLocal.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    else
                        windowLocal.setBackgroundDrawableResource(R.drawable.gradient_emerald);

                }
            });
            // Theme is applied before show, so the dialog opens already styled and with the themed
            // dropdown layout.
            applyTheme();
            confirmDialog.show();
        }
    }

    public void encodeStart() {
        // Reset to false before the new thread starts, which clears a flag left set by an earlier
        // cancel.
        Globals.ENCODE_CANCELED = false;
        ProgressBarCustom pbar = new ProgressBarCustom(activity, "Encoding file: " + activity.fileSystem.FILE_PATH);

        try {
            // Orientation is locked to portrait before the thread starts. A failure here is
            // ignored and encoding goes ahead.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        // The worker receives the activity's encodeHandler, the progress bar's handler, the source
        // path from fileSystem.FILE_PATH, two fixed string arguments and the codec chosen in the
        // spinner.
        ThreadFfmpeg thEncode = new ThreadFfmpeg(activity, activity.encodeHandler, pbar.handlerProgressBar, activity.fileSystem.FILE_PATH, "fsd", "sdf.mp3", codecIndex);
        thEncode.start();

    }
}
