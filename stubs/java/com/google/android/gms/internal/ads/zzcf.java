/*
 * Stand-in for the Google ads message that GassClient hands back: one flags value, built with zzaq().
 */
package com.google.android.gms.internal.ads;

class zzcf {
    static class zza {
        final long flags;

        private zza(long flags) {
            this.flags = flags;
        }

        static Builder zzaq() {
            return new Builder();
        }

        static class Builder {
            private long flags;

            Builder zzn(long flags) {
                this.flags = flags;
                return this;
            }

            Object zzbgt() {
                return new zza(flags);
            }
        }
    }
}
