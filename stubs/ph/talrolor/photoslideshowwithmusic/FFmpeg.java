// Stand-in for the native ffmpeg binding (on a phone it binds a native ffmpeg library): it runs
// Debian's ffmpeg with the arguments after the first (argv[0], "ve") and waits for it to end.
package ph.talrolor.photoslideshowwithmusic;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** Returns ffmpeg's exit code, or -1 where it could not run. */
    public static int ffmpeg(String[] argv) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(argv).subList(1, argv.length));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            int code = process.waitFor();
            Log.d("FFmpeg", "exit code " + code);
            return code;
        } catch (IOException | InterruptedException e) {
            Log.e("FFmpeg", "ffmpeg did not run", e);
            return -1;
        }
    }
}
