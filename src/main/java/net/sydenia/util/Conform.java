/*
 * Pairs an original item with its revised clip and the conform ids parsed for each, as one region
 * of change. Name, in and duration come from the original when it is present, otherwise from the
 * revised clip. The position, duration and slip getters return raw differences between the two
 * ids, or 0 when either id is missing.
 */
package net.sydenia.util;

import project.model.Clip2;
import audio.rpp.RppTag;

public class Conform extends Region {

	public RppTag original;
	public ConformId originalCid;

	public Clip2 revised;
	public ConformId revisedCid;

	public Conform(Timebase timebase, ChangeType type, RppTag original, ConformId originalCid, Clip2 revised, ConformId revisedCid) {
		// Original and revised must not both be null, because a null original makes the revised
		// clip the source. Action is left null. Delta is the position shift minus the slip shift,
		// e.g. ids at positions 10 and 12 with starts 3 and 4 give (12-10)-(4-3)=1.
		super(timebase, type, null, original != null ? original.findAttribute("NAME").getFirstParam().asString() : revised.getName(),
				original != null ? original.findAttribute("POSITION").getFirstParam().asDouble() : revised.getPosition(),
				original != null ? original.findAttribute("LENGTH").getFirstParam().asDouble() : revised.getLength(),
				(revisedCid != null && originalCid != null) ? revisedCid.getPosition() - originalCid.getPosition() - (revisedCid.getStart() - originalCid.getStart()) : 0);

		this.original = original;
		this.originalCid = originalCid;

		this.revised = revised;
		this.revisedCid = revisedCid;
	}

	public RppTag getOriginal() {
		return original;
	}

	public Clip2 getRevised() {
		return revised;
	}

	@Override
	public Timecode getRevisedIn() {
		// For EDGE changes the revised in is the bare position difference, with neither the
		// original in nor the slip added, so both ids must be set here.
		if (this.type == ChangeType.EDGE) {
			return new Timecode(timebase, revisedCid.getPosition() - originalCid.getPosition());
		}

		return super.getRevisedIn();
	}

	public ConformId getOriginalCID() {
		return originalCid;
	}

	public ConformId getRevisedCID() {
		return revisedCid;
	}

	public double getPositionDelta() {
		return revisedCid != null && originalCid != null ? revisedCid.getPosition() - originalCid.getPosition() : 0;
	}

	public double getDurationDelta() {
		return revisedCid != null && originalCid != null ? revisedCid.getDuration() - originalCid.getDuration() : 0;
	}

	public double getSlipDelta() {
		return revisedCid != null && originalCid != null ? revisedCid.getStart() - originalCid.getStart() : 0;
	}
}
