/*
 * Base for story elements that carry optional format, tcFormat and tcStart attributes; Sequence,
 * Multicam and Clip extend it.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;

/**
 * tcStart stays a string and is not parsed as Rational. All three attributes are optional.
 */
public class TimedElement extends StoryElement {

    @Attribute(name = "format", required = false)
    private String format;

    @Attribute(name = "tcFormat", required = false)
    private String tcFormat;

    /**
     * Read elsewhere through TimeValue.getAsDouble when computing a Sequence or Multicam crop.
     */
    @Attribute(name = "tcStart", required = false)
    private String tcStart;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTcFormat() {
        return tcFormat;
    }

    public void setTcFormat(String tcFormat) {
        this.tcFormat = tcFormat;
    }

    public String getTcStart() {
        return tcStart;
    }

    public void setTcStart(String tcStart) {
        this.tcStart = tcStart;
    }
}
