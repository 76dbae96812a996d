/*
 * Binds one timept entry: required time and value, both read as Rational, and a required interp
 * string stored as interpolation.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "timept")
public class TimePoint {

    @Attribute(name = "time")
    Rational time;

    @Attribute(name = "value")
    Rational value;

    /**
     * The XML name interp differs from the field name, so the explicit name is what binds them.
     */
    @Attribute(name = "interp")
    String interpolation;

    public Rational getTime() {
        return time;
    }

    public void setTime(Rational time) {
        this.time = time;
    }

    public Rational getValue() {
        return value;
    }

    public void setValue(Rational value) {
        this.value = value;
    }

    public String getInterpolation() {
        return interpolation;
    }

    public void setInterpolation(String interp) {
        this.interpolation = interp;
    }
}
