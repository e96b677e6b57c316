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
	 * Equality compares only type and ignores coordinates. Passing a non-Node throws
	 * ClassCastException.
	 */
	public boolean equals(Object object) {
		Node other = (Node) object;
		return type == other.type;
	}
}
