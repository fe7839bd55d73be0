/*
 * Runs a background thread that converts each queued audio file with an external ffmpeg binary and
 * reports progress to the interface through two Handlers. For each file, getAttributesFile first
 * runs ffmpeg with only an input so it can read the codec, sample rate, bitrate and duration from
 * stderr. getEncodingOptions then turns that bitrate, the selected codec index and the Hi/Low
 * checkboxes into options, and encodeFile starts the conversion. processFfmpegOutput reads its
 * stderr line by line to update progress, remaining and elapsed time, and to detect failures.
 * Cancellation and the progress figures pass through static fields shared with MainActivity and
 * ProgressBarCustom, and every file ends up in either the success or the error list.
 */
package com.ralvatro.amp3converter.business;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvatro.amp3converter.R;
import com.ralvatro.amp3converter.presenter.MainActivity;
import com.ralvatro.amp3converter.utils.Constants;
import com.ralvatro.amp3converter.utils.Globals;
import com.ralvatro.amp3converter.utils.Utils;
import com.ralvatro.amp3converter.view.ProgressBarCustom;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.StringTokenizer;

public class ThreadFfmpeg extends Thread {
    /**
     * ********** ATTRIBUTES *********
     */
    public static BufferedReader readerFfmpeg;
    /**
     * Static, so the cancel path in processFfmpegOutput and any other class reach the ffmpeg
     * process and stderr reader of the file being converted now; each file replaces them.
     */
    public static Process processFfmpeg;
    /**
     * Cancellation flag, set false by run and read after each stderr line and after each file; a
     * boxed Boolean, so it is null until run has started.
     */
    public static Boolean STOP_THREAD;

    /**
     * The activity supplies the Hi/Low checkboxes, the chosen output folder, resource strings and
     * the app files directory that holds the native libraries.
     */
    public MainActivity activity;
    /**
     * OutputFileName is first set next to the input by encodeFiles, then replaced by encodeFile
     * with a path under the public Music folder; outputWithoutPath is the bare name used for that
     * path and for copying.
     */
    public String inputFileName, OutputFileName, outputWithoutPath;
    /**
     * Filled from ffmpeg's probe output by getAttributesFile; invalidFile is non-empty once an
     * "Invalid data found" message has been seen.
     */
    public String codecOriginal, qualityHzOriginal, stereoOriginal, modecodecOriginal,
            bitrateOriginal, duration, invalidFile;
    /**
     * mHandler receives status ints and text under "encode_mp3_*" keys; mHandlerProgressBar
     * receives refresh commands for the progress bar.
     */
    public Handler mHandler, mHandlerProgressBar;
    public Utils utils;

    // Attribute to calculate time encoded
    public int TOTAL_SECONDS_DURATION;
    /**
     * START_TIME is set just after ffmpeg starts for each file, and elapsed and remaining times
     * are measured from it.
     */
    public long START_TIME, ACTUAL_TIME, ELLAPSED_TIME_SECONDS;
    /**
     * Source bitrate in kb/s parsed from the probe; 0 means none could be parsed.
     */
    public int bitrateInt;
    /**
     * Together with the next field, remembers when and at what encoded second the remaining-time
     * estimate was last recomputed, so calculateTimeRemain can tell when progress has stalled.
     */
    public Long LAST_UPDATE_STATISTICS;
    public Integer LAST_SECONDS_PROGRESS_ENCODED;
    /**
     * Index into Constants.CODECS, which gives the output extension; getEncodingOptions also uses
     * it to choose the ffmpeg options.
     */
    int codecIndex= 0;
    public String [] envp = new String[]{"LD_LIBRARY_PATH="+Globals.LD_LIBARY_PATH+":$LD_LIBRARY_PATH"};

    /**
     * *************** CONSTRUCTOR ***************
     */
    public ThreadFfmpeg(MainActivity act, Handler han, Handler hanProgress,
                        String inFileName, String outFileName, String outWithoutPath, int codecIndex) {

        this.activity = act;
        this.mHandler = han;
        this.mHandlerProgressBar = hanProgress;
        this.inputFileName = inFileName;
        this.OutputFileName = outFileName;
        this.outputWithoutPath = outWithoutPath;
        // Utils is built around the activity; the copy and filename helpers used below are its
        // static methods.
        this.utils = new Utils(act);
        this.codecIndex = codecIndex;
    }

