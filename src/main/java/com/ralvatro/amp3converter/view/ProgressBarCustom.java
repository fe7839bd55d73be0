/*
 * Shows a titleless dialog with a text panel and a bar whose filled width follows the share of
 * seconds already encoded, and lets the user cancel the encoding from it. The progress values and
 * text live in public static fields that other code writes. Callers then post messages to
 * handlerProgressBar, whose int under the key progress_bar_message selects closing the dialog,
 * resizing the bar or refreshing the text. Cancelling the dialog opens a confirmation. Yes raises
 * the stop flags, closes both dialogs, shuts the encoder process down and restores the scroll
 * position; No shows the progress dialog again.
 */
package com.ralvatro.amp3converter.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.business.Shell;
import com.ralvatro.amp3converter.business.ThreadFfmpeg;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;

public class ProgressBarCustom {

    public static final int HANDLER_REFRESH_FINALIZE = 0;
    public static final int HANDLER_REFRESH_PROGRESS = 1;
    public static final int HANDLER_REFRESH_TEXT = 2;
    public final MainActivity activity;
    public static String TEXT_DATA; //the text data to show in custom progress bar
    /**
     * Full width of the bar in pixels. PROGRESS holds the filled part in the same pixel units.
     */
    public static Integer SIZE_PROGRESS_BAR;
    public static Integer PROGRESS;
    /**
     * Together with TOTAL_SECONDS_PROGRESS_BAR this gives the encoded fraction. The total must be
     * set and non-zero before a progress refresh, or the bar keeps its last width.
     */
    public static Integer ACTUAL_SECONDS_PROGRESS_BAR;
    public static Integer TOTAL_SECONDS_PROGRESS_BAR;
    public static Integer TOTAL_SECONDS_REMAIN;
    /**
     * Raised when the user confirms stopping. The No handler checks it before showing the dialog
     * again.
     */
    public static Boolean THREAD_STOP_PROG_BAR = false;
    public static int IDX_ADV; //index for refreshing the banner
    public static int MAX_ADV = 100; //max value for refreshing the banner
    View dialogView;
    TextView progressTextView;
    LinearLayout totalBarLayout, textDataLayout;
    public static Boolean NATIVE_ADD_WORKING = false;
    LinearLayout progressBarLayout;
    Dialog progressDialog;
    AlertDialog stopDialog;

    public ProgressBarCustom(MainActivity activity, final String textData) {
        this.activity = activity;
        ProgressBarCustom.TEXT_DATA = textData;
        // Screen width less a margin of 50 density-scaled pixels. At 1080 pixels wide and density
        // 3 that is 1080 - 150 = 930.
        SIZE_PROGRESS_BAR = Utils.getWidhtResolution(activity) - (Float.valueOf(Utils.getDensityScreen(this.activity) * 50).intValue());
        PROGRESS = 0;
        createDialog();
        // Static, so it is reset here; otherwise a stop confirmed for an earlier instance would
        // still keep No from reopening this dialog.
        THREAD_STOP_PROG_BAR = false;
    }

    private void applyStyle() {
        if (Globals.styleDark) {
            textDataLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            totalBarLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            progressTextView.setTextColor(Color.parseColor("#BCFCFF"));
        } else {
            textDataLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            totalBarLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            progressTextView.setTextColor(Color.parseColor("#646d77"));
        }
    }

    public void calculateProgress() {
        try {
            // Computes an integer percentage first and then scales it to pixels, so the bar moves
            // in 1% steps. With 45 of 180 seconds and a 930-pixel bar, 4500 / 180 = 25 and 25 *
            // 930 / 100 = 232. A zero total or unset seconds throws before the assignment; the
            // exception is swallowed and PROGRESS is left unchanged.
            PROGRESS = (ACTUAL_SECONDS_PROGRESS_BAR * 100) / TOTAL_SECONDS_PROGRESS_BAR;
            PROGRESS = (PROGRESS * SIZE_PROGRESS_BAR) / 100;
        } catch (Exception e) {
        }
    }

