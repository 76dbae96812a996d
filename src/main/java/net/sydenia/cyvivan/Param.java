/*
 * Maps a param element through JAXB, keeping its fades and its keyframe animation as child
 * objects.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An effect parameter (picked by its name attribute) with optional fades and keyframes.
 */
@XmlRootElement(name = "param")
@XmlAccessorType(XmlAccessType.FIELD)
public class Param
{
	/**
	 * Each child element is optional, and a missing one leaves its field null.
	 */
	@XmlElement(name = "fadeIn")
	private Fade fadeIn;

	@XmlElement(name = "fadeOut")
	private Fade fadeOut;

	@XmlElement(name = "keyframeAnimation")
	private KeyFrameAnimation keyFrameAnimation;

	public Fade getFadeIn() {
		return fadeIn;
	}

	public Fade getFadeOut() {
		return fadeOut;
	}

	public KeyFrameAnimation getKeyFrameAnimation() {
		return keyFrameAnimation;
	}
}
