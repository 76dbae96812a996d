package cyvivan;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The timept children of a timeMap element are read into one list in document order.
 */
@Root(name = "timeMap")
public class TimeMap {

    /**
     * Inline list, so the timept elements sit directly under timeMap.
     */
    @ElementList(name = "timept", inline = true)
    List<TimePoint> timePoints;

    /**
     * timePoints has package access, so code in this package can also change it without the
     * setter.
     */
    public List<TimePoint> getTimePoints() {
        return timePoints;
    }

    public void setTimePoints(List<TimePoint> timePoints) {
        this.timePoints = timePoints;
    }
}
