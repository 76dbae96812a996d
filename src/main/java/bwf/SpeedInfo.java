/*
 * Holds the SPEED element of the iXML document: frame rates, timecode flag, sample rates and the
 * start position as a sample count. BwfTool.applyProbeData fills it from probed data, and the
 * Rational fields are written as text through the RationalTransform that writeXml registers. The
 * fields are package-private, so code in the bwf package can set them directly as well as through
 * the accessors.
 */
package bwf;

import org.jscience.mathematics.number.Rational;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SpeedInfo {
    /**
     * applyProbeData stores the raw probed timecode string here.
     */
    @Element(name = "NOTE", required = false)
    String note;

    /**
     * applyProbeData sets both MASTER_SPEED and TIMECODE_RATE to the probed frame rate;
     * CURRENT_SPEED is left as found.
     */
    @Element(name = "MASTER_SPEED", required = false)
    Rational masterSpeed;

    @Element(name = "CURRENT_SPEED", required = false)
    Rational currentSpeed;

    /**
     * "DF" or "NDF", as chosen in applyProbeData.
     */
    @Element(name = "TIMECODE_FLAG", required = false)
    String timecodeFlag;

    @Element(name = "TIMECODE_RATE", required = false)
    Rational timecodeRate;

    /**
     * applyProbeData writes the probed audio rate to both FILE_SAMPLE_RATE and
     * TIMESTAMP_SAMPLE_RATE; DIGITIZER_SAMPLE_RATE and AUDIO_BIT_DEPTH are not touched there.
     */
    @Element(name = "FILE_SAMPLE_RATE", required = false)
    Integer fileSampleRate;

    @Element(name = "DIGITIZER_SAMPLE_RATE", required = false)
    Integer digitizerSampleRate;

    @Element(name = "AUDIO_BIT_DEPTH", required = false)
    Integer audioBitDepth;

    /**
     * start position in samples, split across LO and HI; applyProbeData stores the whole long in
     * LO and 0 in HI, so 48048 samples give LO 48048 and HI 0.
     */
    @Element(name = "TIMESTAMP_SAMPLES_SINCE_MIDNIGHT_LO", required = false)
    Long timestampSamplesLo;

    @Element(name = "TIMESTAMP_SAMPLES_SINCE_MIDNIGHT_HI", required = false)
    Long timestampSamplesHi;

    @Element(name = "TIMESTAMP_SAMPLE_RATE", required = false)
    Integer timestampSampleRate;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Rational getMasterSpeed() {
        return masterSpeed;
    }

    public void setMasterSpeed(Rational masterSpeed) {
        this.masterSpeed = masterSpeed;
    }

    public Rational getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(Rational currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public String getTimecodeFlag() {
        return timecodeFlag;
    }

    public void setTimecodeFlag(String timecodeFlag) {
        this.timecodeFlag = timecodeFlag;
    }

    public Rational getTimecodeRate() {
        return timecodeRate;
    }

    public void setTimecodeRate(Rational timecodeRate) {
        this.timecodeRate = timecodeRate;
    }

    public Integer getFileSampleRate() {
        return fileSampleRate;
    }

    public void setFileSampleRate(Integer fileSampleRate) {
        this.fileSampleRate = fileSampleRate;
    }

    public Integer getDigitizerSampleRate() {
        return digitizerSampleRate;
    }

    public void setDigitizerSampleRate(Integer digitizerSampleRate) {
        this.digitizerSampleRate = digitizerSampleRate;
    }

    public Integer getAudioBitDepth() {
        return audioBitDepth;
    }

    public void setAudioBitDepth(Integer audioBitDepth) {
        this.audioBitDepth = audioBitDepth;
    }

    public Long getTimestampSamplesLo() {
        return timestampSamplesLo;
    }

    public void setTimestampSamplesLo(Long timestampSamplesLo) {
        this.timestampSamplesLo = timestampSamplesLo;
    }

    public Long getTimestampSamplesHi() {
        return timestampSamplesHi;
    }

    public void setTimestampSamplesHi(Long timestampSamplesHi) {
        this.timestampSamplesHi = timestampSamplesHi;
    }

    public Integer getTimestampSampleRate() {
        return timestampSampleRate;
    }

    public void setTimestampSampleRate(Integer timestampSampleRate) {
        this.timestampSampleRate = timestampSampleRate;
    }
}
