/*
 * Binds an mc-source element: the angle it draws on, its srcEnable flag as raw text, and its
 * audio-source children.
 */
package net.sydenia.cyvivan;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;

@XmlRootElement(name = "mc-source")
@XmlAccessorType(XmlAccessType.FIELD)
public class MCSource
{
	@XmlAttribute(name = "angleID")
	private String angleId;

	@XmlAttribute(name = "srcEnable")
	private String srcEnable;
	
	/**
	 * No list is created up front, so this can be null when nothing has been bound or set.
	 */
	@XmlPath("audio-source")
	private List<AudioSource> audioSources;

	public List<AudioSource> getAudioSources() {
		return audioSources;
	}

	/**
	 * Despite the singular name, this replaces the whole list.
	 */
	public void setAudioSource(List<AudioSource> audioSources) {
		this.audioSources = audioSources;
	}

	public String getSrcEnable() {
		return srcEnable;
	}

	public void setSrcEnable(String srcEnable) {
		this.srcEnable = srcEnable;
	}

	public void setAngleId(String angleId) {
		this.angleId = angleId;
	}

	public String getAngleId() {
		return angleId;
	}

	/**
	 * Writes the same angleId field as setAngleId, so the two setters are interchangeable.
	 */
	public void setAudioAngleId(String angleId) {
		this.angleId = angleId;
	}
	
}
