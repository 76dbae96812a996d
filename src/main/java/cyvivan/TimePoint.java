package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One point of a time map. All three attributes are required when reading.
 */
@Root(name = "timept")
public class TimePoint {

    @Attribute(name = "time")
    Rational2 time;

    @Attribute(name = "value")
    Rational2 value;

    @Attribute(name = "interp")
    String interpolation;

    public Rational2 getTime() {
        return time;
    }

    public void setTime(Rational2 time) {
        this.time = time;
    }

    public Rational2 getValue() {
        return value;
    }

    public void setValue(Rational2 value) {
        this.value = value;
    }

    public String getInterpolation() {
        return interpolation;
    }

    public void setInterpolation(String interp) {
        this.interpolation = interp;
    }
}
