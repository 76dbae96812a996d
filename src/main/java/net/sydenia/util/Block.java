/*
 * Groups conform regions into one span. The block starts from a root conform, and each added
 * conform first widens the block's in and duration to cover it, then joins the list. The affected
 * list stays null until setAffected is called.
 */
package net.sydenia.util;

import java.util.ArrayList;
import java.util.List;

public class Block extends Region {

	public Conform root;
	public List<Conform> conforms = new ArrayList<Conform>();
	public List<Affected> affected;

	public Block(Conform conform) {
		super(conform.timebase, conform.type, conform.action, conform.name, conform.in, conform.duration, conform.delta);
		this.affected = null;
		this.root = conform;
		this.conforms.add(conform);
	}

	@Override
	public String getName() {
		// Prefixes the number of grouped conforms, e.g. "[3] name".
		return "[" + conforms.size() + "] " + name;
	}

	public void add(Conform conform) {
		expand(conform);
		conforms.add(conform);
	}

	/**
	 * Example: a block with in 10 and duration 5 (out 15) meets a conform at 8 with duration 10.
	 * The first step gives in 8 and duration 7; the second gives duration 10, so out is 18.
	 */
	public void expand(Conform conform) {
		if (conform.in < in) {
			// the start moves earlier and the end stays where it was
			duration += in - conform.in;
			in = conform.in;
		}
		if (conform.in + conform.duration > in + duration) {
			duration = conform.in + conform.duration - in;
		}
	}

	public List<Conform> getConforms() {
		return conforms;
	}

	public List<Affected> getAffected() {
		return affected;
	}

	public void setAffected(List<Affected> affected) {
		this.affected = affected;
	}
}
