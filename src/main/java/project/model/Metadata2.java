/*
 * Holds free text whose lines may take the form "header:value". setHeaderValue rewrites the text
 * line by line to add, replace or remove a header, getHeaderValue reads one back, and appendLine
 * adds raw lines.
 */
package project.model;

/**
 * Based on a header-linked chunk of text.
 *
 */
public class Metadata2
{
    
    public static final String CID_HEADER = "CID";
    public static final String PID_HEADER = "PID";
    public static final String SCENE_HEADER = "SCENE";
    public static final String TAKE_HEADER = "TAKE";
    
    private String  text;


    public Metadata2 ()
    {
    }
    

    /**
     * init as copy of that.
     *
     */
    public Metadata2 (Metadata2 that)
    {
        // Strings are immutable, so sharing the source's text keeps the copy independent.
        this(that.text);
    }


    /**
     * init with given text.
     *
     */
    public Metadata2 (String text)
    {
        this.text = text;
    }


    public String getText ()
    {
        return text;
    }
    public void setText (String text)
    {
        this.text = text;
    }


    public void appendLine (String line)
    {
        // The first line becomes the whole text; each later line is joined with "\n".
        if (text == null)
            text = line;
        else
            text += ("\n" + line);
    }


    /**
     * Set the value associated with <code>header</code>
     */
    public void setHeaderValue (String header, String value)
    {
        if (text == null) {
            // Setting a null value on empty text leaves it null.
            text = value != null ? header + ":" + value : null;
        }
        else {
            // Accepts "\n", "\r\n" or "\r" line ends, but the text is rebuilt with "\n" only.
            String[]    lines = text.split("\r?\n|\r");
            boolean     found = false;
            
            text = null;
            
            for (String line : lines) {
                int i = line.indexOf(':');
                
                // The header must be exactly the text before the first colon. For example,
                // "TAKE:3" matches TAKE, while "SCENE:TAKE:3" does not.
                if (i > 0 && line.substring(0, i).equals(header)) {
                    found = true;
                    // A null value drops the line; otherwise it is replaced. Every matching line
                    // is treated this way, not just the first.
                    line = value != null ? header + ":" + value : null;
                }
                
                if (text == null)
                    text = line;
                else if (line != null)
                   text += ("\n" + line);
            }
            
            // A header that was not present is added as a new last line.
            if (!found && value != null)
                text = text != null ? text + "\n" + header + ":" + value : header + ":" + value;
        }
    }


    /**
     * Extract the value associated with <code>header</code>, if it exists.
     *
     */
    public String getHeaderValue (String header)
    {
        if (text != null) {
            String[]    lines = text.split("\r?\n|\r");
            
            for (String line : lines) {
                int i = line.indexOf(':');
                
                // Together the length test and startsWith require an exact header before the first
                // colon. The first matching line wins, and "TAKE:" with nothing after it returns
                // null rather than an empty string.
                if (i > 0 && header.length() == i && line.startsWith(header))
                    return line.length() > i + 1 ? line.substring(i + 1) : null;
            }
        }
        
        return null;
    }
}
