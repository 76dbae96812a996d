/*
 * Maps a frame-rate label to a TimeValue for one frame.
 */
package net.sydenia.cyvivan;

public class ConformUtil
{
	/**
	 * Only the ten exact strings below match, so "23.976" or "24.0" give null and a null argument
	 * throws NullPointerException. Fractional labels use 1001 in place of 1000 over the same base:
	 * "29.97" gives (1001, 30000) and "30" gives (1000, 30000).
	 */
	public static TimeValue toTimeValue(String frameRate)
	{
		if (frameRate.equals("23.98"))
			return new TimeValue(1001L, 24000L);
		else if (frameRate.equals("24"))
			return new TimeValue(1000L, 24000L);
		else if (frameRate.equals("25"))
			return new TimeValue(1000L, 25000L);
		else if (frameRate.equals("29.97"))
			return new TimeValue(1001L, 30000L);
		else if (frameRate.equals("30"))
			return new TimeValue(1000L, 30000L);
		else if (frameRate.equals("47.96"))
			return new TimeValue(1001L, 48000L);
		else if (frameRate.equals("48"))
			return new TimeValue(1000L, 48000L);
		else if (frameRate.equals("50"))
			return new TimeValue(1000L, 50000L);
		else if (frameRate.equals("59.94"))
			return new TimeValue(1001L, 60000L);
		else if (frameRate.equals("60"))
			return new TimeValue(1000L, 60000L);
		else 
			return null;
	}

}
