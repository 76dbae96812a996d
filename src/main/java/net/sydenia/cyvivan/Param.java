package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named effect parameter with optional fades and keyframes.
 */
@XmlRootElement(name = "param")
@XmlAccessorType(XmlAccessType.FIELD)
public class Param
{
	@XmlAttribute(name = "name")
	private String name;

	@XmlElement(name = "fadeIn")
	private Fade fadeIn;

	@XmlElement(name = "fadeOut")
	private Fade fadeOut;

	@XmlElement(name = "keyframeAnimation")
	private KeyFrameAnimation keyFrameAnimation;

	public String getName() {
		return name;
	}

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
