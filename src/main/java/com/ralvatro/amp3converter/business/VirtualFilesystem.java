/*
 * Builds a lib directory under the app's files directory that holds symbolic links to the native
 * libraries shipped in the app's native library directory. The constructor finds that directory
 * through PackageManager. createSymLinksLibsFFmpeg then wipes and recreates files/lib, finds the
 * directory again and links each library in turn. Some links take a name with a version suffix,
 * such as libz.so linked as libz.so.1. Each link is attempted on its own, so one failure does not
 * stop the rest.
 */
package com.ralvatro.amp3converter.business;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.system.Os;

import java.io.File;
import java.util.List;

/**
 * <p>
 * VirtualFilesystem
 * </p>
 *
 * Simulate a classic filesystem: we need a real lib directory
 * containing symlinks to the app's native libraries
 */

public class VirtualFilesystem {

    /**
     * Supplies the files directory, the package manager and the package name.
     */
    private Activity activity;
    /**
     * Holds the native library directory with a trailing slash, as set by findNativeLibraryDir; it
     * stays null if no installed package matches.
     */
    private String nativeLibraryPath;

    public VirtualFilesystem(Activity a) {
        activity = a;
        // Resolved at construction so the path is known before any link is made.
        findNativeLibraryDir();
    }

    /*
                    @ Recursively delete some directory
                 */
    private boolean deleteRecursively(File file) {
        // Depth first: children are deleted before their parent, because File.delete removes only
        // empty directories. The method returns false at the first failed child and leaves the
        // remaining entries in place. Otherwise it returns the result of deleting the top file
        // itself, which is false when the path does not exist.
        boolean success = true;
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                // success holds only the latest child's result; the early return keeps a later
                // success from hiding an earlier failure.
                success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /*
            @ Create the symlinks for all the native libs in the files lib directory
    */
    public void createSymLinksLibsFFmpeg() {
        File lib = new File(activity.getFilesDir() + "/lib/");
        // The old links are cleared first because Os.symlink fails when the link name already
        // exists; the boolean result is ignored.
        deleteRecursively(lib);
        // mkdir creates only the last level, which is enough because getFilesDir already exists.
        lib.mkdir();
        // Repeats the constructor's lookup so the path is current right before the links are made.
        findNativeLibraryDir();
        String appFilesDirectory = activity.getFilesDir().getAbsolutePath();
        String destinationDirectory = appFilesDirectory + "/lib/";
        try {
            // Os.symlink takes the existing target first and the new link name second. Here the
            // target is the library in the native directory and the link goes in files/lib. Each
            // call has its own try, so an error such as a missing target or an existing name skips
            // just that library.
            Os.symlink(nativeLibraryPath + "libandroid-glob.so", destinationDirectory + "libandroid-glob.so");
        } catch (Exception e) {
        }
        try {
            Os.symlink(nativeLibraryPath + "libandroid-support.so", destinationDirectory + "libandroid-support.so");
        } catch (Exception e) {
        }
        try {
            Os.symlink(nativeLibraryPath + "libass.so", destinationDirectory + "libass.so");
        } catch (Exception e) {
        }
        try{
           Os.symlink(nativeLibraryPath + "libavcodec.so", destinationDirectory + "libavcodec.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libavdevice.so", destinationDirectory + "libavdevice.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libavfilter.so", destinationDirectory + "libavfilter.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libavformat.so", destinationDirectory + "libavformat.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libavutil.so", destinationDirectory + "libavutil.so");
        } catch (Exception e) {}
        try{
            // From here on, several links get a name that differs from the source file. For
            // example, libbz2.so becomes libbz2.so.1.0, libhogweed.so becomes .so.5 and libx264.so
            // becomes .so.155; the other libraries keep their plain file name.
            Os.symlink(nativeLibraryPath + "libbz2.so", destinationDirectory + "libbz2.so.1.0");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libc++_shared.so", destinationDirectory + "libc++_shared.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libfontconfig.so", destinationDirectory + "libfontconfig.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libfreetype.so", destinationDirectory + "libfreetype.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libfribidi.so", destinationDirectory + "libfribidi.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libglib-2.0.so", destinationDirectory + "libglib-2.0.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libgmp.so", destinationDirectory + "libgmp.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libgnutls.so", destinationDirectory + "libgnutls.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libgraphite2.so", destinationDirectory + "libgraphite2.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libharfbuzz.so", destinationDirectory + "libharfbuzz.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libhogweed.so", destinationDirectory + "libhogweed.so.5");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libiconv.so", destinationDirectory + "libiconv.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libidn2.so", destinationDirectory + "libidn2.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "liblzma.so", destinationDirectory + "liblzma.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libmp3lame.so", destinationDirectory + "libmp3lame.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libnettle.so", destinationDirectory + "libnettle.so.7");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libogg.so", destinationDirectory + "libogg.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libpng16.so", destinationDirectory + "libpng16.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libpostproc.so", destinationDirectory + "libpostproc.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libsoxr.so", destinationDirectory + "libsoxr.so.0");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libswresample.so", destinationDirectory + "libswresample.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libswscale.so", destinationDirectory + "libswscale.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libunistring.so", destinationDirectory + "libunistring.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libuuid.so", destinationDirectory + "libuuid.so.1");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libvorbis.so", destinationDirectory + "libvorbis.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libvorbisenc.so", destinationDirectory + "libvorbisenc.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libvpx.so", destinationDirectory + "libvpx.so.6");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libx264.so", destinationDirectory + "libx264.so.155");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libx265.so", destinationDirectory + "libx265.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libxml2.so", destinationDirectory + "libxml2.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libxvidcore.so", destinationDirectory + "libxvidcore.so.4");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libz.so", destinationDirectory + "libz.so.1");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libpcre.so", destinationDirectory + "libpcre.so");
        } catch (Exception e) {}
        try{
            Os.symlink(nativeLibraryPath + "libopus.so", destinationDirectory + "libopus.so");
        } catch (Exception e) {}
    }

    /*
            @ Get this app's native library path
        */
    private void findNativeLibraryDir() {
        // Scans every installed application for the entry whose packageName equals this app's own
        // and stops at the first match. It appends "/" to that entry's nativeLibraryDir so that
        // file names can be joined to it directly.
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : infos) {
            if (info.packageName.equals(activity.getPackageName())) {
                nativeLibraryPath = info.nativeLibraryDir + "/";
                break;
            }
        }
    }
}
