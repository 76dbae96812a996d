package net.sydenia.xmeml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>
 * Class for parameter complex type.
 */
@Root(strict = false)
public class Parameter {

    /**
     * Both strings stay null when their element is absent.
     */
    @Element(required = false)
    protected String parameterid;
    /**
     * Kept as a raw string, like the keyframe value.
     */
    @Element(required = false)
    protected String value;
    /**
     * Inline keyframe entries. The list stays null when there are none.
     */
    @ElementList(inline = true, required = false)
    protected List<Keyframe> keyframe;

    public String getParameterid() {
        return parameterid;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null rather than an empty list when no keyframe entries are present; check before iterating.
     */
    public List<Keyframe> getKeyframe() {
        return keyframe;
    }

}
