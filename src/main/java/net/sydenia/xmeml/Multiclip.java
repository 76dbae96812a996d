/*
 * Maps a multiclip element: an optional name, a list of angles read as repeated child elements, a
 * collapsed flag, an optional sync type number and a required id attribute.
 */
package net.sydenia.xmeml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Multiclip {

    @Element(required = false)
    protected String name;
    @ElementList(required = false, inline = true)
    protected List<Angle> angle;
    /**
     * Primitive boolean, so a missing element leaves it false rather than null.
     */
    @Element(required = false)
    protected boolean collapsed;
    @Element(required = false)
    protected BigInteger synctype;
    /**
     * Required by default, so reading XML without this attribute fails; every other member of the
     * class is optional.
     */
    @Attribute
    protected String id;
    
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Creates the list lazily so the result is never null, and angles added to it stay with this
     * multiclip.
     */
    public List<Angle> getAngle() {
        if (angle == null) {
            angle = new ArrayList<>();
        }
        return angle;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean value) {
        this.collapsed = value;
    }

    public BigInteger getSynctype() {
        return synctype;
    }

    public void setSynctype(BigInteger value) {
        this.synctype = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
