/*
 * Mutable holder that ties one srcCh name to its StoryContext and carries its enabled flag,
 * volume, fades and envelopes. The two short constructors delegate to the full one, and a copy
 * constructor duplicates an existing instance. Every field is then reached only through plain
 * getters and setters, with no checks on the values stored.
 */
package cyvivan.audio;

import project.model.Envelope;
import project.model.Fade;

/**
 * Volume, fade and envelope settings of one source channel within a story context.
 */
public class ChannelSettings {

	/**
	 * The copy constructor shares this reference, so several settings may point to one context.
	 */
	private StoryContext context;

	private String sourceChannel;
	private boolean enabled;
	/**
	 * Defaults to 1 when either shorter constructor is used.
	 */
	private double volume;
	/**
	 * role and name are set by no constructor; they stay null until their setters run.
	 */
	private String role;
	private String name;

	/**
	 * Both fades and both envelopes may be null, which is what the shorter constructors store.
	 */
	private Fade fadeIn;
	private Fade fadeOut;
	private Envelope volumeEnvelope;
	private Envelope muteEnvelope;

	public ChannelSettings(StoryContext context, String srcCh, boolean enabled) {
		// Delegates with volume 1 and every fade and envelope null.
		this(context, srcCh, enabled, 1,null,null,null,null);
	};

	public ChannelSettings(StoryContext context, String srcCh, boolean enabled, double volume) {
		// Same as the three-argument form but keeps the given volume.
		this(context, srcCh, enabled, volume,null,null,null,null);
	};

	/**
	 * Stores each argument as given, including nulls, without copying the fades or envelopes.
	 */
	public ChannelSettings(StoryContext context, String srcCh, boolean enabled, double volume, Fade fadeIn, Fade fadeOut, Envelope volEnvelope, Envelope muteEnvelope) {
		this.context =context;
		this.sourceChannel=srcCh;
		this.enabled=enabled;
		this.volume=volume;
		this.fadeIn = fadeIn;
		this.fadeOut = fadeOut;
		this.volumeEnvelope = volEnvelope;
		this.muteEnvelope = muteEnvelope;
	};

	public ChannelSettings(ChannelSettings that) {
		// Context and the scalar fields are copied directly; each non-null fade and envelope is
		// rebuilt through its own copy constructor and null stays null, so the copy holds its own
		// Fade and Envelope instances rather than sharing them.
		this.context = that.context;
		this.sourceChannel=that.sourceChannel;
		this.enabled=that.enabled;
		this.volume=that.volume;
		this.fadeIn = that.fadeIn!=null ? new Fade(that.fadeIn) : null;
		this.fadeOut = that.fadeOut!=null ? new Fade(that.fadeOut) : null;
		this.volumeEnvelope =  that.volumeEnvelope!=null ? new Envelope(that.volumeEnvelope) : null;
		this.muteEnvelope =  that.muteEnvelope!=null ? new Envelope(that.muteEnvelope) : null;
	}

	public StoryContext getContext() {
		return context;
	}

	public void setContext(StoryContext context) {
		this.context = context;
	}

	public String getSourceChannel() {
		return sourceChannel;
	}

	public void setSourceChannel(String srcCh) {
		this.sourceChannel = srcCh;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public Fade getFadeIn() {
		return fadeIn;
	}

	/**
	 * Stores the given Fade itself, not a copy, so a caller's later changes to it show through
	 * here.
	 */
	public void setFadeIn(Fade fadeIn) {
		this.fadeIn = fadeIn;
	}

	public Fade getFadeOut() {
		return fadeOut;
	}

	public void setFadeOut(Fade fadeOut) {
		this.fadeOut = fadeOut;
	}

	public Envelope getVolumeEnvelope() {
		return volumeEnvelope;
	}

	/**
	 * Like the fade setters, keeps the caller's Envelope instance rather than a copy.
	 */
	public void setVolumeEnvelope(Envelope volumeEnvelope) {
		this.volumeEnvelope = volumeEnvelope;
	}

	public Envelope getMuteEnvelope() {
		return muteEnvelope;
	}

	public void setMuteEnvelope(Envelope muteEnvelope) {
		this.muteEnvelope = muteEnvelope;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
