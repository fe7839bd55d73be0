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
 * Connects on its own handler thread and hands one result through the queue d to a caller of
 * a(int). Every failure path queues the value from c() instead.
 */
@VisibleForTesting
final class o00 implements BaseGmsClient.BaseConnectionCallbacks, BaseGmsClient.BaseOnConnectionFailedListener {
    private final HandlerThread e;
    @VisibleForTesting
    private zzduk a;
    private final LinkedBlockingQueue<zzcf.zza> d;
    private final String b;
    private final String c;

    public o00(Context context, String b, String c) {
        this.b = b;
        this.c = c;
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not running.
        this.e = new HandlerThread("GassClient");
        this.e.start();
        this.a = new zzduk(context, this.e.getLooper(), this, this, 9200000);
        // Created before connecting, because callbacks on the handler thread put into it.
        this.d = new LinkedBlockingQueue<>();
        this.a.checkAvailabilityAndConnect();
    }

    private final zzdun b() {
        try {
            return this.a.zzawm();
        } catch (DeadObjectException deadObjectException) {
            return null;
        } catch (IllegalStateException illegalStateException) {
            return null;
        }
    }

    @VisibleForTesting
    private static zzcf.zza c() {
        return (zzcf.zza) zzcf.zza.zzaq().zzn(32768L).zzbgt();
    }

    public final zzcf.zza a(int i) {
        zzcf.zza result = null;
        try {
            // Blocks for up to 5 seconds. A timeout or an interrupt leaves result null, so the
            // value from c() is returned.
            result = this.d.poll(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interruptedException) {
            // empty catch block
        }
        if (result == null) {
            return o00.c();
        }
        return result;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Null when the service call throws. Then nothing is queued, and a(int) waits the full
        // timeout.
        zzdun service = this.b();
        if (service != null) {
            try {
                zzcf.zza result = service.zza(new zzduj(this.b, this.c)).zzawn();
                this.d.put(result);
            } catch (Throwable throwable) {
                // Any failure still queues the value from c(), so a waiting caller returns early.
                // The finally block disconnects and stops the thread either way.
                try {
                    this.d.put(o00.c());
                } catch (InterruptedException interruptedException) {
                    // empty catch block
                } finally {
                    this.a();
                    this.e.quit();
                }
                return;
            }
            this.a();
            this.e.quit();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            this.d.put(o00.c());
        } catch (InterruptedException interruptedException) {
            // empty catch block
        }
        // No callback follows a failed connection, so the handler thread ends here.
        this.e.quit();
    }

    @Override
    public final void onConnectionSuspended(int i) {
        try {
            this.d.put(o00.c());
        } catch (InterruptedException interruptedException) {
            // empty catch block
        }
    }

    private final void a() {
        // Only a client that is connected or connecting is disconnected.
        if (this.a == null) {
            return;
        }
        if (this.a.isConnected() || this.a.isConnecting()) {
            this.a.disconnect();
        }
    }
}
