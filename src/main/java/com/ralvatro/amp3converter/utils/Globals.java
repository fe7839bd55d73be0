/*
 * Holds mutable static state shared by activities and services. It covers display sizing set by
 * Utils.getResolutionType, conversion options and the output folder loaded and saved by
 * Utils.getPreferences and savePreferences, the processor label from Utils.getArchProcessor, and
 * the names of the bundled executables. Each field keeps its initial value until one of those
 * methods, or another caller, reassigns it.
 */
package com.ralvatro.amp3converter.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Global variables available to services and activities
 *
 */
public class Globals {

    /**
     * Both stay 0 until Utils.getResolutionType runs, which sets them to 150 and 4, 75 and 2, or
     * 30 and 2.
     */
    public static int       SIZE_ICON = 0;
    public static int       SEPARATOR_SIZE = 0;
    public static List SDCARDS = new ArrayList();
    public static Boolean HI_MODE = true;
    public static Boolean LOW_MODE = false;
    public static Boolean CUSTOM_FOLDER_MODE = false;
    public static String SDCARD_CUSTOM_PATH = "/sdcard";
    public static Boolean ENCODE_CANCELED = false;
    public static Boolean HDPI_RES = false;
    public static Boolean HI_NORMAL_RES = false;
    public static Boolean LOW_NORMAL_RES = false;

    public static String ARCH_PROCESSOR = "";

    /**
     * Utils.copyAllAssets uses EXEC_FFMPEG as the file name of the ffmpeg copy in the app files
     * directory.
     */
    public static String EXEC_FFMPEG = "ffmpeg";
    public static String EXEC_BUSYBOX = "busybox";

    public static String ASSET_FFMPEG_ARM_V7 = "ffmpeg_armv7";
    public static String ASSET_BUSYBOX_ARM_V7 = "busybox_armv7";
    public static Boolean X86_BINARY_DOWNLOADED = false;
    public static String FFMPEG_BINARY = "";
    public static String BUSYBOX_BINARY = "";
    public static String PIDOF_BINARY = "";
    public static String KILL_BINARY = "";
    public static String KILLALL_BINARY = "";
    public static String LD_LIBARY_PATH;
    public static Integer progressBarInt = 0;

    public static Boolean styleWhite = true;
    public static Boolean styleDark = false;

    /**
     * getPreferences replaces this with the stored value, or with "white" when none is stored, so
     * "dark" only holds before that call.
     */
    public static String STYLE = "dark";
    public static String STYLE_DIALOG = "";
}
