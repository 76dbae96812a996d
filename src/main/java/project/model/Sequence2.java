package project.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sydenia.util.HueColorCycle;

/**
 * A sequence has a flat list of tracks - top tracks have no parent.
 * It tracks these in the flat list by role.
 *
 */
public class Sequence2 extends Track2
{
    /**
     * LinkedHashMap keeps roles in insertion order, which fixes how ProjectWriter numbers the
     * tracks.
     */
    private Map<String /* role */, List<Track2>>  tracksByRole = new LinkedHashMap<String, List<Track2>> ();
    private Map<Integer /* trackType */, Long>      colorsByType = new HashMap<Integer, Long> ();
    private HueColorCycle                           colorGenerator = new HueColorCycle ();
            
    
    public Sequence2 ()
    {
    }
    

    /**
     * @return the list of tracks for <code>role</code>, creating a fresh list if needed.
     */
    public List<Track2> getOrCreateTracks (String role)
    {
        List<Track2>    trackList = tracksByRole.get(role);
        
        if (trackList == null) {
            System.out.println("Creating new tracklist for role " + role);
            trackList = new ArrayList<Track2> ();
            tracksByRole.put(role, trackList);
        }
        
        return trackList;
    }
    

    /**
     * @return all roles that I know about.
     */
    public Set<String> getRoles ()
    {
        // A live view of the map's keys; adding a role while iterating over it can throw
        // ConcurrentModificationException.
        return tracksByRole.keySet();
    }


    /**
     * Add all clips from <code>folder</code>, shifted by the given
     * <code>offset</code>.
     *
     * @return the latest clip position seen.
     */
    public double appendFolder (Sequence2 folder, double offset)
    {
        double   last = 0;
        
        for (String role : folder.getRoles()) {
            List<Track2>    tracks = folder.getOrCreateTracks(role);
            
            for (Track2 track : tracks) {
                for (Clip2 item : track.getItems()) {
                    // Changes the folder's own clips in place; after this they are shared with
                    // this sequence.
                    item.setPosition(item.getPosition() + offset);
                    // The role passed in here is changed to "Track" for type 0. Tracks are found
                    // or made by findSpaceForClip, not by the clip's trackIndex.
                    findSpaceForClip(role, item, item.getTrackType()).getItems().add(item);

                    if (item.getPosition() > last)
                        last = item.getPosition();
                }
            }
        }
        
        return last;
    }


    /**
     * @return the track with the given type and index, creating it if necessary.
     */
    public Track2 findTrack (String role, int trackType, int trackIndex)
    {
        List<Track2>    trackList = this.getOrCreateTracks(role);
        Track2          t;

        // Tracks are expected to be sorted by type and then index; a new track is inserted at the
        // first spot that keeps that order.
        for (int i = 0 ; i < trackList.size() ; ++i) {
            t = trackList.get(i);
            
            if (t.getTrackType() == trackType && t.getTrackIndex() == trackIndex) {
                return t;
            }
            else if (t.getTrackType() == trackType && trackIndex < t.getTrackIndex()) {
                t = this.createTrack(role, trackType, trackIndex);
                trackList.add(i, t);
                return t;
            }
            else if (t.getTrackType() > trackType) {
                t = this.createTrack(role, trackType, trackIndex);
                trackList.add(i , t);
                return t;
            }
        }
        
        t = createTrack(role, trackType, trackIndex);
        trackList.add(t);
        
        return t;
    }


    private Track2 createTrack (String role, int trackType, int trackIndex)
    {
        Long    color = colorsByType.get(trackType);
        Track2  t;
        
        if (color == null) {
            color = colorGenerator.nextRgb();
            colorsByType.put(trackType, color);
        }

        t = new Track2 ();
        
        t.setTrackType(trackType);
        t.setTrackIndex(trackIndex);
        t.setColor(color);
        // Only the display number is one-based; e.g. type 2, role "Dialog", index 0 gives "2:
        // Dialog 1".
        t.setName((trackType > 0 ? trackType + ": " : "") + "" + role + " " + (trackIndex + 1));
        
        return t;
    }


    public Track2 findSpaceForClip (String role, Clip2 item, int trackType)
    {
        System.out.println("Finding space for item " + item.getName() + " using role " + role);
        
        // Clips of track type 0 all go to the "Track" role.
        if (trackType == 0)
            role = "Track";

        // Unlike getOrCreateTracks, this does not add a new list to the map until a track has been
        // added to it.
        List<Track2>    trackList = tracksByRole.get(role);
        Track2          track;
        Long            color;
        
        if (trackList == null) {
            System.out.println("Creating new tracklist for role " + role);
            trackList = new ArrayList<Track2> ();
        }
        else {
            // if existing compatible channel has no overlap, use it.
            for (Track2 t : trackList) {
                // The first track of the same type with no overlapping clip is reused. The clip is
                // not added here; the caller adds it.
                if (t.getTrackType() == trackType && !t.overlapsClip(item))
                    return t;
            }
        }
        
        // Didn't find or there aint one, so make a new track and return it.
        track = new Track2 ();
        
        track.setTrackType(trackType);
        color = colorsByType.get(trackType);
        
        if (color == null) {
            color = colorGenerator.nextRgb();
            colorsByType.put(trackType, color);
        }
        
        track.setColor(color);
        // Put it to the end of the group with the same channels
        boolean foundGroup = false;
        boolean foundEnd = false;
        int groupedIndex = -1;
        // Finds the end of the first run of tracks with this type. If there is no such run, or it
        // runs to the end, the track is appended.
        for (int i = 0 ; i < trackList.size() ; ++i) {
            if (foundGroup) {
                if (trackList.get(i).getTrackType() != trackType) {
                    foundEnd = true;
                    groupedIndex = i;
                    break;
                }
            } else if (trackList.get(i).getTrackType() == trackType) {
                foundGroup = true;
            }
        }
        if (foundEnd) {
            trackList.add(groupedIndex, track);
        } else {
            trackList.add(track);
        }
        // The number in the name is the list size after adding, not the track's position, and
        // trackIndex is left at 0.
        track.setName((trackType != 0 ? trackType + ": " : "") + role + " " + trackList.size());
        tracksByRole.put(role, trackList);
        System.out.println("Created new track " + track.getName());
        
        return track;
    }
    

};
