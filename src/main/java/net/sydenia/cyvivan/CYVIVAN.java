/*
 * Maps the document root and pulls values from deep paths: the project name and the single
 * sequence come from under library/event/project, while formats, assets and media are collected
 * from resources. The @XmlSeeAlso list registers the element classes with the JAXB context. The
 * three find methods scan their list linearly and return the first item whose id equals the
 * argument, or null when none matches.
 */
package net.sydenia.cyvivan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Root of an CYVIVAN document, read by the EclipseLink MOXy JAXB provider.
 */
@XmlRootElement(name = "cyvivan")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({Spine.class, Clip.class, MCClip.class, RefClip.class, MCSource.class, 
	AudioSource.class, AudioAuxSource.class, Mute.class, 
	Audition.class, Video.class, Audio.class, Gap.class, Media.class, Multicam.class, Title.class, MCAngle.class, Asset.class, Sequence.class, StoryElement.class, AdjustVolume.class,
	Fade.class, TimeMap.class, Param.class, KeyFrameAnimation.class, KeyFrame.class, ConformRate.class, 
	Format.class,
	Marker.class, ChapterMarker.class
})
public class CYVIVAN
{
	@XmlAttribute(name = "version")
	private String version;
	
	// An XPath onto the name attribute, so the library, event and project elements need no classes
	// of their own.
	@XmlPath("library/event/project/@name")
	private String name;

	// Initialized empty, so a document with no formats still yields a list to iterate; passing
	// null to the setter replaces it.
	@XmlElement(name = "resources/format")
	private List<Format> formats = new ArrayList<Format>(); 
	
	@XmlElement(name = "resources/asset")
	private List<Asset> assets = new ArrayList<Asset>();
	
	@XmlElement(name = "resources/media")
	private List<Media> media = new ArrayList<Media>();
	
	// Only one sequence is mapped, and it stays null when the path is absent.
	@XmlElement(name = "library/event/project/sequence")
	private Sequence sequence;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Sequence getSequence() {
		return sequence;
	}

	public void setSequence(Sequence sequence) {
		this.sequence = sequence;
	}

	public List<Format> getFormats() {
		return formats;
	}

	public void setFormats(List<Format> formats) {
		this.formats = formats;
	}

	public List<Asset> getAssets() {
		return assets;
	}

	public void setAssets(List<Asset> assets) {
		this.assets = assets;
	}

	public List<Media> getMedia() {
		return media;
	}

	public void setMedia(List<Media> media) {
		this.media = media;
	}

	
	// With duplicate ids the first in document order wins. Each format's id must be non-null
	// because equals is called on it, while a null argument simply finds nothing.
	public Format findFormat(String id)
	{
		for(Format f : formats) {
			if (f.getId().equals(id))
				return f;
		}
		
		return null;
	}
	
	// Same first-match scan over media, with the same non-null id rule.
	public Media findMedia(String id)
	{
		for(Media m : media) {
			if ( m.getId().equals(id))
				return m;
		}
		
		return null;
	}

	// ref is compared with each asset's id; the first match is returned, or null if none.
	public Asset findAsset(String ref)
	{
		for(Asset a : assets) {
			if (a.getId().equals(ref))
				return a;
		}
		
		return null;
	}
}
