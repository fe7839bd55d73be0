package com.ralvatro.amp3converter.business;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a command line through the system shell, so back quotes and pipes work, and returns what
 * it printed on the stream chosen by setOutputStream.
 */
public class Shell {

    public enum OUTPUT {STDOUT, STDERR}

    private static OUTPUT outputStream = OUTPUT.STDOUT;

    public static void setOutputStream(OUTPUT output) {
        outputStream = output;
    }

    /**
     * Waits for the command to end. The other stream is discarded.
     */
    public static String exec(String cmd) throws Exception {
        ProcessBuilder processBuilder = new ProcessBuilder("sh", "-c", cmd);
        if (outputStream == OUTPUT.STDOUT) {
            processBuilder.redirectError(ProcessBuilder.Redirect.DISCARD);
        } else {
            processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                outputStream == OUTPUT.STDOUT ? process.getInputStream() : process.getErrorStream()));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line).append("\n");
        }
        process.waitFor();
        return result.toString();
    }
}
