package edl;

import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;

// Data representing a single edit described by an EDL
public class EdlEvent {
	private String line;
	
	private String number;		// The event number
	private String reelName;	// Name of the reel
	private String track;		// The track(s) of the edit
	private String editType;	// The type of edit
	private String effectName;	// Where appropriate, the name of the effect
	private Timecode srcIn; 	// Source in point
	private Timecode srcOut;	// Source out point
	private Timecode recIn;		// Record in point
	private Timecode recOut;	// Record out point
	
	public EdlEvent(String line, Timebase timebase) {
		parseFields(line, timebase);
	}
	
	// Parse the fields and convert them to their respective formats
	private void parseFields(String line, Timebase timebase) {
		this.line=line;
		String[] part=line.split("\\s+");
		number=part[0];
		reelName=part[1];
		track=part[2];
		editType=part[3];
		// Nine fields means an effect field is present, which shifts each timecode one position
		// right; otherwise eight fields are expected, and fewer throw.
		effectName=part.length==9?part[4]:null;
		srcIn=new Timecode(timebase, effectName!=null?part[5]:part[4]);
		srcOut=new Timecode(timebase, effectName!=null?part[6]:part[5]);
		recIn=new Timecode(timebase, effectName!=null?part[7]:part[6]);
		recOut=new Timecode(timebase, effectName!=null?part[8]:part[7]);
	}

	public String getLine() {
		return line;
	}

	public String getNumber() {
		return number;
	}

	public String getReel() {
		return reelName;
	}

	public String getTrack() {
		return track;
	}

	public String getEditType() {
		return editType;
	}

	public String getEffect() {
		return effectName;
	}

	public Timecode getSrcIn() {
		return srcIn;
	}

	public Timecode getSrcOut() {
		return srcOut;
	}

	public Timecode getRecIn() {
		return recIn;
	}

	public Timecode getRecOut() {
		return recOut;
	}
	
	/**
	 * Identity is the raw line text, so lines that differ only in spacing are unequal.
	 */
	public int hashCode() {
		return line.hashCode();
	}
	
	public boolean equals(Object o) {
		if (o instanceof EdlEvent) return line.equals(((EdlEvent)o).line);
		// Also compares equal to an object equal to the raw line, though that comparison is not
		// symmetric.
		return line.equals(o);
	}
}