    public void createDialog() {
        try {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.progress_bar_custom, null);
            progressTextView = (TextView) dialogView.findViewById(R.id.textViewProgressBar);
            totalBarLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayoutProgressBarTotal);
            progressBarLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayoutProgressBar);
            FrameLayout frameLayoutNative = (FrameLayout) dialogView.findViewById(R.id.frameLayoutNative);
            textDataLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayoutProgressBarTextData);
            // The outer bar gets the full computed width, and the inner progressBarLayout grows
            // inside it as PROGRESS rises.
            totalBarLayout.getLayoutParams().width = SIZE_PROGRESS_BAR;
            progressDialog = new Dialog(activity);
            // Runs each time the progress dialog is cancelled. It builds a fresh confirmation
            // dialog and keeps it in stopDialog so the Yes handler can dismiss it.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AlertDialog.Builder dialogAlert = new Dialogs(activity).buildDialogWithStyle();
                    dialogAlert.setTitle(activity.getResources().getString(R.string.stop));
                    dialogAlert.setMessage(activity.getResources().getString(R.string.stop_encode));
                    dialogAlert.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Banners are reinitialised and the flags raised before the
                                // dialogs close. The whole block shares one catch, so a failure at
                                // any step skips every step after it.
                                activity.advAdmob.initBannerMain();
                                activity.advAdmob.initBannerSettings();
                                THREAD_STOP_PROG_BAR = true;
                                Globals.ENCODE_CANCELED = true;
                                stopDialog.dismiss();
                                progressDialog.dismiss();
                                // Signals the encoder thread to stop, then kills the process from
                                // a background thread.
                                ThreadFfmpeg.STOP_THREAD = true;
                                killFfmpegProcess();
                                // Also closes the reader, the stream written to the process, and
                                // the process itself. Any of these may already be gone, so their
                                // failures are ignored together.
                                try {
                                    ThreadFfmpeg.readerFfmpeg.close();
                                    ThreadFfmpeg.processFfmpeg.getOutputStream().close();
                                    ThreadFfmpeg.processFfmpeg.destroy();
                                } catch (Exception e) {
                                }
                                // Returns the view to the scroll position saved in the activity's
                                // fileSystem.
                                activity.scrollView.scrollTo(activity.fileSystem.SCROLL_X, activity.fileSystem.SCROLL_Y);
                            } catch (Exception e) {
                            }
                        }
                    });
                    dialogAlert.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling already closed the progress dialog, so "No" shows it
                            // again, unless the encoding ended meanwhile.
                            if (!THREAD_STOP_PROG_BAR) {
                                progressDialog.show();
                            }
                        }
                    });
                    stopDialog = dialogAlert.create();
                    stopDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Window window = ((AlertDialog) dialogInterface).getWindow();
                            if (Globals.styleDark) {
                                window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                            } else {
                                window.setBackgroundDrawableResource(R.drawable.gradient_emerald);
                            }
                        }
                    });
                    // The confirmation cannot be cancelled, so the user must answer Yes or No.
                    stopDialog.setCancelable(false);
                    stopDialog.show();
                }
            });
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(dialogView);
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Window window = ((Dialog) dialogInterface).getWindow();
                    if (Globals.styleDark) {
                        window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                    } else {
                        window.setBackgroundDrawableResource(R.drawable.gradient_emerald);
                    }
                }
            });
            // The dialog is shown before the banner is attached to frameLayoutNative and the style
            // is applied. Exceptions anywhere in this method are swallowed, and the refresh
            // methods below catch their own failures as well.
            progressDialog.show();
            activity.advAdmob.initBannersEncode(frameLayoutNative);
            applyStyle();
        } catch (Exception e) {
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handlerProgressBar = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The value is read from the message's data Bundle. A missing key reads as 0, so
                // it counts as a finalize.
                int refreshType = msg.getData().getInt("progress_bar_message");

                switch (refreshType) {
                    case HANDLER_REFRESH_FINALIZE:
                        // Finalize sets the banner index to its maximum, reinitialises the banners
                        // and closes the dialog without asking. dismiss does not fire the cancel
                        // listener, so no confirmation appears.
                        IDX_ADV = MAX_ADV;
                        activity.advAdmob.initBannerMain();
                        activity.advAdmob.initBannerSettings();
                        progressDialog.dismiss();
                        break;
                    case HANDLER_REFRESH_PROGRESS:
                        refreshProgress();
                        break;
                    case HANDLER_REFRESH_TEXT:
                        refreshText();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    public void refreshProgress() {
        try {
            calculateProgress();
            ViewGroup.LayoutParams layoutParams = progressBarLayout.getLayoutParams();
            // PROGRESS is already a pixel width, so the filled bar is set to it directly.
            // setLayoutParams makes the bar lay out again at the new size.
            layoutParams.width = PROGRESS;
            progressBarLayout.setLayoutParams(layoutParams);
            progressBarLayout.invalidate();
        } catch (Exception e) {
        }
    }

    public void refreshText() {
        try {
            progressTextView.setText(TEXT_DATA);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the kill commands on a new thread, so the shell calls and the one-second sleep do not
     * block the caller. When reached from the Yes button, the caller is the UI thread.
     */
    private void killFfmpegProcess() {
        final String pidof = Globals.PIDOF_BINARY;
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    // Four attempts run in turn, each in its own try, so one failing command does
                    // not stop the rest. The first two use the configured binary paths; the last
                    // two rely on killall, kill and pidof being found on the shell's path.
                    String cmd = Globals.KILLALL_BINARY + " -9 " + Globals.FFMPEG_BINARY;

                    try {
                        Log.d("Avideoconverter", "ProgressBarCustom killall :" + Shell.exec(cmd));
                    } catch (Exception e) {
                    }

                    Log.d("Avideoconverter", "ProgressBarCustom Killing ffmpeg process:" + cmd);

                    // The backquotes make the shell run pidof and pass the process ids it prints
                    // to kill. -9 sends SIGKILL, which the process cannot catch.
                    cmd = Globals.KILL_BINARY + " -9 `" + pidof + " " + Globals.FFMPEG_BINARY + "`";

                    try {
                        Shell.exec(cmd);
                    } catch (Exception e) {
                    }

                    Log.d("Avideoconverter", "ProgressBarCustom Killing ffmpeg process:" + cmd);

                    cmd = "killall -9 " + Globals.FFMPEG_BINARY;

                    // killall not always exists
                    try {
                        // Shell output is switched to STDERR for this one call only, and set back
                        // to STDOUT on both the success and the failure path.
                        Shell.setOutputStream(Shell.OUTPUT.STDERR);
                        Log.d("Avideoconverter", "ProgressBarCustom killall exists:" + Shell.exec(cmd));
                        Shell.setOutputStream(Shell.OUTPUT.STDOUT);
                    } catch (Exception e) {
                        Shell.setOutputStream(Shell.OUTPUT.STDOUT);
                    }

                    Log.d("Avideoconverter", "ProgressBarCustom Killing ffmpeg process:" + cmd);

                    cmd = "kill -9 `pidof " + Globals.FFMPEG_BINARY + "`";

                    try {
                        Shell.exec(cmd);
                    } catch (Exception e) {
                    }

                    Log.d("Avideoconverter", "ProgressBarCustom Killing ffmpeg process:" + cmd);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        };
        thr.setPriority(Thread.MAX_PRIORITY);
        thr.start();
    }
}
