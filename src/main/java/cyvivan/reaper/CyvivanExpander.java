package cyvivan.reaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.sydenia.cyvivan.Asset;
import net.sydenia.cyvivan.Audio;
import net.sydenia.cyvivan.Clip;
import net.sydenia.cyvivan.FCPXElement;
import net.sydenia.cyvivan.CYVIVAN;
import net.sydenia.cyvivan.Media;
import net.sydenia.cyvivan.RefClip;
import net.sydenia.cyvivan.Sequence;
import net.sydenia.cyvivan.Spine;
import net.sydenia.cyvivan.StoryElement;
import net.sydenia.cyvivan.TimeValue;
import net.sydenia.cyvivan.Video;

import org.jscience.mathematics.number.Rational;

/** 
 * Given an Cyvivan sequence's spine and all of its elements, and all of its media, build 
 * a CompoundItem. Recursively walk down the hierarchy to get the children of each item.
 */
public class CyvivanExpander {
	
	/**
	 * Expects the CYVIVAN file path as the first argument. The flattened result is discarded here,
	 * so the second print shows the unflattened tree.
	 */
	public static void main(String[] args) {
		File file = new File(args[0]);
		CompoundItem timeline = parseTimeline(file);
		if (timeline == null)
			return;
		System.out.println("----------------");
		System.out.println(timeline.toString());
		timeline.flatten();
		System.out.println("-- Flattened --");
		System.out.println(timeline.toString());

	}

	private CyvivanExpander parent;
	// The root XML document
	private CYVIVAN cyvivan;
	// Collected timeline containing all Audio / video items found in the XML, relative to the current element
	private CompoundItem timeline;
	// Start position in the XML for this expand operation
	private ExpansionContext context;

	/** Root constructor */
	public CyvivanExpander(CYVIVAN cyvivan, ExpansionContext context) {
		this.cyvivan = cyvivan;
		this.context = context;
		initTimeline();
	}

	/** Recursive constructor */
	public CyvivanExpander(CyvivanExpander parent, ExpansionContext context) {
		this.parent = parent;
		this.cyvivan = parent.cyvivan;
		this.context = context;
		initTimeline();
	}

	/**
	 * Every expander builds one CompoundItem from its context element's offset, duration and
	 * start (tcStart for a sequence). Missing time values become zero via toRational.
	 */
	private void initTimeline() {
		timeline = new CompoundItem();
		timeline.setParent( parent != null ? parent.timeline : null );
		StoryElement element = context.element;
		timeline.setName(element.getClass().getSimpleName() + ": " + element.getName());
		timeline.setPosition( toRational(element.getOffset()));
		timeline.setDuration( toRational(element.getDuration()));
		// A sequence's time origin is its tcStart; other elements start at their start.
		timeline.setSourceIn( toRational(element instanceof Sequence ? element.getTcStart() : element.getStart()));
		System.out.println("Initialised compound item with parent " + parent);
	}
	

