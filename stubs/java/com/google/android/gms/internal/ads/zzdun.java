/*
 * Stand-in for the Google ads service interface that GassClient calls once connected.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

interface zzdun {
    Response zza(zzduj request) throws RemoteException;

    interface Response {
        zzcf.zza zzawn();
    }
}
