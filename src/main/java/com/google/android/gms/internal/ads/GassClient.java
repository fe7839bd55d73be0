/*
 * Bridges a callback-driven service connection to a blocking caller. The constructor starts a
 * private handler thread, builds the client on that thread's looper and begins connecting. The
 * connection callbacks then run on that thread and put their outcome into resultQueue, while
 * waitForResult(int) takes from the queue on the caller's thread, so the queue is the only state
 * both threads touch. After success or failure the client is disconnected and the handler thread
 * quits, so one instance serves one request.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.HandlerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Connects on its own handler thread and hands one result through the queue resultQueue to a
 * caller of waitForResult(int). Every failure path queues the value from failureResult() instead.
 */
@VisibleForTesting
final class GassClient implements BaseGmsClient.BaseConnectionCallbacks, BaseGmsClient.BaseOnConnectionFailedListener {
    /**
     * Owns the looper that every callback runs on. It is quit after a result or a connection
     * failure has been queued.
     */
    private final HandlerThread handlerThread;
    @VisibleForTesting
    private zzduk client;
    /**
     * Unbounded queue, so put never blocks the handler thread. The callbacks produce into it and
     * waitForResult consumes from it.
     */
    private final LinkedBlockingQueue<zzcf.zza> resultQueue;
    /**
     * The two strings are kept only to build the request sent in onConnected.
     */
    private final String requestFirst;
    private final String requestSecond;

    public GassClient(Context context, String requestFirst, String requestSecond) {
        this.requestFirst = requestFirst;
        this.requestSecond = requestSecond;
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not running.
        this.handlerThread = new HandlerThread("GassClient");
        this.handlerThread.start();
        // This instance is both the connection listener and the failure listener, so every outcome
        // comes back through the overrides below.
        this.client = new zzduk(context, this.handlerThread.getLooper(), this, this, 9200000);
        // Created before connecting, because callbacks on the handler thread put into it.
        this.resultQueue = new LinkedBlockingQueue<>();
        // Returns before the connection is made; the outcome arrives later on the handler thread
        // through onConnected or onConnectionFailed.
        this.client.checkAvailabilityAndConnect();
    }

    /**
     * Turns a dead remote process or a client that is not connected into null instead of an
     * exception, and onConnected checks for that null.
     */
    private final zzdun getService() {
        try {
            return this.client.zzawm();
        } catch (DeadObjectException deadObjectException) {
            return null;
        } catch (IllegalStateException illegalStateException) {
            return null;
        }
    }

    @VisibleForTesting
    private static zzcf.zza failureResult() {
        // A new message is built on every call, so each queued failure is a separate instance.
        return (zzcf.zza) zzcf.zza.zzaq().zzn(32768L).zzbgt();
    }

    /**
     * Each call removes at most one queued value, so a later call sees only values queued after
     * the earlier one was taken.
     */
    public final zzcf.zza waitForResult(int i) {
        zzcf.zza result = null;
        try {
            // Blocks for up to 5 seconds. A timeout or an interrupt leaves result null, so the
            // value from failureResult() is returned.
            result = this.resultQueue.poll(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interruptedException) {
        }
        if (result == null) {
            return GassClient.failureResult();
        }
        return result;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Null when the service call throws. Then nothing is queued, and waitForResult waits the
        // full timeout.
        zzdun service = this.getService();
        if (service != null) {
            try {
                // Runs on the handler thread. A null reply fails on zzawn with a
                // NullPointerException, and the catch below handles that like any other throwable.
                zzcf.zza result = service.zza(new zzduj(this.requestFirst, this.requestSecond)).zzawn();
                this.resultQueue.put(result);
            } catch (Throwable throwable) {
                // Any failure still queues the value from failureResult(), so a waiting caller
                // returns early.
                // The finally block disconnects and stops the thread either way.
                try {
                    this.resultQueue.put(GassClient.failureResult());
                } catch (InterruptedException interruptedException) {
                } finally {
                    this.disconnectClient();
                    this.handlerThread.quit();
                }
                return;
            }
            // On success the result is already queued, so the waiting caller can wake before the
            // client is disconnected and the thread quits.
            this.disconnectClient();
            this.handlerThread.quit();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // Queues the failure value at once, so waitForResult returns early instead of timing
            // out.
            this.resultQueue.put(GassClient.failureResult());
        } catch (InterruptedException interruptedException) {
        }
        // No callback follows a failed connection, so the handler thread ends here.
        this.handlerThread.quit();
    }

    @Override
    public final void onConnectionSuspended(int i) {
        // Queues a failure value for a suspended connection; the handler thread is left running
        // here.
        try {
            this.resultQueue.put(GassClient.failureResult());
        } catch (InterruptedException interruptedException) {
        }
    }

    private final void disconnectClient() {
        // Only a client that is connected or connecting is disconnected.
        if (this.client == null) {
            return;
        }
        if (this.client.isConnected() || this.client.isConnecting()) {
            this.client.disconnect();
        }
    }
}