    /**
     * *************** METHODS ********************
     */
    private String[] buildFfmpegCommand(String commandOptions) {
        // Builds the argv list passed to ProcessBuilder, so file names with spaces need no
        // quoting. For example, options "-b:a 192k" give [ffmpeg, -i, input, -b:a, 192k, -y,
        // output]; empty options give just the five fixed entries. Any exception is logged and
        // null is returned.
        String[] destArray = null;
        try {
            String[] optionsArray = tokenizeOptions(commandOptions);
            int currentIndex = 0;

            // Three leading entries (binary, -i, input), the option tokens, then -y and the output
            // path.
            destArray = new String[3 + optionsArray.length + 2];
            destArray[currentIndex++] = Globals.FFMPEG_BINARY;
            destArray[currentIndex++] = "-i";
            destArray[currentIndex++] = inputFileName;

            for (int i = 0; i < optionsArray.length; i++) {
                destArray[currentIndex++] = optionsArray[i];
            }

            // -y lets ffmpeg overwrite an existing output file without prompting on stdin, which
            // nothing here answers.
            destArray[currentIndex++] = "-y";
            destArray[currentIndex] = OutputFileName;
        } catch (Exception ex) {
            Log.d("Amp3converter--->: ", "[Exception] buildFfmpegArrayCmd->"
                    + ex.toString());
        }
        return destArray;
    }

    private String[] tokenizeOptions(String options) {
        String[] res = null;
        try {
            // StringTokenizer splits on whitespace, so repeated spaces yield no empty tokens; an
            // empty string gives a zero-length array.
            StringTokenizer tk = new StringTokenizer(options);
            res = new String[tk.countTokens()];
            int idx = 0;
            while (tk.hasMoreTokens()) {
                res[idx++] = tk.nextToken();
            }
        } catch (Exception ex) {
            Log.d("Amp3converter--->: ", "[Exception] convertOptionsCmdToArray->"
                    + ex.toString());
        }
        return res;
    }

    /**
     * Maps the source bitrate to a "-qscale:a" level for codec index 0. Under Hi, for example, 192
     * kb/s falls in 190..224 and gives "-qscale:a 1", 180 gives 3 and 100 gives 7. Under Low only
     * sources below 130 kb/s get a level, and anything higher returns "". The Low checks run after
     * the Hi checks, so when both boxes are checked Low wins wherever it matches.
     */
    private String getQualityOptions() {
        String ret = "";
        if (activity.checkBoxHi.isChecked()) {
            if (bitrateInt > 319) {
                ret = "-b:a 320k";
            }
            if (bitrateInt < 320 && bitrateInt > 244) {
                ret = "-qscale:a 0";
            }
            if (bitrateInt < 245 && bitrateInt > 224) {
                ret = "-qscale:a 1";
            }
            if (bitrateInt < 225 && bitrateInt > 189) {
                ret = "-qscale:a 1";
            }
            if (bitrateInt < 190 && bitrateInt > 174) {
                ret = "-qscale:a 3";
            }
            if (bitrateInt < 175 && bitrateInt > 164) {
                ret = "-qscale:a 4";
            }
            if (bitrateInt < 165 && bitrateInt > 129) {
                ret = "-qscale:a 5";
            }
            if (bitrateInt < 130 && bitrateInt > 114) {
                ret = "-qscale:a 6";
            }
            if (bitrateInt < 115 && bitrateInt > 99) {
                ret = "-qscale:a 7";
            }
            if (bitrateInt < 100 && bitrateInt > 84) {
                ret = "-qscale:a 8";
            }
            // Also catches an unparsed bitrate of 0, which therefore gets the lowest level 9.
            if (bitrateInt < 85) {
                ret = "-qscale:a 9";
            }
        }

        if (activity.checkBoxLow.isChecked()) {
            if (bitrateInt < 130 && bitrateInt > 114) {
                ret = "-qscale:a 6";
            }
            if (bitrateInt < 115 && bitrateInt > 99) {
                ret = "-qscale:a 7";
            }
            if (bitrateInt < 100 && bitrateInt > 84) {
                ret = "-qscale:a 8";
            }
            if (bitrateInt < 85) {
                ret = "-qscale:a 9";
            }
        }
        return ret;
    }

    /**
     * Same idea for codec index 9, except that the result also selects libvorbis and its scale
     * goes the other way: a higher source bitrate gives a higher level. Under Hi, 256 kb/s gives
     * level 8 and 128 gives 4. Under Low only sources below 160 kb/s get a level, so 192 returns
     * "" and no codec is forced.
     */
    private String getVorbisQualityOptions() {
        String ret = "";
        if (activity.checkBoxHi.isChecked()) {
            if (bitrateInt > 383) {
                ret = "-c:a libvorbis -qscale:a 10";
            }
            if (bitrateInt < 384 && bitrateInt > 319) {
                ret = "-c:a libvorbis -qscale:a 9";
            }
            if (bitrateInt < 320 && bitrateInt > 255) {
                ret = "-c:a libvorbis -qscale:a 8";
            }
            if (bitrateInt < 256 && bitrateInt > 223) {
                ret = "-c:a libvorbis -qscale:a 7";
            }
            if (bitrateInt < 224 && bitrateInt > 199) {
                ret = "-c:a libvorbis -qscale:a 6";
            }
            if (bitrateInt < 200 && bitrateInt > 159) {
                ret = "-c:a libvorbis -qscale:a 5";
            }
            if (bitrateInt < 160 && bitrateInt > 127) {
                ret = "-c:a libvorbis -qscale:a 4";
            }
            if (bitrateInt < 128 && bitrateInt > 111) {
                ret = "-c:a libvorbis -qscale:a 3";
            }
            if (bitrateInt < 112 && bitrateInt > 95) {
                ret = "-c:a libvorbis -qscale:a 2";
            }
            if (bitrateInt < 96 && bitrateInt > 79) {
                ret = "-c:a libvorbis -qscale:a 1";
            }
            // An unparsed bitrate of 0 lands here as level 0.
            if (bitrateInt < 80) {
                ret = "-c:a libvorbis -qscale:a 0";
            }
        }

        if (activity.checkBoxLow.isChecked()) {
            if (bitrateInt < 160 && bitrateInt > 127) {
                ret = "-c:a libvorbis -qscale:a 4";
            }
            if (bitrateInt < 128 && bitrateInt > 111) {
                ret = "-c:a libvorbis -qscale:a 3";
            }
            if (bitrateInt < 112 && bitrateInt > 95) {
                ret = "-c:a libvorbis -qscale:a 2";
            }
            if (bitrateInt < 96 && bitrateInt > 79) {
                ret = "-c:a libvorbis -qscale:a 1";
            }
            if (bitrateInt < 80) {
                ret = "-c:a libvorbis -qscale:a 0";
            }
        }

        return ret;
    }

