package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Media resource holding a compound clip's sequence or a multicam; the absent one is null.
 */
@XmlRootElement(name = "media")
@XmlAccessorType(XmlAccessType.FIELD)
public class Media
{
	@XmlAttribute(name = "id")
	private String id;

	/**
	 * Neither child is required. The one that is missing leaves its getter returning null.
	 */
	@XmlElement(name = "sequence")
	private Sequence sequence;

	@XmlElement(name = "multicam")
	private Multicam multicam;

	public String getId() {
		return id;
	}

	public Sequence getSequence() {
		return sequence;
	}

	public Multicam getMulticam() {
		return multicam;
	}
}
