/*
 * Runs the first-install steps on a background thread. It posts a starting progress value to the
 * caller's Handler, copies the app's assets through Utils, rebuilds the symlinked lib directory
 * through VirtualFilesystem, then posts a final progress value. The links are made only after the
 * asset copy returns.
 */
package com.ralvatro.amp3converter.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.amp3converter.presenter.Intro;
import com.ralvatro.amp3converter.utils.Utils;

public class ThreadTaskInstall extends Thread {

    public Handler mHandler;
    public Intro activity;

    public ThreadTaskInstall(Handler mHandler, Intro intro) {
        this.mHandler = mHandler;
        this.activity = intro;
    }

    //Send install status to the progress bar through the handler
    private void sendStorageProgress(int progress) {
        try {
            Message message = this.mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // The receiver must read progress under this same key.
            bundle.putInt("storage_process", progress);
            message.setData(bundle);
            this.mHandler.sendMessage(message);
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        sendStorageProgress(5);
        Utils u = new Utils(activity);

        u.copyAllAssets();

        VirtualFilesystem vf = new VirtualFilesystem(activity);
                vf.createSymLinksLibsFFmpeg();
        // The last value sent is 1, lower than the starting 5, so a receiver sees 5 and then 1
        // rather than a rising count.
        sendStorageProgress(1);
    }
}
