/*
 * Shows a dialog that plays one audio file, with play, pause and stop buttons, a seek bar and
 * labels for passed, total and remaining time. Use showPlayer as the entry point. initViews
 * inflates the layout and wires the listeners, then showDialog builds the dialog and clicks play
 * itself, so playback starts at once. The play listener either resumes a paused player or builds a
 * fresh MediaPlayer and starts a Handler loop that redraws the bar and labels every progressScale
 * milliseconds. The listeners share the nullable mediaPlayer and the paused and notStarted flags.
 */
package com.ralvatro.amp3converter.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Globals;

import java.io.File;

/**
 *
 * Create a basic music player.
 *
 */
public class Player {

    private int progressScale = 10;//time interval for the progress bar
    private MediaPlayer mediaPlayer;
    private String filePath;
    private Button playButton, stopButton, pauseButton;
    private SeekBar seekBar;
    private TextView passedTimeView, durationView, remainingTimeView;
    LinearLayout playerLayout;
    private Handler handler;
    private Runnable progressRunnable;
    /**
     * Set by pause and cleared by play. Together with notStarted it decides whether play resumes
     * the current player or rebuilds it.
     */
    Boolean paused = false;
    /**
     * Stays true until a player has been prepared and started once, so the first play press takes
     * the rebuild path.
     */
    Boolean notStarted = true;
    Activity activity;
    /**
     * When true, the stop button deletes the file at filePath. It is assigned in showPlayer after
     * the dialog is shown and is read only on a later stop press.
     */
    Boolean deleteOnClose;
    Dialog dialog;
    View playerView;

    public Player(Activity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits. For 3725:
     * 3725 / 3600 = 1, 125 / 60 = 2 and 125 % 60 = 5, giving 01:02:05. Hours above 99 print more
     * digits.
     */
    protected String formatTime(int time) {
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 3600 % 60;
        String strHour = String.format("%02d", hour);
        String strMinute = String.format("%02d", minute);
        String strSecond = String.format("%02d", second);
        return strHour + ":" + strMinute + ":" + strSecond;
    }

    /**
     * Fills the three labels from the player's millisecond values, truncated to whole seconds.
     * Passed time is total minus remaining, so the labels always add up.
     */
    protected void getAudioStats() {
        int totalDuration = mediaPlayer.getDuration() / 1000;
        // Example: duration 10500 ms and position 3200 ms give total 10, remaining 7300 / 1000 = 7
        // and passed 10 - 7 = 3.
        int currentDuration = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
        passedTimeView.setText(formatTime(totalDuration - currentDuration));
        durationView.setText(formatTime(totalDuration));
        remainingTimeView.setText(formatTime(currentDuration));
    }

    /**
     * Scales the seek bar so that one step is progressScale milliseconds, then starts a
     * self-reposting runnable that copies the position into the bar and refreshes the labels.
     */
    protected void initializeSeekBar() {
        // A 185000 ms track with progressScale 10 gives a maximum of 18500 steps.
        seekBar.setMax(mediaPlayer.getDuration() / progressScale);
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / progressScale;
                    seekBar.setProgress(mCurrentPosition);
                    getAudioStats();
                }
                // The runnable reposts itself even when mediaPlayer is null, so the loop ends only
                // when stopPlaying removes it from the handler.
                handler.postDelayed(progressRunnable, progressScale);
            }
        };
        handler.postDelayed(progressRunnable, progressScale);
    }

    public void showPlayer(Boolean deleteOnClose) {

        initViews();
        showDialog();
        this.deleteOnClose = deleteOnClose;
    
    }

    /**
     * Releases the player and nulls the reference so the listeners treat it as absent. The loop is
     * removed only when a player existed; with no player the call does nothing.
     */
    protected void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (handler != null) {
                handler.removeCallbacks(progressRunnable);
            }
        }
    }

    private void initViews() {
        playerView = activity.getLayoutInflater().inflate(R.layout.player, null);
        activity.getApplicationContext();
        //for customize style
        playerLayout = (LinearLayout) playerView.findViewById(R.id.linearLayoutPlayer);
        playButton = (Button) playerView.findViewById(R.id.btn_play);
        stopButton = (Button) playerView.findViewById(R.id.btn_stop);
        pauseButton = (Button) playerView.findViewById(R.id.btn_pause);
        seekBar = (SeekBar) playerView.findViewById(R.id.seek_bar);
        passedTimeView = (TextView) playerView.findViewById(R.id.tv_pass);
        durationView = (TextView) playerView.findViewById(R.id.tv_duration);
        remainingTimeView = (TextView) playerView.findViewById(R.id.tv_due);
//Styles
        if (Globals.styleDark) {
            playerLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialogstyledark));
            passedTimeView.setTextColor(Color.parseColor("#BCFCFF"));
            durationView.setTextColor(Color.parseColor("#BCFCFF"));
            remainingTimeView.setTextColor(Color.parseColor("#BCFCFF"));
        } else {
            playerLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_white));
            passedTimeView.setTextColor(Color.parseColor("#646d77"));
            durationView.setTextColor(Color.parseColor("#646d77"));
            remainingTimeView.setTextColor(Color.parseColor("#646d77"));
        }

        // Created on the thread running initViews, so the progress runnable runs on that thread's
        // looper.
        handler = new Handler();
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        stopButton.setEnabled(true);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path, taken only when pause was pressed after a successful start. The
                // existing player continues from where it paused.
                if (paused && !notStarted) {
                    if (mediaPlayer != null) {
                        paused = false;
                        mediaPlayer.start();
                        playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_playing));
                    }
                } else {
                    // Rebuild path. It releases any earlier player and its progress loop first, so
                    // a new press does not leave them running.
                    stopPlaying();
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(filePath);
                        // prepare is synchronous, so a missing or unreadable file fails here and
                        // lands in the catch block.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // On completion only the icon is reset. paused stays false, so the next
                        // play press rebuilds the player and starts from the beginning.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
                            }
                        });
                    } catch (Exception e) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        } catch (Exception ex) {
                        }
                        mediaPlayer = null;
                        // The error dialog requires the activity to be a MainActivity. Because
                        // dialog is assigned before showDialog clicks play, a failure on the
                        // automatic first start also closes the player dialog.
                        new Dialogs((MainActivity) activity).createGeneriDialog("This file can't be played.");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        return;
                    }
                    getAudioStats();
                    initializeSeekBar();
                    paused = false;
                    notStarted = false;
                    playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_playing));
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteOnClose) {
                    File file = new File(filePath);
                    file.delete();
                }
                stopPlaying();
                dialog.dismiss();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the player is actually playing, so paused is only set while a
                // started player exists.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    paused = true;
                    mediaPlayer.pause();
                    playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_play));
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by the loop also fires this callback, and
                // without the fromUser check every tick would seek the player. Steps convert back
                // to milliseconds, for example 4200 * 10 = 42000 ms.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo((progress * progressScale));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key does not close it; the stop button is the normal way out
        // and releases the player.
        dialog.setCancelable(false);
        dialog.setContentView(playerView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        // Starts playback as soon as the dialog is visible. dialog is already assigned here, which
        // the play listener's error path relies on.
        playButton.performClick();
    }
}
