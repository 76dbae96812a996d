/*
 * JAXB model of an audio story element that adds four string attributes to what StoryElement maps.
 * Channel values are kept as raw strings and not parsed here.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "audio")
@XmlAccessorType(XmlAccessType.FIELD)
public class Audio extends StoryElement
{
	@XmlAttribute
	private String role;
	
	/**
	 * The XML attribute is spelled srcID, so the name argument must stay as written if the field
	 * is renamed.
	 */
	@XmlAttribute(name = "srcID")
	private String srcId;

	@XmlAttribute(name = "srcCh")
	private String srcCh;

	@XmlAttribute(name = "outCh")
	private String outCh;
	
	public String getOutCh() {
		return outCh;
	}

	public void setOutCh(String outCh) {
		this.outCh = outCh;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getSrcCh() {
		return srcCh;
	}

	public void setSrcCh(String srcCh) {
		this.srcCh = srcCh;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
