package net.sydenia.xmeml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * 
 *      &lt;choice maxOccurs="unbounded">
 *        &lt;element ref="{}project"/>
 *        &lt;element ref="{}sequence"/>
 *        &lt;element ref="{}bin"/>
 *        &lt;element ref="{}clip"/>
 *      &lt;/choice>
 *      &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *    
 * 
 * </pre>
 */
@Root(strict = false)
@Default(DefaultType.FIELD)
public class Xmeml {

	/**
	 * Required attribute; deserialization fails when version is missing.
	 */
	@Attribute
	protected String version;
	/**
	 * Each of the four lists stays null when no matching element was read; the getters do not
	 * create an empty list, so callers must null-check them.
	 */
	@ElementList(inline=true, required=false)
	protected List<Project> project;
	@ElementList(inline=true, required=false)
	protected List<Sequence> sequence;
	@ElementList(inline=true, required=false)
	protected List<Bin> bin;
	@ElementList(inline=true, required=false)
	protected List<Clip> clip;

	/**
	 * Gets the value of the project property, or null if none was read.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Project }
	 */
	public List<Project> getProject() {
		return project;
	}

	/**
	 * Gets the value of the sequence property, or null if none was read.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Sequence }
	 */
	public List<Sequence> getSequence() {
		return sequence;
	}

	/**
	 * Gets the value of the bin property, or null if none was read.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Bin }
	 */
	public List<Bin> getBin() {
		return bin;
	}

	/**
	 * Gets the value of the clip property, or null if none was read.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Clip }
	 */
	public List<Clip> getClip() {
		return clip;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}
}
