/*
 * Writes a project as a text file of four-letter tags, each followed by a parenthesised value or a
 * brace-delimited block, plus one file per track in a "Track Files" subdirectory. writeFile writes
 * the header properties and then calls writeTracks. writeTracks lists the tracks in the project
 * file and calls writeTrack to write each track's own file. The indent field is state shared by
 * the helpers: openBlock adds 2, closeBlock removes 2, and writeIndented prefixes that many
 * spaces. Each file ends with a "#" line, where ProjectReader stops reading.
 */
package project.format;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import project.model.Clip2;
import project.model.Project2;
import project.model.Track2;

/**
 * Writes a project file and its track files.
 *
 */
public class ProjectWriter
{
    /**
     * Folder that receives both the project file and the "Track Files" subdirectory.
     */
    private File        directory;
    private Project2    project;
    /**
     * Current count of leading spaces, changed by openBlock and closeBlock and reset to 0 by
     * writeTracks and writeTrack.
     */
    private int         indent;


    public ProjectWriter(File dir, Project2 project)
    {
        this.directory = dir;
        this.project = project;
    }


    public void writeFile(String fileName)
        throws IOException
    {
        Project2 proj = this.project;
        // If an exception is thrown before writeTracks, this writer is left open.
        PrintWriter out = new PrintWriter(new FileWriter(new File(directory, fileName)));

        int     indent = 0;

        writeIndented(out, "PJNM"); writeQuoted(out, "Sequence");

        writeIndented(out, "SMRT");
        // Sample rate is written as a code: 44100 gives 1, 48000 gives 4, and 88200 and 96000 both
        // give 0. Any other rate gives 4, the same as 48000; for example, a default project at
        // 48000 writes SMRT(4).
        switch (proj.getSampleRate()) {
        case 44100:
            writeLong(out, 1);
            break;
        case 48000:
            writeLong(out, 4);
            break;
        case 88200:
            writeLong(out, 0);
            break;
        case 96000:
            writeLong(out, 0);
            break;
        default:
            writeLong(out, 4);
            break;
        }

        writeIndented(out, "FRRT");
        // Frame rate is written as a code: FR_2397 and FR_24 share 3, FR_25 gives 2, FR_2997DF
        // gives 5 and FR_2997ND gives 4. FR_30, FR_48, FR_50, FR_60 and FR_75 all give 0.
        switch (proj.getFrameRate()) {
        case FR_2397:
            writeLong(out, 3);
            break;
        case FR_24:
            writeLong(out, 3);
            break;
        case FR_25:
            writeLong(out, 2);
            break;
        case FR_2997DF:
            writeLong(out, 5);
            break;
        case FR_2997ND:
            writeLong(out, 4);
            break;
        case FR_30:
            writeLong(out, 0);
            break;
        case FR_48:
            writeLong(out, 0);
            break;
        case FR_50:
            writeLong(out, 0);
            break;
        case FR_60:
            writeLong(out, 0);
            break;
        case FR_75:
            writeLong(out, 0);
            break;
        }

        // These four properties are written with the same values for every project.
        writeIndented(out, "SASI"); writeLong(out, 3);
        writeIndented(out, "SNTY"); writeQuoted(out, "WAV");

        writeIndented(out, "PUSQ"); writeLong(out, 0);
        writeIndented(out, "TKSQ"); writeLong(out, 0);

        try {
            // Track files are created one by one inside this call, so a failure part way through
            // can leave earlier track files already on disk.
            writeTracks (out, proj);
        } catch (IOException | RuntimeException e) {
            // a track file that can't be written leaves the project file closed, not open
            out.close();
            throw e;
        }

        // ProjectReader ends its loop at '#', so this line closes the project text for reading.
        out.println("#");
        // PrintWriter keeps write errors to itself, so they are looked up before it closes.
        boolean failed = out.checkError();
        out.close();
        if (failed)
            throw new IOException("Unable to write " + fileName);
    }


    /**
     * Flattens the tracks of every role, in the sequence's role order, into one list, so the index
     * counts across roles. For example, roles with 2 and 1 tracks give Track0.txt, Track1.txt and
     * Track2.txt. Each track gets a TRAK block whose DSNM names its file, and that file is written
     * right away.
     */
    void writeTracks(PrintWriter out, Project2 proj)
        throws IOException
    {
        // Starts TKLS at column zero, whatever indentation came before.
        indent = 0;
        List<Track2> tracks = new ArrayList<Track2> ();

        // Roles come from the sequence's own keys, so each already has a list and no list is
        // created here.
        for (String role : proj.getSequence().getRoles())
            tracks.addAll(proj.getSequence().getOrCreateTracks(role));

        writeIndented(out, "TKLS"); openBlock(out);

        for (int i = 0 ; i < tracks.size() ; ++i) {
            Track2   track = tracks.get(i);
            String  id = "Track" + i + ".txt";

            writeIndented(out, "TRAK"); openBlock(out);

            // A track without a name is listed under its file name instead.
            writeIndented(out, "TKNM"); writeQuoted(out, track.getName() != null ? track.getName() : id);
            writeIndented(out, "TKIN"); writeLong(out, i);

            writeIndented(out, "TKDS"); openBlock(out);
                writeIndented(out, "FILE"); openBlock(out);
                    writeIndented(out, "VLTY"); writeQuoted(out, "FAT-32");
                    writeIndented(out, "VLNM"); writeQuoted(out, "XXXXXX");
                    writeIndented(out, "DSNM"); writeQuoted(out, id);
                closeBlock(out);
            closeBlock(out);

            closeBlock(out);

            // writeTrack uses its own writer and restores indent afterwards, so the enclosing TKLS
            // block keeps its depth.
            writeTrack (track, id);
        }
        closeBlock(out);
    }

