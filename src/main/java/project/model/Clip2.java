package project.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio clip on a track. Positions, lengths and offsets are doubles that ProjectWriter treats
 * as seconds.
 */
public class Clip2
{
    public static final int CHANNEL_MODE_NONE = 0;
    public static final int CHANNEL_MODE_LEFT = 1;
    public static final int CHANNEL_MODE_RIGHT = 2;
    public static final int CHANNEL_MODE_STEREO = 3;
    /**
     * One of the CHANNEL_MODE values stored in channelMode.
     */
    public static final int CHANNEL_MODE_MIX = 4; // squish L&R into one chan.
    public static final int CHANNEL_MODE_SWAP = 5; // swap L&R chans for stereo.
    
    /**
     * Used by overlaps(), and so by Track2.overlapsClip when placing clips.
     */
    public static final double DEFAULT_TOLERANCE = 0.05; // default tolerance for overlap tests.

    public static final int DEFAULT_GROUP = 67;
    
    private String      name;           // Display name
    private double        position;       // Position relative to project start
    private double        length;         // Length of clip as it will be heard, taking rate into account.
    private double        slipOffset;     // The position within the source file at which I start playing
    private String      sourceFileName; // Relative filename of my sound source.
    private double        sourceLength;
    private int         channelMode = CHANNEL_MODE_NONE;
    private boolean     mute = false;
    private double      volume = 1.0;
    private Fade        fadeIn;
    private Fade        fadeOut;
    private Envelope    volumeEnvelope;
    private Envelope    muteEnvelope;
    
    private Track2      track;          // The track that I sit on.
    private double        rate = 1.0;

    private boolean     preservePitch = true;
    private int         group;
    private Metadata2   notes = new Metadata2 ();
    
    private long        color;          // A cached color to render me.
    
    private int         trackType;
    private String      role;
    private int         trackIndex;
    private List<Marker2> markers;

    public Clip2 ()
    {
    }
    
    
    /**
     * Initialize me as a copy of <code>that</code>.
     */
    public Clip2 (Clip2 that)
    {
        this.name = that.name;
        this.position = that.position;
        this.length = that.length;
        this.slipOffset = that.slipOffset;
        this.sourceFileName = that.sourceFileName;
        this.sourceLength = that.sourceLength;
        this.channelMode = that.channelMode;
        this.mute = that.mute;
        this.volume = that.volume;
        // Fades and envelopes are copied, but an envelope copy shares its point objects. The track
        // is shared, and the markers list is new but holds the same marker objects.
        this.fadeIn = that.fadeIn != null ? new Fade (that.fadeIn) : null;
        this.fadeOut = that.fadeOut != null ? new Fade (that.fadeOut) : null;
        this.volumeEnvelope = that.volumeEnvelope != null ? new Envelope (that.volumeEnvelope) : null;
        this.muteEnvelope = that.muteEnvelope != null ? new Envelope (that.muteEnvelope) : null;
        this.track = that.track;
        this.rate = that.rate;
        this.preservePitch = that.preservePitch;
        this.group = that.group;
        // Throws NullPointerException if the notes of that have been set to null.
        this.notes = new Metadata2 (that.notes);
        this.color = that.color;
        this.role = that.role;
        this.trackType = that.trackType;
        this.trackIndex = that.trackIndex;
        this.markers = that.markers != null ? new ArrayList<Marker2> (that.markers) : null;
    }
    
    
    public double getVolume ()
    {
        return volume;
    }
    public void setVolume (double volume)
    {
        this.volume = volume;
    }
    

    public Fade getFadeIn ()
    {
        return fadeIn;
    }
    public void setFadeIn (Fade fade)
    {
        this.fadeIn = fade;
    }
    

    public Fade getFadeOut ()
    {
        return fadeOut;
    }
    public void setFadeOut (Fade fade)
    {
        this.fadeOut = fade;
    }
    

    public double getRate ()
    {
        return rate;
    }
    public void setRate (double rate)
    {
        this.rate = rate;
    }
    

    public boolean isPreservePitch ()
    {
        return preservePitch;
    }
    public void setPreservePitch (boolean preservePitch)
    {
        this.preservePitch = preservePitch;
    }


    public Envelope getVolumeEnvelope ()
    {
        return volumeEnvelope;
    }
    public void setVolumeEnvelope (Envelope e)
    {
        this.volumeEnvelope = e;
    }
    
    
    public Envelope getMuteEnvelope ()
    {
        return muteEnvelope;
    }
    public void setMuteEnvelope (Envelope e)
    {
        this.muteEnvelope = e;
    }


