/*
 * Pairs a TileKey with its loaded data layers, where items starts null; two cells are equal when
 * level, column and row match.
 */
package com.uu.view.datamanage;

import java.util.ArrayList;

public class TileCell {
	public TileKey key = new TileKey();
	public ArrayList<DataLayer> items = null;
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		
		if(object != null) {
			TileCell cell = (TileCell) object;
			
			if(key.column == cell.key.column && key.row == cell.key.row && key.level == cell.key.level) {
				result = true;
			}
		}
		
		return result;
	}
}
