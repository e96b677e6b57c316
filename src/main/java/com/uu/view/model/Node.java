package com.uu.view.model;

public class Node {
	public int x;
	public int y;
	public int z;
	
	public byte type;
	public byte weight;
	public byte group;
	public byte flags;
	
	/**
	 * Equality compares only type and ignores coordinates. Passing a non-Node returns
	 * false.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof Node)) {
			return false;
		}
		Node other = (Node) object;
		return type == other.type;
	}

	public int hashCode() {
		return type;
	}
}
