/*
 * Binds a marker element: start and duration parsed through TimeValueAdapter, the marker text in
 * value, and an optional completed flag. ChapterMarker reuses this mapping unchanged.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "marker")
@XmlAccessorType(XmlAccessType.FIELD)
public class Marker
{
	@XmlAttribute(name = "start")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue start;

	@XmlAttribute(name = "duration")
	@XmlJavaTypeAdapter(TimeValueAdapter.class)
	private TimeValue duration;

	@XmlAttribute(name = "value")
	private String value;

	/**
	 * A Boolean rather than boolean, so an absent attribute stays null and can be told apart from
	 * false.
	 */
	@XmlAttribute(name = "completed")
	private Boolean completed;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}
}
