/*
 * Binds a mute element, which carries only a start and a duration, each parsed through
 * TimeValueAdapter and left null when its attribute is absent. It does not extend StoryElement, so
 * it holds no children.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "mute")
@XmlAccessorType(XmlAccessType.FIELD)
public class Mute
{
	@XmlAttribute(name = "start")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue start;

	@XmlAttribute(name = "duration")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue duration;

	public TimeValue getStart() {
		return start;
	}

	public void setStart(TimeValue start) {
		this.start = start;
	}

	public TimeValue getDuration() {
		return duration;
	}

	public void setDuration(TimeValue duration) {
		this.duration = duration;
	}
	
	
}
