/*
 * Holds a time as an exact Rational number of seconds, with the timebase and sample rate used to
 * print it, and converts between that and the ADL text form of hours, minutes, seconds, frames and
 * a four-digit sample count. The separators carry the format: the character after the hours gives
 * frame rate and NTSC, the one before the frames gives drop frame, and the one before the samples
 * gives the sample rate. parseTimecode decodes these and builds through the hmsf constructor, and
 * toString encodes them again.
 */
package app.adl;

import net.sydenia.util.Timebase;

import org.jscience.mathematics.number.Rational;

public class Timecode {
	
	Timebase timebase;
	int sampleRate;
	Rational time;
	
	public Timecode(Timebase timebase,int samplerate,double time) {
		this.timebase=timebase;
		this.sampleRate=samplerate;
		// Time is rounded to a whole sample: 1.00001 s at 48000 Hz is 48000.48 samples, stored as
		// 48000/48000, exactly 1 s.
		this.time=Rational.valueOf(Math.round(time*samplerate),samplerate);
	}
	
	public Timecode(Timebase timebase,int samplerate,int[] hmsf,int extraSamples) {
		this.timebase=timebase;
		this.sampleRate=samplerate;
		// The time is the whole frames' duration plus the extra samples.
		long frames=timebase.toFrames(hmsf[0],hmsf[1],hmsf[2],hmsf[3]);
		this.time=(timebase.frameDuration().times(frames)).plus(Rational.valueOf(extraSamples,samplerate));		
	}
	
	@Override
	public String toString() {
		// The ADL timecode has no 60 fps form, so 60 fps is written as 30 fps, which
		// parseTimecode reads back to the same time.
		Timebase timebase=this.timebase.getFrameRate()==60 ? new Timebase(30,this.timebase.isNtsc(),this.timebase.isDropFrame()) : this.timebase;
		String frameSeparator=null;
		switch (timebase.getFrameRate()) {
		case 24:
			frameSeparator=timebase.isNtsc() ? "-" : "=";
			break;
		case 25:
			frameSeparator=timebase.isNtsc() ? "/" : ".";
			break;
		case 30:
		case 60:
			frameSeparator=timebase.isNtsc() ? ":" : "|";
			break;
		}
		String dropSeparator=timebase.isDropFrame() ? "," : ".";
		net.sydenia.util.Timecode timecode=new net.sydenia.util.Timecode(timebase,time,false);
		long frames=timecode.getFrames();
		// The samples left over after the whole frames.
		int extraSamples=time.minus(timebase.frameDuration().times(frames)).times(sampleRate).intValue();
		
		// At 30 fps NTSC, leftover samples of a whole 1/30 s or more (1600 at 48000 Hz) round up
		// to the next frame
		if (timebase.isNtsc()==true && timebase.getFrameRate()==30 && extraSamples>=sampleRate/30) {
			frames++;
			extraSamples=0;
		}
		
		String sampleSeparator="|";
		switch(sampleRate) {
		case 44100:
			sampleSeparator="|";
			break;
		case 48000:
			sampleSeparator="/";
			break;
		case 88200:
			sampleSeparator="@";
			break;
		case 96000:
			sampleSeparator="*";
			break;
		}
		long[] hmsf=timebase.toHmsf(frames);
		return String.format("%02d%s%02d%s%02d%s%02d%s%04d",hmsf[0],frameSeparator,hmsf[1],frameSeparator,hmsf[2],dropSeparator,hmsf[3],sampleSeparator,extraSamples);
	}
	
	public static Timecode parseTimecode(String tcf) {
		int[] hmsf=new int[4];
		// Fields sit at fixed positions: two-digit numbers at 0, 3, 6 and 9, separators at 2, 8
		// and 11, and the sample count from 12 to the end.
		hmsf[0]=Integer.parseInt(tcf.substring(0,2));
		hmsf[1]=Integer.parseInt(tcf.substring(3,5));
		hmsf[2]=Integer.parseInt(tcf.substring(6,8));
		hmsf[3]=Integer.parseInt(tcf.substring(9,11));
		char frameSeparator=tcf.charAt(2);
		char dropSeparator=tcf.charAt(8);
		char sampleSeparator=tcf.charAt(11);
		int extraSamples=Integer.parseInt(tcf.substring(12));
		boolean ntsc=frameSeparator=='-' || frameSeparator=='/' || frameSeparator==':';
		boolean drop=dropSeparator==',';
		// A frame separator not listed here leaves 25 fps, and an unlisted sample separator leaves
		// 48000 Hz.
		int timebase=25;
		switch (frameSeparator) {
		case '-':
		case '=':
			timebase=24;
			break;
		case '.':
		case '/':
			timebase=25;
			break;
		case ':':
		case '|':
			timebase=30;
			break;
		}
		int samplerate=48000;
		switch (sampleSeparator) {
		case '|':
			samplerate=44100;
			break;
		case '/':
			samplerate=48000;
			break;
		case '@':
			samplerate=88200;
			break;
		case '*':
			samplerate=96000;
			break;
		}
		return new Timecode(new Timebase(timebase,ntsc,drop),samplerate,hmsf,extraSamples);
	}
	
	public static void main(String[] args) {
		System.out.println(parseTimecode("00.26.46.09*2751"));
	}

}
