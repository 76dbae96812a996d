package project.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A track holds its clips in list order; trackType groups tracks and trackIndex orders tracks
 * within a type.
 */
public class Track2
{
    // Members ////////////////////////////////////////////////////////////////////
    private String      name;
    private int         trackType;
    private int         trackIndex;
    private long        color;
    private List<Clip2> items = new ArrayList<Clip2> ();


    public Track2 ()
    {
    }


    public String getName ()
    {
        return this.name;
    }


    public void setName (String name)
    {
        this.name = name;
    }


    /**
     * @return type of audio clip this track contains (mono, stereo, etc.)
     */
    public int getTrackType()
    {
        return trackType;
    }
    public void setTrackType(int trackType)
    {
        this.trackType = trackType;
    }


    /**
     * @return index of this track relative to other tracks of same channel count.
     */
    public int getTrackIndex ()
    {
        return trackIndex;
    }
    public void setTrackIndex(int trackIndex)
    {
        this.trackIndex = trackIndex;
    }


    /**
     * Tracks are composed of a list of clips.
     *
     * @return list of clips
     */
    public List<Clip2> getItems()
    {
        // Returns the live list, so callers may change the track's clips directly.
        return items;
    }
    public void setItems(List<Clip2> items)
    {
        this.items = items;
    }


    public long getColor ()
    {
        return color;
    }
    public void setColor (long color)
    {
        this.color = color;
    }


    /**
     * @return true iff I overlap <code>that</code> clip.
     */
    public boolean overlapsClip (Clip2 that)
    {
        // Runs in O(n) over every clip, checked from last to first, using the default tolerance.
        for (int i = items.size() - 1 ; i >= 0 ; --i) {
            if (items.get(i).overlaps(that))
                return true;
        }

        return false;
    }

};
