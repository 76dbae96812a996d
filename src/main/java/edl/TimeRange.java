/*
 * Holds a start and end Timecode, either possibly null; extend widens a range by comparing
 * rational seconds, and getDuration subtracts them.
 */
package edl;

import net.sydenia.util.Timecode;

import org.jscience.mathematics.number.Rational;

public class TimeRange {
	private Timecode start;
	private Timecode end;
	
	public TimeRange() {
		
	}
	
	/**
	 * Builds new Timecode objects from each non-null end; null ends stay null.
	 */
	public TimeRange(TimeRange that) {
		this.start = that.start!=null ? new Timecode(that.start): null;
		this.end = that.end!=null ? new Timecode(that.end): null;
	}
	
	public TimeRange(Timecode start, Timecode end) {
		this.start=start;
		this.end=end;
	}

	public Timecode getStart() {
		return start;
	}

	public void setStart(Timecode start) {
		this.start = start;
	}

	public Timecode getEnd() {
		return end;
	}

	public void setEnd(Timecode end) {
		this.end = end;
	}
	
   /**
    * A null side takes the other range's value; otherwise the earlier start and later end win,
    * e.g. 10s..20s extended by 5s..15s gives 5s..20s.
    */
   public void extend(TimeRange that) {
   	if (this.start==null) this.start=that.start;
   	else if (that.start.toRationalSeconds().isLessThan(this.start.toRationalSeconds())) this.start=that.start; 
   	if (this.end==null) this.end=that.end;
   	else if (that.end.toRationalSeconds().isGreaterThan(this.end.toRationalSeconds())) this.end=that.end;  	
   }
   
   /**
    * Needs both ends set; gives end minus start in exact seconds.
    */
   public Rational getDuration() {
   	return end.toRationalSeconds().minus(start.toRationalSeconds());
   }
	
	public String toString() {
		return start+".."+end;
	}
}
