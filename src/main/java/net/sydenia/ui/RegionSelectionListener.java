/*
 * Receives each region given to MoveGraph.select, before the graph redraws.
 */
package net.sydenia.ui;

import net.sydenia.util.Region;

public interface RegionSelectionListener {
	void onRegionSelected(Region region);
}
