/*
 * Root binding for a cyvivan document: it reads the required version attribute, one resources
 * element and each library element found directly under the root. strict = false lets reading skip
 * elements and attributes that no field maps instead of failing.
 */
package cyvivan;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "cyvivan", strict = false)
public class Cyvivan {

    @Attribute(name = "version")
    private String version;

    @Element(name = "resources")
    private Resources resources;

    /**
     * Inline, so library elements appear directly under the root without a wrapping element.
     */
    @ElementList(name = "library", inline = true)
    private List<Library> library;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public List<Library> getLibraries() {
        return library;
    }

    public void setLibraries(List<Library> library) {
        this.library = library;
    }
}
