/*
 * Reconforms an original RPP session against a revised edit by pairing each original ITEM tag with
 * revised clips whose CID header shares its reel, and turning every pairing into a move, edge,
 * delete or add conform. Callers run prepare first, then approve conforms and queue affected
 * neighbours, and then call export. Approving a conform takes its items out of the two sorted
 * pools, originalItems and revisedItems. Approved conforms live in conforms and queued neighbours
 * in affectedItems, and undo and redo read from the end of each list. export applies everything to
 * the original tag tree, moves track envelope points, writes leftover revised clips as new tracks
 * and saves the tree as a file.
 */
package audio.rpp;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import bwf.BwfTool;
import net.sydenia.util.Affected;
import net.sydenia.util.Block;
import net.sydenia.util.ConformId;
import net.sydenia.util.Conform;
import net.sydenia.util.License;
import net.sydenia.util.LogSink;
import net.sydenia.util.Region;
import net.sydenia.util.Region.ActionType;
import net.sydenia.util.Region.ChangeType;
import net.sydenia.util.Timebase;
import net.sydenia.util.SydeniaSettings;
import net.sydenia.util.SydeniaUtils;
import project.model.Clip2;
import project.model.Envelope;
import project.model.EnvelopePoint;
import project.model.Metadata2;
import project.model.Project2;
import project.model.Sequence2;
import project.model.Track2;
import transcode.FFmpegTools;
import transcode.MediaProcessor;

import org.jscience.mathematics.number.Rational;

/**
 * Use change information to reconform a session.
 */
public class Reconformer {
	
	/**
	 * Each colour ORs a 24-bit colour value with the 0x1000000 flag bit, and setAttribute writes
	 * it into an item's COLOR attribute.
	 */
	public static final long MOVED_COLOR = 0x00AA00 | 0x1000000;
	public static final long UNCHANGED_COLOR = 0x0000AA | 0x1000000;
	public static final long EDGE_COLOR = 0xAAAA00 | 0x1000000;
	public static final long PEAK_COLOR = 0x0055AA | 0x1000000;
	public static final long DELETED_COLOR = 0xAA0000 | 0x1000000;
	public static final long AFFECTED_COLOR = 0xAA00AA | 0x1000000;
	/**
	 * Tag names that EnvelopeFilter accepts as track envelopes whose PT points relocatePoints can
	 * move.
	 */
	public static String[] envelopeNames = new String[] { "VOLENV", "VOLENV2", "VOLENV3", "PANENV", "MUTEENV",
			"AUXVOLENV", "AUXPANENV", "AUXMUTEENV", "PARMENV"};

	RppProject originalProject;
	Project2 revisedProject;
	LogSink context;
	License license;
	SydeniaSettings settings;

	/**
	 * Frame rate of the revised project, read in prepare and passed to every Conform created here.
	 */
	Timebase timebase;
	/**
	 * Half a frame duration in seconds. Every "same position" or "same delta" test in this class
	 * uses it, so it must be set before any comparator runs.
	 */
	double tolerance;
	/**
	 * Chooses how matchRevised orders candidates of the same type: Closest puts the smallest
	 * absolute delta first, and First puts the earliest in point first.
	 */
	public static enum Priority {
		First, Closest;
	};
	
	double gapTolerance = 1.0; //in seconds
	double margin = 0.5; //the number of extra seconds to grab items to the left and right of the region.
	Priority priority = Priority.Closest;
	
	/**
	 * Set by addUnmatched so that its ADD conforms are only created once. prepare resets it.
	 */
	boolean done = false;
	
	/**
	 * Original ITEM tags still waiting for a conform, kept sorted by POSITION. Approving or
	 * queueing can remove tags, and undo and redo insert them back.
	 */
	List<RppTag> originalItems;
	/**
	 * Revised clips not yet used by a conform, sorted by position. At export, whatever is left is
	 * written as new tracks.
	 */
	List<Clip2> revisedItems;
	/**
	 * Conforms that have been approved, in the order they were approved, plus ADD conforms that
	 * addUnmatched inserts by in point.
	 */
	List<Conform> conforms;
	/**
	 * Neighbouring items queued by queueAffected. applyQueued acts on them at export.
	 */
	List<Affected> affectedItems;
	/**
	 * Envelope points that collectMovedPoints has shifted and detached. relocatePoints attaches
	 * them again.
	 */
	List<RppAttribute> movedPoints;
  /**
   * Maps each source file base name to the distinct full paths that use it.
   */
  Map<String,List<String>> nameIndex;
	/**
	 * Only the base names that more than one distinct path uses. The map holds the same list
	 * objects as nameIndex.
	 */
	Map<String,List<String>> duplicateNames;
	
	/**
	 * Only stores references. Nothing is usable until prepare builds the pools and the tolerance.
	 */
	public Reconformer(RppProject originalProject, Project2 revisedProject, LogSink context, License license, SydeniaSettings settings) {
		this.originalProject = originalProject;
		this.revisedProject = revisedProject;
		this.context = context;
		this.license = license;
		this.settings = settings;
	}
	
