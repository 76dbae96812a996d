/*
 * Maps a keyframeAnimation element through JAXB, keeping only its keyframe children.
 */
package net.sydenia.cyvivan;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The keyframes of an animated parameter, directly under keyframeAnimation.
 */
@XmlRootElement(name = "keyframeAnimation")
@XmlAccessorType(XmlAccessType.FIELD)
public class KeyFrameAnimation
{
	/**
	 * Each keyframe child becomes one entry, in document order.
	 */
	@XmlElement(name = "keyframe")
	private List<KeyFrame> keyFrames;

	public List<KeyFrame> getKeyFrames() {
		return keyFrames;
	}
}
