/*
 * setUp prepares one fake device per test. The other helpers then launch screens (start, next),
 * advance the paused main looper (idle) and build real media files. Photos are drawn and saved
 * with Android's Bitmap. Music and video come from an ffmpeg process on the host, and probe and
 * frameAt read results back with ffprobe and ffmpeg, so those helpers need both tools on the PATH.
 * setUp has to run first in each test.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ph.talrolor.photoslideshowwithmusic.util.AppState;

/**
 * The device's side of a run, which the start example and the tests share: the media store, the
 * media player's knowledge of each file's length, the video view's prepared call, a process that
 * survives the app's System.exit, and ways to follow the app from screen to screen.
 */
public final class Device {

    /** What the app's System.exit(status) becomes. */
    public static class Exit extends SecurityException {
        /**
         * The status the app passed to System.exit, for tests to assert on.
         */
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Grants every permission, so installing it changes nothing but exits.
     */
    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        /** Only the app's own calls: the test runner's exit at its end goes through. */
        @Override
        public void checkExit(int status) {
            // Walks the current stack. Any frame from the app's package, other than Device and its
            // nested classes, turns the exit into an Exit thrown back out of System.exit. Test
            // classes share that package, so an exit with a test on the stack is caught too.
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                if (frame.getClassName().startsWith("ph.talrolor.") && !frame.getClassName().startsWith(Device.class.getName())) {
                    throw new Exit(status);
                }
            }
        }
    }

    /** A fresh process on a device: its media store, its player, and the app's statics as new. */
    public static void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Any MediaPlayer data source gets the duration that MediaProvider records for that path,
        // read from the shadow's private dataSource field, and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) MediaProvider.durationMs(ReflectionHelpers.getField(source, "dataSource")), 0));
        // AsyncTask work runs in place; its results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed once per JVM. The check keeps a second trap from wrapping the first.
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
        // Only these statics are reset. The image loader is destroyed so that the app's own init
        // runs again.
        AppState.selectedImages = new ArrayList<>();
        AppState.selectionCounts = new ArrayList<>();
        AppState.storagePath = null;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** The app from its start: SplashScreen, its 3 s, and the HomeScreen it opens. */
    public static HomeScreen start() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Three seconds of looper time let the splash's delayed start fire.
        idle(3000);
        return next(HomeScreen.class);
    }

    public static void idle(long millis) {
        // Runs every task due within that much simulated time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen that the app started last, built as the system builds it. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach onCreate. It is taken through create,
        // start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static Intent nextIntent() {
        // Pops the intent, so each started screen is seen only once. Returns null if no screen was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Tells the video view that its video is ready, as the device's player does. */
    public static void prepare(VideoView view) throws IOException {
        MediaPlayer player = new MediaPlayer();
        // The shadow player asks the media info provider from setUp, so prepare succeeds with the
        // duration MediaProvider holds for that path.
        player.setDataSource(shadowOf(view).getVideoPath());
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    public static File external(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Only the folders are made; the file appears when it is written.
        file.getParentFile().mkdirs();
        return file;
    }

    /** A photo of one colour, dated seconds after the epoch, as a camera leaves it. */
    public static File photo(String path, int color, int width, int height, long seconds) throws IOException {
        File file = external(path);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // JPEG at quality 95 keeps the colour close but not exact, which is why the checks use
        // near.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // setLastModified takes milliseconds.
        file.setLastModified(seconds * 1000);
        return file;
    }

    /** Runs Debian's ffmpeg (as a device's owner would make files) and fails on an error. */
    public static File ffmpeg(File out, long seconds, String... args) throws Exception {
        // -y overwrites an existing output, and -v error keeps only errors. The output path goes
        // last, where ffmpeg expects it.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        // inheritIO sends ffmpeg's errors to the test's own output. A non-zero exit fails the
        // test.
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor());
        out.setLastModified(seconds * 1000);
        return out;
    }

    /** A tone of the given length in seconds, as an .mp3 file. */
    public static File music(String path, int length, long seconds) throws Exception {
        // A 440 Hz sine from the lavfi source, encoded as MP3.
        return ffmpeg(external(path), seconds, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + length, "-c:a", "libmp3lame");
    }

    /** A video of one colour, of the given length in seconds. */
    public static File video(String path, int color, int length, long seconds) throws Exception {
        // The mask drops alpha, so Color.BLUE, 0xFF0000FF, becomes 0x0000FF. The clip is 64 by 64
        // in yuv420p.
        return ffmpeg(external(path), seconds, "-f", "lavfi", "-i",
                "color=c=" + String.format("0x%06X", color & 0xFFFFFF) + ":s=64x64:d=" + length, "-pix_fmt", "yuv420p");
    }

    /** ffprobe's word on a file: each stream's codec type and its length in seconds. */
    public static Map<String, Double> probe(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        Map<String, Double> streams = new TreeMap<>();
        // The output is read before waitFor, so a full pipe cannot stall ffprobe. Each csv line,
        // such as video,2.000000, maps a type to seconds. A second stream of the same type
        // overwrites the first.
        for (String line : new String(process.getInputStream().readAllBytes()).trim().split("\n")) {
            String[] fields = line.split(",");
            streams.put(fields[0], Double.parseDouble(fields[1]));
        }
        process.waitFor();
        return streams;
    }

    /** The picture that a video shows at this second. */
    public static Bitmap frameAt(File video, double second) throws Exception {
        File png = new File(video.getParentFile(), video.getName() + ".png");
        // -ss before -i seeks in the input. The PNG beside the video is overwritten on each call.
        ffmpeg(png, 0, "-ss", "" + second, "-i", video.getAbsolutePath(), "-frames:v", "1");
        return BitmapFactory.decodeFile(png.getPath());
    }

    public static boolean near(int color, int expected) {
        // Each channel must be within 23 of the expected one, and alpha is ignored. 0xFFFA0A05 is
        // near Color.RED.
        return Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.green(color) - Color.green(expected)) < 24
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }
}
