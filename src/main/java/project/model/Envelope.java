package project.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Should contain a list of points.
 *
 */
public class Envelope
{
    private List<EnvelopePoint> points = new ArrayList<EnvelopePoint> ();


    public Envelope ()
    {
    }


    /**
     * Create new one as a copy of <code>that</code>
     */
    public Envelope (Envelope that)
    {
        // The list is new, but the point objects are shared, so editing a point changes both
        // envelopes.
        this.points.addAll(that.points);
    }


    public List<EnvelopePoint> getPoints ()
    {
        return points;
    }
    public void setPoints (List<EnvelopePoint> points)
    {
        this.points = points;
    }

}
