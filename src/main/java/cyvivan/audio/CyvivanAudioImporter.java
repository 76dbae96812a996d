/*
 * Reads an XML timeline export, unmarshalled with JAXB into a CYVIVAN tree, and rebuilds its audio
 * as a Project2 timeline of Clip2 items. load parses the file and checks its version. convert then
 * walks the sequence's story elements through convertChildren, which follows ref-clips, multicam
 * angles and the first audition take into nested StoryContext chains and passes each Audio element
 * to convertAudio. convertAudio climbs that chain from the audio outward, narrowing the crop and
 * gathering volume, mutes, markers, metadata and channel remaps, then adds one cloned Clip2 per
 * remaining channel source through addItemForSource. The counters, seenMarkers, reelColours and
 * multicamSource are instance state shared by the whole walk; convertSequence resets only the
 * counters.
 */
package cyvivan.audio;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import project.model.Clip2;
import project.model.Envelope;
import project.model.EnvelopePoint;
import project.model.Fade;
import project.model.Marker2;
import project.model.Project2;

import net.sydenia.cyvivan.AdjustVolume;
import net.sydenia.cyvivan.Asset;
import net.sydenia.cyvivan.Audio;
import net.sydenia.cyvivan.AudioAuxSource;
import net.sydenia.cyvivan.AudioSource;
import net.sydenia.cyvivan.Audition;
import net.sydenia.cyvivan.ChapterMarker;
import net.sydenia.cyvivan.Clip;
import net.sydenia.cyvivan.ConformRate;
import net.sydenia.cyvivan.ConformUtil;
import net.sydenia.cyvivan.DecibelValueAdapter;
import net.sydenia.cyvivan.FCPXElement;
import net.sydenia.cyvivan.CYVIVAN;
import net.sydenia.cyvivan.Format;
import net.sydenia.cyvivan.KeyFrame;
import net.sydenia.cyvivan.MCAngle;
import net.sydenia.cyvivan.MCClip;
import net.sydenia.cyvivan.MCSource;
import net.sydenia.cyvivan.Marker;
import net.sydenia.cyvivan.Media;
import net.sydenia.cyvivan.Metadata;
import net.sydenia.cyvivan.Multicam;
import net.sydenia.cyvivan.Mute;
import net.sydenia.cyvivan.Param;
import net.sydenia.cyvivan.RefClip;
import net.sydenia.cyvivan.Sequence;
import net.sydenia.cyvivan.StoryElement;
import net.sydenia.cyvivan.TimeMap;
import net.sydenia.cyvivan.TimeValue;
import net.sydenia.util.ConformId;
import net.sydenia.util.HueColorCycle;
import net.sydenia.util.License;
import net.sydenia.util.LogSink;
import net.sydenia.util.UtilityRuntimeException;
import net.sydenia.util.Version;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CyvivanAudioImporter {

	/**
	 * Metadata keys looked up on each enclosing element; the first non-null value met while
	 * climbing outward becomes the SCENE or TAKE note header.
	 */
	public static final String SCENE_KEY = "com.apple.proapps.studio.scene";
	public static final String SHOT_KEY = "com.apple.proapps.studio.shot";
	public static final String ANGLE_KEY = "com.apple.proapps.studio.angle";
	/**
	 * Role given to an item when its audio element carries none.
	 */
	public final static String AUDIO_ROLE = "Audio";

	private LogSink logger;
	private SydeniaSettings settings;
	private CYVIVAN cyvivan;
	private Project2 timeline;
	/**
	 * Reset by convertSequence and reported by buildSummary; foundCount also numbers the log lines
	 * for each audio element.
	 */
	private int foundCount, usedCount, unusedCount, syncCount, missingRefCount, skippedCount;
	/**
	 * Every marker met on any level of any audio item; its list index plus one is its marker id,
	 * so one marker reached from several items keeps the same id. It is never cleared between
	 * sequences.
	 */
	private List<Marker> seenMarkers = new ArrayList<Marker>();
	/**
	 * Source of the next colour when a reel has none yet in reelColours.
	 */
	private HueColorCycle colourSource = new HueColorCycle();
	/**
	 * Set only while convertMulticamClip walks one angle, and reset to null afterwards;
	 * convertAudio reads it when it climbs through an MCClip level.
	 */
	private MCSource multicamSource;
	private License license;
	private Map<Integer, Long> frameCounts = new HashMap<Integer, Long>();
	/**
	 * Reel name to RGB colour, so all items cut from the same file share one colour when colour
	 * repetition is on.
	 */
	private Map<String, Long> reelColours = new HashMap<String, Long>();

	private Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();

	/**
	 * Cleared per audio item; while climbing, the first Clip level met is kept, and each MCClip
	 * level overwrites it, so the outermost MCClip wins.
	 */
	private FCPXElement firstClip;

	public CyvivanAudioImporter(LogSink context, CYVIVAN cyvivan, SydeniaSettings options) {
		logger = context;
		this.cyvivan = cyvivan;
		settings = options;
	}

	/**
	 * Unmarshals the file into a CYVIVAN tree and returns an importer for it; any parse error
	 * propagates, and an unsupported version throws UtilityRuntimeException after logging a
	 * warning.
	 */
	public static CyvivanAudioImporter load(LogSink context, File file, SydeniaSettings options) throws Exception {

		JAXBContext jc = JAXBContext.newInstance(CYVIVAN.class);
		Unmarshaller unmarshaller = jc.createUnmarshaller();

		// parse without resolving external entities or loading external DTDs
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
		// The input source is given the file's URI as its system id, so the parser reads the file
		// itself.
		SAXSource xmlSource = new SAXSource(xmlReader, new InputSource(file.toURI().toString()));
		CYVIVAN cyvivan = (CYVIVAN) unmarshaller.unmarshal(xmlSource);

		Version xmlVersion = new Version(cyvivan.getVersion());

		// Versions older than 1.4 or newer than 1.5, as Version compares them, are rejected; 1.4
		// and 1.5 themselves pass.
		if (xmlVersion.isOlderThan(new Version("1.4")) || xmlVersion.isNewerThan(new Version("1.5"))) {
			context.logWarning("WARNING: CYVIVAN Version " + cyvivan.getVersion() + " not supported in this release.");
			throw new UtilityRuntimeException("CYVIVAN version " + cyvivan.getVersion() + " is not supported.\n\n" +
					"Soundbridge 4.x requires FCPX XML 1.4 or 1.5.\n\n" +
					"Use 'export previous version' in FCPX.");
		}

		return new CyvivanAudioImporter(context, cyvivan, options);
	}

	/**
	 * Converts the document's single sequence and throws if there is none; afterwards the result
	 * is available from getTimeline.
	 */
	public void convert() {

		Sequence sequence = cyvivan.getSequence();
		if (sequence == null) {
			throw new UtilityRuntimeException("XML contains no sequences");
		}

		convertSequence(sequence);
	}

	public void convertSequence(Sequence sequence) {
		timeline = new Project2();
		timeline.setName(cyvivan.getName());
		// Timecode start in seconds, later subtracted from each crop offset so item positions are
		// relative to the sequence start.
		timeline.setProjectOffset(TimeValue.getAsDouble(sequence.getTcStart()));

		String fid = sequence.getFormat();
		Format format = cyvivan.findFormat(fid);
		logger.logWarning(format.getName());

		// Frame rate comes from the sequence format's frame duration together with the timecode
		// format.
		timeline.setFrameRate(SydeniaUtils.toFrameRate(format.getFrameDuration(), sequence.getTcFormat()));
		// The literal "48k" gives 48000, any other given rate gives 44100, and a missing rate
		// defaults to 48000.
		if (sequence.getAudioRate() != null)
			timeline.setSampleRate(sequence.getAudioRate().equals("48k") ? 48000 : 44100);
		else
			timeline.setSampleRate(48000);

		// Root context with no parent; every story context built during the walk hangs off this
		// one.
		StoryContext context = new StoryContext(null, sequence);

		// Counters start from zero for each sequence, while seenMarkers and reelColours keep their
		// entries.
		foundCount = usedCount = unusedCount = syncCount = missingRefCount = skippedCount = 0;

		convertChildren(context, sequence);
		logMessage("----Conversion Complete----");
		logMessage(buildSummary());
	}

	public MCSource getMulticamSource() {
		return multicamSource;
	}

	/**
	 * Public so code holding the importer can add to the sync total shown by buildSummary.
	 */
	public void incrementSyncCount() {
		syncCount++;
	}


	public Project2 getTimeline() {
		return timeline;
	}

	/**
	 * Totals from the last conversion, one pair per line, ready to log.
	 */
	public String buildSummary() {
		return "Found " + foundCount + ", Used " + usedCount +
				"\nUnused " + unusedCount + ", Sync " + syncCount +
				"\n" +
				"Missing Refs: " + missingRefCount + "\n";
	}

	/**
	 * Recursively visits only StoryElement children, giving each a context whose parent is
	 * parentContext. Audio and ref-clip elements are converted and then still recursed into, so
	 * clips connected to them are converted as well. An audition converts only its first take and
	 * then skips its own children.
	 */
	private void convertChildren(StoryContext parentContext, FCPXElement parentElement) {

		if (parentElement.getChildren() != null) {
			for (FCPXElement childElement : parentElement.getChildren()) {

				if (childElement instanceof StoryElement) {
					StoryElement storyElement = (StoryElement) childElement;

					StoryContext childContext = new StoryContext(parentContext, storyElement);

					if (storyElement instanceof Audio) {
						convertAudio(childContext, (Audio) childElement);
					} else if (storyElement instanceof RefClip) {
						convertRefClip(childContext, (RefClip) storyElement);
					} else if (storyElement instanceof MCClip) {
						convertMulticamClip(childContext, (MCClip) storyElement);
					} else if (storyElement instanceof Audition) {
						// only the first take is converted; the other takes are not walked
						convertAudition(childContext, (Audition) storyElement);
						continue;
					}

					convertChildren(childContext, childElement);
				}
			}
		}
	}

	/**
	 * Builds the starting channel list for an audio leaf; it always returns exactly one
	 * ChannelSettings. Without an override it lists every channel of the asset, e.g. 2 sources of
	 * 2 channels gives "1, 2, 3, 4". If the asset reports zero channels the channel string stays
	 * null, and that source is later skipped when items are created.
	 */
	private List<ChannelSettings> createSources(StoryContext context, Asset asset, Audio audio) {
		List<ChannelSettings> sources = new ArrayList<ChannelSettings>();
		if (audio.getSrcCh() == null && audio.getSrcId() == null) {
			// no mono or stereo channel override
			int sourceCount = asset.getAudioSources();
			int channelCount = asset.getAudioChannels();
			String srcCh = null;

			for (int i = 0; i < sourceCount * channelCount; i++) {
				String ch = String.valueOf(i + 1);
				if (srcCh == null)
					srcCh = ch;
				else
					srcCh = srcCh + ", " + ch;
			}

			ChannelSettings channelSettings = new ChannelSettings(context, srcCh, audio.isEnabled());
			channelSettings.setRole(audio.getRole());
			channelSettings.setName(asset.getName());
			sources.add(channelSettings);

		} else {
			// audio has a mono or stereo override
			String srcCh;
			// When both overrides are present, the source id takes precedence over the channel
			// string.
			if (audio.getSrcId() != null) {
				srcCh = audio.getSrcId();
			} else {
				srcCh = audio.getSrcCh();
			}
			ChannelSettings channelSettings = new ChannelSettings(context, srcCh, audio.isEnabled());
			channelSettings.setRole(audio.getRole());
			channelSettings.setName(asset.getName());
			sources.add(channelSettings);
		}
		return sources;
	}

	/**
	 * Multiplies the source's linear gain by the decibel amount, e.g. about -6 dB roughly halves
	 * it. Because levels are visited from the audio outward, gains multiply across levels, while
	 * fades and the volume envelope are set only once, so the innermost level that defines them
	 * wins.
	 */
	private void applyAdjustVolume(AdjustVolume vol, StoryContext context, ChannelSettings source) {
		source.setVolume(source.getVolume() * SydeniaUtils.dbToLinear(vol.getAmount()));
		Param amountParam = vol.getAmountParam();
		if (amountParam != null) {

			if (amountParam.getFadeIn() != null && source.getFadeIn() == null) {
				source.setFadeIn(new Fade(SydeniaUtils.easingCode(amountParam.getFadeIn().getType()), amountParam
						.getFadeIn().getDuration().toDouble()));
			}
			if (amountParam.getFadeOut() != null && source.getFadeOut() == null) {
				source.setFadeOut(new Fade(SydeniaUtils.easingCode(amountParam.getFadeOut().getType()), amountParam
						.getFadeOut().getDuration().toDouble()));
			}
			if (amountParam.getKeyFrameAnimation() != null && source.getVolumeEnvelope() == null) {
				Envelope env = new Envelope();
				for (KeyFrame keyframe : amountParam.getKeyFrameAnimation().getKeyFrames()) {
					// Keyframe times are shifted by the element's crop start, so each point is
					// measured from the start of the element's visible range.
					double time = keyframe.getTime().toDouble() - context.getCrop().getStart();
					double value = SydeniaUtils.dbToLinear(DecibelValueAdapter.toDouble(keyframe.getValue()));
					env.getPoints().add(new EnvelopePoint(time, value));
				}
				source.setVolumeEnvelope(env);
			}

		}
	}

	/**
	 * Builds a step envelope at 0.0 while muted and 1.0 otherwise, e.g. mutes at 2–3 s and 5–6 s
	 * give (0,1)(2,0)(3,1)(5,0)(6,1). A source that already has a mute envelope keeps it.
	 */
	private void applyMutes(List<Mute> mutes, StoryContext context, ChannelSettings source) {
		if (source.getMuteEnvelope() == null) {
			Envelope env = new Envelope();
			for (int i = 0; i < mutes.size(); i++) {
				Mute mute = mutes.get(i);

				// Like keyframes, mute times are made relative to the element's crop start.
				double start = mute.getStart().toDouble() - context.getCrop().getStart();
				double duration = mute.getDuration().toDouble();
				double stop = start + duration;
				// crude implementation assumes mute elements are ordered
				if (i == 0 && start > 0.01) {
					// add 0 start point
					env.getPoints().add(new EnvelopePoint(0.0, 1.0));
				}

				env.getPoints().add(new EnvelopePoint(start, 0.0));
				env.getPoints().add(new EnvelopePoint(stop, 1.0));

			}
			source.setMuteEnvelope(env);
		}
	}

	/**
	 * Progress messages are written at warning level, so they appear in the log at that level;
	 * logDetail writes at info level.
	 */
	void logMessage(String msg) {
		logger.logWarning(msg);
	}

	void logError(Exception ex) {
		logger.logError(ex);
	}

	void logDetail(String msg) {
		logger.logInfo(msg);
	}


	/**
	 * Turns one audio element into zero or more timeline items. It climbs from the audio's own
	 * context to the root, narrowing the crop at every level that has a duration and gathering
	 * rate, mute, gain, metadata, markers and channel remaps. It then places the item and adds one
	 * clone per channel source. Elements without an asset reference are counted as missing and
	 * produce nothing.
	 */
	private void convertAudio(StoryContext context, Audio audio) {

		firstClip = null;
		foundCount++;
		logDetail("Processing item #" + foundCount);
		logMessage("------- Processing Audio #" + foundCount + " -------");
		context.refreshAncestors();

		if (audio.getRef() == null) {
			// audio clip has no source reference
			missingRefCount++;
			logMessage("*** WARNING: Audio missing asset reference: " + audio.getName());
			return;
		}

		// Asset start, channel layout and source path all come from this lookup.
		Asset asset = cyvivan.findAsset(audio.getRef());
		logMessage("Asset:" + asset.getId() + " (" + asset.getName() + ")");

		// Starts from the audio's own crop; each enclosing level can only narrow it further
		// through intersect.
		Crop crop = new Crop(context.getCrop());
		Clip2 item = new Clip2();
		// Unity gain, multiplied by the gain of each non-multicam level passed while climbing.
		item.setVolume(1.0);

		String role = audio.getRole() != null ? audio.getRole() : AUDIO_ROLE;
		item.setRole(role);

		String path = null;
		String reel = null;
		// The reel is the file name after the last slash of the asset's URI path, e.g. a path
		// ending "/A001.wav" gives "A001.wav". A src that URI.create rejects leaves name and
		// source file unset and uses the asset name as reel.
		try {
			URI uri = URI.create(asset.getSrc());
			path = uri.getPath();
			int lastSlash = path.lastIndexOf('/');
			reel = path.substring(lastSlash + 1);
			item.setName(reel);
			item.setSourceFileName(path);

		} catch (IllegalArgumentException ex) {
			// assets without a source file reference - have to use the asset name then
			reel = asset.getName();
		}

		String scene = null;
		String take = null;

		StoryContext ctx = context;
		// previousSourceContext marks the last level that remapped sources; previousSources holds
		// the channel list as it stands at the current level.
		StoryContext previousSourceContext = ctx;
		List<ChannelSettings> previousSources = createSources(context, asset, audio);

		while (ctx != null) {
			logMessage("CONTEXT: " + ctx);
			logMessage(crop.toString());
			// Levels without a duration neither crop nor remap sources, but the climb still passes
			// through them.
			if (ctx.hasDuration()) {
				logMessage("*Cropping to " + ctx.getCrop());
				Crop cut = new Crop(ctx.getCrop());

				// handle audio separation (JL effect)
				if (ctx.getElement().getAudioStart() != null) {
					// Split audio shifts the cut by the audio start's distance from the video
					// start, e.g. start 10 and audioStart 9 move offset and start by -1, and the
					// cut's duration becomes the audio duration.
					double jlDelta = TimeValue.getAsDouble(ctx.getElement().getAudioStart())
							- TimeValue.getAsDouble(ctx.getElement().getStart());
					cut.setOffset(cut.getOffset() + jlDelta);
					cut.setStart(cut.getStart() + jlDelta);
					cut.setDuration(TimeValue.getAsDouble(ctx.getElement().getAudioDuration()));
				}
				crop.intersect(cut);
				logMessage("*Crop result " + crop);
				if (ctx.getElement() instanceof Clip) {
					if (firstClip == null) {
						firstClip = ctx.getElement();
					}
				} else if (ctx.getElement() instanceof MCClip) {
					firstClip = ctx.getElement();
				}

				if (!ctx.getElement().isEnabled()) {
					item.setMute(true);
				}

				// When scaling is enabled and both frame durations are known, rate is sequence
				// frame duration over clip frame duration; e.g. 0.04 over 0.0417 gives about
				// 0.959. A "*" prefix on the name marks conformed items.
				ConformRate conform = ctx.getElement().getConformRate();
				if (conform != null && conform.isScaleEnabled()) {
					TimeValue sequenceRate = null;
					StoryContext sequenceContext = ctx.findSequenceContext();

					String sfid = sequenceContext.getElement().getFormat();
					Format sequenceFormat = getCyvivan().findFormat(sfid);
					if (sequenceFormat != null) {
						sequenceRate = sequenceFormat.getFrameDuration();
					}

					TimeValue clipRate = null;
					if (conform.getSrcFrameRate() != null) {
						clipRate = ConformUtil.toTimeValue(conform.getSrcFrameRate());
					}
					// If a source frame rate was given, the clip format's own frame duration, when
					// that format is found, replaces it before the division.
					if (clipRate != null) {
						String cfid = ctx.getElement().getFormat();
						Format clipFormat = getCyvivan().findFormat(cfid);
						if (clipFormat != null) {
							clipRate = clipFormat.getFrameDuration();
						}
					}

					if (clipRate != null && sequenceRate != null) {
						double rate = sequenceRate.toDouble() / clipRate.toDouble();
						item.setRate(rate);
						item.setName("*" + item.getName());
						logMessage(">>> Conform format " + clipRate + " to " + sequenceRate + "=" + rate);
					}
				}

				if (!ctx.getElement().isEnabled()) {
					item.setMute(true);
				}

				// A retimed element mutes the item, adds a "*SYNC*" name prefix and counts toward
				// the sync total.
				TimeMap timeMap = ctx.getElement().getTimeMap();
				if (timeMap != null) {
					item.setMute(true);
					item.setName("*SYNC*" + item.getName());
					incrementSyncCount();
					logMessage(">>>>SYNC>>>>: " + item.getName());
				}

				// MCClip gain is left out here because the multicam branch below applies it to
				// each remapped source.
				if ((!(ctx.getElement() instanceof MCClip)) && (ctx.getElement().getAdjustVolume() != null)) {
					item.setVolume(item.getVolume() *
							SydeniaUtils.dbToLinear(ctx.getElement().getAdjustVolume().getAmount()));
				}

				// Scene and take come from the innermost level that provides them.
				Metadata metadata = ctx.getElement().getMetadata();
				if (metadata != null) {
					if (scene == null) {
						scene = metadata.getValue(SCENE_KEY);
					}
					if (take == null) {
						take = metadata.getValue(SHOT_KEY);
					}
				}

				List<Marker> markers = ctx.getElement().getMarkers();
				if (markers != null) {
					for (Marker marker : markers) {
						// Marker start minus the level's crop start is its place inside that
						// level; adding the gap between that level's offset and the current crop
						// offset moves it onto the current crop. E.g. start 12, crop start 10,
						// offsets 100 and 101 give 1.
						double cropDelta = ctx.getCrop().getOffset() - crop.getOffset();

						double markerPosition = marker.getStart().toDouble() - ctx.getCrop().getStart() + cropDelta;

						int style = Marker2.STYLE_SOLID;

						if (marker instanceof ChapterMarker) {
							style = Marker2.STYLE_DASHED;
							item.getNotes().appendLine(
									"CHAPTER: " + SydeniaUtils.formatTimecode(markerPosition) + " " + marker.getValue());
						} else if (marker.getCompleted() != null) {
							if (marker.getCompleted()) {
								item.getNotes().appendLine(
										"DONE: " + SydeniaUtils.formatTimecode(markerPosition) + " " + marker.getValue());
							} else {
								item.getNotes().appendLine(
										"TODO: " + SydeniaUtils.formatTimecode(markerPosition) + " " + marker.getValue());
							}
						} else {
							item.getNotes().appendLine(
									"MARKER: " + SydeniaUtils.formatTimecode(markerPosition) + " " + marker.getValue());
						}

						// contains and indexOf compare with equals, so an equal marker reached
						// again keeps its first id.
						if (!seenMarkers.contains(marker)) {
							seenMarkers.add(marker);
						}

						int markerId = seenMarkers.indexOf(marker)+1;
						Marker2 itemMarker = new Marker2(markerId, markerPosition, marker.getValue(), null, Marker2.TYPE_CUE,
								style);

						item.addMarker(itemMarker);
					}
				}

				// Each pair of a previous source and an angle audio source is intersected; pairs
				// with no common channel, where intersectChannels returns null, are dropped. A new
				// source keeps the previous fades, envelopes and gain, and takes role and name
				// from the angle source when it gives them. Its own gain replaces the element gain
				// when present.
				if (ctx.getElement() instanceof MCClip) {
					// multicam overrides source configuration
					MCSource source = multicamSource;

					logMessage("**Overriding Sources for multicam audio: " + audio.getName());
					if (source.getAudioSources() != null) {
						List<ChannelSettings> newSources = new ArrayList<ChannelSettings>(); // result

						// remap audio to new sources
						for (ChannelSettings previous : previousSources) {
							for (AudioSource audioSource : source.getAudioSources()) {

								String srcCh = SydeniaUtils.intersectChannels(previous.getSourceChannel(), audioSource
										.getSrcCh());
								boolean enabled = audioSource.isEnabled() && previous.isEnabled();
								logMessage("**Remapped multicam source: " + previous.getSourceChannel() + ":"
										+ previous.isEnabled() + " -> " + audioSource.getSrcCh() + ":"
										+ audioSource.isEnabled() + " -> " + srcCh + ":" + enabled);

								if (srcCh != null) {

									ChannelSettings newSource = new ChannelSettings(ctx, srcCh, enabled, previous
											.getVolume());
									newSource.setFadeIn(previous.getFadeIn());
									newSource.setFadeOut(previous.getFadeOut());
									newSource.setVolumeEnvelope(previous.getVolumeEnvelope());
									newSource.setMuteEnvelope(previous.getMuteEnvelope());
									if (audioSource.getRole() != null) {
										newSource.setRole(audioSource.getRole());
									} else {
										newSource.setRole(previous.getRole());
									}
									if (audioSource.getName() != null) {
										newSource.setName(audioSource.getName());
									} else {
										newSource.setName(previous.getName());
									}

									if (audioSource.getAdjustVolume() != null) {
										applyAdjustVolume(audioSource.getAdjustVolume(), ctx, newSource);
									} else {
										if (ctx.getElement().getAdjustVolume() != null) {
											applyAdjustVolume(ctx.getElement().getAdjustVolume(), ctx, newSource);
										}
									}
									if (audioSource.getMute() != null) {
										applyMutes(audioSource.getMute(), ctx, newSource);
									}

									newSources.add(newSource);
								}
							}
						}
						// Later levels remap from this new list; an empty list means the item will
						// produce nothing.
						previousSources = newSources; // use translated source list

					} else {
						logMessage("No multicam sources");
					}
				} else {
					// A level with neither kind of source only scales the existing sources by its
					// gain and does not become previousSourceContext.
					if (ctx.getElement().getAudioSources() == null
							&& ctx.getElement().getAudioAuxSources() == null) {
						// no sources? Apply any automation to the previous sources.
						logMessage("**No new sources for audio so applying automation to previous sources.");
						for (ChannelSettings previous : previousSources) {
							if (ctx.getElement().getAdjustVolume() != null) {
								applyAdjustVolume(ctx.getElement().getAdjustVolume(), ctx, previous);
							}
						}
						// previousSources is unchanged
					} else {
						// Same pairwise remap as the multicam branch, but reading the element's
						// audio sources when hasNoAnchoredClipSince returns true and its aux
						// sources when it returns false.
						if (ctx.hasNoAnchoredClipSince(previousSourceContext)) {
							logMessage("**Remapping Sources for storyline audio: " + audio.getName());
							if (ctx.getElement().getAudioSources() != null) {
								List<ChannelSettings> newSources = new ArrayList<ChannelSettings>(); // result

								// remap audio to new sources
								for (ChannelSettings previousSource : previousSources) {

									for (AudioSource audioSource : ctx.getElement().getAudioSources()) {
										String srcCh = SydeniaUtils.intersectChannels(previousSource
												.getSourceChannel(), audioSource.getSrcCh());
										boolean enabled = audioSource.isEnabled() && previousSource.isEnabled();
										logMessage("**Remapped Source: " + previousSource.getSourceChannel() + ":"
												+ previousSource.isEnabled() + " -> " + audioSource.getSrcCh() + ":"
												+ audioSource.isEnabled() + " -> " + srcCh + ":" + enabled);

										if (srcCh != null) {

											ChannelSettings newSource = new ChannelSettings(ctx, srcCh, enabled,
													previousSource.getVolume());
											newSource.setFadeIn(previousSource.getFadeIn());
											newSource.setFadeOut(previousSource.getFadeOut());
											newSource.setVolumeEnvelope(previousSource.getVolumeEnvelope());
											newSource.setMuteEnvelope(previousSource.getMuteEnvelope());
											if (audioSource.getRole() != null) {
												newSource.setRole(audioSource.getRole());
											} else {
												newSource.setRole(previousSource.getRole());
											}
											if (audioSource.getName() != null) {
												newSource.setName(audioSource.getName());
											} else {
												newSource.setName(previousSource.getName());
											}

											if (audioSource.getAdjustVolume() != null) {
												applyAdjustVolume(audioSource.getAdjustVolume(), ctx, newSource);
											} else {
												if (ctx.getElement().getAdjustVolume() != null) {
													applyAdjustVolume(ctx.getElement().getAdjustVolume(), ctx,
															newSource);
												}
											}
											if (audioSource.getMute() != null) {
												applyMutes(audioSource.getMute(), ctx, newSource);
											}

											newSources.add(newSource);
										}
									}
								}
								previousSources = newSources; // use translated source list
							} else {
								// previousSources remain as there were no
								// sources here
								logMessage("**No sources for storyline audio: " + audio.getName());
							}
						} else {
							logMessage("**Remapping Aux Sources for connected audio: " + audio.getName());
							// storyline has a non-audio clip inbetween
							// this audio applies to
							// aux sources only

							if (ctx.getElement().getAudioAuxSources() != null) {
								List<ChannelSettings> newSources = new ArrayList<ChannelSettings>(); // result

								// remap audio to new sources
								for (ChannelSettings previousSource : previousSources) {

									for (AudioAuxSource auxSource : ctx.getElement().getAudioAuxSources()) {
										String srcCh = SydeniaUtils.intersectChannels(previousSource
												.getSourceChannel(), auxSource.getSrcCh());
										boolean enabled = auxSource.isEnabled() && previousSource.isEnabled();
										logMessage("**Remapped Aux Source: " + previousSource.getSourceChannel() + ":"
												+ previousSource.isEnabled() + " -> " + auxSource.getSrcCh() + ":"
												+ auxSource.isEnabled() + " -> " + srcCh + ":" + enabled);

										if (srcCh != null) {

											ChannelSettings newSource = new ChannelSettings(ctx, srcCh, enabled,
													previousSource.getVolume());
											newSource.setFadeIn(previousSource.getFadeIn());
											newSource.setFadeOut(previousSource.getFadeOut());
											newSource.setVolumeEnvelope(previousSource.getVolumeEnvelope());
											newSource.setMuteEnvelope(previousSource.getMuteEnvelope());
											if (auxSource.getRole() != null) {
												newSource.setRole(auxSource.getRole());
											} else {
												newSource.setRole(previousSource.getRole());
											}
											if (auxSource.getName() != null) {
												newSource.setName(auxSource.getName());
											} else {
												newSource.setName(previousSource.getName());
											}

											if (auxSource.getAdjustVolume() != null) {
												applyAdjustVolume(auxSource.getAdjustVolume(), ctx, newSource);
											} else {
												if (ctx.getElement().getAdjustVolume() != null) {
													applyAdjustVolume(ctx.getElement().getAdjustVolume(), ctx,
															newSource);
												}
											}
											if (auxSource.getMute() != null) {
												applyMutes(auxSource.getMute(), ctx, newSource);
											}

											newSources.add(newSource);
										}
									}
								}
								previousSources = newSources; // use translated source list
							} else {
								// previousSources remain as there were no
								// aux-sources here
								logMessage("**No aux-sources for connected audio: " + audio.getName());
							}
						}
						// Set after either remap branch, even one that found no sources, so the
						// next test measures from this level.
						previousSourceContext = ctx;
					}
				}
			} else {
				logMessage("IGNORED NON CROPPING CONTEXT: " + ctx);
			}

			if (ctx.isAnchored()) {
				// anchored contexts skip their parent as well
				logMessage("ANCHORED CONTEXT: " + ctx);
				ctx = ctx.getParent();
			} else {
				logMessage("NON ANCHORED CONTEXT: " + ctx);
			}
			ctx = ctx.getParent();
		}

		// Final placement: position is crop offset minus the project offset, slip is crop start
		// minus asset start, and length is crop duration. E.g. offsets 3610 and 3600, starts 25
		// and 20, give position 10 and slip 5.
		item.setPosition(crop.getOffset() - timeline.getProjectOffset());
		item.setSlipOffset(crop.getStart() - TimeValue.getAsDouble(asset.getStart()));
		item.setLength(crop.getDuration());

		// Reel and final timing form the CID note header, so it must follow the three setters
		// above.
		ConformId cid = new ConformId(reel, item.getPosition(), item.getSlipOffset(), item.getLength());
		item.getNotes().setHeaderValue("CID", cid.toString());

		if (scene != null) {
			item.getNotes().setHeaderValue("SCENE", scene);
		}

		if (take != null) {
			item.getNotes().setHeaderValue("TAKE", take);
		}
		logMessage("Conform ID Created: " + cid);

		// Only with colour repetition on; the first item of each reel draws a new colour and later
		// items reuse it.
		if (settings.isColourRepetition()) {
			Long color = reelColours.get(reel);
			if (color == null) {
				color = colourSource.nextRgb();
				reelColours.put(reel, color);
			}
			item.setColor(color.longValue());
		}

		// Items whose crop collapsed to zero or less are counted as unused and add nothing.
		if (item.getLength() > 0) {
			logMessage("**ITEM USED: " + crop);
			usedCount++;

			// now create Clip2 items for each audio channel

			if (previousSources == null || previousSources.size() == 0) {
				logMessage("**WARNING: No sources for audio. Ignoring item.");
				return;
			} else {
				// Sources with a null channel are skipped, and disabled sources are skipped too
				// when the setting excludes them.
				for (ChannelSettings source : previousSources) {
					if (source.getSourceChannel() != null) {
						if (!(settings.isExcludeDisabledSources() && !source.isEnabled())) {
							addItemForSource(item, asset, audio, source);
						}
					}
				}
				// Chapter markers get absolute timeline positions and are added to the timeline
				// once per marker id, so a chapter reached through several items appears only
				// once.
				if (item.getMarkers() != null) {
					for (Marker2 marker : item.getMarkers()) {
						if (marker.getStyle() == Marker2.STYLE_DASHED) {
							marker.setPosition(item.getPosition() + marker.getPosition());
							// not very efficient search but there aren't many chapter markers
							boolean used = false;
							for (Marker2 existing : timeline.getMarkers()) {
								if (marker.getMarkerId() == existing.getMarkerId()) {
									used = true;
									break;
								}
							}
							if (!used) {
								timeline.getMarkers().add(marker);
							}
						}
					}
				}
			}
		} else {
			logMessage("**ITEM UNUSED: " + crop);
			unusedCount++;
		}
	}

	/**
	 * Adds one copy of the item for a single channel source. The copy is muted if the item or the
	 * source is disabled, and takes its fades, envelopes, gain and role from the source. The
	 * channel string picks a channel mode and track type. The copy then goes onto whatever track
	 * the sequence finds free for its role and track type.
	 */
	private void addItemForSource(Clip2 item, Asset asset, Audio audio, ChannelSettings source) {
		Clip2 clonedItem = new Clip2(item);
		// Used unchanged only when the channel string matches none of the cases below.
		int trackType = asset.getAudioChannels();
		clonedItem.setMute(item.isMute() || !source.isEnabled());
		clonedItem.setFadeIn(source.getFadeIn());
		clonedItem.setFadeOut(source.getFadeOut());
		clonedItem.setMuteEnvelope(source.getMuteEnvelope());
		clonedItem.setVolume(source.getVolume());
		clonedItem.setVolumeEnvelope(source.getVolumeEnvelope());
		if(source.getRole()!=null){
			clonedItem.setRole(source.getRole());
			clonedItem.getNotes().setHeaderValue("ROLE", source.getRole());
		}
		if (source.getName() != null) {
			clonedItem.getNotes().setHeaderValue("SOURCE", source.getName());
		}

		String srcCh = source.getSourceChannel();

		// Matching is on exact strings in the same ", " joined form createSources builds. Listed
		// pairs give a stereo track type of 2, and single channels 1 to 16 give a mono track type
		// of 1.
		if (srcCh.equals("1, 2")) {
			clonedItem.setChannelMode(67);
			trackType = 2;
		} else if (srcCh.equals("2, 1")) {
			clonedItem.setChannelMode(1);
			trackType = 2;
		} else if (srcCh.equals("3, 4")) {
			clonedItem.setChannelMode(69);
			trackType = 2;
		} else if (srcCh.equals("5, 6")) {
			clonedItem.setChannelMode(71);
			trackType = 2;
		} else if (srcCh.equals("7, 8")) {
			clonedItem.setChannelMode(73);
			trackType = 2;
		} else if (srcCh.equals("9, 10")) {
			clonedItem.setChannelMode(75);
			trackType = 2;
		} else if (srcCh.equals("11, 12")) {
			clonedItem.setChannelMode(77);
			trackType = 2;
		} else if (srcCh.equals("13, 14")) {
			clonedItem.setChannelMode(79);
			trackType = 2;
		} else if (srcCh.equals("15, 16")) {
			clonedItem.setChannelMode(81);
			trackType = 2;
		} else if (srcCh.equals("1")) {
			clonedItem.setChannelMode(3);
			trackType = 1;
		} else if (srcCh.equals("2")) {
			clonedItem.setChannelMode(4);
			trackType = 1;
		} else if (srcCh.equals("3")) {
			clonedItem.setChannelMode(5);
			trackType = 1;
		} else if (srcCh.equals("4")) {
			clonedItem.setChannelMode(6);
			trackType = 1;
		} else if (srcCh.equals("5")) {
			clonedItem.setChannelMode(7);
			trackType = 1;
		} else if (srcCh.equals("6")) {
			clonedItem.setChannelMode(8);
			trackType = 1;
		} else if (srcCh.equals("7")) {
			clonedItem.setChannelMode(9);
			trackType = 1;
		} else if (srcCh.equals("8")) {
			clonedItem.setChannelMode(10);
			trackType = 1;
		} else if (srcCh.equals("9")) {
			clonedItem.setChannelMode(11);
			trackType = 1;
		} else if (srcCh.equals("10")) {
			clonedItem.setChannelMode(12);
			trackType = 1;
		} else if (srcCh.equals("11")) {
			clonedItem.setChannelMode(13);
			trackType = 1;
		} else if (srcCh.equals("12")) {
			clonedItem.setChannelMode(14);
			trackType = 1;
		} else if (srcCh.equals("13")) {
			clonedItem.setChannelMode(15);
			trackType = 1;
		} else if (srcCh.equals("14")) {
			clonedItem.setChannelMode(16);
			trackType = 1;
		} else if (srcCh.equals("15")) {
			clonedItem.setChannelMode(17);
			trackType = 1;
		} else if (srcCh.equals("16")) {
			clonedItem.setChannelMode(18);
			trackType = 1;
		} else {
			// Unknown strings, such as a list of four channels, keep the clip's existing channel
			// mode and the asset's channel count as track type.
			logMessage("WARNING: Unknown source config: " + srcCh);
		}
		logMessage("*Adding item " + clonedItem.getName() + " for source " + srcCh);
		clonedItem.setTrackType(trackType);
		timeline.getSequence().findSpaceForClip(clonedItem.getRole(),clonedItem, trackType).getItems().add(clonedItem);
	}

	/**
	 * Walks the children of the first take under a context for that take; an audition with no
	 * takes throws from get(0).
	 */
	private void convertAudition(StoryContext context, Audition audition) {
		// just convert the first clip
		logMessage("Audition has " + audition.getChildren().size() + " takes");
		StoryElement element = (StoryElement) audition.getChildren().get(0);
		StoryContext childContext = new StoryContext(context, element);
		convertChildren(childContext, element);
	}

	/**
	 * Walks the referenced media's sequence under the ref-clip context, so ref-clip levels take
	 * part in cropping when convertAudio climbs.
	 */
	private void convertRefClip(StoryContext context, RefClip refClip) {
		Media media = cyvivan.findMedia(refClip.getRef());
		Sequence sequence = media.getSequence();
		StoryContext childContext = new StoryContext(context, sequence);
		convertChildren(childContext, sequence);

	}

	/**
	 * For every multicam source whose srcEnable is "audio" or "all", exposes it through
	 * multicamSource and walks its angle under multicam and angle contexts. The same angle can
	 * therefore be converted once per such source. A missing angle counts as a missing reference.
	 */
	private void convertMulticamClip(StoryContext context, MCClip mcClip) {

		Media media = cyvivan.findMedia(mcClip.getRef());
		Multicam multicam = media.getMulticam();

		if (mcClip.getMcSources() != null) {

			for (MCSource source : mcClip.getMcSources()) {
				if (source.getSrcEnable().equals("audio")
						|| source.getSrcEnable().equals("all")) {
					multicamSource = source;
					MCAngle angle = multicam.findAngle(source.getAngleId());
					if (angle != null) {
						StoryContext multicamContext = new StoryContext(context, multicam);
						StoryContext angleContext = new StoryContext(multicamContext, angle);
						convertChildren(angleContext, angle);
					} else {
						logMessage("*** WARNING: Missing multicam angle: " + source.getAngleId());
						missingRefCount++;
					}
					multicamSource = null;
				}
			}
		}
	}

	/**
	 * convertAudio also uses this accessor to look up formats.
	 */
	public CYVIVAN getCyvivan() {
		return cyvivan;
	}
}
