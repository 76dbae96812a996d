/*
 * Binds one keyframe with a required Rational time and a required value kept as raw text.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "keyframe")
public class Keyframe {

    @Attribute(name = "time")
    private Rational time;

    /**
     * Unlike time, value gets no conversion, so any text the file holds is stored as is.
     */
    @Attribute(name = "value")
    private String value;

    public Rational getTime() {
        return time;
    }

    public void setTime(Rational time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
