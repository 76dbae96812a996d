/*
 * Binds a conform-rate element whose two required attributes are both kept as unparsed strings.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "conform-rate")
public class ConformRate {

    /**
     * Not read as Rational, unlike other time values, so no conversion is applied.
     */
    @Attribute(name = "srcFrameRate")
    private String srcFrameRate;

    /**
     * A missing value makes reading fail, since the attribute is required.
     */
    @Attribute(name = "scaleEnabled")
    private String scaleEnabled;

    public String getSrcFrameRate() {
        return srcFrameRate;
    }

    public void setSrcFrameRate(String srcFrameRate) {
        this.srcFrameRate = srcFrameRate;
    }

    public String getScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(String scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }
}
