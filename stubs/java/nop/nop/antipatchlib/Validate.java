/*
 * Stand-in for the anti-patch library, which this build cannot fetch. Its checks stay real: the
 * signing certificate's SHA-1 against the hash the app gives, an odex beside the installed APK,
 * an ad host mapped in the system hosts file. With no signing certificate, init() can't check
 * and throws.
 */
package nop.nop.antipatchlib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;

public class Validate {
    private static final String[] AD_HOSTS = {"admob.com", "doubleclick.net", "googleadservices.com",
            "googlesyndication.com", "unityads.unity3d.com"};

    private final String appName;
    private final String packageName;
    private final String hash;
    private final Activity activity;
    private boolean apkModified;
    private String sourceDir;

    public Validate(String appName, String packageName, String hash, Activity activity) {
        this.appName = appName;
        this.packageName = packageName;
        this.hash = hash;
        this.activity = activity;
    }

    public void init() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (info.signatures == null || info.signatures.length == 0) {
            throw new IllegalStateException(appName + ": package " + packageName + " has no signing certificate");
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        apkModified = !hex.toString().equalsIgnoreCase(hash);
        sourceDir = info.applicationInfo.sourceDir;
    }

    public boolean getApkModified() {
        return apkModified;
    }

    public boolean getOdexPatched() {
        return sourceDir != null && new File(sourceDir.replaceAll("\\.apk$", ".odex")).exists();
    }

    public boolean getAdBlocksEnabled() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/system/etc/hosts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#")) {
                    continue;
                }
                for (String host : AD_HOSTS) {
                    if (line.contains(host)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
