/*
 * Reads an ADL text file token by token and builds a Project2 from it. parse drives the
 * AdlTokenizer: angle-bracket words open and close nested sections tracked on sectionStack,
 * parenthesised words go to handleKeyword, and bare words inside NUENDO_CUELIST become range
 * markers. handleKeyword reads its own argument tokens and fills shared state: tracks and sources
 * keyed by their index, the project offset from SEQ_DEST_START, and currentClip, which later Gain,
 * Rem and fade keywords change. The collected tracks are added to the project's "Audio" tracks
 * only after the whole file has been read.
 */
package app.adl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import net.sydenia.util.ConformId;
import net.sydenia.util.HueColorCycle;
import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;
import project.model.Clip2;
import project.model.Fade;
import project.model.Marker2;
import project.model.Project2;
import project.model.Track2;

public class AdlImporter {

	AdlTokenizer tokenizer;
	Project2 project;
	Stack<String> sectionStack;
	SydeniaSettings settings;
	LogSink logger;

	/**
	 * Keyed by the ADL track number from each Track line; the LinkedHashMap keeps file order for
	 * the final addAll.
	 */
	Map<Integer,Track2> tracks=new LinkedHashMap<Integer,Track2>();
	/**
	 * Keyed by the number from the most recent Index keyword, because an Index line gives its
	 * number first and the F keyword that follows stores the source under it.
	 */
	Map<Integer,SourceFile> sources=new LinkedHashMap<Integer,SourceFile>();
	int sourceIndex=0;
	int entryIndex=0;
	int cueCount=0;
	/**
	 * The clip built by the latest Cut. Gain, Rem, Infade and Outfade change this clip, so they
	 * need a Cut before them, as it starts null.
	 */
	Clip2 currentClip;

	HueColorCycle colourSource=new HueColorCycle();
	/**
	 * One colour per clip name, so clips of the same name share a colour when colour repetition is
	 * on.
	 */
	Map<String,Long> colourByName=new HashMap<String,Long>();

	public AdlImporter(File file,SydeniaSettings settingsIn,LogSink loggerIn) throws IOException {
		tokenizer=new AdlTokenizer(file);
		project=new Project2();
		sectionStack=new Stack<String>();
		settings=settingsIn;
		logger=loggerIn;
	}

	class SourceFile {
		String path;
		Timecode startTime;
		Timecode endTime;
	}

	/**
	 * Messages go to the logger as warnings when one is set, otherwise to standard output.
	 */
	void log(String msg) {
		if (logger!=null) {
			logger.logWarning(msg);
		}else{
			System.out.println(msg);
		}
	}

	public Project2 parse() throws IOException {
		String token=null;
		while ((token=tokenizer.nextToken())!=null) {
			log(tokenizer.getTokenType()+": "+token);
			if (tokenizer.getTokenType()==AdlTokenizer.TokenType.WORD) {
				// A close tag such as "</EVENT_LIST>" loses its two leading and one trailing
				// characters, and the name left must match the innermost open section.
				if (token.startsWith("</")) {
					String s=token.substring(2,token.length()-1);
					if (sectionStack.isEmpty()) {
						throw new IllegalArgumentException("Section close before any sections started");
					}
					if (sectionStack.peek().equals(s)) {
						sectionStack.pop();
					}else{
						throw new IllegalArgumentException("Section close is different from open section");
					}
				}else if (token.startsWith("<")) {
					String s=token.substring(1,token.length()-1);
					sectionStack.push(s);
				}else if (token.startsWith("(")) {
					String s=token.substring(1,token.length()-1);
					handleKeyword(s);
				}else if (sectionStack.size()>0 && sectionStack.peek().equals("NUENDO_CUELIST")) {
					Timecode markerIn=Timecode.parseTimecode(token);
					String name=tokenizer.nextToken();
					// Marker positions are relative to the project offset: with an offset of 3600
					// s, a cue at 3612.5 s lands at 12.5.
					project.getMarkers().add(new Marker2(++cueCount,markerIn.time.doubleValue()-project.getProjectOffset(),name,null,Marker2.TYPE_RANGE));
				}
			}
		}
		project.getSequence().getOrCreateTracks("Audio").addAll(tracks.values());
		return project;
	}

