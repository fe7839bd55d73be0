/*
 * Bundles helpers for several jobs: installing the bundled ffmpeg and busybox assets as
 * executables, writing shell scripts, and copying files into a storage-access folder. It also
 * derives paths and names from strings, sizes the UI from the display, and moves options between
 * SharedPreferences and Globals. The constructor stores the activity in a static field shared by
 * the asset, script and preference methods, so a Utils must be built before copyAllAssets,
 * getPreferences or savePreferences run. copyAllAssets clears a stale ffmpeg when the reinstall
 * flag is set, records the processor label, then copies each asset only where it is missing.
 */
package com.ralvatro.amp3converter.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.documentfile.provider.DocumentFile;

import com.ralvatro.amp3converter.presenter.MainActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Static, so every Utils instance and the static savePreferences share the activity passed to
     * the most recent constructor. It stays null until one is built.
     */
    static Activity activity;
    public Utils(Activity activity){
        Utils.activity = activity;
    }

    /**
     * Closes os but leaves is open. A read or write failure is thrown to the caller, as the output
     * is then incomplete.
     */
    public void copyStream( InputStream is, OutputStream os ) throws IOException{

        try {
            final byte[] buf = new byte [1024];
            int numBytes;
            while (( numBytes = is.read ( buf )) != -1 ){
                os.write(buf, 0, numBytes);
            }
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * Creates parent folders for dstOutput on the file system, then creates a document named by
     * the full dstOutput string inside sdCardFolder. It streams srcInput into that document in
     * 1024-byte chunks. Failures, including a null from createFile reaching getUri, are logged and
     * swallowed, so the caller gets no sign that the copy did not happen.
     */
    public  static void copyFile(Activity activity, String srcInput, String dstOutput, DocumentFile sdCardFolder){
        try {

            File fNewm = new File(dstOutput).getAbsoluteFile().getParentFile();
            if ( !fNewm.exists() ) {
                fNewm.mkdirs();
            }

            try (InputStream in = new FileInputStream(srcInput);
                 OutputStream out = activity.getContentResolver().openOutputStream(
                         sdCardFolder.createFile("//MIME type", dstOutput).getUri())) {

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                // write the output file
                out.flush();
            }
        }

        catch ( FileNotFoundException fnfe1 ) {
            android.util.Log.e("tag", fnfe1.getMessage());
        }
        catch ( Exception e ) {
            android.util.Log.e("tag", e.getMessage());
        }
    }

    /**
     * Cuts at the last dot, so "song.mp3" gives "song" and "a.b/c" gives "a". With no dot,
     * lastIndexOf is -1 and substring throws; the catch then returns src unchanged, and a null src
     * comes back as null.
     */
    public static String getFileNameWithoutExt(String src){
        String r = src;

        try{
            r = src.substring(0, src.lastIndexOf('.'));
        }catch(Exception e){

        }
        return r;
    }

    /**
     * Maps a tree URI to a path, e.g. ".../tree/1234-ABCD%3AMusic%2FPop" gives
     * "/storage/1234-ABCD/Music/Pop", and the "primary" volume is the primary storage. Without
     * "/tree/", indexOf returns -1 and the cut starts at index 5.
     */
    public static String getExternalSdcardFolderFromSAF(String srcInput){
        String r = "";
        srcInput = Uri.decode(srcInput.substring(srcInput.indexOf("/tree/")+6).replace("%3A", "/").replace("%2F","/"));
        r = "/storage/"+srcInput;
        if (srcInput.startsWith("primary/")) {
            // substring(7) drops "primary" but keeps its slash, so "primary/Music" becomes the
            // primary storage path plus "/Music".
            r = Environment.getExternalStorageDirectory().getAbsolutePath() + srcInput.substring(7);
        }
        return r;
    }

    /**
     * Returns the scale factor of the default display, the same value that
     * isThisScreenWithHdpiDensity compares with 3.
     */
    public static Float getDensityScreen(Activity activity){

        DisplayMetrics metrics = new DisplayMetrics();
        Display d =activity.getWindowManager().getDefaultDisplay();
        d.getMetrics(metrics);
        float logicalDense= metrics.density;
        return logicalDense;

    }

    /**
     * Returns the width of the default display in pixels and logs it on each call.
     * getResolutionType compares this width with 320.
     */
    public static int getWidhtResolution(Activity activity){
        Display mWindow = activity.getWindowManager().getDefaultDisplay();
        int width = mWindow.getWidth();
        android.util.Log.i("Amp3Converter", "Width: " + width);
        return width;
    }

    /**
     * copyAsset never overwrites, so deleting ffmpeg while the reinstall flag is set is what
     * forces a fresh copy. The flag defaults to true, so this happens on the first run and not
     * again once false is stored. busybox is not deleted, so an existing busybox file stays as it
     * is.
     */
    public void copyAllAssets(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Boolean need_reinstall = prefs.getBoolean(Constants.PREF_NEED_REINSTALL, true);

        if ( need_reinstall ) {
            android.util.Log.d("Install", "Need to reinstall the assets.");
            File f_ffmpeg = new File(activity.getFilesDir().getAbsolutePath() + "/" + Globals.EXEC_FFMPEG);
            f_ffmpeg.delete();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Constants.PREF_NEED_REINSTALL, false);
            editor.commit();
        }

        // The label stored here is not used below: the ARMv7 assets are copied whatever the
        // processor.
        getArchProcessor();

        //only copy bins for ARM
        copyAsset(Globals.ASSET_BUSYBOX_ARM_V7, activity.getFilesDir().getAbsolutePath() + "/busybox");
        copyAsset(Globals.ASSET_FFMPEG_ARM_V7,  activity.getFilesDir().getAbsolutePath() + "/" + Globals.EXEC_FFMPEG);
    }

    /**
     * Starts from ARMv7 and changes only on an exact match of the upper-cased Build.CPU_ABI. So
     * "x86" becomes X86 and "armeabi" becomes ARMv5, while "arm64-v8a" or "x86_64" match nothing
     * and stay ARMv7.
     */
    public void getArchProcessor() {

        Globals.ARCH_PROCESSOR = "ARMv7";
        String abi = Build.CPU_ABI.toUpperCase();

        if (abi.equals("X86")) Globals.ARCH_PROCESSOR = "X86";
        if (abi.equals("ARMEABI")) Globals.ARCH_PROCESSOR = "ARMv5";
        if (abi.equals("ARMEABI-V7A")) Globals.ARCH_PROCESSOR = "ARMv7";
    }

    /**
     * Copies only when destFile does not exist yet, then marks it executable. An existing file is
     * never replaced; a failed copy leaves no file, so the next run copies again.
     */
    public void copyAsset(String srcAsset, String destFile) {
        File f_output = new File(destFile);
        // The asset is opened before the existence check, so a missing asset is logged even when
        // destFile already exists.
        try (InputStream is = activity.getAssets().open(srcAsset)) {

                if ( !f_output.exists() ) {
                    OutputStream os = new FileOutputStream( f_output );
                    try {
                        copyStream( is, os );
                    } catch (IOException e) {
                        f_output.delete();
                        throw e;
                    }
                    // The shell chmod grants mode 0755, and setExecutable(true) also sets the
                    // owner execute bit through the Java API.
                    Runtime.getRuntime().exec("chmod 0755 " + f_output.getAbsolutePath());
                    f_output.setExecutable(true);
                }

        } catch (Exception e) {
            // An exception with no message would log only "null" below, so the exception itself is
            // logged first.
            if ( e.getMessage() == null) {
                android.util.Log.e("Amp3Converter", "Exception: " + e);
            }

            android.util.Log.e("Amp3Converter-->Utils", "Exception: " + e.getMessage());
        }
    }

    /**
     * Puts the system shell interpreter line first and ends with a newline, e.g. "ls" gives
     * "#!/system/bin/sh\nls\n".
     */
    public String writeShellScript(String cmd){
        String sh = "";
        sh += "#!/system/bin/sh" + "\n";
        sh += cmd                + "\n";
        return sh;
    }

    /**
     * FileWriter truncates any existing file, so the script is replaced on each call. The first
     * setExecutable runs before the file exists and cannot mark it; the second one and the chmod,
     * both after writing, make the file executable. Errors are only logged.
     */
    public void createScript(String cmd, String FileName) {

        try {
            android.util.Log.d("---->createScript", "<Debug>Start: " + FileName);
            // Creamos el archivo.
            File f_sh = new File(FileName);
            f_sh.setExecutable(true);
            f_sh.createNewFile();

            FileWriter fstream = new FileWriter(FileName);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(cmd);
            out.close();
            fstream.close();
            f_sh.setExecutable(true);
            Runtime.getRuntime().exec("chmod 755 " + FileName);

            android.util.Log.d("---->createScript", "<Debug>End");

        } catch ( Exception e ) {
            android.util.Log.d("createScript", e.toString());
        }
    }

    /**
     * Checks three tiers in order. A density of at least 3 gives icons of 150 and separators of 4;
     * otherwise a width above 320 pixels gives 75 and 2; otherwise the result is 30 and 2. For
     * example, density 2 at 720 pixels wide sets HI_NORMAL_RES and SIZE_ICON 75. Exactly one of
     * the three flags ends up true.
     */
    public static void getResolutionType(Activity act){


        if(isThisScreenWithHdpiDensity(act)){
            Globals.HDPI_RES =          true;
            Globals.HI_NORMAL_RES =     false;
            Globals.LOW_NORMAL_RES =    false;
            Globals.SIZE_ICON =          150;
            Globals.SEPARATOR_SIZE =    4;

        }
        else if(getWidhtResolution(act)>320){
            Globals.HDPI_RES =          false;
            Globals.HI_NORMAL_RES =     true;
            Globals.LOW_NORMAL_RES =    false;
            Globals.SIZE_ICON =          75;
            Globals.SEPARATOR_SIZE =    2;
        }
        else{
            Globals.HDPI_RES =       false;
            Globals.HI_NORMAL_RES =  false;
            Globals.LOW_NORMAL_RES =   true;
            Globals.SIZE_ICON =       30;
            Globals.SEPARATOR_SIZE =   2;
        }
    }

    public static boolean isThisScreenWithHdpiDensity(Activity act){
        DisplayMetrics metrics = new DisplayMetrics();
        Display d = act.getWindowManager().getDefaultDisplay();
        d.getMetrics(metrics);
        float logicalDense= metrics.density;
        return (logicalDense>=3);
    }


    /**
     * Needs a slash after index 0. "/sdcard/a.mp3" gives "a.mp3", but "/a.mp3" and "a.mp3" both
     * give "", and a null path is caught and also gives "".
     */
    public static String getFileNameWithoutPath(String fullPath){
        String fileName="";
        try{

            int index= fullPath.lastIndexOf("/");

            if(index>0){
                fileName = fullPath.substring(index+1);
            }
        }
        catch(Exception e){}
        return fileName;
    }

    /**
     * Moves SDCARD_PATH up one level, e.g. "/sdcard/Music" to "/sdcard", only when the parent can
     * be listed, and restores the scroll position saved for the parent. Returns 1 after a move and
     * -1 otherwise. A path with no slash also gives -1, because its substring throws and the
     * exception is caught.
     */
    public static int getPathBeforeLevel(MainActivity Act){

        int r = -1;
        try{

            if (new File(Act.fileSystem.SDCARD_PATH.substring(0, Act.fileSystem.SDCARD_PATH.lastIndexOf("/")))
                    .listFiles() != null) {

                    Act.fileSystem.SDCARD_PATH = Act.fileSystem.SDCARD_PATH.substring(0, Act.fileSystem.SDCARD_PATH.lastIndexOf("/"));

                    android.util.Log.d("Amp3extract------->", "SDCARD_PATH: "+ Act.fileSystem.SDCARD_PATH);

                    Act.fileSystem.SCROLL_X = Act.fileSystem.SCROLL_X_UP_FOLDER;
                    Act.fileSystem.SCROLL_Y = Act.fileSystem.SCROLL_Y_UP_FOLDER;
                    r = 1;
            }

        }
        catch(Exception e){

        }

        return r;
    }

    // FOR preferences

    public void getPreferences(){

        try{

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Globals.HI_MODE =               prefs.getBoolean(Constants.PREF_HI, true);
            Globals.LOW_MODE =              prefs.getBoolean(Constants.PREF_LOW, false);
            Globals.CUSTOM_FOLDER_MODE =    prefs.getBoolean(Constants.PREF_CUSTOM, false);
            Globals.SDCARD_CUSTOM_PATH =    prefs.getString(Constants.PREF_SDCARD_OUTPUT, "/sdcard");
            Globals.STYLE=                  prefs.getString(Constants.STYLE, "white");
            Globals.STYLE_DIALOG=           prefs.getString(Constants.STYLE_DIALOG, "");

        }catch(Exception e){
            android.util.Log.d("Utils.getPreferences", e.toString());
        }
    }

    /**
     * Writes back the same six keys that getPreferences reads, and commit writes them
     * synchronously. As a static method it uses the activity from the last constructor; if there
     * is none, the exception is only logged.
     */
    public static void savePreferences(){

        try{

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Constants.PREF_HI, Globals.HI_MODE);
            editor.putBoolean(Constants.PREF_LOW, Globals.LOW_MODE);
            editor.putBoolean(Constants.PREF_CUSTOM, Globals.CUSTOM_FOLDER_MODE);
            editor.putString(Constants.PREF_SDCARD_OUTPUT, Globals.SDCARD_CUSTOM_PATH);
            editor.putString(Constants.STYLE, Globals.STYLE);
            editor.putString(Constants.STYLE_DIALOG, Globals.STYLE_DIALOG);
            editor.commit();
        }catch(Exception e){
            android.util.Log.d("Utils.getPreferences", e.toString());
        }
    }

    /**
     * Returns true on API level 14 and above, whatever style is chosen.
     */
    public static  Boolean isStyleHolo(){
        Boolean r = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            r = true;
        }

        return r;
    }

}
