/*
 * Holds a conform-rate element's two attributes as raw strings; isScaleEnabled turns the scaling
 * flag into a boolean.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "conform-rate")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConformRate
{
	@XmlAttribute(name = "srcFrameRate")
	private String srcFrameRate;
	
	@XmlAttribute(name = "scaleEnabled")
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
	
	/**
	 * Scaling counts as on unless the attribute is exactly "0": absent gives true, "1" gives true,
	 * and so does any other text such as "false".
	 */
	public boolean isScaleEnabled() {
		if (scaleEnabled == null)
			return true;
		return !scaleEnabled.equals("0");
	}

	public void setScaleEnabled(String enabled) {
		this.scaleEnabled = enabled;
	}

}
