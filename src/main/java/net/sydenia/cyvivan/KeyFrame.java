/*
 * Binds one keyframe: a time parsed through TimeValueAdapter and a value kept as text.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "keyframe")
@XmlAccessorType(XmlAccessType.FIELD)
public class KeyFrame
{
	@XmlAttribute(name = "time")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue time;
	
	/**
	 * Left as raw text; nothing here converts it, so any parsing falls to the caller.
	 */
	@XmlAttribute(name = "value")
	private String value;

	public TimeValue getTime() {
		return time;
	}

	public void setTime(TimeValue time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
