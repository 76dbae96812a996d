package cyvivan;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The event elements are inline, without a wrapper.
 */
@Root(name = "library")
public class Library {

	@ElementList(name = "event", inline = true)
	List<Event2> events;

	public List<Event2> getEvents() {
		return events;
	}

	public void setEvents(List<Event2> event) {
		this.events = event;
	}
}
