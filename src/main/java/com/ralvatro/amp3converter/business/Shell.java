/*
 * Runs a command line through sh and collects one of its output streams as text. The stream is
 * chosen through static state that every caller shares.
 */
package com.ralvatro.amp3converter.business;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a command line through the system shell, so back quotes and pipes work, and returns what
 * it printed on the stream chosen by setOutputStream.
 */
public class Shell {

    public enum OUTPUT {STDOUT, STDERR}

    /**
     * Static, so one caller's choice applies to every later exec, from any thread, until it is
     * changed again.
     */
    private static OUTPUT outputStream = OUTPUT.STDOUT;

    public static void setOutputStream(OUTPUT output) {
        outputStream = output;
    }

    /**
     * Waits for the command to end. The other stream is left unread.
     */
    public static String exec(String cmd) throws Exception {
        Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                outputStream == OUTPUT.STDOUT ? process.getInputStream() : process.getErrorStream()));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine has already removed each line ending, so "\n" is added back; the result
            // ends in a newline unless the stream was empty.
            result.append(line).append("\n");
        }
        // Called only after the chosen stream reaches its end; the exit status it returns is not
        // passed on.
        process.waitFor();
        return result.toString();
    }
}
