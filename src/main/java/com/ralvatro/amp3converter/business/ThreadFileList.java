/*
 * Walks a file array on a worker thread and reports each entry to a handler as a message carrying
 * a one-key Bundle, so the handler's thread builds the list view.
 */
package com.ralvatro.amp3converter.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Posts a folder listing to MainActivity.listFilesHandler: one message per folder name, one per
 * file as name + ":" + length in bytes, then the finalize marker. Each message names its thread.
 */
public class ThreadFileList extends Thread {

    /**
     * Messages are obtained from this handler, so they are delivered on the looper it was created
     * on.
     */
    private Handler mHandler;
    private File[] files;

    public ThreadFileList(Handler mHandler, File[] files) {
        this.mHandler = mHandler;
        this.files = files;
    }

    private void sendMessageString(String key, String value) {
        Message message = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        message.setData(bundle);
        message.obj = this;
        mHandler.sendMessage(message);
    }

    @Override
    public void run() {
        // Entries are reported in array order. A null array throws here before any message is
        // sent, the finalize one included.
        for (File file : files) {
            if (file.isDirectory()) {
                sendMessageString("file_list_dir_str", file.getName());
            } else {
                sendMessageString("file_list_file_str", file.getName() + ":" + file.length());
            }
        }
        // Sent after every entry so the receiver knows the listing is complete.
        sendMessageString("file_list_finalize_str", "end");
    }
}
