// Stand-in for an FFmpeg library for Android (none is served): runs Debian's `ffmpeg` program on
// the same arguments in a background thread and reports the time done and the real exit code.
package ffmpeg;

import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

public final class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public interface ExecuteCallback {
        void onProgress(long timeMillis);

        void onResult(int returnCode);
    }

    public static void executeAsync(final String[] arguments, final ExecuteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int returnCode = -1;
                try {
                    String[] command = new String[arguments.length + 1];
                    command[0] = "ffmpeg";
                    System.arraycopy(arguments, 0, command, 1, arguments.length);
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    Scanner output = new Scanner(process.getInputStream());
                    while (output.findWithinHorizon(TIME, 0) != null) {
                        MatchResult time = output.match();
                        callback.onProgress(Long.parseLong(time.group(1)) * 3600000 + Long.parseLong(time.group(2)) * 60000
                                + (long) (Double.parseDouble(time.group(3)) * 1000));
                    }
                    returnCode = process.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(returnCode);
            }
        }).start();
    }
}
