/*
 * Names a media file by path and stores its start timecode, which ReaperExporter subtracts from a
 * clip's source in to get the slip offset.
 */
package cyvivan.reaper;

import net.sydenia.util.SydeniaUtils;

import org.jscience.mathematics.number.Rational;

public class MediaFile {
	private String path;
	private Rational start;
	
	public MediaFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Rational getStart() {
		return start;
	}

	public void setStart(Rational start) {
		this.start = start;
	}
	
	
	@Override
	public String toString() {
		return path + " (TC=" + SydeniaUtils.formatSeconds(start) + ")";
	}
}
