package audio.rpp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a project file and every other .RPP file in the same folder and pairs up tracks whose
 * first parameter is equal.
 */
public class RppTrackMatcher {

	public static void main(String[] args) {

		try {
			File rppFile = new File(args[0]);
			
			(new RppTrackMatcher()).match(rppFile);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private RppAnalysis projectAnalysis;
	private List<RppAnalysis> otherAnalyses;
	
	
	/**
	 * Parse result of one file: top-level tracks directly under the project's root tag, and all
	 * tracks at any depth.
	 */
	class RppAnalysis {
		File file;
		RppProject project;

		List<RppTag> tracks;
		List<RppTag> allTracks;
	}
	
	
	public RppTrackMatcher() {
	}
	
	
	public void reset() {
	}


	public void match(File rppFile) throws IOException {
		
		File dir = rppFile.getAbsoluteFile().getParentFile();
		
		// The suffix test is case-sensitive, so other files ending in lower-case .rpp are not
		// picked up; the given file always is.
		File[] rppFiles = dir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".RPP") || pathname.equals(rppFile.getAbsoluteFile());
			}
			
		});
		
		projectAnalysis = null;
		otherAnalyses = new ArrayList<>();
		
		// listFiles returns null when the folder cannot be read, in which case nothing is
		// analysed.
		if (rppFiles != null) {
			
			analyseAll(rppFile, rppFiles);
			
			compareTracks(rppFile);
		}
	}
	
	
	void analyseAll(File rppFile, File[] rppFiles) throws IOException {
		
		for (File file : rppFiles) {
			
			System.out.println("Parsing " + file.getName());
			
			RppParser parser = new RppParser();
			
			RppProject project = parser.parseFile(file);
			
			System.out.println("Analysing " + file.getName());
			
			RppAnalysis analysis = new RppAnalysis();
			
			analysis.file = file;
			analysis.project = project;
			
			analysis.tracks = project.findTags(new RppTagFilter() {
				
				@Override
				public boolean matches(RppTag tag) {
					return tag.getParent() == project.getRoot() && tag.getName().equals("TRACK");
				}
			});
			
			analysis.allTracks = project.findTagsByName("TRACK");
				
			// The given file is found among its own folder's listing and becomes the reference
			// analysis; every other file is compared against it.
			if (file.equals(rppFile.getAbsoluteFile()))
				projectAnalysis = analysis;
			else
				otherAnalyses.add(analysis);
		}
	}

	
	
	/**
	 * Compares track ids across files, taking each track's first parameter as its id, and prints
	 * each pair of tracks that share one.
	 */
	void compareTracks(File rppFile) {
		
		for (RppTag localTrack : projectAnalysis.allTracks) {
			
			String localTrackId = localTrack.getFirstParam().asString();
			
			for (RppAnalysis remoteAnalysis : otherAnalyses) {
				
				for (RppTag remoteTrack : remoteAnalysis.allTracks) {
					
					String remoteTrackId = remoteTrack.getFirstParam().asString();
					
					if (remoteTrackId.equals(localTrackId)) {
						System.out.println("Track " + localTrackId + ": " + rppFile.getName() + " <-> " + remoteAnalysis.file.getName());
					}
				}
			}
		}
	}

}
