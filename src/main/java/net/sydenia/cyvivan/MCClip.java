/*
 * Binds an mc-clip element and collects its direct mc-source children through a MOXy path.
 */
package net.sydenia.cyvivan;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;

@XmlRootElement(name = "mc-clip")
@XmlAccessorType(XmlAccessType.FIELD)
public class MCClip extends StoryElement
{
	/**
	 * No list is created here, so getMcSources can return null when nothing has been bound or set.
	 */
	@XmlPath("mc-source")
	private List<MCSource> mcSources; 
	
	public List<MCSource> getMcSources() {
		return mcSources;
	}

	public void setMcSources(List<MCSource> mcSources) {
		this.mcSources = mcSources;
	}
}
