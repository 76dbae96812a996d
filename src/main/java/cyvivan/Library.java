/*
 * Binds a library element; each event element directly under it, inline, is collected into the
 * events list.
 */
package cyvivan;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "library")
public class Library {

	@ElementList(name = "event", inline = true)
	List<Event> events;

	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> event) {
		this.events = event;
	}
}