	/** Utility method to unmarshal XML and run the converter */
	public static CompoundItem parseTimeline(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			JAXBContext jc = JAXBContext.newInstance(CYVIVAN.class);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// Do not resolve external entities referenced by the input file
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = xif.createXMLStreamReader(in);
			CYVIVAN cyvivan = (CYVIVAN) unmarshaller.unmarshal(reader);
			Sequence sequence = cyvivan.getSequence();
			ExpansionContext context = new ExpansionContext(null, sequence);
			CyvivanExpander converter = new CyvivanExpander(cyvivan, context);
			// A fresh context equal to the one the converter was built with, so the sequence
			// itself has no parent context.
			converter.expandChildren(new ExpansionContext(null, sequence));
			return converter.getTimeline();
		} catch (JAXBException | XMLStreamException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public CompoundItem getTimeline() {
		return timeline;
	}
	
	/**
	 * Get the audio and video clips that are children of the current StoryElement.
	 * Recursively call expand on any container elements that are found.
	 */
	private void expandChildren(ExpansionContext context) {
		// Only StoryElement children are visited; other CYVIVAN elements are skipped.
		StoryElement s = context.element;
		System.out.println("Expanding " + s.getClass().getName() + " : " + s.getName());
		if (s.getChildren() == null) {
			return;
		}
		for (FCPXElement e: s.getChildren()) {
			if ( !(e instanceof StoryElement)) {
				continue;
			}
			StoryElement child = (StoryElement)e;
			ExpansionContext childContext = new ExpansionContext(context, child);
			
			// These containers recurse through expandCompound, which calls expandChildren itself;
			// the continue avoids visiting their children twice.
			if (child instanceof Clip || child instanceof Video || child instanceof Spine) {
				// Some elements are a special case of the compound item. Such as the clip.
				expandCompound(childContext);
				continue;
			}
			else if (child instanceof RefClip) {
				// Assumes the ref resolves to a media entry with a sequence; a null result here
				// throws.
				String ref = childContext.element.getRef();
				Media media = cyvivan.findMedia(ref);
				Sequence seq = media.getSequence();
				ExpansionContext seqContext = new ExpansionContext(childContext, seq);
				expandCompound(seqContext);
			}
			else if (child instanceof Audio) {
				// Add media into a compound timeline item here.
				addAudio(childContext, (Audio)childContext.element);
			}
			// Reached for RefClip, Audio and any other story element, so their nested children are
			// expanded into this same timeline.
			expandChildren(childContext);			
		}		
	}
	
	/**
	 * Anchored elements are added to the parent expander's timeline on their lane, so parent must
	 * be set. Primary elements go on track 0 of this timeline.
	 */
	private void expandCompound(ExpansionContext context) {
		CyvivanExpander expander = new CyvivanExpander(this, context);
		CompoundItem item = expander.getTimeline();
		StoryElement element = context.element;
		if (element.isAnchored()) {
			// A secondary story element (StoryElement)
			Rational parentTime = item.getParentSourceIn();
			// Anchored position is the nearest timed ancestor's source in plus the offset from the
			// parent element's start. Example: ancestor source 10, offset 15, parent start 12
			// gives 13.
			item.setPosition(parentTime.plus(context.relativeOffset()));
			item.setRelative(true);
			// The lane attribute must be a numeric string; a null or non-numeric lane throws.
			item.setTrack(Integer.parseInt(element.getLane()));
			parent.timeline.getChildren().add(item);
		}
		else {
			if (element instanceof Spine) {
				item.setPosition(item.getParentSourceIn());
			}
			item.setTrack(0);
			timeline.getChildren().add(item);
		}
		// Children are expanded only after the item is attached, so their parent chain already
		// exists.
		expander.expandChildren(context);
	}

	/**
	 * Audio without a ref or with an unknown asset is logged and skipped rather than failing the
	 * conversion.
	 */
	private void addAudio(ExpansionContext context, Audio audio) {
		String assetId = audio.getRef();
		if (assetId == null) {
			log ("Asset ref missing for audio " + audio.getName() + ". Ignoring audio item.");
			return;
		}
		Asset asset = cyvivan.findAsset(assetId);
		if (asset == null) {
			log ("Asset with ref " + assetId + " missing. Ignoring audio item.");
			return;
		}
		TimelineItem item = new TimelineItem();
		item.setParent(timeline);
		item.setName(asset.getName());
		item.setPosition( toRational(audio.getOffset()));
		item.setDuration( toRational(audio.getDuration()));
		item.setSourceIn( toRational(audio.getStart()));
		// The file start is the asset's own start time, later subtracted from sourceIn to get the
		// slip offset.
		MediaFile file = new MediaFile(asset.getSrc());
		file.setStart( toRational(asset.getStart()));
		item.setFile( file);
		StoryElement element = context.element;
		if (element.isAnchored()) {
			// A secondary story element (StoryElement)
			Rational parentTime = item.getParentSourceIn();
			item.setPosition(parentTime.plus(context.relativeOffset()));
			item.setRelative(true);
			item.setTrack(Integer.parseInt(element.getLane()));
			timeline.getChildren().add(item);
		}
		else {
			// A primary story element item is positioned on track 0.
			item.setTrack(0);
			timeline.getChildren().add(item);
		}
	}
	

	private void addVideo(Video video) {
	}

	/**
	 * A zero denominator is treated as 1, and a null value becomes zero, so callers never see a
	 * division by zero.
	 */
	static Rational toRational(TimeValue t) {
		return t != null ? 
				Rational.valueOf(t.getNumerator(), t.getDenominator() != 0 ? t.getDenominator() : 1L)
				 : Rational.ZERO;
	}

	void log(String msg) {
		System.out.println(msg);
	}
}
