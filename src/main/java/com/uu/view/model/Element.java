/*
 * A styled drawable item with a sort index, color and node list; indexComparator orders elements
 * by ascending index.
 */
package com.uu.view.model;

import java.util.Comparator;
import java.util.List;

public class Element 
{
	public static Comparator<Element> indexComparator = new Comparator<Element>() {
		public int compare(Element elm1, Element elm2) {
			return elm1.index - elm2.index;
		}
	};
	
	public short index;
	public StyleManager.RgbColor color;
	
	public List<Node> nodes;
}
