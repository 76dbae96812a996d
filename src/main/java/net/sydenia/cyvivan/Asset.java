/*
 * Holds the attributes of one asset element as read by JAXB: identity strings, a start and
 * duration converted through TimeValueAdapter, and three integer audio counts. The accessors only
 * read and write these fields; nothing is validated or derived.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Media file resource, looked up by id through CYVIVAN.findAsset.
 */
@XmlRootElement(name = "asset")
@XmlAccessorType(XmlAccessType.FIELD)
public class Asset {
	/**
	 * This is the key CYVIVAN.findAsset calls equals on, so it must be non-null for every asset
	 * that lookup reaches.
	 */
	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String src;
	
	/**
	 * start and duration stay null when their attribute is absent.
	 */
	@XmlAttribute(name = "start")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue start;

	@XmlAttribute(name = "duration")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue duration;
	
	/**
	 * The audio counts are ints, so an absent attribute reads as 0 rather than null.
	 */
	@XmlAttribute
	private int audioSources;
	
	@XmlAttribute
	private int audioChannels;
	
	@XmlAttribute
	private int audioRate;
	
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

	public int getAudioSources() {
		return audioSources;
	}

	public void setAudioSources(int audioSources) {
		this.audioSources = audioSources;
	}

	public int getAudioChannels() {
		return audioChannels;
	}

	public void setAudioChannels(int audioChannels) {
		this.audioChannels = audioChannels;
	}

	public int getAudioRate() {
		return audioRate;
	}

	public void setAudioRate(int audioRate) {
		this.audioRate = audioRate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	@Override
	public String toString() {
		// Only the identifying fields appear; times and audio counts are left out.
		return "id=" + id + ", name=" + name +", src=" + src;
	}
}
