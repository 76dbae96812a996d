/*
 * Builds a project model from a parsed project tree. convert reads the project offset, sample
 * rate, frame-rate index and markers from the root tag. It then hands every ITEM tag in the tree
 * to convertItem, which turns each one into a clip and files it under a track created once per
 * enclosing tag. Tracks build up in tracksByTag during the pass and are added to the sequence's
 * "Audio" role only at the end. Each convert call starts a fresh project and map, but itemCount
 * keeps counting across calls.
 */
package audio.rpp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;
import project.model.Clip2;
import project.model.Fade;
import project.model.Marker2;
import project.model.Project2;
import project.model.Track2;

public class RppConverter {
	
	RppProject rpp;
	
	LogSink context;
	
	SydeniaSettings settings;
	
	Project2 project;
	
	/**
	 * Keyed by the ITEM's parent tag; insertion order fixes the order of tracks in the result, so
	 * the track of the first item seen comes first.
	 */
	Map<RppTag, Track2> tracksByTag;
	
	/**
	 * Running number used only in the progress log.
	 */
	int itemCount;
	
	
	public RppConverter(
			RppProject rpp,
			LogSink context,
			SydeniaSettings settings) {
		
		this.rpp = rpp;
		this.context = context;
		this.settings = settings;
	}
	
	
	public Project2 convert() {
		
		project = new Project2();
		
		tracksByTag = new LinkedHashMap<>();
		
		project.setProjectOffset(
				rpp.getRoot().findAttribute("PROJOFFS")
					.getFirstParam().asDouble());
		
		project.setSampleRate(
				rpp.getRoot().findAttribute("SAMPLERATE")
					.getFirstParam().asInt());

		// The second TIMEMODE parameter indexes the frame-rate enum, the same ordinal the writer
		// emits after a leading constant; an index outside the enum throws.
		project.setFrameRate(Project2.FrameRate.values()[
		     rpp.getRoot().findAttribute("TIMEMODE") 
			.getParams().get(1).asInt()]);
		
		List<RppAttribute> markers = rpp.getRoot().findAttributes("MARKER");
		if (markers != null) {
			for (RppAttribute markerAttr : markers) {
				// Marker parameters are taken by position: id, position, name, then an int passed
				// last; the comment slot is left null.
				Marker2 marker = new Marker2(
						markerAttr.getParams().get(0).asLong(),
						markerAttr.getParams().get(1).asDouble(),
						markerAttr.getParams().get(2).asString(),
						null,
						markerAttr.getParams().get(3).asInt());
				
				project.getMarkers().add(marker);
			}
		}
		
		List<RppTag> items = rpp.findTagsByName("ITEM");
		
		for (RppTag i : items)
			convertItem(i);
		
		// Tracks are added once, after all items, in first-seen order.
		project.getSequence().getOrCreateTracks("Audio").addAll(tracksByTag.values());
		
		return project;
	}


	/**
	 * Messages go to the log sink when one was given, otherwise to standard output; logWarning
	 * below does the same.
	 */
	void log(String msg) {
		if (context != null)
			context.logInfo(msg);
		else
			System.out.println(msg);
	}
	
	void logWarning(String msg) {
		if (context != null)
			context.logWarning(msg);
		else
			System.out.println(msg);
	}
	
