package net.sydenia.cyvivan;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Channel routing for one auxiliary (connected clip) audio source of a story element.
 * The mute list stays null when there are no mute children.
 */
@XmlRootElement(name = "audio-aux-source")
@XmlAccessorType(XmlAccessType.FIELD)
public class AudioAuxSource
{
	/**
	 * Field access: JAXB fills the fields directly, so this class has getters only.
	 */
	@XmlAttribute(name = "srcCh")
	private String srcCh;

	@XmlAttribute(name = "enabled")
	private String enabled;

	@XmlAttribute(name = "role")
	private String role;

	@XmlAttribute(name = "name")
	private String name;

	@XmlElement(name = "adjust-volume")
	private AdjustVolume adjustVolume;

	/**
	 * The list is not wrapped, so each mute element sits directly under audio-aux-source.
	 */
	@XmlElement(name = "mute")
	private List<Mute> mute;

	public String getSrcCh() {
		return srcCh;
	}

	/**
	 * A missing attribute counts as enabled. Only the exact text "0" disables, so "false" or " 0"
	 * still read as enabled.
	 */
	public boolean isEnabled() {
		if(enabled == null) return true;
		return !enabled.equals("0");
	}

	public String getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public AdjustVolume getAdjustVolume() {
		return adjustVolume;
	}

	public List<Mute> getMute() {
		return mute;
	}
}
