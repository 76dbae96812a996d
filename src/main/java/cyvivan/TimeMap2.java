package cyvivan;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "timeMap")
public class TimeMap2 {

    /**
     * Declared as a single element but typed as a list.
     */
    @Element(name = "timept")
    List<TimePoint> timePoints;

    public List<TimePoint> getTimePoints() {
        return timePoints;
    }

    public void setTimePoints(List<TimePoint> timePoints) {
        this.timePoints = timePoints;
    }
}
