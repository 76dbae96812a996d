package project.model;

/**
 * My value is the value of the gain (or wotever) scheduled to end 
 * at the indicated position.
 *
 */
public class EnvelopePoint
{
    private double    position;
    private double    value;


    /**
     * Init.
     */
    public EnvelopePoint (double position, double value)
    {
        this.position = position;
        this.value = value;
    }
    
    
    public double getPosition ()
    {
        return position;
    }
    public void setPosition (double position)
    {
        this.position = position;
    }


    public double getValue ()
    {
        return value;
    }
    public void setValue (double value)
    {
        this.value = value;
    }


    @Override
    public String toString ()
    {
        // For example, position 1.5 and value 0.8 give "1.5(0.8)".
        return this.position + "(" + this.value + ")";
    }


}
