/*
 * Writes a project model as project text in the line format RppParser reads. write emits the
 * header and fixed settings, one MARKER line per marker, the track hierarchy through writeFolder,
 * and then an EXTENSIONS block of subtitles gathered from marker comments. The helpers print
 * straight to the PrintWriter. openTag leaves the line open so parameters can follow, and the
 * caller ends it with endLine; closeTag prints '>' with its own line break.
 */
package audio.rpp;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import project.model.Envelope;
import project.model.EnvelopePoint;
import project.model.Clip2;
import project.model.Marker2;
import project.model.Project2;
import project.model.Sequence2;
import project.model.Track2;

public class RppWriter {
	
	private PrintWriter out;
	private Project2 project;	
	
	public RppWriter(PrintWriter writer, Project2 project) {
		this.out = writer;
		this.project = project;
	}


	public void write() {
		openTag("REAPER_PROJECT 0.1");
		
		// The header line carries a string and the current time in milliseconds as its parameters.
		writeString("SYDENIA");
		writeLong(System.currentTimeMillis());
		endLine();

		writeName("PROJOFFS");
		writeDouble(project.getProjectOffset());
		endLine();
		
		// A constant comes first and then the frame-rate ordinal, which the converter reads back
		// as the second parameter.
		writeName("TIMEMODE");
		writeLong(5);
		writeLong(project.getFrameRate().ordinal());
		endLine();
		// The converter reads only the first SAMPLERATE parameter.
		writeName("SAMPLERATE");
		writeLong(project.getSampleRate());
		writeLong(1);
		endLine();

		writeName("GRID");
		writeLong(3199);
		writeLong(8);
		writeLong(1);
		writeLong(8);
		writeLong(1);
		writeLong(1);
		writeLong(1);
		endLine();
		
		List<RppSubtitle> subtitles = new ArrayList<>();
		
		for (Marker2 marker : project.getMarkers()) {
			writeName("MARKER");
			writeLong(marker.getMarkerId());
			writeDouble(marker.getPosition());
			writeString(marker.getName());
			writeLong(marker.getType());
			writeLong(marker.getColor());
			endLine();
			
			// Only markers with a non-empty comment yield a subtitle; the range flag comes from
			// the marker type.
			if (marker.getComment() != null && marker.getComment().length() > 0) {
				subtitles.add(new RppSubtitle(
						marker.getMarkerId(),
						marker.getComment(),
						marker.getType() == Marker2.TYPE_RANGE));
			}
		}
		
		writeFolder(project.getSequence(), false);
		
		if (subtitles.size() > 0) {
			openTag("EXTENSIONS");
			endLine();
			
			// A region subtitle is written once per id, for the first marker that has it, and
			// later ones with the same id are skipped; plain marker subtitles are never skipped.
			Set<Long> usedRegions = new HashSet<>();
			
			for (RppSubtitle subtitle : subtitles) {
				
				if (subtitle.region && usedRegions.contains(subtitle.id))
					continue;
				
				openTag("S&M_SUBTITLE");
				
				if (subtitle.region) {
					// Region ids are written with this constant added; plain marker ids are
					// written unchanged.
					writeLong(subtitle.id + 0x40000000);  
					usedRegions.add(subtitle.id);
				}
				else
					writeLong(subtitle.id);
				
				endLine();
				
				// The text is split on CRLF, LF or a lone CR, and each line is written with a
				// leading '|', the form RppTag.getText reads back.
				String[] lines = subtitle.text.split("\r?\n|\r");
				for (String l : lines) {
					out.print("|");
					out.println(l);
				}
				
				closeTag();
			}
			
			closeTag();
		}
		
		closeTag();
	}

	
	
	/**
	 * Holds marker data until the tracks have been written, because subtitles come after them.
	 */
	static public class RppSubtitle {
		long id;
		String text;
		boolean region;
		
