/*
 * Notified with the operation each time MoveGraph.selectMove runs.
 */
package diff.moveset;

public interface MoveListener {

	void moveSelected(EditOperation move);

}
