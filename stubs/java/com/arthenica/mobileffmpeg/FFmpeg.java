// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg): runs the machine's ffmpeg
// binary (system property stubs.ffmpeg, default "ffmpeg") as a separate process instead of the
// bundled native library.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong nextExecutionId = new AtomicLong(3000);

    private FFmpeg() {
    }

    /** Runs ffmpeg with the given arguments and blocks until it ends; returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("stubs.ffmpeg", "ffmpeg"));
        // Every run gets these options, unlike mobile-ffmpeg, so ffmpeg prints only errors; that
        // output goes to stderr here, not to the device log.
        command.add("-hide_banner");
        command.add("-loglevel");
        command.add("error");
        command.addAll(List.of(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = output.readLine()) != null) {
                    System.err.println("ffmpeg: " + line);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            System.err.println("ffmpeg: could not run " + command.get(0) + ": " + e);
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }

    /** Splits the command into arguments (see {@link #parseArguments}) and runs it in the background. */
    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    /**
     * Runs ffmpeg on a background thread and then calls the callback on the main thread.
     * Returns the execution id passed to the callback.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = nextExecutionId.getAndIncrement();
        Handler mainThread = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(() -> {
            int returnCode = execute(arguments);
            mainThread.post(() -> callback.apply(executionId, returnCode));
        }, "ffmpeg-" + executionId);
        worker.setDaemon(true);
        worker.start();
        return executionId;
    }

    /**
     * Splits a command line the way mobile-ffmpeg does: on whitespace, except inside single or
     * double quotes (the quotes themselves are dropped); a quote right after a backslash is kept.
     */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingleQuotes = false;
        boolean inDoubleQuotes = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (Character.isWhitespace(c) && !inSingleQuotes && !inDoubleQuotes) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && !escaped && !inDoubleQuotes) {
                inSingleQuotes = !inSingleQuotes;
            } else if (c == '"' && !escaped && !inSingleQuotes) {
                inDoubleQuotes = !inDoubleQuotes;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
