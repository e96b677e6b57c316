/*
 * Hashable pair of block coordinates used as the key of RouteLoader's cache; equals and hashCode
 * use only gridX and gridY, so (2, 3) hashes to 31 * 33 + 3 = 1026.
 */
package com.uu.rm.cache;

public class GridKey {
	private int gridX;
	private int gridY;

	public final void setGridX(int gridX) {
		this.gridX = gridX;
	}

	public final void setGridY(int gridY) {
		this.gridY = gridY;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + gridX;
		result = prime * result + gridY;
		return result;
	}

	@Override
	public boolean equals(Object v) {
		boolean retVal = false;
		if(v != null){
			GridKey ptr = (GridKey) v;
			if(gridX == ptr.gridX && gridY == ptr.gridY)
				retVal = true;
		}
		return retVal;
	}

}
