/*
 * Describes a fade by a shape code, a length and an overlap. The shorter constructors fill in
 * DEFAULT_LENGTH and a zero overlap, and the copy constructor keeps field defaults when given
 * null.
 */
package project.model;

public class Fade
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_EXPONENTIAL = 2;
    public static final int TYPE_LOGARITHMIC = 3;
    public static final int TYPE_SMOOTH = 4;
    public static final int TYPE_SINE = 5;
    
    public static final double DEFAULT_LENGTH = 0.01;

    /**
     * Every constructor except the copy from null sets type itself, so this default shows only in
     * that case.
     */
    private int     type = TYPE_LINEAR;
    private double    length;
    private double    overlap;    // Overlap (tail length if I don't overlap)

    
    public Fade (int type)
    {
        this(type, DEFAULT_LENGTH, 0);
    }
    

    public Fade (int type, double length)
    {
        this(type, length, 0);
    }
    

    public Fade (int type, double length, double overlap)
    {
        this.type = type;
        this.length = length;
        this.overlap = overlap;
    }


    /**
     * Create new one as copy of <code>that</code>.
     */
    public Fade (Fade that)
    {
        // A null source leaves type TYPE_LINEAR, length 0 and overlap 0; length is not
        // DEFAULT_LENGTH here.
        if (that != null) {
            this.type = that.type;
            this.length = that.length;
            this.overlap = that.overlap;
        }
    }
    

    public int getType ()
    {
        return type;
    }
    public void setType (int type)
    {
        this.type = type;
    }
    

    public double getLength ()
    {
        return length;
    }
    public void setLength (double length)
    {
        this.length = length;
    }
    

    public double getOverlap ()
    {
        return overlap;
    }
    public void setOverlap (double overlap)
    {
        this.overlap = overlap;
    }
    

}
