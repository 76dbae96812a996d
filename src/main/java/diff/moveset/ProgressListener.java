/*
 * Receives diff progress as a fraction from 0.0 up to 1.0.
 */
package diff.moveset;

public interface ProgressListener {

	void onProgress(double percentComplete);

}
