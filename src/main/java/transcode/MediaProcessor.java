/*
 * Gathers the distinct source media paths referenced by project clips, then copies or transcodes
 * each into an output folder and rewrites clip paths to the names those files will have. Callers
 * fill the queue through addProject down to addPath, run collectMedia, and call applyLicense,
 * whose resolveOutputName applies the same naming rules as collectMedia, so clips point at the
 * written files. Names ending in a configured extension are copied; others become WAV through
 * ffmpeg, with multiple audio streams merged and optional BWF iXML metadata. Processed paths move
 * from the queue to the copied or failed list, with the listener notified, while offline sources
 * stay queued.
 */
package transcode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import bwf.BwfTool;
import bwf.IxmlMetadata;
import net.sydenia.util.SydeniaUtils;
import net.sydenia.util.License;
import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;
import project.model.Clip2;
import project.model.Project2;
import project.model.Track2;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaProcessor {

    private FFmpegTools ffmpeg;
    private BwfTool metaEditor;
    private LogSink context;
    private SydeniaSettings settings;
    /**
     * When true, copying and transcoding happen regardless of the settings flags, in both
     * resolveOutputName and collectMedia.
     */
    boolean overrideExisting;
    /**
     * Base for queued paths that are not absolute; with null they resolve against the working
     * directory.
     */
    File sourceDir;
    /**
     * Compared with endsWith against the lower-cased file name, so entries must be lowercase; for
     * example ".wav" matches "Take.WAV".
     */
    private String[] extensions;
    private ProgressListener listener;
    private boolean licenseBlocked;

    /**
     * The three lists are returned as the live objects, not copies; collectMedia removes each
     * finished path from the queue and appends it to copied or failed.
     */
    private List<String> queue = new ArrayList<>();
    private List<String> copied = new ArrayList<>();
    private List<String> failed = new ArrayList<>();

    public MediaProcessor(FFmpegTools ffmpeg, BwfTool metaEditor, LogSink context, SydeniaSettings settings, File sourceDir, boolean overrideExisting, String... extensions) {
        this.ffmpeg = ffmpeg;
        this.metaEditor = metaEditor;
        this.context = context;
        this.settings = settings;
        this.sourceDir = sourceDir;
        this.overrideExisting = overrideExisting;
        this.extensions = extensions;
    }

    /**
     * May stay null; every notification is guarded.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public List<String> getQueue() {
        return queue;
    }

    /**
     * The new list is used from then on and must support removal through its iterator, which
     * collectMedia needs.
     */
    public void setQueue(List<String> queue) {
        this.queue = queue;
    }

    public List<String> getCopied() {
        return copied;
    }

    public List<String> getFailed() {
        return failed;
    }

    /**
     * Walks each role's tracks and queues each clip's source path; applyLicense walks clips in the
     * same order.
     */
    public void addProject(Project2 project) {
        for (String role : project.getSequence().getRoles()) {
            for (Track2 track : project.getSequence().getOrCreateTracks(role)) {
                addTrack(track);
            }
        }
    }

    public void addTrack(Track2 track) {
        addItems(track.getItems());
    }

    public void addItems(List<Clip2> items) {
        for (Clip2 item : items) {
            addItem(item);
        }
    }

    public void addItem(Clip2 item) {
        addPath(item.getSourceFileName());
    }

    /**
     * Null paths are skipped, and duplicates are detected by exact string equality, so one file
     * written as both a relative and an absolute path is queued twice.
     */
    public void addPath(String path) {
        if (path != null && !queue.contains(path))
            queue.add(path);
    }

    /**
     * licenseBlocked is reset first, so after this call it reports only whether a clip of this
     * project was blanked.
     */
    public void applyLicense(Project2 project, License license) {
        licenseBlocked = false;
        for (String role : project.getSequence().getRoles()) {
            for (Track2 track : project.getSequence().getOrCreateTracks(role)) {
                applyLicenseToTrack(track, license);
            }
        }
    }

    public void applyLicenseToTrack(Track2 track, License license) {
        applyLicenseToItems(track.getItems(), license);
    }

    public void applyLicenseToItems(List<Clip2> items, License license) {
        for (Clip2 item : items) {
            applyLicenseToItem(item, license);
        }
    }

    /**
     * The clip's path is first rewritten to its output name; File.getPath only normalizes
     * separators. Then, with a license present but not licensed, a clip at position 180 or later
     * loses its source, name and CID note header, while one at 179 is kept. A null license skips
     * the check.
     */
    public void applyLicenseToItem(Clip2 item, License license) {
        String path = resolveOutputName(item.getSourceFileName());
        File file = path != null ? new File(path) : null;
        item.setSourceFileName(file != null ? file.getPath() : null);

        if (license != null && !license.isLicensed() && item.getPosition() >= 180) {
            licenseBlocked = true;
            item.setSourceFileName((String) null);
            item.setName("License Required");
            item.getNotes().setHeaderValue("CID", null);
            item.getNotes().setText("Please upgrade by purchasing a license for long projects.\nhttp://upgrade.example/");
        }
    }

    public boolean isLicenseBlocked() {
        return licenseBlocked;
    }


    /**
     * For a compatible file being copied it returns the file name, prefixed by a sanitized parent
     * folder when name conflicts are prevented; for an incompatible file being transcoded, the
     * name plus ".wav"; otherwise the original path. For example "/media/day1/a.mp3" with
     * transcoding on and no conflict prevention gives "a.mp3.wav", relative to the output folder.
     */
    public String resolveOutputName(String path) {
        if (path == null)
            return path;

        File file = new File(path);
        String name = file.getName();

        // A null from the sanitizing call also falls back to the flat name, matching the subfolder
        // choice in collectMedia.
        String folder = settings.isPreventNameConflicts() ? SydeniaUtils.sanitizeFileNameOrNull(SydeniaUtils.parentPath(path)) : null;

        if (matchesExtension(name, extensions)) {
            if (overrideExisting || settings.isCopyCompatibleMedia()) {
                return folder != null ? folder + "/" + name : name;
            }
            else {
                return path;
            }
        }
        else {
            if (overrideExisting || settings.isTranscodeIncompatibleMedia()) {
                return folder != null ? folder + "/" + name + ".wav" : name + ".wav";
            }
            else {
                return path;
            }
        }
    }

    /**
     * Each queued path is handled once per call. An output that already exists counts as done
     * without rework, a missing source is logged as offline and stays queued for a later call, and
     * a file that needs neither copy nor transcode counts as done without writing, since its clip
     * keeps the original path.
     */
    public void collectMedia(File outDir) {

        context.logWarning("Collecting media..");

        if (listener != null) {
            // The listener gets a snapshot, so later removals do not alter the list it was handed.
            listener.onQueueUpdated(new ArrayList<>(queue));
        }

        // offline sources stay in the queue
        for (Iterator<String> paths = queue.iterator(); paths.hasNext();) {
            String path = paths.next();

            File fin = new File(path);
            if (!fin.isAbsolute() && sourceDir != null)
                fin = new File(sourceDir, path);

            if (matchesExtension(fin.getName(), extensions)) {
                if (overrideExisting || settings.isCopyCompatibleMedia()) {
                    // The subfolder comes from the queued path string, not the resolved file,
                    // because resolveOutputName derives it from the same clip path.
                    String subfolder = settings.isPreventNameConflicts() ? SydeniaUtils.sanitizeFileNameOrNull(SydeniaUtils.parentPath(path)) : null;
                    File folder = subfolder != null ? new File(outDir, subfolder) : outDir;
                    folder.mkdirs();

                    File fout = new File(folder, fin.getName());

                    // Existing output is not compared with the source, so a repeat run resumes
                    // where an earlier one stopped.
                    if (fout.exists()) {
                        paths.remove();
                        copied.add(path);
                        if (listener != null) {
                            listener.onItemDone(path);
                        }
                    }
                    else if (fin.exists()) {
                        try {
                            copyFile(fin, fout);
                            paths.remove();
                            copied.add(path);
                            if (listener != null) {
                                listener.onItemDone(path);
                            }
                        }
                        catch (IOException ex) {
                            // A failed copy leaves the queue, so a later collectMedia call does
                            // not retry it.
                            paths.remove();
                            failed.add(path);
                            if (listener != null) {
                                listener.onItemFailed(path);
                            }
                        }
                    }
                    else {
                        context.logWarning("Offline " + fin.getAbsolutePath());
                    }
                }
                else {
                    paths.remove();
                    copied.add(path);
                    if (listener != null) {
                        listener.onItemDone(path);
                    }
                }
            }
            else {
                if (overrideExisting || settings.isTranscodeIncompatibleMedia()) {
                    String subfolder = settings.isPreventNameConflicts() ? SydeniaUtils.sanitizeFileNameOrNull(SydeniaUtils.parentPath(path)) : null;
                    File folder = subfolder != null ? new File(outDir, subfolder) : outDir;
                    folder.mkdirs();

                    // The original extension is kept, so "clip.mp3" becomes "clip.mp3.wav", the
                    // same name resolveOutputName gives the clip.
                    File fout = new File(folder, fin.getName() + ".wav");

                    if (fout.exists()) {
                        paths.remove();
                        copied.add(path);
                        if (listener != null) {
                            listener.onItemDone(path);
                        }
                    }
                    else if (fin.exists()) {
                        if (transcodeFile(fin, fout)) {
                            paths.remove();
                            copied.add(path);
                            if (listener != null) {
                                listener.onItemDone(path);
                            }
                        }
                        else {
                            paths.remove();
                            failed.add(path);
                            if (listener != null) {
                                listener.onItemFailed(path);
                            }
                        }
                    }
                    else {
                        context.logWarning("Offline " + fin.getAbsolutePath());
                    }
                }
                else {
                    paths.remove();
                    copied.add(path);
                    if (listener != null) {
                        listener.onItemDone(path);
                    }
                }
            }
        }
    }

    /**
     * Returns false when the probe fails, no audio stream is found, ffmpeg exits non-zero, or
     * anything throws, JSON errors included. ffmpeg writes to a "temp-" file in the output folder
     * that is renamed afterwards, so a partial result never carries the final name that
     * collectMedia treats as done. The temp name still ends in .wav, from which ffmpeg picks the
     * WAV output format.
     */
    public boolean transcodeFile(File fin, File fout) {

        context.logInfo("Transcoding " + fin.getName());

        try {

            final String json = ffmpeg.probeAudioStreams(fin.getAbsolutePath());
            if (json == null)
                return false;

            // Logged at warning level, like the stream count and transcode lines below.
            context.logWarning(json);

            final JSONObject jo = new JSONObject(json);
            final JSONArray streams = jo.getJSONArray("streams");
            final int streamCount = streams.length();

            context.logWarning(streamCount + " audio streams found");

            if (streamCount == 0)
                return false;

            if (streamCount == 1) {
                context.logWarning("Transcoding " + fin);

                File temp = new File(fout.getAbsoluteFile().getParentFile(), "temp-" + fout.getName());

                // exec ffmpeg -y -i "input" "output.wav"
                if (ffmpeg.runFfmpeg(new String[]{"-y", "-i", fin.getAbsolutePath(), temp.getAbsolutePath()}) == 0) {
                    temp.renameTo(fout.getAbsoluteFile());
                    embedBwfMetadata(fin, fout);
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                String mergeParams = null;

                for (int index = 0; index < streamCount; index++) {
                    JSONObject stream = streams.getJSONObject(index);
                    // The stream's own index field is used, not the loop position, because
                    // filtered audio streams keep their file-wide numbers; with video at 0 and
                    // audio at 1 and 2 this builds "[0:1] [0:2] amerge=inputs=2".
                    String param = "[0:" + stream.getInt("index") + "]";
                    if (mergeParams == null) {
                        mergeParams = param;
                    }
                    else {
                        mergeParams += " " + param;
                    }
                }

                if (mergeParams != null) {
                    // amerge joins the listed streams into one output whose channels are those of
                    // all inputs, so it needs the input count.
                    mergeParams += " amerge=inputs=" + streamCount;
                }

                context.logWarning("Transcoding " + fin + " using " + mergeParams);

                File temp = new File(fout.getAbsoluteFile().getParentFile(), "temp-" + fout.getName());

                // exec ffmpeg -y -i "input" -filter_complex "[0:3] [0:4] [0:5] [0:6] amerge=inputs=4" "output.wav"
                if (ffmpeg.runFfmpeg(new String[]{"-y", "-i", fin.getAbsolutePath(), "-filter_complex", mergeParams, temp.getAbsolutePath()}) == 0) {
                    temp.renameTo(fout.getAbsoluteFile());
                    embedBwfMetadata(fin, fout);
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        catch (Exception x) {
            x.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing when the BWF tool is unavailable, embedding is off, or the format probe fails.
     * Builds iXML from the probe data, writes it to "<output>.xml", runs the tool with a time
     * reference (0 when no timecode sample count was probed) and that file, then deletes it.
     * Errors are logged and not thrown, so a transcode still reports success.
     */
    void embedBwfMetadata(File fin, File fout) {
        if (!metaEditor.isAvailable() || !settings.isEmbedBWF())
            return;

        String json = ffmpeg.probeFormat(fin.getAbsolutePath());
        if (json == null)
            return;

        try {
            final JSONObject jo = new JSONObject(json);

            final BwfTool.ProbeData data = metaEditor.parseProbe(jo);
            final IxmlMetadata bwf = new IxmlMetadata();

            bwf.setIxmlVersion("1.5");
            bwf.setProject("Sample Translation");
            // The parsed timecode field is replaced by a note naming the source file before
            // applyProbeData runs.
            data.timecode = "Transcoded from " + fin.getName();
            metaEditor.applyProbeData(bwf, data);

            File xml = new File(fout.getAbsolutePath() + ".xml");
            metaEditor.writeXml(bwf, new FileWriter(xml));

            metaEditor.runTool(new String[]{
                    "--Timereference=" + (data.timecodeSamples != null ? data.timecodeSamples : 0),
                    "--in-iXML=" + xml.getAbsolutePath(),
                    fout.getAbsolutePath()
            });

            xml.delete();
        }
        catch (Exception ex) {
            context.logError(ex);
        }
    }

    /**
     * Only the path side is lower-cased; an empty extension list always gives false.
     */
    public boolean matchesExtension(String path, String[] extensionList) {
        for (String extension : extensionList) {
            if (path.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The copy lands in a "temp-" file first and is then renamed, so an interrupted copy never
     * leaves a file under the final name, which collectMedia would treat as done. An IOException
     * from the copy reaches collectMedia, which records the path as failed.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        context.logInfo("Copying " + sourceFile.getName());
        File temp = new File(destFile.getAbsoluteFile().getParentFile(), "temp-" + destFile.getName());
        SydeniaUtils.copyFile(sourceFile, temp);
        temp.renameTo(destFile);
    }
}