	/**
	 * Must run before any other operation. It sets the tolerance, sorts both pools, clears all
	 * working lists and rebuilds the file name index.
	 */
	public void prepare() {
		timebase = revisedProject.getFrameRateSpec();
		// For a frame duration of 1/25 s, the tolerance is 0.04 / 2 = 0.02 s.
		tolerance = timebase.frameDuration().divide(Rational.valueOf(2l, 1l)).doubleValue();
		originalItems = originalProject.findTagsByName("ITEM");
		// The sort comes after the tolerance assignment because TagComparator treats positions
		// closer than the tolerance as equal.
		Collections.sort(originalItems,new TagComparator());
		revisedItems = revisedProject.getAllClips();
		Collections.sort(revisedItems,new RevisedComparator());
		conforms = new ArrayList<Conform>();
		affectedItems = new ArrayList<Affected>();
		movedPoints = new ArrayList<RppAttribute>();
		done = false;
		nameIndex = new HashMap<String,List<String>>();
		duplicateNames = new HashMap<String,List<String>>();

		// Clips with no source file name are left out of both name maps.
		for (Clip2 item : revisedItems) {
			String path = item.getSourceFileName();
			if (path != null) {
				String name = new File(path).getName();
				List<String> plist = nameIndex.get(name);
				if (plist == null) {
					plist = new ArrayList<String>();
					plist.add(path);
					nameIndex.put(name, plist);
				} else if (!plist.contains(path)) {
					plist.add(path);
				}
				// For example, "/a/take1.wav" and "/b/take1.wav" both add to the "take1.wav" list.
				// When the second path arrives, that name enters duplicateNames with both paths.
				if (plist.size() > 1) {
					duplicateNames.put(name, plist);
				}
			}
		}
	}
	
	public Map<String,List<String>> getDuplicateNames() {
		return duplicateNames;		
	}
	
	public Priority getPriority() {
		return priority;
	}
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/**
	 * Orders regions by in point. Points closer than the tolerance compare as equal.
	 */
	class RegionComparator implements Comparator {
		public int compareByIn(Region region1, Region region2) {
			double p1 = region1.getIn();
			double p2 = region2.getIn();
			// With a tolerance of 0.02, in points 10.00 and 10.01 compare as 0, while 10.00 and
			// 10.05 give -1.
			boolean ep = Math.abs(p1-p2)<tolerance;
			return ep?0:(p1>p2?1:-1);			
		}
		public int compare(Object region1, Object region2) {
			return compareByIn((Region)region1,(Region)region2);
		}
	}
	
	class RevisedComparator implements Comparator {
		public int compareRevised(Clip2 tag1, Clip2 tag2) {
			double p1 = tag1.getPosition();
			double p2 = tag2.getPosition();
			boolean ep = Math.abs(p1-p2)<tolerance;
			return ep?0:(p1>p2?1:-1);			
		}
		public int compare(Object tag1, Object tag2) {
			return compareRevised((Clip2)tag1,(Clip2)tag2);
		}
	}

	class TagComparator implements Comparator {
		public int compareByPosition(RppTag tag1, RppTag tag2) {
			RppAttribute attribute1 = tag1.findAttribute("POSITION");
			double p1 = attribute1.getParams().get(0).asDouble();
			RppAttribute attribute2 = tag2.findAttribute("POSITION");
			double p2 = attribute2.getParams().get(0).asDouble();
			boolean ep = Math.abs(p1-p2)<tolerance;
			return ep?0:(p1>p2?1:-1);			
		}
		public int compare(Object tag1, Object tag2) {
			return compareByPosition((RppTag)tag1,(RppTag)tag2);
		}
	}
	
  public Project2 getRevisedProject() {
  	return revisedProject;
  }
  
  public RppProject getOriginalProject() {
  	return originalProject;
  }
 
  public double getTolerance() {
  	return tolerance;
  }
  
  /**
   * Go through the list of original items and look for conform strategies by matching NOTES. If fast is true
   * and there is only one match, automatically approve the first strategy. Otherwise return the list.
   */
	public List<Conform> findConforms(boolean fast) {

		// Walks originalItems with an explicit iterator so that auto-approved tags can be removed
		// during the loop without breaking the iteration.
		for (Iterator<RppTag> i = originalItems.iterator(); i.hasNext(); ) {
			RppTag itemTag = i.next();
	    List<Conform> conforms = findNoteMatches(itemTag);    
	 	  if (conforms != null) {
	 	  	// In fast mode, a tag with exactly one candidate is approved on the spot. That single
	 	  	// candidate can be a DEL conform whose revised clip is null.
	 	  	if (fast && conforms.size() == 1) {
	 	  		Conform conform = conforms.get(0);
	 	  		approve(conform,false);
	  			// approve was given remove=false, so the tag leaves the pool here through the
	  			// iterator rather than through originalItems.remove.
	  			i.remove();
	  			revisedItems.remove(conform.revised);
	 	  	} else {
	 	  		// Stops at the first tag with several candidates, or at any candidate when fast is
	 	  		// off, and hands the sorted list back to the caller to choose from.
	 	  		return conforms;
	 	  	}
	 	  }
		}
	
		// Reached when each remaining tag either lacks a usable CID or was auto-approved.
		return null;
	}
	
