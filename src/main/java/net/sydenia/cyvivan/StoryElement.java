/*
 * Binds a timeline item's XML element through JAXB. Time attributes are parsed into TimeValue
 * objects by TimeValueAdapter, other attributes stay as raw strings, and nested elements become
 * typed fields or lists. The accessors add little logic: isEnabled and isAnchored interpret two
 * raw attributes, and getSpine searches the children inherited from FCPXElement for a Spine.
 * Title, Transition and Video reuse this whole mapping under their own element names.
 */
package net.sydenia.cyvivan;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class StoryElement extends FCPXElement {

	/**
	 * Time attributes are read through TimeValueAdapter, so text such as "3/2s" becomes numerator
	 * 3 over denominator 2; a field left null is omitted when JAXB writes the element.
	 */
	@XmlAttribute(name="tcStart")
	@XmlJavaTypeAdapter(value = TimeValueAdapter.class)
	private TimeValue tcStart;

	@XmlAttribute(name="format")
	private String format;

	@XmlAttribute(name="tcFormat")
	private String tcFormat;

	@XmlAttribute(name="audioLayout")
	private String audioLayout;

	@XmlAttribute(name="audioRate")
	private String audioRate;

	@XmlAttribute(name="offset")
	@XmlJavaTypeAdapter(value = TimeValueAdapter.class)
	private TimeValue offset;

	@XmlAttribute(name="start")
	@XmlJavaTypeAdapter(value = TimeValueAdapter.class)
	private TimeValue start;

	@XmlAttribute(name="duration")
	@XmlJavaTypeAdapter(value = TimeValueAdapter.class)
	private TimeValue duration;

	@XmlAttribute(name="audioStart")
	@XmlJavaTypeAdapter(value = TimeValueAdapter.class)
	private TimeValue audioStart;

	@XmlAttribute(name="audioDuration")
	@XmlJavaTypeAdapter(value = TimeValueAdapter.class)
	private TimeValue audioDuration;

	/**
	 * With no name given, JAXB uses the field name, so this maps the "ref" attribute.
	 */
	@XmlAttribute()
	private String ref;

	/**
	 * Any non-null value, even "0", makes isAnchored return true.
	 */
	@XmlAttribute(name="lane")
	private String lane;

	/**
	 * Kept as the raw attribute text; isEnabled decides what it means.
	 */
	@XmlAttribute(name="enabled")
	private String enabled;

	@XmlElementRef(name="metadata")
	private Metadata metadata;

	@XmlElementRef(name="adjust-volume")
	private AdjustVolume adjustVolume;

	@XmlElementRef(name="timeMap")
	private TimeMap timeMap;

	@XmlElementRef(name="conform-rate")
	private ConformRate conformRate;

	@XmlElementRef(name="audio-source")
	private List<AudioSource> audioSources;

	@XmlElementRef(name="audio-aux-source")
	private List<AudioAuxSource> audioAuxSources;


	/**
	 * Both marker and chapter-marker children are gathered into this one list in document order.
	 */
	@XmlElementRefs({
		@XmlElementRef(name="marker"),
		@XmlElementRef(name="chapter-marker")
	})
	private List<Marker> markers;

	public List<AudioSource> getAudioSources() {
		return audioSources;
	}

	/**
	 * Assigns the same field as setAudioSources.
	 */
	public void setAudioSource(List<AudioSource> audioSources) {
		this.audioSources = audioSources;
	}

	public List<AudioAuxSource> getAudioAuxSources() {
		return audioAuxSources;
	}

	/**
	 * Assigns the same field as setAudioAuxSources.
	 */
	public void setAudioAuxSource(List<AudioAuxSource> audioAuxSources) {
		this.audioAuxSources = audioAuxSources;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getTcFormat() {
		return tcFormat;
	}

	public void setTcFormat(String tcFormat) {
		this.tcFormat = tcFormat;
	}

	public String getAudioLayout() {
		return audioLayout;
	}

	public void setAudioLayout(String audioLayout) {
		this.audioLayout = audioLayout;
	}

	public String getAudioRate() {
		return audioRate;
	}

	public void setAudioRate(String audioRate) {
		this.audioRate = audioRate;
	}

	public TimeValue getTcStart() {
		return tcStart;
	}

	public void setTcStart(TimeValue tcStart) {
		this.tcStart = tcStart;
	}

	public TimeMap getTimeMap() {
		return timeMap;
	}

	public void setTimeMap(TimeMap timeMap) {
		this.timeMap = timeMap;
	}

	public AdjustVolume getAdjustVolume() {
		return adjustVolume;
	}

	public void setAdjustVolume(AdjustVolume adjustVolume) {
		this.adjustVolume = adjustVolume;
	}


	public String getEnabled() {
		return enabled;
	}

	/**
	 * A missing attribute counts as enabled, and only the exact text "0" disables: "1", "false" or
	 * "" all return true.
	 */
	public boolean isEnabled() {
		if(enabled == null) return true;
		return !enabled.equals("0");
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public TimeValue getAudioStart() {
		return audioStart;
	}

	public void setAudioStart(TimeValue audioStart) {
		this.audioStart = audioStart;
	}

	public TimeValue getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(TimeValue audioDuration) {
		this.audioDuration = audioDuration;
	}

	public TimeValue getOffset() {
		return offset;
	}

	public void setOffset(TimeValue offset) {
		this.offset = offset;
	}

	public TimeValue getStart() {
		return start;
	}

	public void setStart(TimeValue start) {
		this.start = start;
	}

	public TimeValue getDuration() {
		return duration;
	}

	public void setDuration(TimeValue duration) {
		this.duration = duration;
	}

	public String getLane() {
		return lane;
	}

	public void setLane(String lane) {
		this.lane = lane;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public ConformRate getConformRate() {
		return conformRate;
	}

	public void setConformRate(ConformRate conformRate) {
		this.conformRate = conformRate;
	}

	/**
	 * Anchored means only that a lane attribute is present; its value is never inspected.
	 */
	public boolean isAnchored() {
		return getLane() != null;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public void setAudioSources(List<AudioSource> audioSources) {
		this.audioSources = audioSources;
	}

	public void setAudioAuxSources(List<AudioAuxSource> audioAuxSources) {
		this.audioAuxSources = audioAuxSources;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setMarkers(List<Marker> markers) {
		this.markers = markers;
	}

	/**
	 * Returns the first unanchored Spine child, or null.
	 */
	public Spine getSpine() {
		return getSpine(false);
	}

	/**
	 * Walks the children in order and returns the first Spine. When allowAnchored is false, Spines
	 * whose isAnchored is true are skipped, so for children [anchored spine A, spine B] it returns
	 * B, or A when allowAnchored is true. Returns null when no child qualifies.
	 */
	public Spine getSpine(boolean allowAnchored) {
		for(FCPXElement e : getChildren()) {
			if(e instanceof Spine) {
				Spine s = (Spine)e;
				if(!allowAnchored) {
					if(s.isAnchored()) continue;
				}
				return s;
			}
		}
		return null;
	}



}
