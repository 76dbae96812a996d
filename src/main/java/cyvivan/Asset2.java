package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * All five attributes are required. start and duration are parsed as rational seconds through
 * Rational2.
 */
@Root(name = "asset")
public class Asset2 {

    @Attribute
    private String id;

    @Attribute
    private String name;

    @Attribute
    private String src;

    @Attribute(name = "start")
    private Rational2 start;

    @Attribute(name = "duration")
    private Rational2 duration;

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

    public Rational2 getStart() {
        return start;
    }

    public void setStart(Rational2 start) {
        this.start = start;
    }

    public Rational2 getDuration() {
        return duration;
    }

    public void setDuration(Rational2 duration) {
        this.duration = duration;
    }
}
