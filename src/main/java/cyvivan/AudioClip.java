/*
 * Binds the audio story element, adding four optional string attributes to what StoryElement
 * carries; each stays null when its attribute is absent.
 */
package cyvivan;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "audio")
public class AudioClip extends StoryElement {

	@Attribute(name = "role", required = false)
	private String role;
	
	/**
	 * The XML spells this srcID while the field is srcId, so the explicit name is what ties them
	 * together.
	 */
	@Attribute(name = "srcID", required = false)
	private String srcId;
	
	@Attribute(name = "srcCh", required = false)
	private String srcCh;

	@Attribute(name = "outCh", required = false)
	private String outCh;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getSrcCh() {
		return srcCh;
	}

	public void setSrcCh(String srcCh) {
		this.srcCh = srcCh;
	}

	public String getOutCh() {
		return outCh;
	}

	public void setOutCh(String outCh) {
		this.outCh = outCh;
	}
}