	/**
	 * Each branch reads exactly the argument tokens of its keyword; reading one too few or too
	 * many shifts every later token. Silence, FP, MP and PP read nothing, so their arguments
	 * return to parse as bare words, which it ignores outside NUENDO_CUELIST.
	 */
	void handleKeyword(String word) throws IOException {
		if (word.equals("PROJ_TITLE")) {
			project.setName(tokenizer.nextToken());
		}else if (word.equals("SEQ_SAMPLE_RATE")) {
			String srate=tokenizer.nextToken();
			// "S48000" gives 48000; a value without the leading S falls back to 48000.
			if (srate.startsWith("S")) {
				project.setSampleRate(Integer.parseInt(srate.substring(1)));
			}else{
				project.setSampleRate(48000);
			}
		}else if (word.equals("SEQ_DEST_START")) {
			Timecode start=Timecode.parseTimecode(tokenizer.nextToken());
			project.setProjectOffset(start.time.doubleValue());
			project.setFrameRate(SydeniaUtils.timebaseToFrameRate(start.timebase));
		}else if (word.equals("Track")) {
			int index=Integer.parseInt(tokenizer.nextToken());
			String name=tokenizer.nextToken();
			Track2 track=new Track2();
			track.setName(name);
			track.setTrackIndex(index);
			tracks.put(index, track);
		}else if (word.equals("Index")) {
			sourceIndex=Integer.parseInt(tokenizer.nextToken());
		}else if (word.equals("F")) {
			SourceFile source=new SourceFile();
			source.path=tokenizer.nextToken();
			if (source.path.toLowerCase().startsWith("url:file://localhost/")) {
				source.path=source.path.substring("url:file://localhost/".length());
			}
			// One token between the path and the start time is skipped.
			tokenizer.nextToken();
			source.startTime=Timecode.parseTimecode(tokenizer.nextToken());
			source.endTime=Timecode.parseTimecode(tokenizer.nextToken());
			sources.put(sourceIndex, source);
		}else if (word.equals("Entry")) {
			entryIndex=Integer.parseInt(tokenizer.nextToken());
		}else if (word.equals("Cut")) {
			tokenizer.nextToken(); // cut type
			int index=Integer.parseInt(tokenizer.nextToken());
			tokenizer.nextToken(); // source channels
			String dstCh=tokenizer.nextToken(); // destination channels
			Timecode srcIn=Timecode.parseTimecode(tokenizer.nextToken());
			Timecode dstIn=Timecode.parseTimecode(tokenizer.nextToken());
			Timecode dstOut=Timecode.parseTimecode(tokenizer.nextToken());
			String status=tokenizer.nextToken();

			SourceFile source=sources.get(index);
			String name=source.path!=null ? new File(source.path).getName() : null;
			currentClip=new Clip2();
			currentClip.setName(name);
			currentClip.setSourceFileName(source.path);
			currentClip.setMute(status.equals("M"));
			// Slip offset is the source in point minus the source start. A negative result wraps
			// by a day: start 23:59:50 (86390 s) and in 00:00:05 (5 s) give -86385, plus 86400 is
			// 15 s.
			double inPoint=srcIn.time.minus(source.startTime.time).doubleValue();			
			if (inPoint<0.0) inPoint+=86400.0;			
			currentClip.setSlipOffset(inPoint);
			// Positions are relative to the project start (SEQ_DEST_START).
			currentClip.setPosition(dstIn.time.doubleValue()-project.getProjectOffset());
			// Length is destination out minus destination in, both as exact rationals before
			// conversion to double.
			currentClip.setLength((dstOut.time.minus(dstIn.time).doubleValue()));

			if (name!=null) {
				// The conform ID note is only added for clips with a name, using position, slip
				// offset and length as just set.
				ConformId cid=new ConformId(name,currentClip.getPosition(),currentClip.getSlipOffset(),currentClip.getLength());
				currentClip.getNotes().setHeaderValue("CID",cid.toString());
			}

			if (settings.isColourRepetition()) {
				Long color=colourByName.get(name);
				if (color==null) {
					color=colourSource.nextRgb();
					colourByName.put(name,color);
				}
				currentClip.setColor(color);
			}

			// The destination channel field may be a range such as "3~4" or "3-4"; only the first
			// number is used, so the clip goes on track 3, which must have come from a Track line.
			String[] chRange=dstCh.split("\\-|~");
			int tIndex=Integer.parseInt(chRange[0]);
			tracks.get(tIndex).getItems().add(currentClip);

		}else if (word.equals("Silence")) {

		}else if (word.equals("Gain")) {
			tokenizer.nextToken();
			double db=Double.parseDouble(tokenizer.nextToken());
			// Gain is given in dB and stored as a linear volume.
			currentClip.setVolume(SydeniaUtils.dbToLinear(db));
		}else if (word.equals("Rem")) {
			String type=tokenizer.nextToken();
			String name=tokenizer.nextToken();
			// A NAME remark renames the clip; any other remark type is kept as a header note under
			// that type.
			if (type.equals("NAME")) {
				currentClip.setName(name);
			}else{
				currentClip.getNotes().setHeaderValue(type,name);
			}
		}else if (word.equals("Infade")) {
			Timecode len=Timecode.parseTimecode(tokenizer.nextToken());
			String type=tokenizer.nextToken();
			// Fade shape is 0 for LIN and 1 for any other type; the length timecode becomes
			// seconds.
			currentClip.setFadeIn(new Fade(type.equals("LIN") ? 0 : 1,len.time.doubleValue()));
		}else if (word.equals("Outfade")) {
			Timecode len=Timecode.parseTimecode(tokenizer.nextToken());
			String type=tokenizer.nextToken();
			currentClip.setFadeOut(new Fade(type.equals("LIN") ? 0 : 1,len.time.doubleValue()));
		}else if (word.equals("FP")) {

		}else if (word.equals("MP")) {

		}else if (word.equals("PP")) {

		}else if (word.equals("MK")) {
			// MK lines are a track number, a timecode, one skipped field and the name; they become
			// dashed cue markers relative to the project offset.
			tokenizer.nextToken();
			Timecode markerIn=Timecode.parseTimecode(tokenizer.nextToken());
			tokenizer.nextToken();
			String name=tokenizer.nextToken();
			project.getMarkers().add(new Marker2(++cueCount,markerIn.time.doubleValue()-project.getProjectOffset(),name,null,Marker2.TYPE_CUE,Marker2.STYLE_DASHED));
		}
	}

}
