/*
 * Reads a region item's POSITION, LENGTH, NAME and SOFFS values from the wrapped RPP tag on every
 * call, taking the first parameter of each attribute, and formats them as 25 fps timecodes.
 * Nothing is cached, so changes to the tag show up at once. The collision value is only stored for
 * callers.
 */
package diff.moveset;

import audio.rpp.RppTag;

import net.sydenia.util.Timebase;
import net.sydenia.util.Timecode;

/**
 * Wrapper for an RppTag together with the Region it belongs to.
 */
public class RegionTag {
	
	private RppTag tag;
	private Region region;
	private double collision;
	
	public RegionTag(RppTag tag, Region region) {
		this.tag = tag;
		this.region = region;
	}

	
	public double getPosition() {
		return tag.findAttribute( "POSITION").getFirstParam().asDouble();
	}
	
	public String getFromTimecode() {
		return new Timecode(Timebase.FPS25, getPosition()).toString();
	}

	/**
	 * The end is position plus length, e.g. 10.0 + 2.5 gives the timecode for 12.5 s.
	 */
	public String getToTimecode() {
		return new Timecode(Timebase.FPS25, getPosition() + getLength()).toString();
	}
	public String getDurationTimecode() {
		return new Timecode(Timebase.FPS25, getLength()).toString();
	}
	
	public String getSourceTimecode() {
		return new Timecode(Timebase.FPS25, getSourceOffset()).toString();
	}
	public double getLength() {
		return tag.findAttribute("LENGTH").getFirstParam().asDouble();
	}

	public String getName() {
		return tag.findAttribute("NAME").getFirstParam().asString();
	}

	public double getSourceOffset() {
		return tag.findAttribute("SOFFS").getFirstParam().asDouble();
	}

	public RppTag getTag() {
		return tag;
	}


	public void setTag(RppTag tag) {
		this.tag = tag;
	}


	public Region getRegion() {
		return region;
	}


	public void setRegion(Region region) {
		this.region = region;
	}


	public double getCollision() {
		return collision;
	}


	public void setCollision(double collision) {
		this.collision = collision;
	}
}
