/*
 * Writes a Project2 out as an ADL text file in a single call to write. It emits fixed VERSION,
 * PROJECT, SYSTEM and SEQUENCE sections, then a TRACKLIST numbering the tracks of every role from
 * 1, a SOURCE_INDEX of distinct source paths, an EVENT_LIST with one Entry per clip, and fader,
 * mute and marker lists when there is data for them. The small helpers all append to the shared
 * PrintWriter, and openSection and closeSection move indentLevel so nested lines indent two spaces
 * per level. Every time goes through Timecode with the writer's non-drop timebase and the
 * project's sample rate, with timeline positions shifted by the project offset.
 */
package app.adl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sydenia.util.Timebase;
import net.sydenia.util.SydeniaUtils;
import project.model.Clip2;
import project.model.Envelope;
import project.model.EnvelopePoint;
import project.model.Fade;
import project.model.Marker2;
import project.model.Project2;
import project.model.Track2;

public class AdlWriter {

	/**
	 * Put before each double quote inside a quoted string; AdlTokenizer drops this character and
	 * keeps the quote after it.
	 */
	static final char ESCAPE=0x1B;

	int indentLevel;
	private File directory;
	Timebase timebase;
	private Project2 project;
	/**
	 * When true, a track of type N takes N consecutive ADL track numbers and the clip's channel
	 * mode picks its channels; when false each track takes one number and each cut uses channel 1.
	 */
	boolean multiChannel=false;
	boolean autoNumbering=true;
	List<Track2> tracks;
	/**
	 * Entry i is the first ADL track number given to tracks[i].
	 */
	List<Integer> trackStartIndices;
	PrintWriter out;

	public AdlWriter(File directory,Timebase timebase,Project2 project) {
		this.directory=directory;
		// Only the frame rate and NTSC flag are copied; drop frame is forced off.
		this.timebase=new Timebase(timebase.getFrameRate(),timebase.isNtsc(),false); // drop frame is always off
		this.project=project;
	}

