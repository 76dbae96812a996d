/*
 * Binds a multicam element and finds angles among its children.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "multicam")
@XmlAccessorType(XmlAccessType.FIELD)
public class Multicam extends StoryElement
{
	/**
	 * Only direct MCAngle children are checked and the first match wins, giving null if none
	 * matches; children of other types are skipped.
	 */
	public MCAngle findAngle(String audioAngleId) {
		for(FCPXElement child : getChildren()) {
			if (child instanceof MCAngle) {
				MCAngle angle = (MCAngle)child;
				if (angle.getAngleId().equals(audioAngleId))
					return angle;
			}
		}
		return null;
	}
}
