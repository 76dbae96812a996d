/*
 * Maps one md entry through JAXB field access as a raw key and value string pair.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One key and value entry of a metadata element.
 */
@XmlRootElement(name = "md")
@XmlAccessorType(XmlAccessType.FIELD)
public class MD
{
	@XmlAttribute(name = "key")
	private String key;

	/**
	 * Kept as text, so a caller that needs a number or a date parses it.
	 */
	@XmlAttribute(name = "value")
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
