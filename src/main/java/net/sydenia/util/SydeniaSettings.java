/*
 * Holds the export options as a bean that the Simple XML library reads and writes, with load and
 * save each creating their own Persister. Every element is optional and the root is non-strict, so
 * missing elements keep the field initializers and unknown ones are ignored. The chosen output
 * format also decides which source file extensions count as supported.
 */
package net.sydenia.util;

import java.io.File;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "sydeniaSettings", strict = false)
public class SydeniaSettings {
	
	public enum FORMAT { RPP, OPENTL, AES31 };

	/**
	 * Only RPP output accepts more than WAV; OPENTL and AES31 both get SUPPORTED_WAV. Entries are
	 * lower-case and keep their leading dot.
	 */
	public static final String[] SUPPORTED_RPP = new String[] { ".wav", ".aif", ".aiff", ".mp3" };
	public static final String[] SUPPORTED_WAV = new String[] { ".wav" };

	/**
	 * The initializer value here is what load keeps when the XML lacks this element, and the same
	 * holds for every field below.
	 */
	@Element(required = false)
	private boolean copyCompatibleMedia = true;

	@Element(required = false)
	private boolean transcodeIncompatibleMedia = true;
	
	@Element(required = false)
	private boolean preventNameConflicts = true;
	
	@Element(required = false)
	private boolean embedBWF = true;
	
	@Element(required = false)
	private boolean colourRepetition = true;
	
	@Element(required = false)
	private boolean excludeDisabledSources = false;
	
	@Element(required = false)
	private boolean colorsAsRoles = false;
	
	@Element(required = false)
	private boolean sortByChannels = true;

	@Element(required = false)
	private boolean condensedLayout = false;
	
    @Element(required = false)
    private FORMAT outputFormat = FORMAT.RPP;
	
	/**
	 * Both tool locations start as null, and load leaves them null when the XML has no such
	 * element.
	 */
	@Element(required = false)
	private File ffmpegTools = null;

	@Element(required = false)
	private File metaEditTools = null;
	
	/**
	 * Any parse or I/O exception from Simple propagates instead of falling back to defaults, so
	 * the caller decides what to do with a bad file.
	 */
	public static SydeniaSettings load(File file) throws Exception {
		Serializer serializer = new Persister();
		return serializer.read(SydeniaSettings.class, file);
	}
	
	/**
	 * Writes the current field values, replacing whatever the file held.
	 */
	public void save(File file) throws Exception {
		Serializer serializer = new Persister();
		serializer.write(this, file);
	}

	public FORMAT getOutputFormat() {
		return outputFormat;
	}
	
	public void setOutputFormat(FORMAT outputFormat) {
		this.outputFormat = outputFormat;
	}
	
	public boolean isCopyCompatibleMedia() {
		return copyCompatibleMedia;
	}

	public void setCopyCompatibleMedia(boolean copyCompatibleMedia) {
		this.copyCompatibleMedia = copyCompatibleMedia;
	}

	public boolean isTranscodeIncompatibleMedia() {
		return transcodeIncompatibleMedia;
	}

	public void setTranscodeIncompatibleMedia(boolean transcodeIncompatibleMedia) {
		this.transcodeIncompatibleMedia = transcodeIncompatibleMedia;
	}

	public boolean isPreventNameConflicts() {
		return preventNameConflicts;
	}

	public void setPreventNameConflicts(boolean preventNameConflicts) {
		this.preventNameConflicts = preventNameConflicts;
	}

	public boolean isEmbedBWF() {
		return embedBWF;
	}

	public void setEmbedBWF(boolean embedBWF) {
		this.embedBWF = embedBWF;
	}

	public boolean isExcludeDisabledSources() {
		return excludeDisabledSources;
	}

	public void setExcludeDisabledSources(boolean excludeDisabledSources) {
		this.excludeDisabledSources = excludeDisabledSources;
	}

	public boolean isColourRepetition() {
		return colourRepetition;
	}

	public void setColourRepetition(boolean colourRepetition) {
		this.colourRepetition = colourRepetition;
	}

	public boolean isColorsAsRoles() {
		return colorsAsRoles;
	}

	public void setColorsAsRoles(boolean colorsAsRoles) {
		this.colorsAsRoles = colorsAsRoles;
	}

	public boolean isSortByChannels() {
		return sortByChannels;
	}

	public void setSortByChannels(boolean sortByChannels) {
		this.sortByChannels = sortByChannels;
	}

	public boolean isCondensedLayout() {
		return condensedLayout;
	}

	public void setCondensedLayout(boolean condensedLayout) {
		this.condensedLayout = condensedLayout;
	}

	public File getFfmpegTools() {
		return ffmpegTools;
	}

	public void setFfmpegTools(File ffmpegTools) {
		this.ffmpegTools = ffmpegTools;
	}
	
	public File getMetaEditTools() {
		return metaEditTools;
	}
	
	public void setMetaEditTools(File metaEditTools) {
		this.metaEditTools = metaEditTools;		
	}
	
	/**
	 * Returns the shared static array, not a copy, so a caller that modifies it changes the result
	 * of every later call. Example: OPENTL gives {".wav"}, while RPP gives four extensions.
	 */
	public String[] getSupportedFileExtensions() {
		if (getOutputFormat().equals(FORMAT.RPP)) {
			return SUPPORTED_RPP;
		}
		else {
			return SUPPORTED_WAV;
		}
	}
}
