/*
 * Predicate used to pick tags during a project tree search.
 */
package audio.rpp;

public interface RppTagFilter {
	
	public boolean matches(RppTag tag);

}