		public RppSubtitle(long id, String text, boolean region) {
			this.id = id;
			this.text = text;
			this.region = region;
		}
	}
	
	
	/**
	 * For each role, writes a closed TRACK naming the role, followed by one TRACK per track in
	 * that role. A track that is itself a sequence is written recursively right after its own
	 * TRACK, passing whether it was the last child.
	 */
	private void writeFolder(Sequence2 folder, boolean last) {
		
		for (String role : folder.getRoles()) {
			
			openTag("TRACK");
			endLine();
			
			writeName("NAME");
			writeString(role);
			endLine();
			writeName("ISBUS");
			
			
			
			// The role track's flags follow the last argument: 1 1 normally, 2 -1 when this folder
			// was the last child of its parent.
			if (!last) {
				writeLong(1);
				writeLong(1);
			}
			else {
				
				writeLong(2);
				writeLong(-1);
			}
			
			endLine();
			
			closeTag();
			
			
			List<Track2> tracks = folder.getOrCreateTracks(role);

			for (int j = 0; j < tracks.size(); j++) {
				Track2 t = tracks.get(j);

				openTag("TRACK");
				endLine();
				
				writeName("NAME");
				writeString(t.getName());
				endLine();
				
				writeName("ISBUS");
				
				// True only for the final track of the role, e.g. with three tracks only j = 2.
				boolean lastChild = j >= tracks.size() - 1;
				
				if (!lastChild) {
					writeLong(0);
					writeLong(0);
				}
				else {
					
					writeLong(2);
					writeLong(-1);
				}
				
				endLine();
				
				
				// A colour of 0 means none, so no PEAKCOL line is written.
				if (t.getColor() != 0) {
					writeName("PEAKCOL");
					writeLong(t.getColor());
					endLine();
				}
				
				for (Clip2 i : t.getItems()) {
					openTag("ITEM");
					endLine();
					
					writeName("NAME");
					writeString(i.getName());
					endLine();
					
					// Notes become a NOTES text block with each line prefixed by '|'; the block is
					// left out when the text is null.
					if (i.getNotes().getText() != null) {
						openTag("NOTES");
						endLine();
						
						String[] lines = i.getNotes().getText().split("\\r?\\n");
						for (String l : lines) {
							out.print("|");
							out.println(l);
						}
						
						closeTag();
					}
					
					if (i.getColor() != 0) {
						writeName("COLOR");
						writeLong(i.getColor());
						endLine();
					}
					
					writeName("POSITION");
					writeDouble(i.getPosition());
					endLine();

					writeName("LENGTH");
					writeDouble(i.getLength());
					endLine();

					writeName("CHANMODE");
					writeLong(i.getChannelMode());
					endLine();
					
					writeName("MUTE");
					writeBoolean(i.isMute());
					endLine();
					
					// GROUP is written only for positive values, so group 0 produces no line.
					if (i.getGroup() > 0) {
						writeName("GROUP");
						writeLong(i.getGroup());
						endLine();
					}

					writeName("VOLPAN");
					writeDouble(i.getVolume());
					endLine();
					
					// The rate is written without its sign; a negative rate instead selects the
					// source layout below.
					writeName("PLAYRATE");
					writeDouble(Math.abs(i.getRate()));
					writeBoolean(i.isPreservePitch());
					endLine();
					
					// A negative rate writes a zero slip offset and puts the real offset in
					// STARTPOS of a SOURCE SECTION that wraps a SOURCE WAVE naming the file;
					// otherwise SOFFS holds the offset and SRCFN the file name.
					if (i.getRate() < 0) {
						// "reverse playback"
						
						writeName("SOFFS");
						writeDouble(0);
						endLine();

						openTag("SOURCE SECTION");
						endLine();
						
						writeName("MODE");
						writeLong(3);
						endLine();
						
						writeName("STARTPOS");
						writeDouble(i.getSlipOffset());
						endLine();
						
						writeName("LENGTH");
						writeDouble(i.getSourceLength());
						endLine();
						
						openTag("SOURCE WAVE");
						endLine();
						
						writeName("FILE");
						writeString(i.getSourceFileName());
						endLine();
						
						closeTag();
						endLine();
						
						closeTag();
						endLine();
					}
					else {
						
						writeName("SOFFS");
						writeDouble(i.getSlipOffset());
						endLine();

						writeName("SRCFN");
						writeString(i.getSourceFileName());
						endLine();
						
					}
					
					if (i.getFadeIn() != null) {
						writeName("FADEIN");
						writeLong(i.getFadeIn().getType());
						writeDouble(i.getFadeIn().getLength());
						writeDouble(i.getFadeIn().getOverlap());
						endLine();
					}
					
					if (i.getFadeOut() != null) {
						writeName("FADEOUT");
						writeLong(i.getFadeOut().getType());
						writeDouble(i.getFadeOut().getLength());
						writeDouble(i.getFadeOut().getOverlap());
						endLine();
					}
					
					Envelope volEnv = i.getVolumeEnvelope();
					if (volEnv != null) {
						openTag("VOLENV");
						endLine();
						
						List<EnvelopePoint> points = volEnv.getPoints();
						for (EnvelopePoint p : points) {
							
							writeName("PT");
							// Envelope positions are scaled by the absolute rate, e.g. position
							// 2.0 at rate -0.5 is written as 1.0.
							writeDouble(p.getPosition() * Math.abs(i.getRate()));
							writeDouble(p.getValue());
							endLine();
						}
						
						closeTag();
					}
					
					Envelope muteEnv = i.getMuteEnvelope();
					if (muteEnv != null) {
						openTag("MUTEENV");
						endLine();

						List<EnvelopePoint> points = muteEnv.getPoints();
						for (EnvelopePoint p : points) {
							
							writeName("PT");
							writeDouble(p.getPosition() * Math.abs(i.getRate()));
							writeDouble(p.getValue());
							// Mute envelope points carry an extra trailing 1; volume points do
							// not.
							writeLong(1);
							endLine();
						}
						
						closeTag();
					}
					
					closeTag();
				}
				
				closeTag();
				
				if (t instanceof Sequence2)
					writeFolder((Sequence2) t, lastChild);
			}
			
			
					
		}
		
	}


	private void endLine() {
		out.println();
	}


	private void openTag(String name) {
		out.print("<");
		out.print(name);
	}


	private void writeName(String name) {
		out.print(name);
	}
	
	
	private void writeLong(long n) {
		out.print(" ");
		out.print(n);
	}
	
	
	/**
	 * Every double gets exactly eight decimals, e.g. 1.5 prints as " 1.50000000".
	 */
	private void writeDouble(double n) {
		out.print(" ");
		// Always a decimal point, whatever the default locale.
		out.format(Locale.ROOT, "%.8f", n);
	}
	
	private void writeBoolean(boolean n) {
		writeLong(n ? 1 : 0);
	}
	
	/**
	 * Null becomes an empty quoted string and inner double quotes become single quotes, so the
	 * value is always one quoted token, e.g. say "hi" becomes "say 'hi'".
	 */
	private void writeString(String t) {
		
		if (t == null)
			t = "";
		
		t = t.replace('"', '\'');
		
		out.print(" \"");
		out.print(t);
		out.print("\"");
	}


	void newLine() {
		out.println();
	}


	private void closeTag() {
		out.print(">");
		out.println();
	}
}
