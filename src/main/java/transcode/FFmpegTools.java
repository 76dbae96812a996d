/*
 * Finds, installs and runs the ffmpeg and ffprobe command-line tools from one configured
 * directory. Static helpers check whether a directory holds both tools, search a directory tree
 * for such a directory, and download and unpack a zip archive into the application data folder. An
 * instance builds per-OS executable paths from its directory and runs the tools through Apache
 * Commons Exec. ffprobe output is captured and returned as text, while ffmpeg runs only for its
 * exit code. A missing ffprobe raises a single error dialog per instance, tracked by a flag.
 */
package transcode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.UnzipParameters;
import net.sydenia.util.SydeniaUtils;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class FFmpegTools {

    public static final String NO_TOOLS_WARNING = "Transcode will fail. Please configure FFmpeg tools directory in settings.";

    /**
     * The bare names are used on Unix and the .exe names on Windows; isToolDirectory accepts
     * either form in any letter case.
     */
    public final static String FFMPEG_NAME = "ffmpeg";
    public final static String FFPROBE_NAME = "ffprobe";
    public final static String FFMPEG_EXE = "ffmpeg.exe";
    public final static String FFPROBE_EXE = "ffprobe.exe";

    private File toolDirectory;
    /**
     * Set the first time runFfprobe finds ffprobe missing, so later probes on this instance return
     * null without another dialog; runFfmpeg does not read it.
     */
    private boolean missingReported = false;

    /**
     * The directory may be null, in which case both path getters throw
     * UnsupportedOperationException.
     */
    public FFmpegTools(File directory) {
        this.toolDirectory = directory;
    }

    /**
     * True only when the directory's direct entries include a regular file named ffmpeg or
     * ffmpeg.exe and another named ffprobe or ffprobe.exe, in any case, for example FFMPEG.EXE
     * plus ffprobe; subdirectories are not looked into. A null directory, or one whose listing
     * fails, gives false.
     */
    public static boolean isToolDirectory(File directory) {
        if (directory == null)
            return false;

        boolean ffmpeg = false;
        boolean ffprobe = false;

        File[] list = directory.listFiles();

        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    // The else-if means one file can count toward at most one of the two tools.
                    if (file.getName().equalsIgnoreCase(FFMPEG_NAME) ||
                            file.getName().equalsIgnoreCase(FFMPEG_EXE)) {
                        ffmpeg = true;
                    }
                    else if (file.getName().equalsIgnoreCase(FFPROBE_NAME) ||
                            file.getName().equalsIgnoreCase(FFPROBE_EXE)) {
                        ffprobe = true;
                    }
                }
            }
        }
        return ffprobe && ffmpeg;
    }

    /**
     * Returns the first directory under the extracted tree that holds both tools, or null if the
     * URL is malformed, the download or extraction throws, or no such directory exists.
     */
    public static File installFfmpeg(String path) {
        try {
            URL url = new URL(path);
            File dir = new File(SydeniaUtils.dataFolder(), "ffmpeg");
            // mkdir creates only the last level, so the data folder must already exist; an
            // existing ffmpeg folder is reused.
            dir.mkdir();
            File file = new File(dir, "ffmpeg.zip");
            FileUtils.copyURLToFile(url, file);

            ZipFile zip = new ZipFile(file);
            UnzipParameters params = new UnzipParameters();
            // false means file attributes stored in the archive are applied when extracting, not
            // ignored.
            params.setIgnoreAllFileAttributes(false);
            zip.extractAll(dir.getAbsolutePath(), params);

            // The archive is deleted before the search, so only extracted content is scanned.
            file.delete();

            File install = findToolDirectory(dir);

            // set all files executable
            if (install != null) {
                // Only direct files of the found directory are marked executable so the Unix
                // binaries can be launched; files in nested folders are left as they are.
                File[] list = install.listFiles();
                if (list != null) {
                    for (File entry : list) {
                        if (entry.isFile())
                            entry.setExecutable(true);
                    }
                }
            }

            return install;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first: returns dir itself if it qualifies, otherwise the first qualifying descendant
     * in listFiles order, which the platform does not define. dir must not be null.
     */
    public static File findToolDirectory(File dir) {
        if (isToolDirectory(dir)) {
            return dir;
        }

        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    File sub = findToolDirectory(file);
                    if (sub != null)
                        return sub;
                }
            }
        }
        return null;
    }

    /**
     * Only builds the path; whether the file exists is checked by the caller. IS_OS_UNIX is tested
     * before IS_OS_WINDOWS.
     */
    public String getFfmpegPath() {
        if (toolDirectory == null)
            throw new UnsupportedOperationException("ffmpeg tools not configured");

        if (SystemUtils.IS_OS_UNIX)
            return new File(toolDirectory, FFMPEG_NAME).getAbsolutePath();
        else if (SystemUtils.IS_OS_WINDOWS)
            return new File(toolDirectory, FFMPEG_EXE).getAbsolutePath();
        else
            throw new UnsupportedOperationException("Unsupported OS");
    }

    public String getFfprobePath() {
        if (toolDirectory == null)
            throw new UnsupportedOperationException("ffmpeg tools not configured");

        if (SystemUtils.IS_OS_UNIX)
            return new File(toolDirectory, FFPROBE_NAME).getAbsolutePath();
        else if (SystemUtils.IS_OS_WINDOWS)
            return new File(toolDirectory, FFPROBE_EXE).getAbsolutePath();
        else
            throw new UnsupportedOperationException("Unsupported OS");
    }

    /**
     * -select_streams a limits the streams array to audio streams, so its length is the audio
     * stream count transcodeFile relies on. -v quiet matters because stdout and stderr are
     * captured into one buffer, and log text would break the JSON.
     */
    public String probeAudioStreams(String path) {
        return runFfprobe(new String[] {"-v", "quiet", "-show_format", "-show_streams", "-select_streams", "a", "-of", "json", path});
    }

    /**
     * Same query without the stream filter, so the JSON carries the format section and every
     * stream for metadata use.
     */
    public String probeFormat(String path) {
        return runFfprobe(new String[] {"-v", "quiet", "-show_format", "-show_streams", "-of", "json", path});
    }

    /**
     * Returns the captured output, or null when the executable is missing, exits non-zero
     * (DefaultExecutor throws ExecuteException for any exit other than 0), or cannot be started.
     */
    public String runFfprobe(String[] args) {

        File ffprobe = new File(getFfprobePath());
        if (!ffprobe.getAbsoluteFile().exists()) {

            if (!missingReported) {
                missingReported = true;
                // runLater posts the dialog to the JavaFX application thread, so probing may
                // happen on a worker thread; the method returns null without waiting.
                Platform.runLater(() -> {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Tool Missing");
                    alert.setContentText("ffprobe missing @ " + ffprobe.getAbsolutePath());
                    alert.showAndWait();
                });
            }

            return null;
        }

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CommandLine cmd = new CommandLine(ffprobe);
            // With handleQuoting false each array element is passed as one argument as is, so
            // paths with spaces need no quoting.
            cmd.addArguments(args, false);

            DefaultExecutor exec = new DefaultExecutor();
            // The single-stream constructor sends both stdout and stderr into the same buffer.
            PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
            exec.setStreamHandler(streamHandler);
            exec.execute(cmd);

            String out = outputStream.toString();

            System.out.println(out);

            return out;
        } catch (ExecuteException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 on success, because any non-zero exit is thrown as ExecuteException and mapped to
     * -1; 1 means the executable was missing. The alert is built and shown with showAndWait on the
     * calling thread, so that path must run on the JavaFX application thread, and it repeats on
     * every call.
     */
    public int runFfmpeg(String[] args) {

        File ffmpeg = new File(getFfmpegPath());
        if (!ffmpeg.getAbsoluteFile().exists()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Tool Missing");
            alert.setContentText("ffmpeg missing @ " + ffmpeg.getAbsolutePath());
            alert.showAndWait();
            return 1;
        }

        try {
            DefaultExecutor exec = new DefaultExecutor();
            CommandLine cmd = new CommandLine(ffmpeg);
            cmd.addArguments(args, false);
            return exec.execute(cmd);

        } catch (ExecuteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
