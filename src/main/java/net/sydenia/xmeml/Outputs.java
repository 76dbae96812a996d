/*
 * Holds the group entries of an outputs element, read as repeated group children.
 */
package net.sydenia.xmeml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Outputs {
    /**
     * Left required, so reading fails when no group child is present.
     */
    @ElementList(inline=true)
    protected List<Group> group;

    public List<Group> getGroup() {
        if (group == null) {
            group = new ArrayList<>();
        }
        return group;
    }
}
