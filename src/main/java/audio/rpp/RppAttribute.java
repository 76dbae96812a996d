/*
 * Named node with a parameter list; each constructor defers to the matching node constructor,
 * which also appends the attribute to its parent's children.
 */
package audio.rpp;

import java.util.Arrays;
import java.util.List;

public class RppAttribute extends RppNode {
	
	public RppAttribute(RppNode parent, String name) {
		super(parent, name);
	}
	
	public RppAttribute(RppNode parent, String name, RppValue... params) {
		super(parent, name, Arrays.asList(params));
	}
	
	public RppAttribute(RppNode parent, String name, RppValue param) {
		super(parent, name, param);
	}

	public RppAttribute(RppNode parent, String name, List<RppValue> params) {
		super(parent, name, params);
	}

}
