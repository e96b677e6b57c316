/*
 * Parses semicolon-separated "length,flag" pairs into Entry objects and adds their scaled lengths
 * into total.
 */
package com.uu.view.model;

import java.util.StringTokenizer;

public class TrackData {
	
	public int count;
	public int total;
	public Entry[] entries;
	
	 public class Entry
	{
		public int length;
		public boolean closed;
	}
	
	 final void parse(String data) {
		try {
			StringTokenizer sectionTokenizer = new StringTokenizer(data, ";");
			int i = 0;
			entries = new Entry[sectionTokenizer.countTokens()];
			while (i < entries.length && sectionTokenizer.hasMoreTokens()) {
				StringTokenizer entryTokenizer = new StringTokenizer(sectionTokenizer.nextToken(), ",");
				entries[i] = new Entry();
				// The length is scaled by 12.598425 and truncated, so "2.5,1" gives length 31 and
				// closed true.
				entries[i].length = (int) (Float.parseFloat(entryTokenizer.nextToken()) * 12.598425F);
				entries[i].closed = Byte.parseByte(entryTokenizer.nextToken()) == 1;
				// total is not reset here, so repeated calls keep adding to it.
				total += entries[i].length;
				i++;
			}
		} catch (Exception e) {
			// On a parse error, the entries already read stay and the rest remain null.
			e.printStackTrace();
		}
	}
}
