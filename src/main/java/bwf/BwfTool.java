/*
 * Builds iXML speed and timecode metadata for media files and drives an external command-line tool
 * that edits broadcast wave files. probeFile gets JSON from the FFmpeg prober, and parseProbe
 * turns its stream and format tags into a ProbeData holding frame rate, sample rate, start
 * timecode and that start as a sample count. applyProbeData copies the ProbeData into the SPEED
 * block of an IxmlMetadata, which writeXml serializes. runTool runs the executable found in
 * toolDir, and every tool call needs toolDir to be non-null; installFromUrl and findToolDirectory
 * unpack or locate that directory, and containsTool checks it.
 */
package bwf;

import transcode.FFmpegTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.UnzipParameters;
import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;
import net.sydenia.util.SydeniaUtils;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.jscience.mathematics.number.Rational;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.simpleframework.xml.transform.Transform;

public class BwfTool {
  public final static String MISSING_TOOL_MESSAGE = "BWF metadata injection will fail. Please configure BWFMetaEdit CLI tools directory in settings.";
  public final static String UNIX_TOOL_NAME = "bwfmetaedit";
  public final static String WINDOWS_TOOL_NAME =
    "bwfmetaedit.exe";

  /**
   * 30000/1001, compared in parseProbe against the parsed avg_frame_rate to pick a 30 fps NTSC
   * timebase; FILM_RATE, 24000/1001, likewise maps to the 24 fps NTSC timebase.
   */
  public final static Rational NTSC_RATE = Rational
      .valueOf(30000, 1001);
  public final static Rational FILM_RATE = Rational
      .valueOf(24000, 1001);

  /**
   * directory expected to hold the tool executable; null makes runTool fail at once and
   * isAvailable return false.
   */
  File toolDir;
  // probes with the FFmpeg tools of the settings
  FFmpegTools prober;

  public BwfTool(File directory, FFmpegTools prober) {
    toolDir = directory;
    this.prober = prober;
  }

  /**
   * converts Rational values to and from text for the XML serializer, passing null through
   * unchanged; writeXml binds it so the Rational fields of SpeedInfo are written in their toString
   * form.
   */
  static class RationalTransform implements Transform<Rational> {
    @Override
    public Rational read(String value) throws Exception {
      return (value != null) ? Rational.valueOf(value) : null;
    }

    @Override
    public String write(Rational value) throws Exception {
      return value != null ? value.toString() : null;
    }
  }

  /**
   * walks a file or a directory tree depth-first, printing the XML for each regular file whose
   * probe succeeds; files that fail to probe are skipped silently, and so is a directory whose
   * listing comes back null.
   */
  public  void processPath(File file) {
    if (file.getAbsoluteFile().isFile()) {
      ProbeData data = probeFile(file);
      if (data != null) {
        IxmlMetadata bwf = applyProbeData(new IxmlMetadata(), data);
        System.out.println(toXml(bwf));
      }
    } else if (file.isDirectory()) {
      File[] list = file.listFiles();
      if (list != null) {
        for (File f : list) {
          processPath(f.getAbsoluteFile());
        }
      }
    }
  }

  /**
   * result of parseProbe; each field stays null unless its source was found, and timecodeSamples
   * is set only when both a start timecode and a sample rate were parsed.
   */
  public static class ProbeData {
    public Timecode startTimecode = null;
    public Rational frameRate = null;
    public Integer sampleRate = null;
    public Long timecodeSamples = null;
    public String timecode;
  }

  /**
   * passes the start sample count to the tool as the time reference of target; the boolean from
   * runTool is not returned, so a failure shows only in the printed output.
   */
  public void writeTimereference(ProbeData data,
      File target) {
    runTool(new String[] { "--Timereference=" + data.timecodeSamples, target.getAbsolutePath() });
  }

  /**
   * fills the SPEED block of bwf and returns the same object; an existing SpeedInfo is reused, so
   * its fields not set here keep their values.
   */
  public IxmlMetadata applyProbeData(
      IxmlMetadata bwf, ProbeData data) {
    SpeedInfo speed = bwf.getSpeed() != null ? bwf
        .getSpeed() : new SpeedInfo();
    speed.setFileSampleRate(data.sampleRate);
    speed.setTimecodeRate(data.frameRate);
    // DF only when a start timecode exists and its timebase is drop-frame; no timecode counts as
    // NDF.
    speed.setTimecodeFlag(data.startTimecode != null
        ? (data.startTimecode.getTimebase().isDropFrame()
            ? "DF" : "NDF")
        : "NDF");
    speed.setTimestampSampleRate(data.sampleRate);
    speed.setMasterSpeed(data.frameRate);
    // the whole sample count goes into the LO field and HI is fixed at 0.
    speed.setTimestampSamplesLo(
        data.timecodeSamples);
    speed.setTimestampSamplesHi(0l);
    speed.setNote(data.timecode);
    bwf.setSpeed(speed);
    return bwf;
  }

