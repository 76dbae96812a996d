/*
 * Binds an mc-angle element. Its angleID attribute is the key Multicam.findAngle calls equals on,
 * so it must be set on every angle child that lookup reaches.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mc-angle")
@XmlAccessorType(XmlAccessType.FIELD)
public class MCAngle extends StoryElement
{
	@XmlAttribute(name = "angleID")
	private String angleId;

	public String getAngleId() {
		return angleId;
	}

	public void setAngleId(String angleId) {
		this.angleId = angleId;
	}
}