    /**
     * Forcibly ends every ffmpeg process, on a separate maximum-priority thread so that the
     * reading thread does not block on the shell. It tries four variants in turn: killall and kill
     * through the configured binaries, then plain killall and kill found by the shell. Each
     * attempt ignores its own failure, so a missing tool does not stop the others.
     */
    private void killFfmpegProcesses() {
        final String pidofBin = Globals.PIDOF_BINARY;
        Thread mthread = new Thread() {
            @Override
            public void run() {
                try {
                    String cmd = Globals.KILLALL_BINARY + " -9 "
                            + Globals.FFMPEG_BINARY;
                    try {
                        String strRes = Shell.exec(cmd);
                        Log.d("Avideoconverter",
                                "ProgressBarCustom Killing ffmpeg process:" + strRes);
                    } catch (Exception exc) {
                    }
                    // The backticks make the shell substitute the PIDs that pidof prints, so kill
                    // receives every matching process id.
                    cmd = Globals.KILL_BINARY + " -9 `" + pidofBin + " "
                            + Globals.FFMPEG_BINARY + "`";
                    try {
                        String strRes = Shell.exec(cmd);
                        Log.d("Avideoconverter", "ProgressBarCustom killall:"
                                + strRes);
                    } catch (Exception exc) {
                    }
                    Log.d("Avideoconverter",
                            "ProgressBarCustom Killing ffmpeg process:" + cmd);
                    cmd = "killall -9 " + Globals.FFMPEG_BINARY;
                    try {
                        // Captures stderr for this one attempt; both the success and the failure
                        // path restore STDOUT, so later Shell users are unaffected.
                        Shell.setOutputStream(Shell.OUTPUT.STDERR);
                        String strRes = Shell.exec(cmd);
                        Log.d("Avideoconverter",
                                "ProgressBarCustom killall exists:" + strRes);
                        Shell.setOutputStream(Shell.OUTPUT.STDOUT);
                    } catch (Exception exc) {
                        Shell.setOutputStream(Shell.OUTPUT.STDOUT);
                    }
                    Log.d("Avideoconverter",
                            "ProgressBarCustom Killing ffmpeg process:" + cmd);
                    cmd = "kill -9 `pidof " + Globals.FFMPEG_BINARY + "`";
                    try {
                        Shell.exec(cmd);
                    } catch (Exception exc) {
                    }
                    Log.d("Avideoconverter",
                            "ProgressBarCustom Killing ffmpeg process:" + cmd);

                    // Only delays the end of this helper thread; the caller has already returned.
                    sleep(1000);

                } catch (Exception exc) {
                }
            }
        };

        mthread.setPriority(Thread.MAX_PRIORITY);
        mthread.start();
    }

    /**
     * Updates ProgressBarCustom.TOTAL_SECONDS_REMAIN. When the encoded position has not moved
     * since the last estimate, it only counts down wall time, and only after more than 3 s.
     * Otherwise it computes speed as media seconds encoded per wall second and divides the media
     * still to go by it. For example, 60 s of a 240 s file done in 20 s gives speed 3, so 180 / 3
     * = 60 s remain. Exceptions are swallowed and the previous value stays.
     */
    public void calculateTimeRemain() {
        try {
            // Nothing encoded yet means no speed, so the remaining time is shown as zero.
            if (ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR == 0) {
                ProgressBarCustom.TOTAL_SECONDS_REMAIN = 0;
                return;
            } else if (ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR == LAST_SECONDS_PROGRESS_ENCODED) {
                Double elapsedUpdate = (System.currentTimeMillis() - LAST_UPDATE_STATISTICS)
                        / new Double(1000);
                if (elapsedUpdate > 3) {
                    // Subtracts the whole seconds that passed while ffmpeg reported no new
                    // position, then restarts the stall timer.
                    ProgressBarCustom.TOTAL_SECONDS_REMAIN = ProgressBarCustom.TOTAL_SECONDS_REMAIN
                            - elapsedUpdate.intValue();
                    LAST_UPDATE_STATISTICS = System.currentTimeMillis();
                }
                return;
            }

            ACTUAL_TIME = System.currentTimeMillis();
            ELLAPSED_TIME_SECONDS = (ACTUAL_TIME - START_TIME) / 1000;
            Long secondsRemains = new Long(
                    ProgressBarCustom.TOTAL_SECONDS_PROGRESS_BAR
                            - ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR);

            Double speed = new Double(
                    ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR)
                    / ELLAPSED_TIME_SECONDS;
            Double tr = (secondsRemains / speed);
            ProgressBarCustom.TOTAL_SECONDS_REMAIN = tr.intValue();
            LAST_SECONDS_PROGRESS_ENCODED = ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR;
            LAST_UPDATE_STATISTICS = System.currentTimeMillis();
        } catch (Exception ex) {

        }
    }

