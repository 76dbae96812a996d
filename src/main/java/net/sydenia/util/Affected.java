/*
 * Describes an item hit by a change region. It copies the region's timebase, change type and
 * delta, takes its own name, position and length from the item's NAME, POSITION and LENGTH
 * attributes, and keeps the collision value.
 */
package net.sydenia.util;

import audio.rpp.RppTag;

public class Affected extends Region {

	public Region region;
	public RppTag item;
	public double collision;

	public Affected(Region region, RppTag item, double collision) {
		// The action always starts as NONE rather than the region's action.
		super(region.timebase, region.type, Region.ActionType.NONE, item.findAttribute("NAME").getFirstParam().asString(),
				item.findAttribute("POSITION").getFirstParam().asDouble(), item.findAttribute("LENGTH").getFirstParam()
						.asDouble(), region.delta);
		this.region = region;
		this.item = item;
		this.collision = collision;
	}

	public RppTag getItem() {
		return item;
	}

	public double getCollision() {
		return collision;
	}
}
