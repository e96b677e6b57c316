/*
 * Turns the links read for one block into RouteLinks ready for matching and stores them in
 * segments. load tags each link with its block, scales its y coordinates, and fills in per-piece
 * lengths and headings.
 */
package com.uu.rm.cache;

import com.uu.rm.mapdata.block.LinkRecord;
import com.uu.rm.mapdata.block.MapBlockReader;

import java.util.ArrayList;
import java.util.List;

public class MatchedBlock {

	public List<RouteLink> segments;
	public BlockIndex tile;
	@SuppressWarnings("unused")
	private List<PathSegments> pendingPaths;

	public MatchedBlock(BlockIndex tile) {
		this.tile = tile;
	}

	public final void load(MapBlockReader reader) {
		List<RouteLink> list = new ArrayList<RouteLink>();

		for (LinkRecord record : reader.links) {
			RouteLink desc = record.info;
			desc.tile = tile;
			for (int i = 0; i < desc.xs.length; i++) {
				// Changes the reader's arrays in place, so loading the same reader again scales
				// them again.
				desc.ys[i] *= 0.846f;
			}
			desc.lengths = new short[desc.xs.length - 1];
			for (int i = 0; i < desc.xs.length - 1; i++) {
				double dx = desc.xs[i + 1] - desc.xs[i];
				double dy = desc.ys[i + 1] - desc.ys[i];
				// Rounded to the nearest unit and raised to at least 1, so zero-length pieces
				// still count toward length.
				desc.lengths[i] = (short) (Math.sqrt(dx * dx + dy * dy)
						* MatchPrefetcher.tileScale + 0.5);
				if (desc.lengths[i] == 0)
					desc.lengths[i] = 1;
				desc.length += desc.lengths[i];
			}
			desc.angles = new short[desc.xs.length - 1];
			for (int i = 0; i < desc.xs.length - 1; i++) {
				double dx = desc.xs[i + 1] - desc.xs[i];
				double dy = desc.ys[i + 1] - desc.ys[i];
				// Degrees clockwise from +y: dx 0, dy 1 gives 0; dx 1, dy 0 gives 90; dx -1, dy 0
				// gives -90, which wraps to 270.
				desc.angles[i] = (short) ((-Math.atan2(dy, dx) + Math.PI / 2.0) * 180.0 / Math.PI);
				if (desc.angles[i] < 0) {
					desc.angles[i] += 360;
				}
				if (desc.angles[i] >= 360) {
					desc.angles[i] -= 360;
				}
			}
			list.add(desc);
		}
		segments = list;
		pendingPaths = new ArrayList<PathSegments>();
	}
}