    /**
     * Returns -1 for a fatal line, 1 for a suspicious one and 0 otherwise. Matching is on ffmpeg's
     * English message text.
     */
    public int checkErrorsEncoding(String tline) {
        if (tline.contains("Segmentation fault")) {
            // Records the bare file name in the error list; a -1 return then makes
            // processFfmpegOutput stop and encodeFile delete the partial output.
            MainActivity.listFilesError
                    .add(getFileNameWithoutPath(inputFileName));
            Log.d("Amp3converter","Error processOutputFfmpeg->Segmentation fault");
            return -1;
        }
        if (tline.contains("Invalid data found")) {
            // Only counted by the caller; the file fails if such a message is not followed by a
            // later progress line.
            invalidFile = "Invalid data found";
            Log.d("Amp3converter","processOutputFfmpeg->Invalid data found, possible error");
            return 1;
        }
        if (tline.contains("Output file #0 does not contain any stream")
                || tline.contains("Error opening filters")) {
            invalidFile = "Invalid data found";
            MainActivity.listFilesError
                    .add(getFileNameWithoutPath(inputFileName));
            Log.d("Amp3converter", "Error Output file #0 does not contain any stream\"");
            return -1;
        }
        if(tline.contains("Conversion failed!")){
            MainActivity.listFilesError
                    .add(getFileNameWithoutPath(inputFileName));
            Log.d("Amp3converter","Conversion failed!");
            return -1;
        }
        return 0;
    }

