/*
 * Tree node with a name, an optional parameter list and ordered children. Constructing a node with
 * a parent links it both ways at once, so callers never add children by hand. The setters change
 * only this node's own fields and do not keep parent and child links in step.
 */
package audio.rpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RppNode {
	
	private RppNode parent;
	
	private String name;
	
	private List<RppValue> params;
	
	/**
	 * Created eagerly, so getChildren is non-null unless setChildren stores null.
	 */
	private List<RppNode> children = new ArrayList<>();
	
	
	/**
	 * With first set, the node goes to the front of the parent's children instead of the end.
	 */
	public RppNode(RppNode parent, String name, boolean first) {
		super();
		this.parent = parent;
		this.name = name;
		
		if (this.parent != null) {
			if (first)
				this.parent.children.add(0, this);
			else
				this.parent.children.add(this);
		}
	}
	
	
	/**
	 * Leaves params null; getFirstParam treats that as having no parameters.
	 */
	public RppNode(RppNode parent, String name) {
		this(parent, name, false);
	}
	
	
	/**
	 * The array is wrapped in a fixed-size list; setParam swaps in a growable one.
	 */
	public RppNode(RppNode parent, String name, RppValue... params) {
		this(parent, name, Arrays.asList(params));
	}
	
	
	public RppNode(RppNode parent, String name, RppValue param) {
		this(parent, name);
		
		this.params = new ArrayList<>();
		params.add(param);
	}
	
	
	/**
	 * Stores the given list itself, so later changes to it show up here; a null list means no
	 * parameters.
	 */
	public RppNode(RppNode parent, String name, List<RppValue> params) {
		this(parent, name);
		
		this.params = params;
	}
	
	
	public RppNode getParent() {
		return parent;
	}

	public void setParent(RppNode parent) {
		this.parent = parent;
	}

	public List<RppNode> getChildren() {
		return children;
	}

	public void setChildren(List<RppNode> children) {
		this.children = children;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public RppValue getFirstParam() {
		if (params != null && params.size() > 0)
			return params.get(0);
		else
			return null;
	}

	public void setParam(RppValue param) {
		this.params = new ArrayList<>();
		this.params.add(param);
	}

	/**
	 * Creates the list on first use and keeps any existing parameters.
	 */
	public void addParam(RppValue param) {
		if (params == null)
			this.params = new ArrayList<>();
		this.params.add(param);
	}


	public List<RppValue> getParams() {
		return params;
	}


	public void setParams(List<RppValue> params) {
		this.params = params;
	}
	
}