	public void write(File adl) throws IOException {
		// The helpers write through out, so they work only once write has opened it here.
		out=new PrintWriter(new FileWriter(adl));
		indentLevel=0;
		openSection("ADL");
		newline();
		openSection("VERSION");
		newline();
		indent();
		writeTag("ADL_ID");
		writeSpace();
		writeQuoted("06,64,43,52,01,01,01,04,02,03,04,05");
		newline();
		indent();
		writeTag("ADL_UID");
		writeSpace();
		writeQuoted("D8F78AC2-9FA5-9A43-91B7-52DCD5045AE7");
		newline();
		indent();
		writeTag("VER_ADL_VERSION");
		writeSpace();
		writeQuoted("01.02.00.03");
		newline();
		indent();
		writeTag("VER_CREATOR");
		writeSpace();
		writeQuoted("Tonebridge");
		newline();
		indent();
		writeTag("VER_CRTR");
		writeSpace();
		writeQuoted("4.5");
		newline();
		closeSection("VERSION");
		newline();
		openSection("PROJECT");
		newline();
		indent();
		writeTag("PROJ_TITLE");
		writeSpace();
		writeQuoted(project.getName());
		newline();
		indent();
		writeTag("PROJ_ORIGINATOR");
		writeSpace();
		writeQuoted("Tonebridge");
		newline();
		indent();
		writeTag("PROJ_CREATE_DATE");
		writeSpace();
		writeQuoted("2016-05-23");
		newline();
		indent();
		writeTag("PROJ_NOTES");
		writeSpace();
		writeQuoted("Converted by Tonebridge - tonebridge.example");
		newline();
		indent();
		writeTag("PROJ_CLIENT_DATA");
		writeSpace();
		writeUnderscore();
		newline();
		closeSection("PROJECT");
		newline();
		openSection("SYSTEM");
		newline();
		indent();
		writeTag("SYS_SRC_OFFSET");
		writeSpace();
		writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()));
		newline();
		closeSection("SYSTEM");
		newline();
		openSection("SEQUENCE");
		newline();
		indent();
		writeTag("SEQ_TITLE");
		writeSpace();
		writeQuoted(project.getName());
		newline();
		indent();
		writeTag("SEQ_SAMPLE_RATE");
		writeSpace();
		// Written as "S" plus the rate, the same form the importer reads back.
		writeRaw("S"+project.getSampleRate());
		newline();
		indent();
		writeTag("SEQ_FRAME_RATE");
		writeSpace();
		writeLong(timebase.getFrameRate());
		newline();
		indent();
		writeTag("SEQ_ADL_LEVEL");
		writeSpace();
		writeLong(1L);
		newline();
		indent();
		writeTag("SEQ_CLEAN");
		writeSpace();
		writeRaw("FALSE");
		newline();
		indent();
		writeTag("SEQ_SORT");
		writeSpace();
		writeLong(0L);
		newline();
		indent();
		writeTag("SEQ_MULTICHAN");
		writeSpace();
		writeRaw("TRUE");
		newline();
		indent();
		writeTag("SEQ_DEST_START");
		writeSpace();
		writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()));
		newline();
		closeSection("SEQUENCE");
		newline();
		// Tracks are gathered role by role in the iteration order of the role set, and that order
		// fixes every track number below.
		tracks=new ArrayList<Track2>();
		Set<String> roles=project.getSequence().getRoles();
		for (String role : roles) {
			tracks.addAll(project.getSequence().getOrCreateTracks(role));
		}
		trackStartIndices=new ArrayList<Integer>();
		openSection("TRACKLIST");
		newline();
		// Example: with multiChannel and track types 2 and 6, the first track gets numbers 1-2 and
		// the second 3-8, so the start indices are 1 and 3; without it they are 1 and 2.
		int trackBaseIndex=1;
		for (int i=0; i<tracks.size(); i++) {
			Track2 t=tracks.get(i);
			trackStartIndices.add(trackBaseIndex);
			for (int j=0; j<(multiChannel ? t.getTrackType() : 1); j++) {
				indent();
				writeTag("Track");
				writeSpace();
				writeLong(trackBaseIndex);
				writeSpace();
				writeQuoted("("+trackBaseIndex+") "+t.getName());
				newline();
				trackBaseIndex++;
			}
		}
		closeSection("TRACKLIST");
		newline();
		// The set removes duplicate paths; position i in files becomes Index i+1, which each Cut
		// finds again through indexOf.
		Set<String> sourcePaths=new HashSet<String>();
		for (Track2 t : tracks) {
			for (Clip2 i : t.getItems()) {
				if (i.getSourceFileName()!=null) sourcePaths.add(i.getSourceFileName());
			}
		}
		List<String> files=new ArrayList<String>(sourcePaths);
		openSection("SOURCE_INDEX");
		newline();
		Timecode zero=new Timecode(timebase,project.getSampleRate(),0.0);
		for (int i=0; i<files.size(); i++) {
			String file=files.get(i);
			indent();
			writeTag("Index");
			writeSpace();
			writeIndex(i+1);
			writeSpace();
			writeTag("F");
			writeSpace();
			writeQuoted(file);
			writeSpace();
			writeUnderscore();
			writeSpace();
			// Every source is indexed with a start time of zero; its end is the furthest point an
			// item plays of it.
			writeTimecode(zero);
			writeSpace();
			double end=0.0;
			for (Track2 t : tracks) {
				for (Clip2 c : t.getItems()) {
					// Example: one clip of this file with slip 10 s and length 5 s and another
					// with slip 0 and length 12 give an end of 15 s.
					if (file.equals(c.getSourceFileName())) end=Math.max(end,c.getSlipOffset()+c.getLength());
				}
			}
			writeTimecode(new Timecode(timebase,project.getSampleRate(),end));
			writeSpace();
			String name=new File(file).getName();
			writeQuoted(name);
			writeSpace();
			writeUnderscore();
			newline();
		}
		closeSection("SOURCE_INDEX");
		newline();
		openSection("EVENT_LIST");
		newline();

		// Entries are numbered from 0000. A clip with no source file still uses up an entry
		// number, but its Entry line holds no Cut.
		int entryIndex=0;

		// Keyed by the 0-based position of the track in tracks; the LinkedHashMap keeps the order
		// in which tracks first gave a point.
		Map<Integer,List<EnvelopePoint>> volAutomation=new LinkedHashMap<Integer,List<EnvelopePoint>>();
		Map<Integer,List<EnvelopePoint>> muteAutomation=new LinkedHashMap<Integer,List<EnvelopePoint>>();

		for (int trackIndex=0; trackIndex<tracks.size(); trackIndex++) {
			Track2 t=tracks.get(trackIndex);
			trackBaseIndex=trackStartIndices.get(trackIndex);

			for (Clip2 i : t.getItems()) {

				/* For track automation, offset the envelope points, 
				 * pass in any points that fall within clip range,
				 * discard if outside; at end, write collected points */
				Envelope volEnv=i.getVolumeEnvelope();
				if (volEnv!=null) {
					for (EnvelopePoint p : volEnv.getPoints()) {
						// Points are clip-relative and kept only within [0, length); a kept point
						// moves to the timeline, so a clip at 20 s with a point at 1.5 s gives
						// 21.5 s.
						if (p.getPosition()>=0.0 && p.getPosition()<i.getLength()) {
							double trackPosition=i.getPosition()+p.getPosition();
							List<EnvelopePoint> points=volAutomation.get(trackIndex);
							if (points==null) {
								points=new ArrayList<EnvelopePoint>();
								volAutomation.put(trackIndex,points);
							}
							points.add(new EnvelopePoint(trackPosition,p.getValue()));
						}else{
							System.out.println("Ignoring point "+p);
						}
					}
				}

				Envelope muteEnv=i.getMuteEnvelope();
				if (muteEnv!=null) {
					for (EnvelopePoint p : muteEnv.getPoints()) {
						if (p.getPosition()>=0.0 && p.getPosition()<i.getLength()) {
							double trackPosition=i.getPosition()+p.getPosition();
							List<EnvelopePoint> points=muteAutomation.get(trackIndex);
							if (points==null) {
								points=new ArrayList<EnvelopePoint>();
								muteAutomation.put(trackIndex,points);
							}
							points.add(new EnvelopePoint(trackPosition,p.getValue()));
						}else{
							System.out.println("Ignoring point "+p);
						}
					}
				}

				indent();
				writeTag("Entry");
				writeSpace();
				writeIndex(entryIndex++);
				writeSpace();
				if (i.getSourceFileName()!=null) {
					writeTag("Cut");
					writeSpace();
					writeRaw("I");
					writeSpace();
					// indexOf plus one gives the same number the source got in SOURCE_INDEX.
					writeIndex(files.indexOf(i.getSourceFileName())+1);
					writeSpace();
					String srcCh=null;
					String dstCh=null;
					if (multiChannel) {
						// the channel mode picks the source and destination channels
						switch (i.getChannelMode()) {
							// Modes 3 to 8 send single source channel 1 to 6 to the matching track
							// number; modes 67, 69 and 71 send channel pairs; any other mode uses
							// every channel of the track type, so type 6 at base 3 gives "1~6" and
							// "3~8".
							case 3:
								srcCh="1";
								dstCh=String.valueOf(trackBaseIndex);
								break;
							case 4:
								srcCh="2";
								dstCh=String.valueOf(trackBaseIndex+1);
								break;
							case 5:
								srcCh="3";
								dstCh=String.valueOf(trackBaseIndex+2);
								break;
							case 6:
								srcCh="4";
								dstCh=String.valueOf(trackBaseIndex+3);
								break;
							case 7:
								srcCh="5";
								dstCh=String.valueOf(trackBaseIndex+4);
								break;
							case 8:
								srcCh="6";
								dstCh=String.valueOf(trackBaseIndex+5);
								break;
							case 67:
								srcCh="1~2";
								dstCh=String.valueOf(trackBaseIndex)+"~"+String.valueOf(trackBaseIndex+1);
								break;
							case 69:
								srcCh="3~4";
								dstCh=String.valueOf(trackBaseIndex+2)+"~"+String.valueOf(trackBaseIndex+3);
								break;
							case 71:
								srcCh="5~6";
								dstCh=String.valueOf(trackBaseIndex+4)+"~"+String.valueOf(trackBaseIndex+5);
								break;
							default:
								srcCh="1~"+t.getTrackType();
								dstCh=String.valueOf(trackBaseIndex)+"~"+String.valueOf(trackBaseIndex+t.getTrackType()-1);
								break;
						}
					}else{
						// Without multichannel output each clip plays source channel 1 onto its
						// track's single number.
						srcCh="1";
						dstCh=String.valueOf(trackBaseIndex);
					}

					writeRaw(srcCh);
					writeSpace();
					writeRaw(dstCh);
					writeSpace();
					// Written as source in, destination in, then destination out (position plus
					// length); destinations are counted from the project start (SEQ_DEST_START).
					writeTimecode(new Timecode(timebase,project.getSampleRate(),i.getSlipOffset()));
					writeSpace();
					writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()+i.getPosition()));
					writeSpace();
					writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()+i.getPosition()+i.getLength()));
					writeSpace();
					writeRaw(i.isMute() ? "M" : "R");
					newline();
					// Gain, Rem and fade lines sit one level deeper than their Entry line; the
					// matching decrement follows the fades.
					indentLevel++;
					indent();
					writeTag("Gain");
					writeSpace();
					writeUnderscore();
					writeSpace();
					// Volume is written in dB with six decimals and the root locale, so the
					// decimal mark is always a point.
					writeDouble(SydeniaUtils.linearToDb(i.getVolume()));
					newline();
					indent();
					writeTag("Rem");
					writeSpace();
					writeRaw("NAME");
					writeSpace();
					writeQuoted(i.getName());
					newline();
					if (i.getFadeIn()!=null) {
						Fade fin=i.getFadeIn();
						indent();
						writeTag("Infade");
						writeSpace();
						writeTimecode(new Timecode(timebase,project.getSampleRate(),fin.getLength()));
						writeSpace();
						// Fades are always written as LIN, whatever their stored shape; the
						// importer reads LIN back as shape 0.
						writeRaw("LIN");
						writeSpace();
						writeUnderscore();
						writeSpace();
						writeUnderscore();
						writeSpace();
						writeUnderscore();
						newline();
					}
					if (i.getFadeOut()!=null) {
						Fade fout=i.getFadeOut();
						indent();
						writeTag("Outfade");
						writeSpace();
						writeTimecode(new Timecode(timebase,project.getSampleRate(),fout.getLength()));
						writeSpace();
						writeRaw("LIN");
						writeSpace();
						writeUnderscore();
						writeSpace();
						writeUnderscore();
						writeSpace();
						writeUnderscore();
						newline();
					}
					indentLevel--;
				}else{
					// A clip with no source file ends its Entry line right after the entry number.
					newline();
				}
			}
		}
		closeSection("EVENT_LIST");
		newline();

		if (volAutomation.size()>0) {
			openSection("FADER_LIST");
			newline();
			for (Map.Entry<Integer,List<EnvelopePoint>> entry : volAutomation.entrySet()) {
				// With one number per track, position i in tracks is ADL track i+1.
				int trackIndex=entry.getKey()+1;
				List<EnvelopePoint> list=entry.getValue();
				for (EnvelopePoint p : list) {
					indent();
					writeTag("FP");
					writeSpace();
					writeLong(trackIndex);
					writeSpace();
					writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()+p.getPosition()));
					writeSpace();
					writeDouble(SydeniaUtils.linearToDb(p.getValue()));
					newline();
				}
			}
			closeSection("FADER_LIST");
			newline();
		}

		if (muteAutomation.size()>0) {
			openSection("MUTE_LIST");
			newline();
			for (Map.Entry<Integer,List<EnvelopePoint>> entry : muteAutomation.entrySet()) {
				int trackIndex=entry.getKey()+1;
				List<EnvelopePoint> list=entry.getValue();
				for (EnvelopePoint p : list) {
					indent();
					writeTag("MP");
					writeSpace();
					writeLong(trackIndex);
					writeSpace();
					writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()+p.getPosition()));
					writeSpace();
					// Values below 0.5 are written as muted (M), all others as unmuted (U).
					writeRaw(p.getValue()<0.5 ? "M" : "U");
					newline();
				}
			}
			closeSection("MUTE_LIST");
			newline();
		}

		if (project.getMarkers().size()>0) {
			openSection("MARKER_LIST");
			newline();
			for (Marker2 m : project.getMarkers()) {
				// Only dashed cue markers are written, the kind the importer creates from MK
				// lines; each is given track 0.
				if (m.getType()==Marker2.TYPE_CUE && m.getStyle()==Marker2.STYLE_DASHED) {
					int trackIndex=0;
					indent();
					writeTag("MK");
					writeSpace();
					writeLong(trackIndex);
					writeSpace();
					writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()+m.getPosition()));
					writeSpace();
					writeUnderscore();
					writeSpace();
					writeQuoted(m.getName());
					newline();
				}
			}
			closeSection("MARKER_LIST");
			newline();
			// The same dashed cue markers are written a second time as timecode and name pairs,
			// which the importer reads back as range markers.
			openSection("NUENDO_CUELIST");
			newline();
			for (Marker2 m : project.getMarkers()) {
				if (m.getType()==Marker2.TYPE_CUE && m.getStyle()==Marker2.STYLE_DASHED) {
					indent();
					writeTimecode(new Timecode(timebase,project.getSampleRate(),project.getProjectOffset()+m.getPosition()));
					writeSpace();
					writeQuoted(m.getName());
					newline();
				}
			}
			closeSection("NUENDO_CUELIST");
			newline();
		}
		closeSection("ADL");
		newline();
		// Closing the writer flushes what has been written to the file.
		out.close();
	}

	/**
	 * The tag is indented at the current level before the increment, so the section's contents sit
	 * one level deeper; closeSection decrements first so its tag lines up with the open tag.
	 */
	void openSection(String name) {
		indent();
		indentLevel++;
		out.write("<");
		out.write(name);
		out.write(">");
	}

	void closeSection(String name) {
		indentLevel--;
		indent();
		out.write("</");
		out.write(name);
		out.write(">");
	}

	void writeTag(String name) {
		out.write("(");
		out.write(name);
		out.write(")");
	}

	void writeRaw(String letter) {
		out.write(letter);
	}

	void writeIndex(int index) {
		// Indices are zero-padded to four digits, so 7 is written as "0007".
		out.write(String.format("%04d",index));
	}

	void writeLong(long n) {
		out.write(String.valueOf(n));
	}

	void writeDouble(double n) {
		out.write(String.format(Locale.ROOT,"%.6f",n));
	}

	void writeTimecode(Timecode tcf) {
		out.write(tcf.toString());
	}

	void writeQuoted(String s) {
		// Each double quote gains an ESCAPE before it, so the tokenizer does not end the string
		// there.
		s=s.replace("\"",new String(new char[]{ESCAPE,'"'}));
		out.write('"');
		out.write(s);
		out.write('"');
	}

	void writeSpace() {
		out.write(' ');
	}

	void newline() {
		out.write("\n");
	}

	void writeUnderscore() {
		out.write('_');
	}

	/**
	 * Each level adds two spaces.
	 */
	void indent() {
		for (int i=0; i<indentLevel; i++) {
			out.write("  ");
		}
	}

}