	void convertItem(RppTag i) {
		log("Converting item #" + (++itemCount));
		
		// The parent must be a tag with a NAME attribute, or the cast or the name lookup fails.
		RppTag t = (RppTag) i.getParent();
		
		Track2 track = tracksByTag.get(t);
		if (track == null) {
			track = new Track2();
			
			tracksByTag.put(t, track);
			
			track.setName(t.findAttribute("NAME").getFirstParam().asString());
		}
		
		Clip2 item = new Clip2();
		
		// These item-level values are defaults; a selected take further down may overwrite name,
		// slip offset, channel mode and volume.
		item.setName(i.findAttribute("NAME").getFirstParam().asString());
		
		item.setPosition(i.findAttribute("POSITION").getFirstParam().asDouble());
		
		item.setLength(i.findAttribute("LENGTH").getFirstParam().asDouble());
		
		item.setSlipOffset(i.findAttribute("SOFFS").getFirstParam().asDouble());
				
		item.setMute(i.findAttribute("MUTE").getFirstParam().asBoolean());
		
		// GROUP and COLOR are optional; every other attribute read here is required, and a missing
		// one makes the chained call fail on null.
		RppAttribute group = i.findAttribute("GROUP");
		if (group != null)
			item.setGroup(group.getFirstParam().asInt());
		
		RppAttribute color = i.findAttribute("COLOR");
		if (color != null)
			item.setColor(color.getFirstParam().asLong());
		
		item.setVolume(i.findAttribute("VOLPAN").getFirstParam().asDouble());
		
		item.setChannelMode(i.findAttribute("CHANMODE").getFirstParam().asInt());
		
		RppAttribute fadeIn = i.findAttribute("FADEIN");
		if (fadeIn != null) {
			
			double len = fadeIn.getParams().get(1).asDouble();
			
			// Fades of length 0.001 or less are dropped, e.g. a FADEIN with length 0.0005 leaves
			// the clip without a fade-in; parameter 0 is the fade type, parameter 1 the length.
			if (len > 0.001)
				item.setFadeIn(new Fade(
						fadeIn.getParams().get(0).asInt(),
						len));
		}
		
		RppAttribute fadeOut = i.findAttribute("FADEOUT");
		if (fadeOut != null) {
			
			double len = fadeOut.getParams().get(1).asDouble();
			
			if (len > 0.001)
				item.setFadeOut(new Fade(
						fadeOut.getParams().get(0).asInt(),
						len));
		}
		
		
		RppTag source = null;
		RppAttribute take = null;
		String path = null;
		
		// Walks children in order. A TAKE with a parameter makes the following attributes
		// take-level; a TAKE without one ends that. Take-level NAME, SOFFS and CHANMODE override
		// the item values, and TAKEVOLPAN's second parameter scales the volume, e.g. VOLPAN 0.5
		// then TAKEVOLPAN x 0.8 gives 0.4.
		for (RppNode n : i.getChildren()) {
			
			if (n instanceof RppAttribute) {
				
				RppAttribute attr = (RppAttribute) n;
				
				if (attr.getName().equals("TAKE")) {
					if (attr.getFirstParam() != null)
						take = attr;
					else
						take = null;
				}
				
				if (take != null) {				
					if (attr.getName().equals("NAME"))
						item.setName(attr.getFirstParam().asString());				
					else if (attr.getName().equals("SOFFS")) 
						item.setSlipOffset(attr.getFirstParam().asDouble());				
					else if (attr.getName().equals("CHANMODE")) 
						item.setChannelMode(attr.getFirstParam().asInt());				
					else if (attr.getName().equals("TAKEVOLPAN")) 
						item.setVolume(item.getVolume() * attr.getParams().get(1).asDouble());
				}
			}
			else if (n instanceof RppTag) {
				
				// The first SOURCE is kept as a fallback; a SOURCE met while a take is active
				// replaces it and ends the walk, e.g. SOURCE A, TAKE SEL, SOURCE B yields B.
				RppTag s = (RppTag) n;
				if (!n.getName().equals("SOURCE"))
					continue;
				
				if (source == null)
					source = s;
				
				if (take != null) {
					source = s;
					break;
				}
				
			}
		}
		
		// When a SOURCE was found its FILE attribute is used, and SRCFN is read only when there is
		// no SOURCE at all; either way a missing attribute leaves the file name null.
		if (source != null) {
			RppAttribute file = source.findAttribute("FILE");
			if (file != null)
				path = file.getFirstParam().asString();
		}
		else {
			RppAttribute file = i.findAttribute("SRCFN");
			if (file != null)
				path = file.getFirstParam().asString();
		}
		
		
		item.setSourceFileName(path);
		
		track.getItems().add(item);
	}
}
