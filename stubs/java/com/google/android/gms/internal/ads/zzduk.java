/*
 * Stand-in for the Google ads client that GassClient connects through (part of the closed Google
 * Play services ads library). Its service can't be reached here: connecting fails on the given
 * looper.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

class zzduk {
    private final Handler handler;
    private final BaseGmsClient.BaseOnConnectionFailedListener failedListener;

    /**
     * Ignores context, callbacks and minVersion; unlike a BaseGmsClient, nothing ever calls
     * onConnected.
     */
    zzduk(Context context, Looper looper, BaseGmsClient.BaseConnectionCallbacks callbacks,
          BaseGmsClient.BaseOnConnectionFailedListener failedListener, int minVersion) {
        this.handler = new Handler(looper);
        this.failedListener = failedListener;
    }

    void checkAvailabilityAndConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        });
    }

    /** The connected service; never connected here. */
    zzdun zzawm() throws DeadObjectException {
        throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }

    boolean isConnected() {
        return false;
    }

    /**
     * False even while the posted failure is pending, unlike a BaseGmsClient.
     */
    boolean isConnecting() {
        return false;
    }

    void disconnect() {
    }
}
