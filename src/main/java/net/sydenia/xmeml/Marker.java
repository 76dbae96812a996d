package net.sydenia.xmeml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for marker complex type. In and out are frames; an out of -1 marks a point marker.
 */
@Root(strict = false)
public class Marker {

    /**
     * Name and comment are null when absent.
     */
    @Element(required = false)
    protected String name;
    @Element(required = false)
    protected String comment;
    /**
     * In and out are required, so a marker lacking either fails to deserialise.
     */
    @Element
    protected long in;
    @Element
    protected long out;

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public long getIn() {
        return in;
    }

    public long getOut() {
        return out;
    }

}