    /**
     * File.mkdirs also returns false when the folder already exists, so the error log appears on
     * every conversion after the first, while the returned folder is still usable.
     */
    public File createMusicPublicDirectory(){
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),"/amp3converter/");
        if (!file.mkdirs()) {
            Log.e("amp3converter", "Directory not created");
        }
       return file;
    }

    /**
     * Appends "Time elapsed: hh:mm:ss" measured from START_TIME, padding each field below 10 with
     * a zero. For example, 3725 s gives 1 h, 3725 % 3600 = 125, so 2 min and 5 s, shown as
     * "01:02:05". Any exception leaves inString unchanged.
     */
    public String createTimeEllapsedString(String inString) {
        try {
            Long actTime = System.currentTimeMillis();

            Integer totalSecondsElapsed = new Long(
                    (actTime - START_TIME) / 1000).intValue();
            int hourseEllapsed = totalSecondsElapsed / (60 * 60);
            int minutesEllapsed;
            int secondsEllapsed;
            if (hourseEllapsed != 0) {
                minutesEllapsed = totalSecondsElapsed % (60 * 60);
                minutesEllapsed = minutesEllapsed / 60;
                if (minutesEllapsed != 0) {
                    secondsEllapsed = totalSecondsElapsed % (60 * 60)
                            % 60;
                } else {
                    // With zero whole minutes the remainder after hours is already under 60, so it
                    // is the seconds.
                    secondsEllapsed = totalSecondsElapsed % (60 * 60);
                }
            } else {
                minutesEllapsed = totalSecondsElapsed / 60;
                if (minutesEllapsed != 0) {
                    minutesEllapsed = totalSecondsElapsed / 60;
                    secondsEllapsed = totalSecondsElapsed % 60;
                } else {
                    secondsEllapsed = totalSecondsElapsed;
                }
            }

            String hourys = hourseEllapsed + "";
            String minuty = minutesEllapsed + "";
            String seconds = secondsEllapsed + "";

            inString += "\nTime elapsed: "
                    + (hourseEllapsed < 10 ? "0" + hourseEllapsed : hourys)
                    + ":"
                    + (minutesEllapsed < 10 ? "0" + minutesEllapsed : minuty)
                    + ":"
                    + (secondsEllapsed < 10 ? "0" + secondsEllapsed : seconds);
        } catch (Exception ex) {
        }
        return inString;
    }

    /**
     * Same formatting as createTimeEllapsedString, applied to
     * ProgressBarCustom.TOTAL_SECONDS_REMAIN and labelled "Time remain".
     */
    public String createTimeRemainString(String inString) {
        try {
            int hourseRemains = (ProgressBarCustom.TOTAL_SECONDS_REMAIN / (60 * 60));
            int minutesRemains;
            int secondsRemains;
            if (hourseRemains != 0) {
                minutesRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN
                        % (60 * 60);
                minutesRemains = minutesRemains / 60;
                if (minutesRemains != 0) {
                    secondsRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN
                            % (60 * 60) % 60;
                } else {
                    secondsRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN
                            % (60 * 60);
                }
            } else {
                minutesRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN / 60;

                if (minutesRemains != 0) {
                    minutesRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN / 60;
                    secondsRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN % 60;
                } else {
                    secondsRemains = ProgressBarCustom.TOTAL_SECONDS_REMAIN;
                }
            }

            String hourys = hourseRemains + "";
            String minuty = minutesRemains + "";
            String seconds = secondsRemains + "";

            inString += "\nTime remain: "
                    + (hourseRemains < 10 ? "0" + hourseRemains : hourys)
                    + ":"
                    + (minutesRemains < 10 ? "0" + minutesRemains : minuty)
                    + ":"
                    + (secondsRemains < 10 ? "0" + secondsRemains : seconds);
        } catch (Exception ex) {
        }
        return inString;
    }

    /**
     * Converts the current inputFileName: probe, choose options, run ffmpeg and follow its output,
     * then record success or failure and optionally copy the result to the folder the user picked.
     * An exception from any step is only logged. The finally block makes sure this file's ffmpeg
     * is ended on every path.
     */
    public void encodeFile() {
        try {

            // Clears values left over from the previous file so that its codec or duration cannot
            // make this file appear valid.
            invalidFile = "";
            codecOriginal = duration = null;
            bitrateInt = 0;
            this.setPriority(Thread.MAX_PRIORITY);
            getAttributesFile(inputFileName);

           // A second probe is made when the first produced no duration.
           if (duration == null || duration.equals("")) {
                getAttributesFile(inputFileName);
            }

            // Test for exception error file
            if (!invalidFile.equals("")) {
                MainActivity.listFilesError.add(getFileNameWithoutPath(inputFileName));
                return;
            }

            if (duration != null) {
                TOTAL_SECONDS_DURATION = getTotalSeconds(duration);
            }
            // Without a detected audio stream nothing can be converted, so the file goes straight
            // to the error list.
            if (codecOriginal == null || codecOriginal.equals("")) {
                MainActivity.listFilesError.add(getFileNameWithoutPath(inputFileName));
                return;
            }

            String options = getEncodingOptions();
            createMusicPublicDirectory();
            // Replaces the output path set by encodeFiles; every conversion is written under
            // Music/amp3converter first.
            OutputFileName = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC).getAbsolutePath()
                    + "/amp3converter/"
                    + outputWithoutPath;
            // Points the dynamic linker at the native libraries stored under the app files
            // directory, which the ffmpeg binary needs in order to start.
            String path = activity.getFilesDir().getAbsolutePath() + "/lib";
            // This quoted command string is only logged; the process itself is started from the
            // argv array below.
            String execArray = Globals.FFMPEG_BINARY + " -i " + "\"" + inputFileName
                    + "\" " + options + " -y" + " \"" + OutputFileName + "\"";

            ProgressBarCustom.TOTAL_SECONDS_PROGRESS_BAR = TOTAL_SECONDS_DURATION;
            Log.d("Amp3converter", "ffmpeg exec: " + execArray);
            String[] ffmpeg_cmd_args = buildFfmpegCommand(options);

            ProcessBuilder processBuilder = new ProcessBuilder(ffmpeg_cmd_args);
            Map<String, String> environment = processBuilder.environment();
            environment.put("LD_LIBRARY_PATH", path);
            processFfmpeg = processBuilder.start();

            // ffmpeg writes its probe information and progress to stderr, so that stream is the
            // one read; the first line is read here and processFfmpegOutput continues from the
            // next.
            readerFfmpeg = new BufferedReader(new InputStreamReader(processFfmpeg.getErrorStream()));
            String tline = readerFfmpeg.readLine();
            String fileName = activity.getResources().getString(R.string.file)
                    + ": "+ inputFileName.substring(inputFileName.lastIndexOf("/") + 1);
            String textData = fileName + "\nCodec: " + codecOriginal
                    + "/" + qualityHzOriginal + "/" + bitrateInt + " kb/s";
            textData += "\n" + duration;
            ProgressBarCustom.TEXT_DATA = textData;
            sendMessageProgress(ProgressBarCustom.HANDLER_REFRESH_TEXT);
            // Set after ffmpeg has started and its first line has been read, so the elapsed and
            // remaining times leave out the probe time.
            START_TIME = System.currentTimeMillis();

            // A -1 means cancellation or a detected error; the partial output is deleted so that
            // no broken file is left in Music.
            if (processFfmpegOutput(tline) == -1) {
                File fileDel = new File(OutputFileName);
                fileDel.delete();
                return;
            }
            MainActivity.listFilesSucces.add(
                    Utils.getFileNameWithoutExt(getFileNameWithoutPath(inputFileName))
                            + "." + Constants.CODECS[codecIndex]);
            // When a destination folder was picked, the result is copied there and the temporary
            // copy in Music is deleted, with a message sent before and after the copy.
            if (activity.pickedDir != null) {
                sendMessageInt(Constants.HANDLE_ENCODE_COPYFILE);
                Utils.copyFile(activity, OutputFileName, outputWithoutPath, activity.pickedDir);
                File fileDel = new File(OutputFileName);
                fileDel.delete();
                sendMessageInt(Constants.HANDLE_ENCODE_FINISH_COPYFILE);
            }
        } catch (Exception ex) {
            Log.d("Amp3converter--->: ", ex.toString());
        } finally {
            // Ends this file's ffmpeg and closes its streams, whether it finished or failed.
            if (processFfmpeg != null) {
                processFfmpeg.destroy();
            }
        }
    }

    /**
     * Converts every entry of MainActivity.listFilesEncode in order, resetting the error list once
     * at the start. Cancellation is checked only between files; within a file processFfmpegOutput
     * handles it. On normal completion the progress bar and the activity are told to finalize.
     */
    public void encodeFiles() {
        MainActivity.listFilesError.clear();
        for (int i = 0; i < MainActivity.listFilesEncode.size(); i++) {
            inputFileName = MainActivity.listFilesEncode.get(i).toString();
            // Provisional output next to the input; encodeFile moves it to the Music folder.
            OutputFileName = inputFileName + "." + Constants.CODECS[codecIndex];
            outputWithoutPath = Utils.getFileNameWithoutExt(getFileNameWithoutPath(inputFileName))
                    + "." + Constants.CODECS[codecIndex];
            encodeFile();

            if (STOP_THREAD) {
                Globals.ENCODE_CANCELED = true;
                // Pushing the progress index past its maximum and raising the stop flag end the
                // progress bar's own loop.
                ProgressBarCustom.IDX_ADV = ProgressBarCustom.MAX_ADV + 1000;
                ProgressBarCustom.THREAD_STOP_PROG_BAR = true;
                return;
            }
        }
        sendMessageProgress(ProgressBarCustom.HANDLER_REFRESH_FINALIZE);
        sendMessageInt(Constants.HANDLE_FINALIZE);
    }

    /**
     * Runs "ffmpeg -i input" with no output, which makes ffmpeg print the stream details to
     * stderr, and parses them into the fields. A typical stream line "Stream #0:0: Audio: mp3
     * (mp3float), 44100 Hz, stereo, fltp, 192 kb/s" gives codec "mp3", rate "44100 Hz" and bitrate
     * 192. The first stderr line is never examined, and a stream line with fewer than five comma
     * fields throws, which ends the probe through the outer catch.
     */
    public void getAttributesFile(String inFile) {
        Process process = null;
        try {
            String execArray = Globals.FFMPEG_BINARY + " -i \"" + inFile + "\"";
            Log.d("Amp3converter---->", "Get duration exec: " + execArray);
            String[] ffmpeg_cmd_args = {Globals.FFMPEG_BINARY,"-i",inFile};

            ProcessBuilder processBuilder = new ProcessBuilder(ffmpeg_cmd_args);
            Map<String, String> environment = processBuilder.environment();
            environment.put("LD_LIBRARY_PATH", activity.getFilesDir().getAbsolutePath() + "/lib");
            process = processBuilder.start();

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String tline = reader.readLine();
            invalidFile = "";

            // A bitrate parsed from a later line overwrites an earlier one, so the last line
            // ffmpeg prints with a parsable bitrate decides the value.
            while (tline != null) {
                tline = reader.readLine();
                if (tline == null)
                    break;

                if (tline.contains("Invalid data found")) {
                    invalidFile = "Invalid data found";
                    break;
                }
                if (tline.contains("Duration")) {
                    try {
                        // Keeps the leading "Duration: ..." text before the first comma;
                        // getTotalSeconds removes the label later and the display shows it as is.
                        duration = tline.substring(0, tline.indexOf(", ") - 1)
                                .trim();
                    } catch (Exception ex) {
                    }
                }
                if (tline.contains("Stream") && tline.contains("Audio:")) {
                    // Skips "Audio: " (five letters, the colon and the space) so that the first
                    // comma-separated token is the codec name.
                    String audioInfo = tline.substring(tline.indexOf("Audio") + 6);
                    StringTokenizer tk = new StringTokenizer(audioInfo, ",");
                    codecOriginal = tk.nextToken().trim();
                    // Drops the parenthesised decoder detail and the space before it, turning "mp3
                    // (mp3float)" into "mp3".
                    if (codecOriginal.contains("(")) {
                        codecOriginal = codecOriginal
                                .substring(
                                        0,
                                        codecOriginal.indexOf("(")
                                                - 1).trim();
                    }
                    qualityHzOriginal = tk.nextToken().trim();
                    stereoOriginal = tk.nextToken().trim();

                    modecodecOriginal = tk.nextToken().trim();
                    bitrateOriginal = tk.nextToken().trim();
                    try {
                        bitrateInt = Integer
                                .valueOf(bitrateOriginal
                                        .substring(
                                                0,
                                                bitrateOriginal
                                                        .indexOf("kb")-1)
                                        .trim());
                    } catch (Exception ex) {
                    }

                }
                if (tline.contains("Duration") && tline.contains("bitrate:") && tline.contains("kb")) {
                    try {
                        StringTokenizer tk = new StringTokenizer(tline, ",");
                        String aux = "";
                        while (tk.hasMoreTokens()) {
                            aux = tk.nextToken();
                            if (aux.contains("bitrate")) {
                                break;
                            }
                        }

                        // In the token " bitrate: 192 kb/s", +9 skips "bitrate: " and the text up
                        // to the first "k" is "192 ", which is trimmed to 192.
                        bitrateInt = Integer.valueOf(aux.substring(
                                aux.indexOf("bitrate:") + 9,
                                aux.indexOf("k")).trim());

                    } catch (Exception ex) {
                    }
                }
            }
       } catch (Exception ex) {
            Log.e("amp3converter","Exception: " + ex.toString());
        } finally {
            // Ends the probe and closes its streams, also when probing stopped early.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns the text after the last "/"; it returns "" when there is no slash, or only a leading
     * one, so such names are stored as empty strings in the lists.
     */
    public String getFileNameWithoutPath(String fileName) {
        String ret = "";
        int aux = fileName.lastIndexOf("/");
        if (aux > 0) {
            ret = fileName.substring(aux + 1);
        }
        return ret;
    }

    /**
     * Converts "hh:mm:ss[.ff]", with an optional "Duration:" label, into whole seconds, dropping
     * the fraction. For example, "00:03:25.40" gives 0 * 3600 + 3 * 60 + 25 = 205. Input without
     * two colons or with non-numeric fields throws, and callers either catch the exception or let
     * it end the conversion of the file.
     */
    public int getTotalSeconds(String sduration) {

        sduration = sduration.replaceAll("Duration:", "");
        String hourse = sduration.substring(0, sduration.indexOf(":"))
                .trim();
        sduration = sduration.substring(sduration.indexOf(":") + 1).trim();
        String minutes = sduration.substring(0, sduration.indexOf(":"))
                .trim();
        sduration = sduration.substring(sduration.indexOf(":") + 1).trim();
        String seconds = "";
        if (sduration.contains(".")) {
            seconds = sduration.substring(0, sduration.indexOf("."));
        } else {
            seconds = sduration;
        }

        Integer totalSeconds = (new Integer(hourse) * 60 * 60)
                + (new Integer(minutes) * 60) + (new Integer(seconds));
        return totalSeconds.intValue();
    }

    @Override
    public void run() {
        // Reset on every start, so a cancel from an earlier run does not stop this one.
        STOP_THREAD = false;
        encodeFiles();
        // Stops the progress bar's loop once all files are done, as well as after a cancel.
        ProgressBarCustom.IDX_ADV = ProgressBarCustom.MAX_ADV + 1000;
        ProgressBarCustom.THREAD_STOP_PROG_BAR = true;

    }

    /**
     * Exceptions, for example from a missing handler, are swallowed so that a message failure
     * never stops the conversion.
     */
    public void sendMessageInt(int mInt) {
        try {
            Message m = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("encode_mp3_int", mInt);
            m.setData(b);
            mHandler.sendMessage(m);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends one of the ProgressBarCustom.HANDLER_REFRESH_* commands; the data it shows is put into
     * ProgressBarCustom's static fields before the message is sent.
     */
    public void sendMessageProgress(int mInt) {
        try {
            Message m = mHandlerProgressBar.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("progress_bar_message", mInt);
            m.setData(b);
            mHandlerProgressBar.sendMessage(m);
        } catch (Exception ex) {
        }
    }

    public void sendMessageString(String mstr) {
        try {
            Message m = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("encode_mp3_str", mstr);
            m.setData(b);
            mHandler.sendMessage(m);
        } catch (Exception ex) {
        }
    }

    /**
     * Constant bitrate. Hi keeps the source bitrate up to 320, and Low caps it at 130. For
     * example, 192 gives "-b:a 192k" under Hi and "-b:a 130k" under Low. Under Hi an unparsed
     * bitrate of 0 gives "".
     */
    private String getBitrateOptions() {
        String ret = "";
        if (activity.checkBoxHi.isChecked()) {
            if (bitrateInt > 319) {
                ret = "-b:a 320k";
            }

            if (bitrateInt < 320 && bitrateInt > 0) {
                ret = "-b:a " + bitrateInt + "k";
            }

        }
        if (activity.checkBoxLow.isChecked()) {
            if (bitrateInt > 129) {
                ret = "-b:a 130k";
            }
            if (bitrateInt < 130) {
                ret = "-b:a " + bitrateInt + "k";
            }
        }
        return ret;
    }

    /**
     * Chooses the options by codec index: 0 uses quality levels, 1 and 2 a constant bitrate, 5 a
     * compression level of 2 for Hi or 12 for Low, 8 and 10 "-strict -2", and 9 Vorbis quality
     * levels. Any other index passes no extra options.
     */
    private String getEncodingOptions() {
        String options = "";

        if(codecIndex == 0){
            options = getQualityOptions();
        } else if (codecIndex == 1) {
            options = getBitrateOptions();
        } else if (codecIndex == 2){
            options = getBitrateOptions();
        }  else if ( codecIndex == 5 ){
            if (activity.checkBoxHi.isChecked()) {
                options = "-compression_level 2";
            } else if (activity.checkBoxLow.isChecked()){
                options = "-compression_level 12";
            }
        } else if (codecIndex == 8){
            options = "-strict -2";
        } else if (codecIndex == 10){
            options = "-strict -2";
        } else if (codecIndex == 9) {
            options = getVorbisQualityOptions();
        }
        return options;
    }

    /**
     * Reads ffmpeg's stderr until it closes, returning -1 on cancel or error and 0 otherwise. Each
     * "time=" line sets the encoded position, and after every line the file, codec, duration,
     * remaining and elapsed time text is rebuilt and sent to both handlers. Counted "Invalid data
     * found" messages are reset by every later progress line, so only such a message after the
     * last progress line fails the file.
     */
    private int processFfmpegOutput(String tline) {
        // Parse output buffer to get the elapsed time
        try {
            Integer iserrorDetected = 0;
            while (tline != null) {
                // On cancel, closes the streams, destroys the process and also starts the
                // shell-level kill, then deletes the partial output and returns -1 so that
                // encodeFile records neither success nor failure.
                if (STOP_THREAD) {
                    Globals.ENCODE_CANCELED = true;
                    ProgressBarCustom.IDX_ADV = ProgressBarCustom.MAX_ADV + 1000;
                    ProgressBarCustom.THREAD_STOP_PROG_BAR = true;
                    sendMessageInt(Constants.HANDLE_FINALIZE);
                    try {
                        readerFfmpeg.close();
                        processFfmpeg.getOutputStream().close();
                        processFfmpeg.destroy();

                    } catch (Exception ex) {
                    }
                    killFfmpegProcesses();
                    File fileDel = new File(OutputFileName);
                    fileDel.delete();
                    return -1;
                }

                tline = readerFfmpeg.readLine();
                if (tline == null) {
                    break;
                }

                int errorResult = checkErrorsEncoding(tline);
                if (errorResult == -1) {
                    return -1;
                }
                if (errorResult == 1) {
                    iserrorDetected++;
                }

                // In a line such as "size= 1024kB time=00:01:05.30 bitrate= 128.0kbits/s" the text
                // between "time" and "bitrate" gives "00:01:05.30", which is 65 s.
                if (tline.contains("time=") && tline.contains("bitrate=")) {
                    try {
                        String aux = tline.substring(tline.indexOf("time"),
                                tline.indexOf("bitrate") - 1);
                        aux = ("Progress: " + aux.trim().replaceAll("time=", ""))
                                .replaceAll("Progress:", "");
                        int actualSeconds = getTotalSeconds(aux);
                        ProgressBarCustom.ACTUAL_SECONDS_PROGRESS_BAR = actualSeconds;
                        sendMessageProgress(ProgressBarCustom.HANDLER_REFRESH_PROGRESS);
                        iserrorDetected = 0;
                    } catch (Exception exc) {
                    }
                }

                String fileName = activity.getResources().getString(
                        R.string.file)
                        + ": "
                        + inputFileName.substring(inputFileName.lastIndexOf("/") + 1);
                String textData = fileName + "\nCodec: " + codecOriginal
                        + "/" + qualityHzOriginal + "/" + bitrateInt + " kb/s";
                textData += "\n" + duration;
                String result = "";
                // The remaining time is estimated before the text is built so that the line shows
                // the current figure.
                calculateTimeRemain();
                result = createTimeRemainString(textData);
                result = createTimeEllapsedString(result);
                sendMessageString(result);
                ProgressBarCustom.TEXT_DATA = result;
                sendMessageProgress(ProgressBarCustom.HANDLER_REFRESH_TEXT);

            }

            // Marks the file as failed when suspicious messages followed the last progress update.
            if (iserrorDetected != 0) {
                invalidFile = "Invalid data found";
                MainActivity.listFilesError
                        .add(getFileNameWithoutPath(inputFileName));
                Log.d("Amp3converter","Error processOutputFfmpeg->Invalid data found");
                return -1;
            }

        } catch (Exception ex) {
            // An exception here returns 0, so encodeFile then treats the file as converted.
            Log.d("Amp3converter","Exception processOutputFfmpeg->" + ex.getLocalizedMessage());
        }
        return 0;
    }

}
