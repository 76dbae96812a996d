/*
 * Holds one marker's id, position, name, comment, type (cue or range), drawing style and color as
 * plain data with getters and setters. The five-argument constructor delegates to the six-argument
 * one.
 */
package project.model;

public class Marker2
{
    public static final int TYPE_CUE = 0;
    public static final int TYPE_RANGE = 1;
    
    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASHED = 1;

    /**
     * Set from the constructor or setMarkerId; this class does not check that ids are unique.
     */
    private long    markerId;
    private double    position;
    private String  name;
    private String  comment;
    private int     type;
    private int     style;
    /**
     * No constructor sets color, so it stays 0 until setColor is called.
     */
    private long    color;
    
    /**
     * Uses the dashed style by default.
     */
    public Marker2 (long id, double position, String name, String comment, int type)
    {
        this(id, position, name, comment, type, STYLE_DASHED);
    }

    public Marker2 (long id, double position, String name, String comment, int type, int style)
    {
        this.markerId = id;
        this.position = position;
        this.name = name;
        this.comment = comment;
        this.type = type;
        // Type and style are stored as given; values outside the constants declared above are not
        // rejected.
        this.style = style;
    }
    
    
    public long getMarkerId ()
    {
        return markerId;
    }
    public void setMarkerId (long id)
    {
        this.markerId = id;
    }
    
    
    public double getPosition()
    {
        return position;
    }

    public void setPosition(double position)
    {
        this.position = position;
    }

    
    public String getName ()
    {
        return name;
    }
    public void setName (String name)
    {
        this.name = name;
    }
    
    
    public String getComment ()
    {
        return comment;
    }
    public void setComment (String comment)
    {
        this.comment = comment;
    }
    
    
    public int getType ()
    {
        return type;
    }
    public void setType (int type)
    {
        this.type = type;
    }
    
    
    public int getStyle ()
    {
        return style;
    }
    public void setStyle (int style)
    {
        this.style = style;
    }
    
    
    public long getColor ()
    {
        return color;
    }
    public void setColor (long color)
    {
        this.color = color;
    }
    
    
}