    public boolean isMute ()
    {
        return mute;
    }
    public void setMute (boolean mute)
    {
        this.mute = mute;
    }
    
    
    public double getSourceLength ()
    {
        return sourceLength;
    }
    public void setSourceLength (double n)
    {
        this.sourceLength = n;
    }
    
    
    /**
     * @return relative filename of sound source.
     */
    public String getSourceFileName ()
    {
        return sourceFileName;
    }
    
    
    public int getChannelMode ()
    {
        return channelMode;
    }
    public void setChannelMode (int m)
    {
        this.channelMode = m;
    }
    
    
    public void setSourceFileName (String fileName)
    {
        this.sourceFileName = fileName;
    }
    

    public String getName ()
    {
        return name;
    }
    public void setName (String name)
    {
        this.name = name;
    }
    
    
    /**
     * @return Position of clip relative to sequence start.
     */
    public double getPosition ()
    {
        return position;
    }
    public void setPosition (double position)
    {
        this.position = position;
    }
    
    
    /**
     * @return Length of clip as it will be heard, taking rate into account.
     */
    public double getLength ()
    {
        return length;
    }
    public void setLength (double length)
    {
        this.length = length;
    }
    
    
    /**
     * Offset to first playback frame of sound source.
     *
     * @return Offset within source of first playback frames.
     */
    public double getSlipOffset ()
    {
        return slipOffset;
    }
    public void setSlipOffset (double offset)
    {
        this.slipOffset = offset;
    }
    

    /**
     * @return The track that I sit on.
     */
    public Track2 getTrack ()
    {
        return track;
    }
    public void setTrack (Track2 track)
    {
        this.track = track;
    }
    
    
    /**
     * @return Some number that groups together related clips from different tracks.
     */
    public int getGroup ()
    {
        return group;
    }
    public void setGroup (int n)
    {
        this.group = n;
    }
    

    /**
     * @return Note of free form text.
     */
    public Metadata2 getNotes ()
    {
        return notes;
    }
    public void setNotes (Metadata2 notes)
    {
        this.notes = notes;
    }
    
    
    /**
     * @return A cached color to render me.
     */
    public long getColor ()
    {
        return color;
    }
    public void setColor (long color)
    {
        this.color = color;
    }
    

    public int getTrackType ()
    {
        return trackType;
    }
    public void setTrackType (int trackType)
    {
        this.trackType = trackType;
    }
    

    public String getRole ()
    {
        return role;
    }
    public void setRole (String role)
    {
        this.role = role;
    }
    

    public int getTrackIndex ()
    {
        return trackIndex;
    }
    public void setTrackIndex (int trackIndex)
    {
        this.trackIndex = trackIndex;
    }


    public void addMarker (Marker2 marker)
    {
        if (markers == null)
            markers = new ArrayList<Marker2> ();
        
        markers.add(marker);
    }
    

    public List<Marker2> getMarkers ()
    {
        return markers;
    }
    public void setMarkers (List<Marker2> markers)
    {
        this.markers = markers;
    }
    

    /**
     * Determine wether <code>that</code> clip overlaps with me, within tolerance.
     * As far as I am concerned, the majority of my audible stuff sits in
     * the range: <code>[position - tolerance, position + length - tolerance]</code>.
     * A clip <code>that</code> overlaps me if its audible range overlaps mine.
     */
    public boolean overlaps (Clip2 that)
    {
        return overlapsWithTolerance(that, DEFAULT_TOLERANCE);
    }
    
    
    /**
     * Determine wether <code>that</code> clip overlaps with me, within tolerance.
     * As far as I am concerned, the majority of my audible stuff sits in
     * the range: <code>[position - tolerance, position + length - tolerance]</code>.
     * A clip <code>that</code> overlaps me if its audible range overlaps mine.
     */
    public boolean overlapsWithTolerance (Clip2 that, double tolerance)
    {
        // This range starts tolerance later and ends at the true end. With position 0, length 10
        // and tolerance 0.05, a clip starting at 9.96 does not overlap.
        if (that.getPosition() + tolerance >= this.getPosition() + this.getLength())
            return false;
        
        // So clips that only touch, or share up to the tolerance, do not count as overlapping.
        if (that.getPosition() + that.getLength() <= this.getPosition() + tolerance)
            return false;
        
        // not non-overlapped, so overlapped.
        return true;
    }


    public Clip2 splitAt (double offset)
    {
        Clip2  that = new Clip2 (this);
        
        // Create me and that.
        that.length = this.length - offset;
        // The copy is taken first, so it starts from my full, unsplit values.
        this.length = offset;
        that.slipOffset += offset;
        that.position += offset;
        
        return that;
    }
    
}