	/**
	 * Match a take by its NOTES, accepting matches where either end
	 * lines up.
	 */
	public List<Conform> findNoteMatches(RppTag itemTag) {
		// A tag with no NOTES, no note text, no CID header or a CID that does not parse gives
		// null, so callers skip it.
		RppTag notesTag = itemTag.findTag("NOTES");
		if (notesTag != null) {
			String text = notesTag.getText();
			if (text!=null) {
				Metadata2 notes = new Metadata2(text);
				String conformId = notes.getHeaderValue("CID");
				if (conformId != null) {
					ConformId cid = ConformId.parse(conformId);
					if (cid!=null) {
						// Partial matches are allowed here, so one matching end is enough to
						// produce an EDGE conform.
						return matchRevised(itemTag,cid,true);						
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Once all the conform strategies have been approved or queued for delete,
	 * go through the list of approved forms and coalesce contiguous conforms
	 * into blocks.
	 */
	public List<Block> buildBlocks() {
  	// Blocks follow the order of the conforms list. Only neighbours in that list can share a
  	// block.
  	Iterator<Conform> i = conforms.iterator();
  	List<Block> blocks = new ArrayList<Block>();
  	Block block = null;
  	while (i.hasNext()) {
  		Conform conform = i.next();
  		
  		// A conform joins the current block when its type equals the block's and its delta is
  		// within the tolerance of the block root's delta. Otherwise it starts a new block.
  		if (block == null) {
  			block = new Block(conform);
  			blocks.add(block);
  		} else if (block.type == conform.type &&
  				Math.abs(block.root.delta - conform.delta) < tolerance) {
  			block.add(conform);
  		} else {
  			block = new Block(conform);
  			blocks.add(block);
  		}
  	}
  	
		return blocks;
	}
	
	/**
	 * Add items that weren't able to automatically match a NOTE to the list of conforms.
	 */
	public void addUnmatched() {
		// Running a second time would add the ADD conforms again, so later calls return at once.
		if (done) {
			return;
		}
		done = true;
		List<Conform> found = null;
		// Each pass approves the best candidate for the next original tag with a CID and removes
		// both items from the pools. The loop ends when findConforms returns null.
		while ( (found = findConforms(false) ) != null) {
			Conform conform = found.get(0);
  		approve(conform,true);
		}
		
		// Revised clips left over get an ADD conform. The clips stay in revisedItems, so export
		// still writes them as new tracks.
		for (Clip2 item : revisedItems) {
			String id = item.getNotes() != null ? item.getNotes().getHeaderValue("CID") : null;
			Conform conform = new Conform(timebase,ChangeType.ADD,null,null,item,ConformId.parse(id));
  		// Inserts the ADD conform before the first conform with a later in point, which keeps the
  		// list ordered by in point.
  		for (int i=0; i<conforms.size(); i++) {
  			Conform approved = conforms.get(i);
  			if (conform.in < approved.in) {
    			conforms.add(i,conform);
    			break;
  			}
  		}			
		}
	}
	
	/**
	 * Merge nearby blocks of the same type and delta.
	 */
	public void mergeBlocks(List<Block> regions) {
  	// Each block becomes a head in turn and takes in every later block that qualifies. Blocks
  	// merged in earlier passes are gone by then.
  	for (int index=0; index<regions.size()-1; index++) {
  		List<Block> removed = new ArrayList<Block>();
  		
      Block head = regions.get(index);
      // The gap is measured from the last block fused into the head, so a chain of close blocks
      // merges even when the chain is wider than the gap tolerance.
      Block last = head;
      
      for (int i = index+1; i<regions.size(); i++) {
      	Block block = regions.get(i);
      	
      	//Must be same type
      	if (head.getType()==block.getType()) {
      		//With the same delta
      		if (Math.abs(block.getDelta()-head.getDelta())<tolerance) {
      			//And either within the gap tolerance or overlapping
      			if ((block.getIn() - last.getOut()) <= gapTolerance || block.getIn() < last.getOut()) {
      				//We can fuse them!
      				for (Iterator<Conform> j = block.getConforms().iterator(); j.hasNext(); ) {
      					Conform conform = j.next();
      					head.add(conform);
      				}
      				// Fused blocks are only collected during the scan, so indices stay stable
      				// while the inner loop runs.
      				removed.add(block);
      				// For example, a head ending at 10.0 and a block starting at 10.8 give a gap
      				// of 0.8 ≤ 1.0 and fuse. A block starting at 11.5 gives a gap of 1.5 and stays
      				// separate.
      				last = block;
      			}
      		}
      	}
      }
      
      // Removal happens after each head's scan, so the next outer index points at the next block
      // that survived.
      regions.removeAll(removed);
  	}
	}
	
	/**
	 * Try each permutation of the revised items among the conforms and return
	 * a block as soon as all deltas lie within the tolerance.
	 */
  public Block combineBlocks(List<Region> blocks) {

  	// Flattens blocks and single conforms into one list. Regions of any other kind are left out.
  	List<Conform> conforms = new ArrayList<Conform>();
  	for (Region region : blocks) {
  		if (region instanceof Block) {
  			Block block = (Block)region;
  			conforms.addAll(block.getConforms());
  		} else if (region instanceof Conform) {
  			Conform conform = (Conform)region;
  			conforms.add(conform);
  		}
  	}
  	
  	// Gives up on no conforms, or on more than ten, because ten items already allow 10! =
  	// 3,628,800 orderings.
  	if (conforms.size()==0 || conforms.size()>10) {
  		return null;
  	}
  	
  	//All need the same source file names
  	Conform first = null;
  	// All conforms must have the type of the first one and come from the same original reel. A
  	// first conform of type ADD or DEL ends the search at once.
  	for (Conform c : conforms) {
  		if (first == null) {
  			first = c;
  			if (first.type == ChangeType.ADD || first.type == ChangeType.DEL) {
  				return null;
  			}  			
  		} else  {
  			if (c.type != first.type) {
  				return null;
  			} else if (!c.getOriginalCID().getReel().equals(first.originalCid.getReel())) {
  				return null;
  			}
  		}
  	}
  	
  	if (first.type == ChangeType.ADD || first.type == ChangeType.DEL) {
  		//We can't deal with these anyway
  		return null;
  	}
  	
  	// p holds the per-position counters of Heap's algorithm. Each swap yields the next permutation
  	// of revised clips across the fixed originals.
  	int n = conforms.size();
  	int[] p = new int[n];
  	int i = 1;

  	// The given order is tried first.
  	if (allWithinTolerance(conforms)) {
  		Block block = new Block(conforms.get(0));
  		for (int k=1; k<conforms.size(); k++) {
  			block.add(conforms.get(k));
  		}
  		return block;
  	}

  	// The swaps change the conforms in place. When a matching order is found, the block holds the
  	// conforms with their current clip assignment.
  	while (i < n)
  	{
  		if (p[i] < i)
  		{
  			// Heap's rule: even positions swap with index 0, and odd positions swap with the
  			// position given by their counter.
  			int j = i%2 == 0 ? 0 : p[i];
  			Conform c1 = conforms.get(i);
  			Conform c2 = conforms.get(j);
  			// Swapping the clips also swaps their CIDs and recomputes both deltas, so the
  			// tolerance check that follows sees the new pairing.
  			swapRevised(c1,c2);
  			if (allWithinTolerance(conforms)) {
  				Block block = new Block(conforms.get(0));
  				for (int k=1; k<conforms.size(); k++) {
  					block.add(conforms.get(k));
  				}
  				return block;
  			}
  			// Resetting i to 1 after each swap lets the counters generate every permutation
  			// exactly once.
  			p[i]++;
				i = 1;
  		} else {
    		p[i] = 0;
    		i++;
  		}
  	}
  	
  	return null;
  }

  /**
   * Nothing calls this at present.
   */
  boolean allSameType(List<Conform> conforms) {
  	Conform first = null;
  	for (Conform c : conforms) {
  		if (first == null) {
  			first = c;
  		} else if (c.type != first.type) {
  			return false;
  		}
  	}
  	return true;
  }
  
  /**
   * Compares each delta with the first conform's delta only. With a tolerance of 0.02, deltas 0.0,
   * 0.015 and -0.015 all pass even though the last two differ by 0.03.
   */
  boolean allWithinTolerance(List<Conform> conforms) {
  	Conform first = null;
  	for (Conform conform : conforms) {
  		if (first == null) {
  			first = conform;
  		} else {
  			// An empty or single-element list always passes.
  			if (Math.abs(first.delta - conform.delta) > tolerance) {
  				return false;
  			}
  		}
  	}
  	return true;
  }
  
  /**
   * Exchanges the revised clips and revised CIDs of two conforms. The original side of each
   * conform stays where it is.
   */
  void swapRevised(Conform c1, Conform c2) {
  	Clip2 revised1 = c1.revised;
  	Clip2 revised2 = c2.revised;
  	c1.revised = revised2;
  	c2.revised = revised1;
  	
  	ConformId revisedCid1 = c1.revisedCid;
  	ConformId revisedCid2 = c2.revisedCid;
    
  	c1.revisedCid = revisedCid2;
  	c2.revisedCid = revisedCid1;
  	
    // delta = change in position minus change in source start. For example, original position 10
    // and start 100 with revised position 12 and start 101 give (12-10) - (101-100) = 1. A null
    // CID on either side gives 0.
    c1.delta = (c1.revisedCid!=null && c1.originalCid!=null?(c1.revisedCid.getPosition()-c1.originalCid.getPosition()) - (c1.revisedCid.getStart()-c1.originalCid.getStart()):0);
    c2.delta = (c2.revisedCid!=null && c2.originalCid!=null?(c2.revisedCid.getPosition()-c2.originalCid.getPosition()) - (c2.revisedCid.getStart()-c2.originalCid.getStart()):0);
  }
  
  /**
   * Inserts before the first region whose in point is equal within the tolerance or later, and
   * appends when there is none. This keeps the list sorted by in point.
   */
  public void insertSorted(Block region, List<Block> regions) {
  	RegionComparator comparator = new RegionComparator();
  	int index = -1;
  	for (int i=0;i<regions.size(); i++) {
  		Region other = regions.get(i);
  		// A result of 0 also counts, so a region whose in point matches an existing one lands
  		// before it.
  		if (comparator.compareByIn(region,other)<=0) {
  			index = i;
  			break;
  		}
  	}
  	if (index < 0) {
  		regions.add(region);
  	} else {
  		regions.add(index,region);
  	}
  }
  
  /**
   * Export all collected and sorted conforms along with any items that weren't matched.
   */
  public File export(File dir, String name, List<Block> regions) throws IOException {
  	
  	//Add unmatched items
  	addUnmatched();
  	
  	//Process conforms to generate new items
  	applyApproved();
  	// Runs after applyApproved so that queued neighbours move by their region's delta on top of
  	// the conforms already applied.
  	applyQueued();
  	// A null region list leaves every envelope point as it is.
  	relocatePoints(regions);
  	
  	//Log unmatched original items
  	context.logWarning(originalItems.size() + " original items could not be reconformed");
  	context.logWarning(revisedItems.size() + " revised items were not yet used.");

  	// Original tags that were never conformed or queued stay in the project and are marked with
  	// the deleted colour.
  	for (Iterator<RppTag> i = originalItems.iterator(); i.hasNext(); ) {
  		RppTag tag = i.next();
  		setAttribute(tag,"COLOR",Reconformer.DELETED_COLOR);
  	}
  	
  	//Collect media and apply metadata
  	dir.mkdir();
  	// The tool paths come from settings. The media step copies the unused revised clips' sources
  	// into dir, limited to the listed audio extensions.
  	FFmpegTools ffmpeg = new FFmpegTools(settings.getFfmpegTools());
  	BwfTool metaedit = new BwfTool(settings.getMetaEditTools(), ffmpeg);
		MediaProcessor collector = new MediaProcessor(ffmpeg,metaedit,context,settings,null,false,".wav",".aif",".aiff",".mp3");
  	// Only clips still in revisedItems, mostly the unmatched ADD clips, are collected and
  	// licensed.
  	collector.addItems(revisedItems);
  	collector.collectMedia(dir);
  	collector.applyLicenseToItems(revisedItems, license);
  						
  	// Appends new TRACK tags for these clips to the root of the original project, so they end up
  	// in the saved file.
  	writeTracks(revisedItems);
  	
  	// The whole original tag tree is written, carrying every change applied above. Failing to
  	// create the file raises IOException.
  	File file = new File(dir,name);
  	try (PrintWriter print = new PrintWriter(file)) {
  		TagWriter writer = new TagWriter();
  		writer.writeDocument(print,originalProject);
  	}
  
  	return file;
  }
  
	/**
	 * Builds candidates for one original tag from every revised clip whose CID parses and whose
	 * reel equals that of the original CID.
	 */
	List<Conform> matchRevised(RppTag itemTag, ConformId cid, boolean allowPartialMatch) {

		//Locate matching items and note deltas
		List<Conform> conforms = null;
		for (Iterator<Clip2> i = revisedItems.iterator(); i.hasNext();) {
			Clip2 item = i.next();
			String id = item.getNotes() != null ? item.getNotes().getHeaderValue("CID") : null;
			if (id!=null) {
				ConformId cidRevised = ConformId.parse(id);				
				// Reels must match first; only then are the ends compared. Left compares slip
				// offset with the CID start, right compares source end (slip + length) with CID
				// start + duration. A CID that does not parse matches nothing.
				if (cidRevised != null && cid.getReel().equals(cidRevised.getReel())) {


						// For example, with a tolerance of 0.02, a slip offset of 5.00 against a
						// CID start of 5.01 counts as a left match.
						boolean leftMatch = Math.abs(item.getSlipOffset()-cid.getStart())<=tolerance;
						boolean rightMatch = Math.abs( (item.getSlipOffset()+item.getLength()) - (cid.getStart()+cid.getDuration()) ) <= tolerance;
						
						// When partial matches are allowed, one matching end is enough. Otherwise
						// both ends must match.
						if ( allowPartialMatch?(leftMatch||rightMatch):(leftMatch&&rightMatch) ) {
							// A match at both ends becomes MOVE and a match at one end becomes
							// EDGE. The Conform constructor derives delta and in point.
							Conform conform = new Conform(timebase,
									(leftMatch&&rightMatch)?ChangeType.MOVE:ChangeType.EDGE,
									itemTag,
									cid,
									item,
									cidRevised);
							if (conforms == null) {
								conforms = new ArrayList<Conform>();
							}
							conforms.add(conform);
						}
					}				
				}
			}
		
		if (conforms != null) {
			
			// Candidates of different types are ordered by their declaration order in ChangeType.
			// Candidates of the same type are ordered by the priority setting.
			Collections.sort(conforms, new Comparator() {
				public int compareConforms(Conform o1, Conform o2) {
					if (o1.type == o2.type) {
						double d1 = Math.abs(o1.delta);
						double d2 = Math.abs(o2.delta);
						double p1 = o1.getIn();
						double p2 = o2.getIn();
						// Candidates whose keys lie within the tolerance of each other compare as
						// equal, so the stable sort keeps them in the order the revised items had.
						switch(priority) {
						default: //fall through
						case Closest:
							return Math.abs(d1-d2)<tolerance?0:(d1>d2?1:-1);
						case First:
							return Math.abs(p1-p2)<tolerance?0:(p1>p2?1:-1);
						}
					} else
						return o1.type.ordinal() > o2.type.ordinal() ? 1 : -1;
				}
				public int compare(Object conform1, Object conform2) {
					return compareConforms((Conform)conform1,(Conform)conform2);
				}
			});			
			return conforms;
		} else {
			//Delete
			Conform conform = new Conform(timebase,
					ChangeType.DEL,				
					itemTag,
					cid,
					null,
					null);	
			// When no clip matches, the result is a single DEL conform without a revised clip, so
			// the list is never empty and never null.
			conforms = new ArrayList<Conform>();
			conforms.add(conform);
			return conforms;
		}
	}
	
	/**
	 * Reports both overlapping items and items in the same group as the region's original item.
	 */
	public List<Affected> findAffected(Region region) {
		return collectAffected(region,true,true);
	}
	
	/*
	 * Given a region, return a list of tags in the original project that are
	 * likely to be affected by the move, using the region margins and item groups.
	 */
	private List<Affected> collectAffected(Region region, boolean intersection, boolean group) {
		// Only items still in the pool are considered. Items already conformed or queued with
		// removal are not looked at again.
		Iterator<RppTag> items = originalItems.iterator();
		List<Affected> affected = new ArrayList<Affected>();
		
		//Find items affected by adding items to this region.		
		double r1 = region.in-margin;
		// Widens the region by the margin on both sides. For example, in 10 and duration 4 give a
		// window from 9.5 to 14.5.
		double r2 = region.in+region.duration+margin;
		Conform conform = (region instanceof Conform ? (Conform)region : null);
		// Group matching applies only when the region is a Conform whose original tag has a GROUP
		// attribute.
		RppAttribute originalGroup = (conform != null ?
				(conform.original != null ? conform.original.findAttribute("GROUP") : null) :
				null);
		
		while (items.hasNext()) {
			RppTag item = items.next();
			// Skips the conform's own original item so that it is not reported as affected by
			// itself.
			if (conform != null && item == conform.original) {
				//Skip the conform's own item.
				continue;
			}
			boolean sameGroup = false;
			RppAttribute affectedGroup = item.findAttribute("GROUP");
			if (originalGroup != null && affectedGroup != null) {
				long g1 = originalGroup.getFirstParam().asLong();
				long g2 = affectedGroup.getFirstParam().asLong();
				// A group of 0 means no group, so two ungrouped items never count as the same
				// group.
				if (g1!=0l && g2!=0l && g1==g2) {
					sameGroup = true;
				}
			}
			
			double o1 = item.findAttribute("POSITION").getFirstParam().asDouble();
			double o2 = o1 + item.findAttribute("LENGTH").getFirstParam().asDouble();
			double p1 = o1;
			double p2 = o2;
			if (r1>p1) {
				p1 = r1;
			}
			if (r2<p2) {
				p2 = r2;
			}
			// The share of the item's length inside the window. An item at 9 with length 2 covers
			// 9.5 to 11, giving 1.5 / 2 = 0.75. An item entirely outside the window gives a value
			// of zero or below.
			double collision = (p2-p1) / (o2-o1);
			// A grouped item is added once, for the group, even when it also overlaps.
			if (group && sameGroup) {
				Affected hit = new Affected(region,item,collision);
				affected.add(hit);
				hit.setAction(ActionType.MOVE);
			}
			
			// A grouped item was already added above as MOVE, and this test keeps it from being
			// added a second time.
			if (intersection && collision>0 && !(group && sameGroup)) {
				Affected hit = new Affected(region,item,collision);
				affected.add(hit);
				// Items covered by at least three quarters of their length are muted for DEL
				// regions and moved for any other type. Smaller overlaps are reported with no
				// action.
				if (collision >= .75) {
					if (region.type == ChangeType.DEL) {
						hit.setAction(ActionType.MUTE);
					} else {
						hit.setAction(ActionType.MOVE);
					}
				} else {
					hit.setAction(ActionType.NONE);
				}
			}
		}
		
		return affected;
	}
	
  /**
   * Puts a tag back in originalItems at its position order, using the same tie rule as
   * insertSorted. undo and redo call it.
   */
  void insertOriginal(RppTag tag) {
  	TagComparator comparator = new TagComparator();
  	int index = -1;
  	for (int i=0;i<originalItems.size(); i++) {
  		RppTag other = originalItems.get(i);
  		if (comparator.compareByPosition(tag,other)<=0) {
  			index = i;
  			break;
  		}
  	}
  	if (index < 0) {
  		originalItems.add(tag);
  	} else {
  		originalItems.add(index,tag);
  	}
  }
 
  /**
   * Puts a clip back in revisedItems at its position order, using the same tie rule as
   * insertSorted.
   */
  void insertRevised(Clip2 tag) {
  	RevisedComparator comparator = new RevisedComparator();
  	int index = -1;
  	for (int i=0;i<revisedItems.size(); i++) {
  		Clip2 other = revisedItems.get(i);
  		if (comparator.compareRevised(tag,other)<=0) {
  			index = i;
  			break;
  		}
  	}
  	if (index < 0) {
  		revisedItems.add(tag);
  	} else {
  		revisedItems.add(index,tag);
  	}
  }
  
  /**
   * With remove set, both items leave their pools so later matching cannot use them again.
   * findConforms passes false because it removes the items itself.
   */
  public void approve(Conform conform, boolean remove) {
  	conforms.add(conform);
  	if (remove) {
  		originalItems.remove(conform.original);
  		revisedItems.remove(conform.revised);
  	}
  }
  
  /**
   * Takes back the most recent approval and returns its original tag and revised clip, where
   * present, to their sorted pools.
   */
  public void undo() {
  	if (conforms.size()>0) {
  		Conform conform = conforms.remove(conforms.size()-1);
  		if (conform.original != null) {
  			insertOriginal(conform.original);
  		}
  		if (conform.revised != null) {
  			insertRevised(conform.revised);
  		}
  	}
  }
  
  /**
   * This takes the last queued affected item off the queue and puts it back among the original
   * items.
   */
  public void redo() {
  	// Only the most recent queued entry is taken back.
  	if (affectedItems.size()>0) {
  		Affected affected = affectedItems.remove(affectedItems.size()-1);
  		insertOriginal(affected.getItem());
  	}
  }
 
	/**
	 * Applies conforms in list order. Each one edits its own original tag.
	 */
	public void applyApproved() {
		for (Iterator<Conform> i = conforms.iterator(); i.hasNext(); ) {
			Conform conform = i.next();
			applyConform(conform);
		}
	}

	/**
	 * Updates the original tag's NOTES first, then changes its attributes according to the conform
	 * type. Types other than DEL, MOVE and EDGE only get the notes update.
	 */
	public void applyConform(Conform conform) { 
   		
		// Existing note text is parsed so that header values not changed here are kept.
		RppTag notesTag = (conform.original!=null?conform.original.findTag("NOTES"):null);
		Metadata2 notes = (notesTag!=null?new Metadata2(notesTag.getText()):new Metadata2());
		
   		if (conform.originalCid != null) {
   			notes.setHeaderValue("PID", conform.originalCid.toString());
   		}
   		// PID keeps the original CID. CID gets the revised CID, or is set to null when there is no
   		// revised clip, as for a DEL conform.
   		if (conform.revisedCid != null) {
   			notes.setHeaderValue("CID", conform.revisedCid.toString());
   		} else {
   			notes.setHeaderValue("CID", null);
   		}
   		
   		// A NOTES tag is created under the original tag when it has none.
   		if (notesTag == null) {
   			notesTag = new RppTag(conform.original,"NOTES");
   		}
   		notesTag.setText(notes.getText());

   		switch(conform.type) {
   		// A deleted item stays in the project, muted and coloured as deleted.
   		case DEL:
   			setAttribute(conform.original,"COLOR",Reconformer.DELETED_COLOR);
   			setAttribute(conform.original,"MUTE",1);
   			break;
   		case MOVE:
   			// A move smaller than the tolerance is coloured as unchanged, but the position delta
   			// is still applied.
   			long color = (Math.abs(conform.delta)<tolerance?UNCHANGED_COLOR:MOVED_COLOR);
   			RppValue p = conform.original.findAttribute("POSITION").getFirstParam();
   			p.setValue(p.asDouble()+conform.getPositionDelta());
   			setAttribute(conform.original,"COLOR",color);
   			break;
   		// An edge match can trim or extend the item, so its position, source offset and length are
   		// each shifted by their own delta.
   		case EDGE:
   			RppValue p1 = conform.original.findAttribute("POSITION").getFirstParam();
   			p1.setValue(p1.asDouble()+conform.getPositionDelta());
   			RppValue p2 = conform.original.findAttribute("SOFFS").getFirstParam();
   			p2.setValue(p2.asDouble()+conform.getSlipDelta());
   			RppValue p3 = conform.original.findAttribute("LENGTH").getFirstParam();
   			p3.setValue(p3.asDouble()+conform.getDurationDelta());
   			setAttribute(conform.original,"COLOR",EDGE_COLOR);
   			break;
   		}   		
	}

	/**
	 * Passes each entry to queueAffected with the same remove flag.
	 */
	public void applyAffectedList(List<Affected> affected, boolean remove) {
		for (Iterator<Affected> i = affected.iterator(); i.hasNext(); ) {
			Affected entry = i.next();
			queueAffected(entry,remove);
		}
	}

	/**
	 * Entries whose action is NONE are dropped and never reach the queue.
	 */
	public void queueAffected(Affected affected, boolean remove) {
		if (affected.action != ActionType.NONE) {
			affectedItems.add(affected);
			if (remove) {
				originalItems.remove(affected.item);
			}
		}
	}
	
	/**
	 * Runs every queued entry in the order it was queued.
	 */
	public void applyQueued() {
		for (Iterator<Affected> i = affectedItems.iterator(); i.hasNext(); ) {
			Affected affected = i.next();
			applyAffectedItem(affected);
		}
	}
	

	/**
	 * Edits the affected item according to its planned action and colours it when any action
	 * applied.
	 */
	public void applyAffectedItem(Affected affected) {
    	//Execute the planned action
  		switch(affected.action) {
    	case MOVE:
	  		// A moved neighbour shifts by its region's delta, so it keeps its offset to the
	  		// conformed material.
	  		RppValue p = affected.item.findAttribute("POSITION").getFirstParam();
	  		double delta = affected.region.delta;
	  		p.setValue(p.asDouble() + delta);
	  		break;
    	// A SPLIT action throws before any colour is set.
    	case SPLIT:
    		throw new UnsupportedOperationException("Split not implemented yet");
    	case MUTE:
    		setAttribute(affected.item,"MUTE",1);
    		break;
    	case NONE:
    		break;
    	}
    	
    	// Items with no action keep their colour.
    	if (affected.action != ActionType.NONE) {
    		setAttribute(affected.item,"COLOR",Reconformer.AFFECTED_COLOR);
    	}
	}
	
	/**
	 * Accepts only envelope tags whose parent is a TRACK, so envelopes nested in ITEM tags are not
	 * matched.
	 */
	class EnvelopeFilter implements RppTagFilter {
		@Override
		public boolean matches(RppTag tag) {
			// A tag without a parent, or with a parent of any other name, is rejected.
			if (tag.getParent() != null && tag.getParent().getName().equals("TRACK")) {
				for (String e : Reconformer.envelopeNames) {
					if (tag.getName().equals(e)) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}			
		}		
	}
	
	/**
	 * Gathers every PT point of each track envelope, shifts the points that fall inside MOVE or
	 * EDGE blocks, and then updates the envelopes.
	 */
	public void relocatePoints(List<Block> regions) {
		
		// With no regions there is nothing to move, so the envelopes are left untouched.
		if (regions == null) {
			return;
		}
		
		List<RppAttribute> points = new ArrayList<RppAttribute>();
		List<RppTag> envelopes = originalProject.findTags(new EnvelopeFilter());
		
		for (RppTag envelope : envelopes) {
			points.addAll(envelope.findAttributes("PT"));
		}
		
		// collectMovedPoints takes each moved point out of points, so a later block cannot move
		// the same point again.
		for (Block block : regions) {
			collectMovedPoints(points, block);
		}
		
		//Remove points from original location
		for (RppAttribute point : points) {
			RppTag envelope = (RppTag)point.getParent();
			double position = point.getFirstParam().asDouble();
			context.logWarning("Removing "
          +envelope.getName()+"("+envelope.getParent().getName()+") PT "
	        + SydeniaUtils.formatTimecode(position));
			point.getParent().getChildren().remove(point);
		}
		
		//Add points at new location
		for (RppAttribute point : movedPoints) {
			point.getParent().getChildren().add(point);
		}
	}
	
	/**
	 * Only MOVE and EDGE blocks shift points. Blocks of any other type leave the list unchanged.
	 */
	public void collectMovedPoints(List<RppAttribute> points, Block block) {
		if (block.type==ChangeType.MOVE||block.type==ChangeType.EDGE) {
			for (Iterator<RppAttribute> i=points.iterator(); i.hasNext(); ) {
				RppAttribute point = i.next();
				RppTag envelope = (RppTag)point.getParent();
				double position = point.getFirstParam().asDouble();
				// The range is half open. For a block from 10 to 20 with delta 2, a point at 15
				// moves to 17, and a point at exactly 20 stays where it is.
				if (position >= block.getIn() && position < block.getOut()) {
					context.logWarning("Moving "
							+envelope.getName()+"("+envelope.getParent().getName()+") PT "
							+ SydeniaUtils.formatTimecode(position)
							+" BY "
							+ SydeniaUtils.formatTimecode(block.getDelta()));
					position += block.getDelta();
					point.getFirstParam().setValue(position);
					// The point leaves both the working list and its envelope's children, and
					// movedPoints keeps it until relocatePoints attaches it again.
					i.remove();
					envelope.getChildren().remove(point);
					movedPoints.add(point);
				}
			}
		}
	}
	
	/**
	 * Reuses an existing attribute of that name, or creates and adds one. Either way its
	 * parameters end up as the single given value.
	 */
	void setAttribute(RppTag tag, String name, long value) {
  	RppAttribute attribute = tag.findAttribute(name);
  	if (attribute == null) {
  		attribute = new RppAttribute(tag,name);
  		tag.addAttribute(attribute);
  	}
  	attribute.setParam(new RppValue(value));
	}
  
  /**
   * Place the clips in tracks by role and write each track and its clips
   * as TRACK and ITEM tags.
   */
  public void writeTracks(List<Clip2> items) {
  	
		// The Sequence2 places clips into tracks by role and track type, and findSpaceForClip
		// returns the track that takes each clip.
		Sequence2 folder = new Sequence2();
		for (Clip2 item : items) {
			folder.findSpaceForClip(item.getRole(),item,item.getTrackType()).getItems().add(item);
		}
		
		// Tracks are listed role by role, in the order getRoles returns.
		List<Track2> tracks = new ArrayList<Track2>();
		for (String role : folder.getRoles()) {
			tracks.addAll(folder.getOrCreateTracks(role));
		}
  	
		// Each track becomes a new TRACK tag under the project root, holding NAME, PEAKCOL and one
		// ITEM tag per clip.
		for (int j=0; j<tracks.size(); j++) {
			
			Track2 track = tracks.get(j);
			RppTag trackTag = new RppTag(originalProject.getRoot(),"TRACK",true);
			trackTag.addAttribute(new RppAttribute(trackTag,"NAME",new RppValue(track.getName())));
			trackTag.addAttribute(new RppAttribute(trackTag,"PEAKCOL",new RppValue(PEAK_COLOR)));
			
			for (Clip2 clip : track.getItems()) {
				// Each written clip gets this fixed colour before its tag is built.
				clip.setColor(33523712L);
		    RppTag itemTag = new RppTag(trackTag,"ITEM");
		    itemTag.addAttribute(new RppAttribute(itemTag,"NAME",new RppValue(clip.getName())));
    		//Add note tag if necessary
    		if (clip.getNotes() != null) {
    			RppTag notesTag = new RppTag(itemTag,"NOTES");
    			notesTag.setText(clip.getNotes().getText());
    		}
    		if (clip.getColor() != 0l) {
		    	itemTag.addAttribute(new RppAttribute(itemTag,"COLOR",new RppValue(clip.getColor())));
    		}
		    itemTag.addAttribute(new RppAttribute(itemTag,"POSITION",new RppValue(clip.getPosition())));	
		    itemTag.addAttribute(new RppAttribute(itemTag,"LENGTH",new RppValue(clip.getLength())));
		    itemTag.addAttribute(new RppAttribute(itemTag,"CHANMODE",new RppValue(clip.getChannelMode())));
		    itemTag.addAttribute(new RppAttribute(itemTag,"MUTE",new RppValue(clip.isMute())));
		    if (clip.getGroup()>0) {
		    	itemTag.addAttribute(new RppAttribute(itemTag,"GROUP",new RppValue(clip.getGroup())));
		    }
		    itemTag.addAttribute(new RppAttribute(itemTag,"VOLPAN",new RppValue(clip.getVolume())));
		    itemTag.addAttribute(new RppAttribute(itemTag,"PLAYRATE",new RppValue(Math.abs(clip.getRate())),new RppValue(clip.isPreservePitch())));
		    // A negative rate is written as its absolute value, with SOFFS set to 0. The slip
		    // offset and source length go into a SECTION source that wraps the WAVE file.
		    if (clip.getRate()<0) {
		      itemTag.addAttribute(new RppAttribute(itemTag,"SOFFS",new RppValue(0d)));
		      RppTag sectionTag = new RppTag(itemTag,"SOURCE",new RppValue[]{new RppValue("SECTION")});
		      sectionTag.addAttribute(new RppAttribute(sectionTag,"MODE",new RppValue(3)));
		      sectionTag.addAttribute(new RppAttribute(sectionTag,"STARTPOS",new RppValue(clip.getSlipOffset())));
		      sectionTag.addAttribute(new RppAttribute(sectionTag,"LENGTH",new RppValue(clip.getSourceLength())));
		      RppTag waveTag = new RppTag(sectionTag,"SOURCE",new RppValue[]{new RppValue("WAVE")});
		      waveTag.addAttribute(new RppAttribute(waveTag,"FILE",new RppValue(clip.getSourceFileName())));
		    } else {
		    	// With a rate of zero or above, the slip offset and file name are written directly
		    	// on the item.
		    	itemTag.addAttribute(new RppAttribute(itemTag,"SOFFS",new RppValue(clip.getSlipOffset())));
		    	itemTag.addAttribute(new RppAttribute(itemTag,"SRCFN",new RppValue(clip.getSourceFileName())));	        
		    }
		    if (clip.getFadeIn()!=null) {
		      itemTag.addAttribute(new RppAttribute(itemTag,"FADEIN",new RppValue(clip.getFadeIn().getType()),new RppValue(clip.getFadeIn().getLength()),new RppValue(clip.getFadeIn().getOverlap())));
		    }
		    if (clip.getFadeOut()!=null) {
		      itemTag.addAttribute(new RppAttribute(itemTag,"FADEOUT",new RppValue(clip.getFadeOut().getType()),new RppValue(clip.getFadeOut().getLength()),new RppValue(clip.getFadeOut().getOverlap())));
		    }
		    Envelope volEnv = clip.getVolumeEnvelope();
		    if (volEnv != null) {
		      RppTag volTag = new RppTag(itemTag,"VOLENV");
		      List<EnvelopePoint> points = volEnv.getPoints();
		      for (EnvelopePoint p : points) {
		        // Point positions are scaled by the absolute rate. For example, rate 2 turns a
		        // point at 1.5 into 3.0.
		        volTag.addAttribute(new RppAttribute(volTag,"PT",new RppValue(p.getPosition()*Math.abs(clip.getRate())),new RppValue(p.getValue())));
		      }
		    }
		    Envelope muteEnv = clip.getMuteEnvelope();
		    if (muteEnv != null) {
		      RppTag muteTag = new RppTag(itemTag,"MUTEENV");
		      List<EnvelopePoint> points = muteEnv.getPoints();
		      for (EnvelopePoint p : points) {
		        muteTag.addAttribute(new RppAttribute(muteTag,"PT",new RppValue(p.getPosition()*Math.abs(clip.getRate())),new RppValue(p.getValue()),new RppValue(1)));
		      }
		    }
			}
		}
		
  }
}