  public String toXml(IxmlMetadata bwf) {
    StringWriter writer = new StringWriter(2048);
    writeXml(bwf, writer);
    return writer.toString();
  }

  /**
   * on any serialization exception the trace and "Insufficient metadata" are printed and nothing
   * is thrown to the caller.
   */
  public void writeXml(IxmlMetadata bwf,
      Writer writer) {
    RegistryMatcher m = new RegistryMatcher();
    m.bind(Rational.class, new RationalTransform());
    Serializer serializer = new Persister(m);
    try {
      serializer.write(bwf, writer);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Insufficient metadata");
    }
  }

  /**
   * returns null when the prober gives no JSON or the JSON does not parse; failures inside
   * parseProbe also come back as null.
   */
  public ProbeData probeFile(
      File source) {
    String json = prober
        .probeFormat(source.getAbsolutePath());
    if (json != null) {
      try {
        JSONObject jo = new JSONObject(json);
        return parseProbe(jo);
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * scans every stream: the first video avg_frame_rate and the first audio sample_rate win, and
   * the timecode tag comes from the first video or data stream that has one. A timecode tag in the
   * format section then replaces any stream timecode. Any exception, such as a stream lacking
   * codec_type or a rate that Rational or Integer cannot parse, prints its trace and returns null.
   */
  public ProbeData parseProbe(JSONObject jo) {
    try {
      final JSONArray streams = jo
          .getJSONArray("streams");
      int streamCount = streams.length();

      String timecode = null;
      String framerate = null;
      String samplerate = null;

      for (int i = 0; i < streamCount; i++) {
        JSONObject stream = streams
            .getJSONObject(i);
        String type = stream
            .getString("codec_type");
        if (type.equals("video")) {
          if (framerate == null && stream
              .has("avg_frame_rate")) {
            framerate = stream.getString(
                "avg_frame_rate");
          }
          if (stream.has("tags")) {
            JSONObject tags = stream
                .getJSONObject("tags");
            if (timecode == null && tags
                .has("timecode")) {
              timecode = tags
                  .getString("timecode");
            }
          }
        } else if (type.equals("audio")) {
          if (samplerate == null && stream
              .has("sample_rate")) {
            samplerate = stream
                .getString("sample_rate");
          }
        } else if (type.equals("data")
            && stream.has("tags")) {
          JSONObject tags = stream
              .getJSONObject("tags");
          if (timecode == null
              && tags.has("timecode")) {
            timecode = tags.getString("timecode");
          }
        }
      }
      if (jo.has("format")) {
        JSONObject format = jo
            .getJSONObject("format");
        if (format.has("tags")) {
          JSONObject tags = format
              .getJSONObject("tags");
          if (tags.has("timecode")) {
            timecode = tags.getString("timecode");
          }
        }
      }
      System.out.println("timecode:" + timecode);
      System.out
          .println("framerate:" + framerate);
      System.out
          .println("samplerate:" + samplerate);
      ProbeData data = new ProbeData();
      // the frame rate picks the timebase: 30000/1001 gives drop or non-drop NTSC by the
      // separator, 24000/1001 the 24 fps NTSC base, and a whole rate such as 25/1 a Timebase built
      // from 25; any other fraction leaves the timebase null, so no start timecode is set.
      if (framerate != null) {
        data.frameRate = Rational
            .valueOf(framerate);
        Timebase timebase = null;
        if (data.frameRate.equals(NTSC_RATE)) {
          // a drop-frame timecode has ';' before its frames
          timebase = timecode != null && timecode.contains(";") ? Timebase.FPS30_NTSC_DROP : Timebase.FPS30_NTSC;
        } else if (data.frameRate
            .equals(FILM_RATE)) {
          timebase = Timebase.FPS24_NTSC;
        } else if (data.frameRate.getDivisor()
            .equals(1l)) {
          timebase = new Timebase(data.frameRate
              .getDividend().intValue(), false,
              false);
        } else {
          System.out.println(
              "Unsupported frame rate "
                  + framerate);
        }
        if (timebase != null && timecode != null) {
          data.startTimecode = new Timecode(timebase,
              timecode);
        }
      }
      if (samplerate != null) {
        data.sampleRate = Integer
            .parseInt(samplerate);
      }
      if (data.startTimecode != null
          && data.sampleRate != null) {
        // samples = frames * frame duration * sample rate
        Rational fd = data.frameRate.inverse();
        // example: 30 frames at 30000/1001 and 48000 Hz give 1001/30000 * 30 * 48000 = 48048
        // samples, then converted to a long.
        data.timecodeSamples = fd
            .times(data.startTimecode.getFrames())
            .times(data.sampleRate.intValue())
            .longValue();
      }
      return data;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * asks the tool to write the iXML and core XML of source beside it and returns the expected iXML
   * path when the tool exits with 0; the file's existence is not checked.
   */
  public File exportIxml(File source) {
    String[] args = { "--out-iXML-xml",
        "--out-core-xml",
        source.getAbsolutePath() };
    boolean retval = runTool(args);
    return retval
        ? new File(source.getAbsolutePath()
            + ".iXML.xml")
        : null;
  }

  public boolean isAvailable() {
    return containsTool(toolDir);
  }

  /**
   * true if dir contains a file named for either platform's executable, whatever the current OS;
   * runTool then picks one of the two names by OS.
   */
  public static boolean containsTool(
      File dir) {
    if (dir != null
        && dir.getAbsoluteFile().isDirectory()) {
      File[] list = dir.getAbsoluteFile()
          .listFiles();
      if (list != null) {
        for (File f : list) {
          if (f.getName().equals("bwfmetaedit")
              || f.getName().equals(
                  "bwfmetaedit.exe")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * runs the executable in toolDir with args, passed without added quoting, and collects stdout
   * and stderr into one buffer that is printed. DefaultExecutor throws ExecuteException for a
   * non-zero exit, which lands in the catch, so false comes from a null toolDir, a failed launch
   * or a non-zero exit.
   */
  public boolean runTool(String[] args) {
    if (toolDir == null) {
      return false;
    }
    File executable = new File(toolDir,
        SystemUtils.IS_OS_UNIX ? UNIX_TOOL_NAME
            : WINDOWS_TOOL_NAME);
    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      final CommandLine cmd = new CommandLine(executable);
      cmd.addArguments(args, false);
      final DefaultExecutor exec = new DefaultExecutor();
      final PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
      exec.setStreamHandler(streamHandler);
      int result = exec.execute(cmd);
      System.out.println("Result: " + result);
      String out = outputStream.toString();
      System.out.println(out);
      return result == 0;
    } catch (ExecuteException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * downloads the zip at path into a bwf folder of the data folder, extracts it there, deletes the
   * archive and returns the nested directory holding the executable, with that file marked
   * executable; null if none is found or any step throws. The result of mkdir is ignored, so an
   * existing folder is reused.
   */
  public static File installFromUrl(String path) {
    try {
      URL url = new URL(path);
      File dir = new File(
          SydeniaUtils.dataFolder(), "bwf");
      dir.mkdir();
      File file = new File(dir,
          "bwfmetaedit.zip");
      FileUtils.copyURLToFile(url, file);
      ZipFile zip = new ZipFile(file);
      UnzipParameters parameters = new UnzipParameters();
      parameters
          .setIgnoreAllFileAttributes(false);
      zip.extractAll(dir.getAbsolutePath(),
          parameters);
      file.delete();
      File install = findToolDirectory(dir);
      if (install != null) {
        File[] list = install.listFiles();
        if (list != null) {
          for (File f : list) {
            if (f.isFile()
                && (f.getName().equals(
                    "bwfmetaedit")
                    || f.getName().equals(
                        "bwfmetaedit.exe"))) {
              f.setExecutable(true);
            }
          }
        }
      }
      return install;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * depth-first search returning the first directory, dir itself first, that containsTool accepts;
   * sibling order follows listFiles, which guarantees none.
   */
  public static File findToolDirectory(
      File dir) {
    if (containsTool(dir)) {
      return dir;
    }
    File[] list = dir.listFiles();
    if (list != null) {
      for (File file : list) {
        if (file.isDirectory()) {
          File sub = findToolDirectory(file);
          if (sub != null) {
            return sub;
          }
        }
      }
    }
    return null;
  }

}
