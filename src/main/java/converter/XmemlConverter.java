package converter;

import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import project.model.Clip2;
import project.model.Envelope;
import project.model.EnvelopePoint;
import project.model.Fade;
import project.model.Marker2;
import project.model.Metadata2;
import project.model.Project2;

import net.sydenia.util.ConformId;
import net.sydenia.util.HueColorCycle;
import net.sydenia.util.LogSink;
import net.sydenia.util.Timebase;
import net.sydenia.util.SydeniaUtils;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.xmeml.Audio;
import net.sydenia.xmeml.Bin;
import net.sydenia.xmeml.Children;
import net.sydenia.xmeml.Clip;
import net.sydenia.xmeml.Clipitem;
import net.sydenia.xmeml.Effect;
import net.sydenia.xmeml.File;
import net.sydenia.xmeml.Filter;
import net.sydenia.xmeml.Format;
import net.sydenia.xmeml.Keyframe;
import net.sydenia.xmeml.Labels;
import net.sydenia.xmeml.Logginginfo;
import net.sydenia.xmeml.Marker;
import net.sydenia.xmeml.Media;
import net.sydenia.xmeml.Parameter;
import net.sydenia.xmeml.Project;
import net.sydenia.xmeml.Rate;
import net.sydenia.xmeml.Sequence;
import net.sydenia.xmeml.Track;
import net.sydenia.xmeml.Transitionitem;
import net.sydenia.xmeml.Video;
import net.sydenia.xmeml.Xmeml;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmemlConverter {

	static public final String defaultRole = "Audio";
	
	/**
	 * Constant for the Premiere value "mono".
	 */
	static public final String mono = "mono";
	
	/**
	 * Constant for the Premiere value "stereo".
	 */
	static public final String stereo = "stereo";
	
	/**
	 * Constant for the Premiere value "5.1".
	 */
	static public final String surround51 = "5.1";
	
	/**
	 * Constant for the Premiere value "SixteenChannel".
	 */
	static public final String sixteenChannel = "SixteenChannel";
	
	private XmemlConverter parent;
	private Xmeml xmeml;
	private SydeniaSettings settings;
	private LogSink context;
	
	private Map<String,File> fileCache = new HashMap<String,File>();
	private Map<String,Sequence> sequenceCache = new HashMap<String,Sequence>();
	private Map<String,List<Clip2>> nestedItemCache = new HashMap<String,List<Clip2>>();
	private Map<String,Clip> clipCache = new HashMap<String,Clip>();
	private Set<String> missingFileIds = new HashSet<String>();
	private Set<String> referencedFileIds = new LinkedHashSet<String>();
	private Map<String,List<AudioEntry>> groupEntries = new LinkedHashMap<String,List<AudioEntry>>();
	private Set<String> fileChannels = new LinkedHashSet<String>();
	private List<Clip2> items = new ArrayList<Clip2>();
	
	private Rate rate;
	private Clipitem pendingClip;
	private Transitionitem lastTransition;
	private Audio currentAudio;
	private Track currentTrack;
	private int trackIndex;
	private int clipCount = 0;
	private int groupCount = 0;
	
	private Map<String,Long> colorCache = new HashMap<String, Long>();
	private HueColorCycle colorGenerator = new HueColorCycle();

	
	/**
	 * Constructor.
	 * 
	 * @param xmeml
	 *            the xml structure to parse.
	 * @param context
	 *            context for logging.
	 * @param options
	 *            generation options.
	 */
	public XmemlConverter(Xmeml xmeml, LogSink context, SydeniaSettings options) {
		super();
		this.xmeml = xmeml;
		this.settings = options;
		this.context = context;
	}
	
	/**
	 * Constructor for nested sequences.
	 * 
	 * @param parent parent converter.
	 */
	public XmemlConverter(XmemlConverter parent) {
		super();
		this.parent = parent;
		this.xmeml = parent.xmeml;
		this.context = parent.context;
		this.settings = parent.settings;
	}

	/**
	 * Utility method to create an instance.
	 * 
	 * @param source
	 *            the source File to be read.
	 * @param options
	 *            conversion options.
	 * @param context
	 *            used for logging.
	 * @return a new XmemlConverter instance.
	 */
	static public XmemlConverter parse(java.io.File source, SydeniaSettings options, LogSink context) {
		try {
			Serializer serializer = new Persister();
			context.logInfo("Parsing XML");
			Xmeml xmeml = serializer.read(Xmeml.class, source, false);
			context.logWarning("Xmeml version " + xmeml.getVersion());
			XmemlConverter converter = new XmemlConverter(xmeml, context, options);
			context.logInfo("Caching clips");
			converter.cacheClips();
			return converter;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to parse XML", e);
		}
	}

	public LogSink getContext() {
		return context;
	}
	
	/**
	 * The XMEML structure will contain one or more sequences buried
	 * inside a mass of bins and clipitems. This convenience finds 
	 * all those sequences and puts them into a flat list.
	 * 
	 * @return a new flat list containing all sequences in the XMEML structure.
	 */
	public List<Sequence> getSequences() {
		List<Sequence> list = new ArrayList<Sequence>();
		if (xmeml.getSequence() != null)
			list.addAll(xmeml.getSequence());
		if (xmeml.getBin() != null)
			for (Bin bin : xmeml.getBin())
				collectSequences(bin.getChildren(), list);
		if (xmeml.getProject() != null) 
			for (Project proj : xmeml.getProject())
				collectSequences(proj.getChildren(), list);
		return list;
	}
	
	/**
	 * Search a bin recursively for sequences.
	 * 
	 * @param children the bin children. May be null.
	 * @param list receive all found sequences that have media and a rate.
	 */
	private void collectSequences(Children children, List<Sequence> list) {
		if (children != null && children.getBinOrClipOrSequence() != null) {
			for (Object child : children.getBinOrClipOrSequence()) {
				if (child instanceof Sequence) {
					Sequence seq = (Sequence) child;
					// Bin sequences without media or a rate are skipped, along with anything
					// nested in them.
					if (seq.getMedia() != null && seq.getRate() != null) {
						list.add(seq);
						collectSequencesFromMedia(seq.getMedia(), list);
					}
				} else if (child instanceof Bin)
					collectSequences(((Bin) child).getChildren(), list);
			}
		}
	}
	
	/**
	 * Collect all the sequence items embedded in a collection of media items.
	 * 
	 * @param media media holding video and audio tracks.
	 * @param list to receive all sequences found.
	 */
	private void collectSequencesFromMedia(Media media, List<Sequence> list) {
		for (Video video : media.getVideo()) {
			if (video.getTrack() != null)
				for (Track track : video.getTrack())
					collectSequencesFromTrack(track, list);
		}
		for (Audio audio : media.getAudio()) {
			if (audio.getTrack() != null)
				for (Track track : audio.getTrack())
					collectSequencesFromTrack(track, list);
		}
	}
	
	/**
	 * Collect all the sequence items embedded in a track.
	 * 
	 * @param track track to search.
	 * @param list to receive all sequences found.
	 */
	private void collectSequencesFromTrack(Track track, List<Sequence> list) {
		if (track.getClipitemOrTransitionitem() != null) {
			for (Object item : track.getClipitemOrTransitionitem()) {
				if (item instanceof Clipitem) {
					Clipitem clipitem = (Clipitem)item;
					Sequence seq = clipitem.getSequence();
					if (seq != null && seq.getMedia() != null) {
						list.add(seq);
						collectSequencesFromMedia(seq.getMedia(), list);
					}
				}
			}
		}
	}
	
	public Sequence findSequence(String id) {
		List<Sequence> sequences = getSequences();
		for (Sequence sequence : sequences) {
			if (sequence.getId() != null && sequence.getId().equals(id))
				return sequence;
		}
		return null;
	}
	
	/**
	 * Convert a Sequence of the Xmeml structure to a Project.
	 * 
	 * @param sequence to be converted.
	 * @return a Project2 object.
	 */
	public Project2 buildProject(Sequence sequence) {
		context.logWarning("Building project");

		Project2 project = new Project2();
		
		List<Clip2> items = convertSequence(sequence);
		
		// Apply any general options to the collected items
		if (settings.isCondensedLayout()) {
			// This uses a raw Comparator. Sorting by position lets findSpaceForClip place the items
			// in time order for the condensed layout.
			Collections.sort(items, new Comparator() {
				public int compareItems(Clip2 item1, Clip2 item2) {
					double position1 = item1.getPosition();
					double position2 = item2.getPosition();
					return position1 == position2 ? 0 : position1 > position2 ? 1 : -1;
				}
				
				@Override
				public int compare(Object arg0, Object arg1) {
					return compareItems((Clip2) arg0, (Clip2) arg1);
				}
			});
		}
		
		for (Iterator<Clip2> itemIterator = items.iterator(); itemIterator.hasNext(); ) {
			Clip2 item = itemIterator.next();
			
			// Add the item to the project
		
			Metadata2 notes = item.getNotes();
			String path = item.getSourceFileName();
			// The reel is the bare file name. ConformId ties that name to the item's timing so the
			// item can be matched again, and it is stored in the notes as the CID header.
			String reel = path != null ? new java.io.File(path).getName() : null;
			item.setSourceFileName(path);
			if (reel != null) {
				ConformId cid = new ConformId(reel, item.getPosition(), item.getSlipOffset(), item.getLength());
				notes.setHeaderValue("CID", cid.toString());
			}
			
			// The CID header is written before the muted check, so a skipped item's notes are
			// changed all the same.
			if (settings.isExcludeDisabledSources() && item.isMute()) {
				context.logWarning("Ignoring muted item " + item.getName());
				continue;
			}

			// Track type 0 puts items of every channel count on shared tracks. Otherwise tracks
			// are also split by channel count.
			int trackType = settings.isSortByChannels() ? item.getTrackType() : 0; // 0 = combine into one track
			
			if (settings.isCondensedLayout()) {
				project.getSequence().findSpaceForClip(item.getRole(), item, trackType).getItems().add(item);
			} else {
				project.getSequence().findTrack(item.getRole(), trackType, item.getTrackIndex()).getItems().add(item);
			}
			context.logWarning("Added item " + item.getName() + " to tracks");
		}
		
		// Add the markers to the project
		if (sequence.getMarker() != null) {
			long markerId = 0;
			long regionId = 0;
			for (Marker marker : sequence.getMarker()) {
				double position = toSeconds(marker.getIn());
				// An out of -1 or lower marks a point marker. Any out of 0 or above makes a
				// region, which is emitted as two Marker2 entries, start and end, sharing one
				// region id. Points and regions number their ids separately from 1.
				boolean region = marker.getOut() >= 0;
				int type = region ? Marker2.TYPE_RANGE : Marker2.TYPE_CUE;
				if (region) {
					project.getMarkers().add(new Marker2(++regionId, position, marker.getName(), marker.getComment(), type));
					position = toSeconds(marker.getOut());
					project.getMarkers().add(new Marker2(regionId, position, marker.getName(), marker.getComment(), type));
				} else {
					project.getMarkers().add(new Marker2(++markerId, position, marker.getName(), marker.getComment(), type));
				}
			}
		}
		
		// Add project info
		project.setName(sequence.getName());
        if (sequence.getTimecode() != null) 
            project.setProjectOffset(toSeconds(sequence.getTimecode().getFrame().longValue()));
        // The sample rate is read from the first audio element, so the sequence needs at least one
        // audio element. A missing format falls back to 48 kHz.
        Format format = sequence.getMedia().getAudio().get(0).getFormat();
        if (format != null) {
            int sampleRate = sequence.getMedia().getAudio().get(0).getFormat().getSamplecharacteristics().getSamplerate().intValue();
            project.setSampleRate(sampleRate);
        }
        else {
            project.setSampleRate(48000); // set default with no information
        }
        // Timecode and its display format must be present, although the offset above is guarded
        // against null. Any display format other than "NDF" is treated as drop-frame.
        Timebase timebase = new Timebase(sequence.getRate().getTimebase().intValue(), sequence.getRate().isNtsc(), !sequence.getTimecode().getDisplayformat().equals("NDF"));
		project.setFrameRate(SydeniaUtils.timebaseToFrameRate(timebase));
		
		return project;
	}
	
	
	/**
	 * Convert all the clipitems of a sequence to Clip2s.
	 * 
	 * @param sequence to be converted.
	 * @return a List of Clip2 objects. The list may be empty but will not be null.
	 */
	public List<Clip2> convertSequence(Sequence sequence) {
		String name = sequence.getId() + (sequence.getName() != null ? " (" + sequence.getName() + ")" : "");
		context.logWarning("---- Converting sequence " + name + " ----");
		return convertMedia(sequence.getMedia(), sequence.getRate());
	}
	
	public List<Clip2> convertMedia(Media media, Rate rate) {
		this.rate = rate;
		if (media != null) {
			for (Video video : media.getVideo())
				convertVideo(video);
            // audio
			trackIndex = 0;
			for (Audio audio : media.getAudio()) 
				convertAudio(audio);
		}
		// Groups can be built only after every track has been seen, because the channels of one
		// source lie on separate tracks.
		buildGroups();
		context.logWarning("---- Converted " + items.size() + " items ----");
		return items;
	}
	
	public void convertVideo(Video video) {
		for (Track track : video.getTrack())
			convertTrack(track, false);
	}
	
	public void convertAudio(Audio audio) {
		currentAudio = audio;
		for (Track track : audio.getTrack()) {
			convertTrack(track, true);
		}
		currentAudio = null;
	}
	
	/**
	 * Convert the clipitems and transitions of a track.
	 * 
	 * @param track to convert.
	 * @param isAudio whether the track is an audio track.
	 */
	public void convertTrack(Track track, boolean isAudio) {
		currentTrack = track;
		context.logWarning("Track found. Output channel index is " + track.getOutputchannelindex());
		// Transition state must not carry over from one track to the next.
		pendingClip = null;
		lastTransition = null;
		for (Object item : track.getClipitemOrTransitionitem()) {
			if (item instanceof Clipitem)
				convertClipitem((Clipitem)item, isAudio);
			else if (item instanceof Transitionitem)
				convertTransition((Transitionitem)item, isAudio);
		}
		currentTrack = null;
		++trackIndex;
	}
	
	/**
	 * Convert an Xmeml Clipitem to Reaper structures.
	 * 
	 * A clipitem may reference a Sequence or an audio Clip, and may be split by Transitionitems.
	 * If that happens, it creates temporarily invalid start and/or end fields.
	 * The start and/or end must be copied from the connected transitions but
	 * it is only when the end transition has been found that the clipitem can 
	 * finally be referenced.
	 * 
	 * @param clipitem the clipitem to convert.
	 * @param isAudio whether the clipitem is on an audio track.
	 */
	public void convertClipitem(Clipitem clipitem, boolean isAudio) {
		context.logWarning("Clipitem found " + clipitem.getName());
		context.logWarning("Start=" + clipitem.getStart() + ", End=" + clipitem.getEnd() + ", In=" + clipitem.getIn() + ", Out=" + clipitem.getOut() + ", Dur=" + clipitem.getDuration());
		if (clipitem.getFile() != null)
			context.logWarning("File Id=" + clipitem.getFile().getId() + ", Path=" + clipitem.getFile().getPathurl());
		cacheClipitem(clipitem);
		
		// Detect splitting transitions
		
		long start = clipitem.getStart().intValue();
		long end = clipitem.getEnd().intValue();
		boolean defer = false;
		boolean leftFade = false;
		// An end of -1 means the clipitem ends inside a following transition, so it is held in
		// pendingClip until convertTransition supplies the end. Without that, the item would be
		// queued with an invalid end.
		if (end == -1) {
			// End is not valid. Must be filled from a rightward transition.
			defer = true;
		} else if (start == -1) {
			// Start is not valid. Must be filled from a leftward transition.
			leftFade = true;
			// A start of -1 means the clipitem begins inside the preceding transition. That
			// transition's start becomes the item start, and the transition later gives the
			// fade-in. lastTransition must be non-null here, or this throws.
			start = lastTransition.getStart().longValue();
			end = clipitem.getEnd().longValue();
		}

		if (clipitem.getSequence() != null) {
			Sequence seq = getSequence(clipitem.getSequence().getId());
			if (seq == null || seq.getMedia() == null) {
				context.logWarning("*** No media found for sequence: " + clipitem.getSequence().getId());
			} else {
				// Each nested sequence is converted only once per converter and reused for every
				// clipitem that references it. The child converter borrows and returns the clip
				// and group counters, so the progress numbering in the log keeps running.
				if (!nestedItemCache.containsKey(seq.getId())) {// Convert the nested sequence ...
					context.logWarning("Converting nested sequence");
					XmemlConverter convert = new XmemlConverter(this);
					convert.clipCount = clipCount;
					convert.groupCount = groupCount;
					List<Clip2> nestedItems = convert.convertSequence(seq);
					clipCount = convert.clipCount;
					groupCount = convert.groupCount;
					nestedItemCache.put(seq.getId(), nestedItems);
					context.logWarning("Converting nested sequence");
				}
				// ... and mix it into the current
				if (!defer)
					queueAudioEntry(clipitem, start, end, null, null, isAudio);
			}
		} else {
			if (clipitem.getMulticlip() == null) {
				// Not a multiclip. Process it.
				if (!defer)
					queueAudioEntry(clipitem, start, end, leftFade ? lastTransition : null, null, isAudio);
			}
		}
		
		// Set up for completion by a rightward transition clipitem if necessary.
		pendingClip = defer ? clipitem : null;
	}
	
	/**
	 * Complete a pending clipitem whose end is given by this transition,
	 * then remember the transition for the following clipitem.
	 * 
	 * @param transition the transition found on the track.
	 * @param audio whether the transition is on an audio track.
	 */
	public void convertTransition(Transitionitem transition, boolean audio) {
		context.logWarning("Transition found " + toSeconds(transition.getStart()) + " <-> " + toSeconds(transition.getEnd()));
		if (pendingClip != null) {
			// Must be ending a prior clipitem.
			boolean leftFade = false;
			boolean rightFade = true;
			long start = pendingClip.getStart().longValue();
			// A deferred clipitem can also start inside an earlier transition. In that case the
			// item spans both transitions and gets a fade at each end.
			if (start == -1 && lastTransition != null) {
				// If the pending clipitem has no start time, it must be
				// referencing a prior, leftward transition.
				leftFade = true;
				start = lastTransition.getStart().longValue();
			}
			// rightFade is always true here, because the transition that ends the pending clip
			// always becomes its fade-out.
			long end = transition.getEnd().intValue();
			if (start == -1 || end == -1) {
				// Defend against invalid start and end
				context.logWarning("*** Invalid start/end values. Ignoring clip! start=" + start + ", end=" + (end));
			} else { 
				queueAudioEntry(pendingClip, start, end, leftFade ? lastTransition : null, rightFade ? transition : null, audio);
			}
		}
		pendingClip = null;
		// The transition is remembered whether or not it ended a clip, so that a following
		// clipitem with start -1 can take its start from it.
		lastTransition = transition;
	}
	
	/**
	 * Queue an audio clipitem in the group keyed by its start, end and source.
	 * Non-audio clipitems are ignored.
	 *  
	 * @param clipitem the element that needs processing
	 * @param start start time relative to base clock, in Xmeml units
	 * @param end end time relative to base clock, in Xmeml units
	 */
	private void queueAudioEntry(Clipitem clipitem, long start, long end, Transitionitem leftTransition, Transitionitem rightTransition, boolean isAudio) {

		context.logInfo("Found clip #" + (++clipCount));

        if(isAudio) {
            context.logWarning("Finalising audio clipitem " + clipitem.getName());
            context.logWarning("clipitem sequence = " + clipitem.getSequence());
            context.logWarning("clipitem file = " + clipitem.getFile());
            // The key joins start, end and the nested sequence id, or else the file id. Clipitems
            // that are channels of one source at the same span share a key and land in one group.
            // A non-sequence clipitem with no file throws here.
            String groupId = start + "|" + end + "|" + (clipitem.getSequence() != null ? clipitem.getSequence().getId() : clipitem.getFile().getId());
            List<AudioEntry> entries = groupEntries.get(groupId);
            if (entries == null) {
                entries = new ArrayList<AudioEntry>();
                groupEntries.put(groupId, entries);
            }
            AudioEntry entry = new AudioEntry();
            entry.clipitem = clipitem;
            entry.start = start;
            entry.end = end;
            entry.leftTransition = leftTransition;
            entry.rightTransition = rightTransition;
            entry.audio = currentAudio;
            entry.trackIndex = trackIndex;
            entry.track = currentTrack;
            entries.add(entry);
        } else {
            context.logWarning("Ignoring non audio clipitem " + clipitem.getName());
        }
	}

	/**
	 * Turn each queued group of clipitems into Reaper items.
	 */
	private void buildGroups() {
		// groupEntries is a LinkedHashMap, so groups are built in the order their first clipitem
		// was queued.
		for (String groupId : groupEntries.keySet()) {
			if (parent == null)
				context.logInfo("Building group #" + (++groupCount));
			context.logWarning("--- Group " + groupId + " ---");
			
			// For each group of clipitems identified from the start/end times gathered earlier, check if they are mono
			List<AudioEntry> entries = groupEntries.get(groupId);
            // Dump entries
			for (AudioEntry entry : entries) {
				Clipitem clipitem = entry.clipitem;
				context.logWarning("+++ Item " + clipitem.getId() + " (" + clipitem.getName() + "), masterclipid=" + clipitem.getMasterclipid());
				context.logWarning("Premiere Track Type: " + entry.track.getPremiereTrackType());
				context.logWarning("Clip Channel Type: " + entry.clipitem.getPremiereChannelType());
				context.logWarning("Track Index: " + entry.trackIndex);
				context.logWarning("Track Enabled: " + entry.track.isEnabled());
				context.logWarning("Clip Enabled: " + entry.clipitem.isEnabled());
				context.logWarning("Source track: " + (clipitem.getSourcetrack() != null ? clipitem.getSourcetrack().getTrackindex() : null));
			}
			
			// A group becomes a single item with the group size as track type, unless its clipitems are mono.
			// Nested sequences are processed separately.
			int trackType = entries.size();
			// The group list always holds at least one entry, because queueAudioEntry creates a
			// list only when it is about to add to it. The first entry stands for the whole group:
			// its enabled flags, its sequence and its channel type decide how the group is built.
			AudioEntry root = entries.get(0);
			boolean mute = !root.clipitem.isEnabled() || !root.track.isEnabled();
			
			if (root.clipitem.getSequence() != null) {
				// Expand a nested sequence
				Clipitem clipitem = root.clipitem;
				Sequence sequence = clipitem.getSequence();
				
				long start = root.start;
				long end = root.end;
				
				List<Clip2> nestedReaperItems = nestedItemCache.get(sequence.getId());
				
				if (nestedReaperItems != null) {
					context.logWarning("Finalising nested sequence " + sequence.getId());
					long in = clipitem.getIn().longValue();
					long out = clipitem.getOut().longValue();
					// An in or out of -1 means the value is not set. The nested content is then
					// treated as running from 0 to the clipitem duration. Out is computed but does
					// not affect the cropping below.
					if (in == -1) in = 0;
					if (out == -1) out = clipitem.getDuration().longValue();
					

                    // Move the nested items into place and crop them to the clipitem
					for (Clip2 cachedItem : nestedReaperItems) {
						Clip2 item = new Clip2(cachedItem);
						// A muted host clipitem or host track mutes every nested item. An item
						// that was already muted stays muted.
						item.setMute(item.isMute() || mute);
						// Nested positions are relative to the nested sequence. Adding start - in
						// maps the nested frame "in" onto the parent frame "start". For example,
						// with start 100, in 25 and 25 fps, every item moves 3 s later.
						item.setPosition(item.getPosition() + toSeconds(start - in));
						// Nested track indices are offset by the parent track index, so the nested
						// tracks stack from the host clipitem's track.
						item.setTrackIndex(root.trackIndex + item.getTrackIndex());
						// An item that begins before the clipitem start is trimmed from the front.
						// Its slip offset grows by the same amount so that the audio stays in
						// sync.
						double excess = toSeconds(start) - item.getPosition();
						if (excess > 0) {
							item.setPosition(item.getPosition() + excess);
							item.setSlipOffset(item.getSlipOffset() + excess);
							item.setLength(item.getLength() - excess);
						}
						excess = item.getPosition() + item.getLength() - toSeconds(end);
						if (excess > 0) {
							item.setLength(item.getLength() - excess);
						}
						// Items that lie wholly outside the clipitem span end up with zero or
						// negative length, and those are dropped.
						if (item.getLength() > 0) {
							items.add(item);
							context.logWarning("Nested item added: " + item.getName());
						} else
							context.logWarning("Nested item cropped: " + item.getName());
					}
				} else
					context.logWarning("Ignoring nested sequence. No cached items for sequence " + sequence.getId());
			} else {
				String premiereClipType = root.clipitem.getPremiereChannelType();
				if (premiereClipType != null && premiereClipType.equalsIgnoreCase(mono)) {
                    // Process multiple mono clipitems 
					for (AudioEntry entry : entries) {
						// Each mono clipitem must carry a sourcetrack with a track index, or this
						// line throws. The index picks the channel of the source file the item
						// plays.
						int chi = entry.clipitem.getSourcetrack().getTrackindex().intValue();
						
						int chm = 0;
						mute = !entry.clipitem.isEnabled() || !entry.track.isEnabled();
						switch (chi) {
							// Only case 1 leaves chm at 3; case 0 has no break, so it sets 0 and
							// then falls through to 3, giving the same channel mode as case 1.
							// Case 2 gives 4, and from 3 upward the mode is 5 + chi - 3, so chi 3
							// gives 5 and chi 4 gives 6.
							case 0 : chm = 0; case 1 : chm = 3; break;
							case 2 : chm = 4; break;
							default : chm = 5 + chi - 3; break;
						}
						createReaperItem(entry, 1, chm, mute);
					}
				} else {
					createReaperItem(root, trackType, 0, mute);
				}
			}
		}
		context.logWarning("File channels in project: " + fileChannels);
	}

	/**
	 * Create a single Reaper item from a queued clipitem.
	 * 
	 * @param entry the queued clipitem to be capsulated by the Reaper item.
	 * @param trackType the Reaper item's track type.
	 * @param chanMode the Reaper item's channel mode.
	 * @param mute will the item be muted?
	 */
	private void createReaperItem(AudioEntry entry, int trackType, int chanMode, boolean mute) {
		
		Clip2 item = new Clip2();
		
		item.setName(entry.clipitem.getName());
		item.setChannelMode(chanMode);
		item.setTrackType(trackType);
		item.setTrackIndex(entry.trackIndex);
		item.setMute(mute);
		String role = defaultRole;
		Labels labels = entry.clipitem.getLabels();
		if (labels != null && settings.isColorsAsRoles()) {
			String label2 = labels.getLabel2();
			if (label2 != null && label2.trim().length() > 0)
				role = label2;
		}
		item.setRole(role);
		item.setPosition(toSeconds(entry.start));
		item.setLength(toSeconds(entry.end-entry.start));
		long in = entry.clipitem.getIn().longValue();
		if (in == -1)
			in = 0;
		item.setSlipOffset(toSeconds(in));
		applyVolumeEnvelope(entry, item);
		
		if (entry.leftTransition != null) {
			double fadeLength = toSeconds(entry.leftTransition.getEnd().longValue() - entry.leftTransition.getStart().longValue());
			item.setFadeIn(new Fade(Fade.TYPE_LINEAR, Fade.DEFAULT_LENGTH, fadeLength));
		}
		if (entry.rightTransition != null) {
			double fadeLength = toSeconds(entry.rightTransition.getEnd().longValue() - entry.rightTransition.getStart().longValue());
			item.setFadeOut(new Fade(Fade.TYPE_LINEAR, Fade.DEFAULT_LENGTH, fadeLength));
		}
		
		Logginginfo logginginfo = entry.clipitem.getLogginginfo();
		if (logginginfo != null && logginginfo.getScene() != null && logginginfo.getShottake() != null) {
			Metadata2 notes = item.getNotes();
			notes.setHeaderValue("SCENE", logginginfo.getScene());
			notes.setHeaderValue("TAKE", logginginfo.getShottake());		
		}
        /* Find file reference in xml. When we know this filename exists, mark it as used */
		File file = findFile(entry.clipitem);
		// A file is recorded as missing when its id is not cached. That happens when the file
		// element had no pathurl wherever it was seen.
		String path = file != null ? toFilePath(file.getId()) : null;
		if (path != null) {
			item.setSourceFileName(path);
			markFileUsed(file);
			String reel = new java.io.File(path).getName()  ;
			// One colour per reel name is kept, so repeated uses of the same source file share a
			// colour.
			if (settings.isColourRepetition()) {
				Long color = colorCache.get(reel);
				if (color == null) {
					color = colorGenerator.nextRgb();
					colorCache.put(reel, color);
				}
				item.setColor(color);
			}
		}
		
		// Markers are converted and added to the description, unscaled
		List<Marker> markers = entry.clipitem.getMarker();
		if (markers != null) {
			for (Marker marker : markers) {
				double sourcePosition = toSeconds(marker.getIn());
				// Marker positions are in source frames. Subtracting the clipitem in converts them
				// to item-relative time, using the sequence rate.
				double itemPosition = sourcePosition - toSeconds(entry.clipitem.getIn());
				item.getNotes().appendLine("MARKER: " + SydeniaUtils.formatTimecode(itemPosition) + " " + SydeniaUtils.formatTimecode(sourcePosition) + (marker.getName() != null ? " " + marker.getName() : ""));
				if (marker.getComment() != null && marker.getComment().length() > 0) {
					item.getNotes().appendLine(marker.getComment());
				}	
			}
		}
		
		items.add(item);
		
		context.logWarning("Created reaper item: " + item.getName() + ": " + SydeniaUtils.formatTimecode(item.getPosition()) + " " + SydeniaUtils.formatTimecode(item.getPosition() + item.getLength()));
	}
	
	private void applyVolumeEnvelope(AudioEntry entry, Clip2 item) {
		boolean mute = true;
		if (entry.track.isEnabled() && entry.clipitem.isEnabled())
			mute = false;
		// This sets mute again from the entry's own flags, overriding the mute value already set
		// by createReaperItem.
		item.setMute(mute);
		if (entry.clipitem.getFilter() != null) {
			for (Filter filter : entry.clipitem.getFilter()) {
				if (filter.getEffect() != null) 
					for (Effect effect : filter.getEffect()) {
						// Only the "audiolevels" effect with a "level" parameter is read. Keyframe
						// times are in source frames; the slip offset is subtracted so the points
						// are relative to the item start.
						if (effect.getEffectid().equals("audiolevels") && effect.getParameter() != null) {
							for (Parameter parameter : effect.getParameter()) {
								if (parameter.getParameterid().equals("level")) {
									if (parameter.getKeyframe() != null) {
										Envelope env = new Envelope();
										for (Keyframe keyframe : parameter.getKeyframe()) {
											// The clipitem's own rate is preferred, because
											// keyframes use source media frames. The sequence rate
											// is the fallback.
											Rate rate = entry.clipitem.getRate();
											if (rate == null)
												rate = this.rate;
											double position = toSeconds(keyframe.getWhen().doubleValue(), rate) - item.getSlipOffset();
											double value = Double.parseDouble(keyframe.getValue());
											env.getPoints().add(new EnvelopePoint(position, value));
										}
										item.setVolumeEnvelope(env);
									}
									// Without a volume envelope, the parameter's value
									// gives the item's level.
									if (item.getVolumeEnvelope() == null && parameter.getValue() != null)
										item.setVolume(Double.parseDouble(parameter.getValue()));
								}
							}
						}
					}
			}
		}
	}
	
	public double toSeconds(double frames) {
        return toSeconds(frames, rate);
    }
	
	public double toSeconds(double frames, Rate rate) {
		// Drop-frame is always false here; only timebase and NTSC affect the seconds value.
		Timebase timebase = new Timebase(rate.getTimebase().intValue(), rate.isNtsc(), false);
		return timebase.framesToSeconds(frames);
	}

	
	public double toSeconds(BigInteger value) {
		return toSeconds(value.longValue());
	}
	
	/**
	 * A queued audio clipitem with its timing and track context.
	 */
	class AudioEntry {
        Clipitem clipitem;
		long start;
		long end;
		Transitionitem leftTransition;
		Transitionitem rightTransition;
		
		int trackIndex;
		
		Track track;
		Audio audio;
	}
	
	public List<Clip> getClips() {
		List<Clip> list = new ArrayList<Clip>();
		if (xmeml.getClip() != null)
			list.addAll(xmeml.getClip());
		if (xmeml.getBin() != null)
			for (Bin bin : xmeml.getBin())
				collectClips(bin.getChildren(), list);
		if (xmeml.getProject() != null) 
			for (Project proj : xmeml.getProject())
				collectClips(proj.getChildren(), list);
		return list;
	}
	
	/**
	 * Search a bin recursively for clips.
	 * 
	 * @param children the bin children. May be null.
	 * @param list receive all found clips.
	 */
	private void collectClips(Children children, List<Clip> list) {
		if (children != null && children.getBinOrClipOrSequence() != null) {
			for (Object child : children.getBinOrClipOrSequence()) {
				if (child instanceof Clip)
					list.add((Clip) child);
				else if (child instanceof Bin)
					collectClips(((Bin) child).getChildren(), list);
			}
		}
	}
	
	/**
	 * Cache all clips, and the files and sequences referenced by their media.
	 */
	public void cacheClips() {
		List<Clip> clips = getClips();
		for (Clip clip : clips) {
			clipCache.put(clip.getId(), clip);
			cacheMedia(clip.getMedia());
		}
	}
	
	/**
	 * Cache the files and sequences referenced by the media of the given sequences.
	 * @param list sequences to cache.
	 */
	public void cacheSequences(List<Sequence> list) {
		for (Sequence seq : list) {
			cacheMedia(seq.getMedia());
		}
	}
	
	public void cacheMedia(Media media) {
		if (media != null) {
			if (media.getVideo() != null)
				for (Video video : media.getVideo())
					cacheTracks(video.getTrack());
			if (media.getAudio() != null)
				for (Audio audio : media.getAudio())
					cacheTracks(audio.getTrack());
		}
	}
	
	public void cacheTracks(List<Track> tracks) {
		if (tracks != null) {
			for (Track track : tracks) {
				List<Object> items = track.getClipitemOrTransitionitem();
				if (items != null) 
					for (Object child : items) {
						if (child instanceof Clipitem) {
							Clipitem item = (Clipitem)child;
							cacheClipitem(item);
							if (item.getSequence() != null)
								cacheSequence(item.getSequence());
						}
					}
			}
		}
	}
	
	public void cacheClipitem(Clipitem clipitem) {
		File file = clipitem.getFile();
		if (file != null && file.getPathurl() != null)
			fileCache.put(file.getId(), file);
		Sequence seq = clipitem.getSequence();
		if (seq != null && seq.getMedia() != null)
			sequenceCache.put(seq.getId(), seq);
	}
	
	public void cacheSequence(Sequence seq) {
		cacheMedia(seq.getMedia());
	}
	
	public Clip getClip(String id) {
		return clipCache.get(id);
	}
	
	public void markFileUsed(File file) {
		if (file != null)
			referencedFileIds.add(file.getId());
		// a nested sequence's files are used by the sequences it sits in too
		if (parent != null)
			parent.markFileUsed(file);
	}
	
	public File findFile(Clipitem clipitem) {
		String id = clipitem.getFile().getId();
		File file = getFile(id);
		if (file == null) {
			missingFileIds.add(id);
		}
		return file;
	}
	
	public File getFile(String id) {
		File file = fileCache.get(id);
		return file == null && parent != null ? parent.getFile(id) : file;
	}
	
	public Sequence getSequence(String id) {
		Sequence sequence = sequenceCache.get(id);
		return sequence == null && parent != null ? parent.getSequence(id) : sequence;
	}
	
	/**
	 * Look up a file by identifier and return its local path,
	 * or null if there is no such file or its URL cannot be converted.
	 * 
	 * @param id file identifier.
	 * @return file path or null if there is no matching file.
	 */
	public String toFilePath(String id) {
		File file = getFile(id);
		if (file != null && file.getPathurl() != null) {
			try {
				String path = file.getPathurl();
				context.logWarning("Converting original path " + path);
				// Escape characters that would otherwise break URL parsing.
				path = path.replace("[", "%5B");
				path = path.replace("]", "%5D");
				path = path.replace("#", "%23");
				path = path.replace("?", "%3F");
				context.logWarning("Converting modified path " + path);

				// Any conversion failure is logged and yields null rather than stopping the whole
				// export.
				return new URL(path).toURI().getPath();
			} catch (Exception e) {
				context.logError(e);
				return null;
			}
		} else
			return null;
	}
	
	public List<String> getFilePaths() {
		List<String> paths = new ArrayList<String>();
		for (String id : referencedFileIds) {
			File file = fileCache.get(id);
			if (file != null) {
				String path = toFilePath(file.getId());
				// A path that fails to convert is added as null.
				paths.add(path);
			} else {
				context.logWarning("File missing from cache with id " + id);
			}
		}
		return paths;
	}

}
