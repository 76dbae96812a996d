/*
 * Binds an event element whose project children sit directly under it, inline, and are gathered
 * into one list.
 */
package cyvivan;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "event")
public class Event {

    @ElementList(name = "project", inline = true)
    private List<Project> project;

    public List<Project> getProjects() {
        return project;
    }

    public void setProjects(List<Project> project) {
        this.project = project;
    }
}
