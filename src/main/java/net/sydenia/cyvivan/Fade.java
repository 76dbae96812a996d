/*
 * Binds a fade element's type and duration; the TYPE constants name four type strings, though the
 * setter accepts any string.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With no name given, JAXB derives the element name "fade" from the class name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Fade
{
	final static public String TYPE_LINEAR =  "linear";
	final static public String TYPE_EASE_IN =  "easeIn";
	final static public String TYPE_EASE_OUT =  "easeOut";
	/**
	 * The XML text is "easeInOut" even though the constant is named EASE_BOTH, so comparisons
	 * should go through the constant.
	 */
	final static public String TYPE_EASE_BOTH =  "easeInOut";
	
	@XmlAttribute(name = "type")
	private String type;

	/**
	 * Left null when the attribute is absent.
	 */
	@XmlAttribute(name = "duration")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue duration;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TimeValue getDuration() {
		return duration;
	}

	public void setDuration(TimeValue duration) {
		this.duration = duration;
	}


}
