package com.garvelio.poohar.entity;

/**
 * Snapshot identity depends on fileName alone, so two snapshots with the same file are equal
 * whatever their time, aroId or type.
 */
public class Snapshot {
	public String fileName;
	public String generateTime;
	public String aroId;
	public int type;



	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Snapshot) {
			Snapshot snapshot = (Snapshot) obj;
			// A null fileName on this snapshot throws here. hashCode is overridden to match
			// equals.
			return this.fileName.equals(snapshot.fileName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return fileName == null ? 0 : fileName.hashCode();
	}
}
