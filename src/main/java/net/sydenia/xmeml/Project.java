/*
 * Maps a project element with a name and a children element, both required, so reading fails if
 * either is missing.
 */
package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Project {
    @Element
    protected String name;
    @Element
    protected Children children;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Returns the parsed children object as stored, with no copying.
     */
    public Children getChildren() {
        return children;
    }

    public void setChildren(Children value) {
        this.children =value;
    }

}
