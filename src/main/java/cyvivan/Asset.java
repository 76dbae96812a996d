/*
 * Binds one asset element from the resources list to private fields, each with a plain getter and
 * setter.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * All five attributes are required. start and duration are parsed as rational seconds through
 * Rational.
 */
@Root(name = "asset")
public class Asset {

    @Attribute
    private String id;

    @Attribute
    private String name;

    @Attribute
    private String src;

    /**
     * When read through RationalTransform, "1001/30000s" becomes numerator 1001 and denominator
     * 30000, and "10s" becomes 10 over 0.
     */
    @Attribute(name = "start")
    private Rational start;

    /**
     * Parsed the same way as start, so a value of "5s" gives a duration whose toSeconds is 5.
     */
    @Attribute(name = "duration")
    private Rational duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Rational getStart() {
        return start;
    }

    public void setStart(Rational start) {
        this.start = start;
    }

    public Rational getDuration() {
        return duration;
    }

    public void setDuration(Rational duration) {
        this.duration = duration;
    }
}
