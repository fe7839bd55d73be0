/*
 * Stand-in for the request that GassClient sends to the Google ads service: its two strings.
 */
package com.google.android.gms.internal.ads;

class zzduj {
    final String first;
    final String second;

    zzduj(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
