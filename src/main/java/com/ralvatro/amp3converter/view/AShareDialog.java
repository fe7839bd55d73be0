/*
 * Decides whether to show a rate-the-app prompt, and shows it when one of three checks passes. The
 * checks for elapsed time, start count and finished processes read and write counters in the
 * activity's mPrefs. isNeededToShow runs them in order and stops at the first that returns true.
 * show() makes that decision itself, then inflates the layout, wires the two buttons and themes
 * the views. The sure button opens the store listing and stores the rated flag, after which every
 * check returns false. The view fields are only assigned inside show(), so applyTheme can run only
 * after that point.
 */
package com.ralvatro.amp3converter.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Constants;
import com.ralvatro.amp3converter.utils.Globals;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AShareDialog {

    MainActivity activity;
    /**
     * Assigned in show() and read by both button listeners, which use it to close the prompt.
     */
    Dialog dialog;
    TextView titleView;
    TextView messageView;
    Button sureButton;
    Button laterButton;

    /**
     * Only the activity is kept; its mPrefs holds every counter and flag these checks use. The
     * second argument is not stored.
     */
    public AShareDialog(MainActivity actividad, boolean debeOrientarse) {
        activity = actividad;

    }

    /**
     * Needs the four view fields that show() assigns. Dark style gets white text on the selector
     * background, and light style gets black text on selector_white.
     */
    private void applyTheme() {

        if (Globals.styleDark) {
            titleView.setTextColor(Color.parseColor("#FFFFFF"));
            laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
            laterButton.setTextColor(Color.parseColor("#FFFFFF"));
            sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector));
            sureButton.setTextColor(Color.parseColor("#FFFFFF"));
            messageView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            titleView.setTextColor(Color.parseColor("#000000"));
            laterButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
            laterButton.setTextColor(Color.parseColor("#000000"));
            sureButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_white));
            sureButton.setTextColor(Color.parseColor("#000000"));
            messageView.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * The count defaults to 5 when nothing is stored, so the first call returns true and stores 0.
     * After that, each call adds 1: stored values 0 to 4 become 1 to 5 and return false, and a
     * stored 5 resets to 0 and returns true. So every sixth call after a reset succeeds.
     */
    private Boolean shouldRateByStartCount() {
        if (isAlreadyRated()) return false;
        int count = activity.mPrefs.getInt(Constants.PREF_COUNT_START_RATE_ARECOVER, 5);
        if (count > 4) {
            activity.mPrefs.edit().putInt(Constants.PREF_COUNT_START_RATE_ARECOVER, 0).apply();
            return true;
        } else {
            activity.mPrefs.edit().putInt(Constants.PREF_COUNT_START_RATE_ARECOVER, ++count).apply();
        }
        return false;
    }

    /**
     * Returns true once the stored count is 4 or more, and resets it to 0 so it has to climb
     * again. This method only reads and resets the count; it never raises it.
     */
    private Boolean shouldRateByFinishedProcesses() {
        if (isAlreadyRated()) return false;
        int count = activity.mPrefs.getInt(Constants.PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER, 0);
        if (count > 3) {
            activity.mPrefs.edit().putInt(Constants.PREF_COUNT_PROCESSES_FINISHED_RATE_ARECOVER, 0).apply();
            return true;
        }
        return false;
    }

    private Boolean shouldRateByTime() {
        if (isAlreadyRated()) return false;
        Long actualTime = new Date().getTime();
        Long lastTime = activity.mPrefs.getLong(Constants.PREF_LAST_TIME_RATE_ARECOVER, 0L);

        // The first run only records the current time, so the earliest prompt by time comes more
        // than two days later.
        if (lastTime == 0) {
            activity.mPrefs.edit()
                    .putLong(Constants.PREF_LAST_TIME_RATE_ARECOVER, actualTime)
                    .apply();
            return false;
        }

        if (actualTime - lastTime > TimeUnit.DAYS.toMillis(2)) { // Have past 2 days to ask to rate
            // Storing the current time restarts the two-day window from this prompt.
            activity.mPrefs.edit()
                    .putLong(Constants.PREF_LAST_TIME_RATE_ARECOVER, actualTime)
                    .apply();
            return true;
        }
        return false;
    }

    /**
     * Every check reads this first. Once the flag is true, the checks return false without
     * touching their counters.
     */
    public Boolean isAlreadyRated() {
        return activity.mPrefs.getBoolean(Constants.PREF_ALREADY_RATE_ARECOVER, false);
    }

    /**
     * Order matters because each check writes preferences. When the time check fires, the start
     * counter is not advanced on this call and the finished-process counter is not reset.
     */
    public boolean isNeededToShow() {
        if (shouldRateByTime()) return true;
        if (shouldRateByStartCount()) return true;
        if (shouldRateByFinishedProcesses()) return true;
        return false;
    }

    /**
     * Each call advances the counters through isNeededToShow, so two calls in a row can give
     * different results. For example, the very first start-count check returns true and the next
     * returns false.
     */
    public void show() {
        try {
            if (isNeededToShow()) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View layoutView = inflater.inflate(R.layout.ashare_dialog, null);

                titleView = (TextView) layoutView.findViewById(R.id.textViewTitleArecover);
                messageView = (TextView) layoutView.findViewById(R.id.textViewMessage);
                laterButton = (Button) layoutView.findViewById(R.id.buttonLater);
                sureButton = (Button) layoutView.findViewById(R.id.buttonSure);

                // Opening the store and then storing the rated flag stops all later prompts from
                // this class.
                sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppInMarket();
                        markAsRated();
                        dialog.dismiss();
                        dialog.dismiss();
                    }
                });

                // Later only closes the dialog. The counters keep running, so the prompt can come
                // back.
                laterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog = new Dialog(activity);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(layoutView);
                // The window background is set once the dialog is shown and its window exists: the
                // dark drawable in dark style, the emerald gradient otherwise.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Window window = (((Dialog) dialog).getWindow());

                        if (Globals.styleDark)
                            window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
                        else
                            window.setBackgroundDrawableResource(R.drawable.gradient_emerald);
                    }
                });

                dialog.show();
                // The views already exist from the inflate above, so text and button theming can
                // follow show() directly; only the window background waits for onShow.
                applyTheme();
            }
        } catch (Exception e) {
            // Any failure while building or showing, such as a missing view id, is logged at debug
            // level and the prompt is skipped.
            Log.d("", "Exception in createCustomBarProgress:" + e.getMessage());
        }
    }

    /**
     * Tries the store app's market: link first. If no activity handles it, the
     * ActivityNotFoundException sends the same listing over http to whatever app takes web links.
     */
    private void openAppInMarket() {

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvatro.shareit")));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvatro.shareit")));
        }
    }

    /**
     * Written with apply(). isAlreadyRated reads the same key from the same preferences.
     */
    private void markAsRated() {
        activity.mPrefs.edit()
                .putBoolean(Constants.PREF_ALREADY_RATE_ARECOVER, true)
                .apply();
    }
}
