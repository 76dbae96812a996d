/*
 * Holds project-wide settings: name, offset, frame rate (FR_25 by default), sample rate (48000 by
 * default), markers and the main sequence. getFrameRateSpec turns the frame-rate enum into a
 * Timebase, and getAllClips gathers the clips of every track in the sequence into one list.
 * ProjectWriter reads the sample and frame rates to choose header codes, and it uses the sample
 * rate to convert clip times.
 */
package project.model;

import java.util.ArrayList;
import java.util.List;

import net.sydenia.util.Timebase;

public class Project2
{
    
    public enum FrameRate {
        FR_2397,
        FR_24, 
        FR_25, 
        FR_2997DF, 
        FR_2997ND, 
        FR_30, 
        FR_75, 
        FR_48, 
        FR_50, 
        FR_60 ;
    };
    
    private String      name;
    private double      projectOffset;
    private FrameRate   frameRate = FrameRate.FR_25;
    /**
     * ProjectWriter.toFrames multiplies clip times by this value, so changing it rescales every
     * written position and length.
     */
    private int         sampleRate = 48000;

    private List<Marker2> markers = new ArrayList<Marker2> ();

    private Sequence2   sequence = new Sequence2 ();


    /**
     * Return my name.
     */
    public String getName ()
    {
        return name;
    }
    public void setName (String name)
    {
        this.name = name;
    }


    public double getProjectOffset ()
    {
        return projectOffset;
    }
    public void setProjectOffset (double proOffset)
    {
        this.projectOffset = proOffset;
    }


    public FrameRate getFrameRate ()
    {
        return frameRate;
    }
    
    /**
     * @return Timecode-agnostic representation of my frame rate.
     */
    public Timebase getFrameRateSpec ()
    {
        // FR_75 has no case and falls to the default, so this method returns null for it; callers
        // must handle a null Timebase.
        switch (frameRate) {
        case FR_2397: 
            return Timebase.FPS24_NTSC; 
                    
        case FR_24: 
            return Timebase.FPS24; 
                    
        case FR_25: 
            return Timebase.FPS25; 
                    
        case FR_2997DF: 
            return Timebase.FPS30_NTSC_DROP;
                    
        case FR_2997ND: 
            return Timebase.FPS30_NTSC; 
                    
        case FR_30: 
            return Timebase.FPS30;
            
        case FR_48: 
            return Timebase.FPS48; 
                    
        case FR_50: 
            return Timebase.FPS50; 
                    
        case FR_60: 
            return Timebase.FPS60; 
                    
            default: 
                return null; 
        }
    }
    public void setFrameRate (FrameRate frameRateMode)
    {
        this.frameRate = frameRateMode;
    }


    public int getSampleRate ()
    {
        return sampleRate;
    }
    public void setSampleRate (int sampleRate)
    {
        this.sampleRate = sampleRate;
    }


    /**
     * Return the main sequence.
     */
    public Sequence2 getSequence ()
    {
        // Returns the held instance itself, so changes to it change this project.
        return sequence;
    }
    public void setSequence (Sequence2 sequence)
    {
        this.sequence = sequence;
    }


    /**
     * @return my markers.
     */
    public List<Marker2> getMarkers ()
    {
        // Returns the stored list itself rather than a copy; adding to it adds to the project.
        return markers;
    }
    public void setMarkers (List<Marker2> markers)
    {
        this.markers = markers;
    }
    
    
    /**
     * @return A single flat list of all the clips I know about.
     */
    public List<Clip2> getAllClips ()
    {
        // A new list each call, though its entries are the same clip objects the tracks hold.
        // Order follows the sequence's role order, then track order, then clip order within each
        // track.
        List<Clip2> items = new ArrayList<Clip2> ();
        
        for (String role : sequence.getRoles()) {
            // Roles come from the sequence's own keys, so this call finds an existing list and
            // never creates one.
            List<Track2> tracks = sequence.getOrCreateTracks(role);
            
            for (Track2 track : tracks)
                items.addAll(track.getItems());
        }

        return items;
    }
    
};