    void writeTrack(Track2 track, String id)
        throws IOException
    {
        // Saved because indent is shared with the project file's output; it is put back at the
        // end.
        int     savedIndent = indent;

        indent = 0;

        File        trackFilesDir = new File(directory, "Track Files");
        
        if (!trackFilesDir.exists())
            trackFilesDir.mkdir();
        
        // If the subdirectory could not be made, opening this FileWriter throws an IOException.
        PrintWriter out = new PrintWriter(new FileWriter(new File(trackFilesDir, id)));

        writeIndented(out, "TKNM"); writeQuoted(out, track.getName() != null ? track.getName() : id);
        writeIndented(out, "STTM"); writeLong(out, 0);

        writeIndented(out, "EDLS");
        openBlock(out);
        // Each clip becomes an EVNT block, with its times converted to sample counts through
        // toFrames.
        for (Clip2 edit : track.getItems()) {
            writeIndented(out, "EVNT"); openBlock(out);

            writeIndented(out, "EDNM"); writeQuoted(out, edit.getName());
            writeIndented(out, "EDPT"); writeLong(out, toFrames(edit.getPosition()));
            writeIndented(out, "EDLN"); writeLong(out, toFrames(edit.getLength()));
            // RULN and RUOF both take the fade-in length, and RDLN and RDOF the fade-out length; a
            // missing fade writes 0.
            writeIndented(out, "RULN"); writeLong(out, edit.getFadeIn() != null ? toFrames(edit.getFadeIn().getLength()) : 0);
            writeIndented(out, "RUOF"); writeLong(out, edit.getFadeIn() != null ? toFrames(edit.getFadeIn().getLength()) : 0);
            writeIndented(out, "RUSH"); writeLong(out, 0);
            writeIndented(out, "RDLN"); writeLong(out, edit.getFadeOut() != null ? toFrames(edit.getFadeOut().getLength()) : 0);
            writeIndented(out, "RDOF"); writeLong(out, edit.getFadeOut() != null ? toFrames(edit.getFadeOut().getLength()) : 0);
            writeIndented(out, "RDSH"); writeLong(out, 0);
            // The clip's single volume is written as both INGN and FNGN.
            writeIndented(out, "INGN"); writeDouble(out, edit.getVolume());
            writeIndented(out, "FNGN"); writeDouble(out, edit.getVolume());
            writeIndented(out, "EVMU"); writeLong(out, edit.isMute() ? 1 : 0);
            writeIndented(out, "DSOF"); writeLong(out, toFrames(edit.getSlipOffset()));

            writeIndented(out, "SNTY"); writeQuoted(out, "WAV");

            writeIndented(out, "EVDS"); openBlock(out);

                writeIndented(out, "FILE"); openBlock(out);
                writeIndented(out, "VLTY"); writeQuoted(out, "FAT-32");
                writeIndented(out, "VLNM"); writeQuoted(out, "XXXXXX");
                writeIndented(out, "DSNM"); writeQuoted(out, edit.getSourceFileName());
                closeBlock(out);

            closeBlock(out);

            closeBlock(out);
        }
        closeBlock(out);

        out.println("#");
        boolean failed = out.checkError();
        out.close();
        if (failed)
            throw new IOException("Unable to write " + id);

        indent = savedIndent;
    }


    /**
     * Multiplies a time by the project sample rate and truncates toward zero. For example, 1.5 at
     * 48000 gives 72000, and 0.00001 gives 0.48, which becomes 0.
     */
    long toFrames(double n)
    {
        return (long) (project.getSampleRate() * n);
    }

    void writeClip (PrintWriter out, Clip2 clip)
    {
    }

    // Output helpers /////////////////////////////////////////////////////////

    void writeIndented(PrintWriter out, String text)
    {
        // Writes no line break; the value writer that follows ends the line.
        for (int i = 0 ; i < indent ; ++i)
            out.print(' ');

        out.print(text);
    }


    void openBlock(PrintWriter out)
    {
        out.print('{');
        out.println();
        indent += 2;
    }


    void closeBlock (PrintWriter out)
    {
        // Decremented before printing so the closing brace lines up with the tag that opened the
        // block.
        indent -= 2;

        for (int i = 0 ; i < indent ; ++i)
            out.print(' ');

        out.print("}");
        out.println();
    }


    void writeLong (PrintWriter out, long value)
    {
        // For example, 5 is written as "(5)" on the end of the tag's line.
        out.print('(');
        out.print(value);
        out.println(')');
    }


    void writeQuoted (PrintWriter out, String text)
    {
        out.print("(\"");
        if (text != null) {
            // Backslashes are escaped before quotes; the other order would double the backslash
            // just added before a quote. ProjectReader takes the character after a backslash
            // literally, so a"b\c is read back unchanged from ("a\"b\\c"). A null text writes
            // ("").
            text = text.replace("\\", "\\\\");
            text = text.replace("\"", "\\\"");
            out.print(text);
        }
        out.println("\")");
    }


    void writeDouble (PrintWriter out, double value)
    {
        out.print('(');
        // Uses Java's default double-to-string form, so a volume of 1 is written as (1.0).
        out.print(value);
        out.println(')');
    }


    void writeChar (PrintWriter out, char value)
    {
        // Wraps the character in single quotes without escaping it; for example, x gives ('x').
        out.print('(');
        out.print('\'');
        out.print(value);
        out.print('\'');
        out.println(')');
    }


}
