package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One angle of a multicam, matched by angleID.
 */
@XmlRootElement(name = "mc-angle")
@XmlAccessorType(XmlAccessType.FIELD)
public class MCAngle extends StoryElement
{
	/**
	 * The name comes from this element's own attribute and overrides the name accessors of
	 * StoryElement.
	 */
	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "angleID")
	private String angleId;

	public String getAngleId() {
		return angleId;
	}

	public void setAngleId(String angleId) {
		this.angleId = angleId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
