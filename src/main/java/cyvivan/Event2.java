package cyvivan;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The project elements are inline, without a wrapper element.
 */
@Root(name = "event")
public class Event2 {

    @ElementList(name = "project", inline = true)
    private List<Project2> project;

    public List<Project2> getProjects() {
        return project;
    }

    public void setProjects(List<Project2> project) {
        this.project = project;
    }
}
