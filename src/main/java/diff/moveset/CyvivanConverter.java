/*
 * Converts the main sequence of an unmarshalled CYVIVAN document into a Timeline of EdlClip
 * entries. parseFile reads the XML with external entities turned off, builds a root converter on
 * the sequence and calls run. run goes through convertSequence to convertSpine, where each story
 * element directly on the spine, except transitions, gaps and titles, becomes one clip via
 * createItem. Nested converters copy the shared document from their parent and reach the top
 * converter through getRoot. On a read or parse error, parseFile prints the trace and returns
 * null.
 */
package diff.moveset;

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
import net.sydenia.cyvivan.Format;
import net.sydenia.cyvivan.Gap;
import net.sydenia.cyvivan.MCClip;
import net.sydenia.cyvivan.Multicam;
import net.sydenia.cyvivan.RefClip;
import net.sydenia.cyvivan.Sequence;
import net.sydenia.cyvivan.Spine;
import net.sydenia.cyvivan.StoryElement;
import net.sydenia.cyvivan.TimeValue;
import net.sydenia.cyvivan.Title;
import net.sydenia.cyvivan.Transition;
import net.sydenia.cyvivan.Video;

import net.sydenia.util.Timebase;

import org.jscience.mathematics.number.Rational;

/** 
 * Convert an Cyvivan sequence to a Timeline object
 */
public class CyvivanConverter {

	/**
	 * Null for the root converter; getRoot follows these links upward until it reaches a null
	 * parent.
	 */
	private CyvivanConverter parent;
	// The root XML document
	private CYVIVAN cyvivan;
	// Collected timeline containing all Audio / video items found in the XML
	private Timeline timeline;
	// Start position in the XML for this expand operation
	private StoryElement element;
	private Rational frameDuration;

	public CyvivanConverter(CYVIVAN cyvivan, StoryElement element) {
		this.cyvivan = cyvivan;
		this.element = element;
		init();
	}

	public CyvivanConverter(CyvivanConverter parent, StoryElement element) {
		this.parent = parent;
		this.cyvivan = parent.cyvivan;
		this.element = element;
		init();
	}

	/**
	 * Seeds the timeline from the element at a fixed 25 fps timebase, with a missing offset,
	 * duration or start becoming zero. For a sequence, convertSequence later overwrites the label,
	 * position and duration.
	 */
	private void init() {
		timeline = new Timeline();
		timeline.setLabel(element.getName());
		timeline.setTimebase(Timebase.FPS25);
		Rational position = toRational(element.getOffset()); 
		Rational duration =	toRational(element.getDuration());
		Rational start = toRational(element.getStart());

		timeline.setLabel(element.getName());
		timeline.setPosition(position);
		timeline.setStart(start);
		timeline.setDuration(duration);
	}

	public CyvivanConverter getRoot() {
		CyvivanConverter expander = this;
		while ( expander.parent != null) {
			expander = expander.parent;
		}
		return expander;
	}

	/** Utility method to unmarshal XML and run the converter */
	public static Timeline parseFile(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			JAXBContext jc = JAXBContext.newInstance(CYVIVAN.class);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// Do not resolve external entities referenced by the input file
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = xif.createXMLStreamReader(in);
			CYVIVAN cyvivan = (CYVIVAN) unmarshaller.unmarshal(reader);
			Sequence sequence = cyvivan.getSequence();
			CyvivanConverter expander = new CyvivanConverter(cyvivan, sequence);
			expander.run();
			return expander.getTimeline();
		} catch (JAXBException | XMLStreamException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Timeline getTimeline() {
		return timeline;
	}

	/**
	 * Valid only when this converter was built on a Sequence; any other element makes the cast
	 * throw ClassCastException.
	 */
	public void run() {
		convertSequence((Sequence)element);
	}

	/**
	 * The format lookup must return a format, because its frame duration is read straight away.
	 * The timeline position is forced to zero whatever the sequence's own offset is.
	 */
	private void convertSequence(Sequence sequence) {
		Format f = cyvivan.findFormat(sequence.getFormat());
		Timebase timebase = Timebase.FPS25;
		TimeValue t = f.getFrameDuration();
		frameDuration = Rational.valueOf(t.getNumerator(), t.getDenominator());

		timeline.setLabel(sequence.getName());
		timeline.setTimebase(Timebase.FPS25);
		timeline.setPosition(Rational.ZERO);
		timeline.setDuration( sequence.getDuration().toRational());
		convertSpine(sequence.getSpine());
	}

	/**
	 * Visits only direct children of the spine and ignores non-story elements, so nested
	 * containers are not descended into. Clips are appended in spine order.
	 */
	private void convertSpine(Spine spine) {
		for (FCPXElement child:  spine.getChildren()) {
			if (child instanceof StoryElement) {
				StoryElement story = (StoryElement)child;
				if (story instanceof Transition || story instanceof Gap || story instanceof Title) {
					// Skip these elements
					continue;
				}
				String name = story.getName();
				EdlClip clip = createItem(name, story.getOffset(), story.getStart(), story.getDuration());
				timeline.getChildren().add(clip);
			}
		}
	}

	private void addMulticam(Multicam multicam) {

	}

	private void addMcClip(MCClip clip) {

	}

	private void addRefClip(RefClip clip) {

	}

	private void addClip(Clip clip) {
		CyvivanConverter expander = new CyvivanConverter(this, clip);
		expander.addClip(clip);
		timeline.getChildren().add(expander.getTimeline());
	}

	private void addAudio(Audio audio) {
		Asset asset = cyvivan.findAsset(audio.getRef());
		String id = asset != null ? asset.getSrc() : audio.getName(); 
	}

	private void addVideo(Video video) {
	}

	private void addTitle(Title title) {

	}

	private void addGap(Gap gap) {

	}

	private void addTransition(Transition transition) {

	}


	/**
	 * Converts a time to a frame count using the timeline's timebase, and null gives 0. With a
	 * frame duration of 1/25 s, a time of 2 s gives 50.
	 */
	long toFrames(TimeValue t) {
		if (t != null) {
			return toRational(t).divide(timeline.getTimebase().frameDuration()).longValue();
		}
		return 0L;
	}

	/**
	 * Null becomes zero and a zero denominator is read as 1, so 5/0 gives 5 instead of failing.
	 */
	Rational toRational(TimeValue t) {
		return t != null ? 
				Rational.valueOf(t.getNumerator(), t.getDenominator() != 0 ? t.getDenominator() : 1L)
				: Rational.ZERO;
	}

	/**
	 * Offset becomes the record position, start becomes the source in and duration becomes the
	 * length; every clip made here is on track "0".
	 */
	EdlClip createItem(String id, TimeValue offset, 
			TimeValue start, TimeValue duration) {
		Rational position = toRational(offset);
		Rational sourceIn = toRational(start);
		Rational length = toRational(duration);
		return new EdlClip(id, position, sourceIn, length, "0");
	}

}
