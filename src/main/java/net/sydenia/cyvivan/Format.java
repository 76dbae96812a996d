/*
 * Maps a format resource through JAXB field access, with its id and name as plain strings and its
 * frame duration converted to a TimeValue.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Video format resource; frameDuration is a rational number of seconds per frame.
 */
@XmlRootElement(name = "format")
@XmlAccessorType(XmlAccessType.FIELD)
public class Format
{
	@XmlAttribute(name = "id")
	private String id;

	@XmlAttribute(name = "name")
	private String name;

	/**
	 * TimeValueAdapter turns the attribute text into a TimeValue when reading, and turns it back
	 * into text when writing.
	 */
	@XmlAttribute(name = "frameDuration")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue frameDuration;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TimeValue getFrameDuration() {
		return frameDuration;
	}
}
