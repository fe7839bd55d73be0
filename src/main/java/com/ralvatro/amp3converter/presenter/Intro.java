/*
 * Launcher activity: on creation it starts the install worker, then waits on the main thread for
 * the worker's completion message before switching to MainActivity.
 */
package com.ralvatro.amp3converter.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.amp3converter.business.ThreadTaskInstall;

/**
 * Launcher: installs the ffmpeg files and library links, then opens MainActivity.
 */
public class Intro extends Activity {

    @SuppressLint("HandlerLeak")
    public Handler installHandler = new Handler() {
        public void handleMessage(Message msg) {
            // ThreadTaskInstall reports 1 once the install is done.
            if (msg.getData().getInt("storage_process") == 1) {
                startActivity(new Intent(Intro.this, MainActivity.class));
                // Ends the launcher so that pressing back in MainActivity does not return to it.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worker gets this activity's handler and reports back through it.
        new ThreadTaskInstall(installHandler, this).start();
    }
}
