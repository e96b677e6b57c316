/*
 * Turns a LineGraphic into tile-space polylines and draws them in two ways: as a wide
 * triangle-strip line through the inherited PolygonLayer buffers, and as a row of small triangles
 * spaced along the path. buildSegments must run first. It keeps the parts whose bounds lie inside
 * a rectangle, projects their points to tile coordinates, drops near-duplicate points and breaks
 * runs at sharp turns, filling points, offsets and segmentSizes in step. setGraphic feeds those
 * runs as rings to the PolygonLayer builders read by draw. buildPath resamples the same runs into
 * a LineBuffers drawn by drawBuffers.
 */
package com.uu.view.datamanage;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.FloatMath;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.util.BufferHelper;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.view.DrawParams;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import static android.opengl.GLES20.*;

/** 线渲染器
 *  采用管线绘制
 */
public class LineRenderer extends PolygonLayer {
	
	/**
	 * Parallel run data: points holds every run's tile points back to back, segmentSizes holds
	 * each run's point count, and offsets holds each run's starting distance along the source line
	 * (coordAt plus the summed point offsets before the run).
	 */
	private List<PointF> points;
	private List<Integer> offsets;
	private List<Integer> segmentSizes;
	
	private ArrayList<LineGraphicParams> lineParams;
	private LineBuffers lineBuffers;
	
	public LineRenderer(TileKey source) {
		super(source);
		this.points = new ArrayList<PointF>();
		this.offsets = new ArrayList<Integer>();
		this.segmentSizes = new ArrayList<Integer>();
	}
	
	@Override
	public final void draw(DrawParams params, float bold) {
		if(fillBuffer == null || outlineBuffer == null) {
			return;
		}
		
		// Half the line width in screen units, passed as the width uniform; e.g. bold 4, lineScale
		// 1.5 and density 2 give 6.
		double radius = bold / 2 * params.lineScale * DataManager.density;
		glUniform1f(params.lineShader.widthHandle, (float)radius);
		
		// Both attributes read three floats per vertex (stride 12), and vertex k of outlineBuffer
		// pairs with vertex k of fillBuffer.
		glVertexAttribPointer(params.lineShader.positionHandle, 3, GL_FLOAT, false, 12, fillBuffer);
		glVertexAttribPointer(params.lineShader.offsetHandle, 3, GL_FLOAT, false, 12, outlineBuffer);
		
		glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);
	}
	
	public final void drawBuffers(DrawParams params) {
		if(lineBuffers != null) {
			lineBuffers.draw(params);
		}
	}
	
	/**
	 * Returns the first entry whose inclusive zoom range holds zoom, so overlapping ranges resolve
	 * by list order; returns null before buildSegments has run or when no range matches.
	 */
	public final LineGraphicParams findParams(int zoom) {
		if(lineParams != null) {
			for(LineGraphicParams p : lineParams) {
				if(p.minZoom <= zoom && zoom <= p.maxZoom) {
					return p;
				}
			}
		}
		return null;
	}
	
	public final void buildSegments(LineGraphic g, int zoom, GeoRect bounds) {
		this.lineParams = g.paramsList;
		points.clear();
		offsets.clear();
		segmentSizes.clear();
		
		int geoIndex = 0, coordIndex = 0;
		int coordStart = 0;
		int start = 0; 
		int end = 0; 
		boolean need = false;
		boolean begin = false;
		// geoIndex is the first point of part i and coordIndex its start in partLengths units;
		// consecutive parts inside bounds form one run. For parts A in, B in, C out, the run
		// covers A and B and ends at C's first point.
		for(int i = 0; i < g.partBounds.length; i++) {
			if(bounds.contains(g.partBounds[i])) {
				if(!begin) {
					begin = true;
					// The run starts at the first point of this part.
					start = geoIndex;
					coordStart = coordIndex;
				}
				// The last part closes an open run including its own points, since no later
				// outside part will flush it.
				if(i == g.partBounds.length - 1) {
					end = geoIndex + g.partPointCounts[i];
					need = true;
				}
			} else {
				if(begin) {
					begin = false;
					need = true;
					end = geoIndex;
				}
			}
			// end > start skips runs with no points.
			if(need && end > start) {
				addSegment(start, end, coordStart, g.longitudes, g.latitudes, g.segmentLengths);
				need = false;
			}
			geoIndex += g.partPointCounts[i];
			coordIndex += g.partLengths[i];
		}
	}
	
	/**
	 * Does nothing if buildSegments kept no points. Otherwise each run becomes one ring of
	 * xs/ys/ringSizes, and the fill, triangulation and outline buffers are built in that order for
	 * draw.
	 */
	public final void setGraphic(LineGraphic g) {
		if(this.points.size() <= 0) {
			return;
		}
		
		List<PointF> lastPoints = this.points;
		List<Integer> lastSizes = this.segmentSizes;
		int size = lastPoints.size();
		LineGraphicData lg = null;
		if(size > 0) {
			lg = new LineGraphicData();
			lg.xCoords = new float[size];
			lg.yCoords = new float[size];
			for(int i = 0; i < size; i++) {
				lg.xCoords[i] = lastPoints.get(i).x;
				lg.yCoords[i] = lastPoints.get(i).y;
			}
			// segmentSizes go into the field named colors, which becomes ringSizes below.
			lg.colors = new int[lastSizes.size()];
			for(int i = 0; i < lastSizes.size(); i++) {
				lg.colors[i] = lastSizes.get(i);
			}
			lg.lines = g.paramsList;
		}
		
		if(lg == null) {
			return;
		}
		
		this.xs = lg.xCoords;
		this.ys = lg.yCoords;
		this.ringSizes = lg.colors;
		
		buildFillBuffer();
		triangulate();
		buildOutlineBuffer();
	}
	
	public final void buildPath(int tile, double zoom, PointF last) {
		// A given previous point is put in front of the first run so spacing carries over from it;
		// the insert and size bump are undone at the end, and offsets is never touched.
		boolean newChain = last != null && !this.points.isEmpty();
		if(newChain) {
			this.points.add(0, last);
			this.segmentSizes.set(0, this.segmentSizes.get(0) + 1);
		}

		List<PointF> lastPoints = this.points;
		List<Integer> lastSizes = this.segmentSizes;
		List<Integer> lastOffsets = this.offsets;
		
		// Marker spacing; e.g. tile 256 and zoom 2 give 102.4 units.
		float resampleDistance = (float)(tile / zoom * 0.8f);
		
		//遍历线段集
		int i = 0, k = 0;
		List<PointF> newPoints = new ArrayList<PointF>();
		List<Float> newAngles = new ArrayList<Float>();
		for(i = 0; i < lastSizes.size(); i++) {
			int currentPointSize = lastSizes.get(i);
			int currentOffset = lastOffsets.get(i);
			// Phase of this run's start within the spacing, from its offset scaled by zoom, so
			// markers keep one rhythm across runs split at turns.
			float current = (int)(currentOffset / zoom) % resampleDistance;
			
			TwoTuple<List<PointF>, List<Float>> tt = 
					resamplePoints(lastPoints, k, k + currentPointSize, resampleDistance, (Float)current);
			newPoints.addAll(tt.first);
			newAngles.addAll(tt.second);
			
			// k is the index of the next run's first point in points.
			k += currentPointSize;
		}
		
		LineBuffers lines = new LineBuffers(newPoints, newAngles);
		lines.prepareBuffers();
		lineBuffers = lines;
		
		if(newChain) {
			this.points.remove(0);
			this.segmentSizes.set(0, this.segmentSizes.get(0) - 1);
		}
	}
	
	/**
	 * Keeps the first point and any later point more than one unit from the last kept one. count[i
	 * - 1] is added for each later point, and dropped points' lengths pile up in j. With point 2
	 * of 0..3 dropped, the offsets are 0, c0, c1+c2. At the last point, two or more kept points go
	 * to splitPoints.
	 */
	private void addSegment(int geoAt, int geoTo, int coordAt, int[] x, int[] y, int[] count) {
		GeoPoint pt = new GeoPoint(0, 0);
		int j = 0;
		List<PointF> tmpPoints = new ArrayList<PointF>();
		List<Integer> tmpOffsets = new ArrayList<Integer>();
		for(int i = geoAt; i < geoTo; i++) {
			PointF p = null;
			boolean add = false;
			boolean split = false;
			
			if(i > geoAt && i < geoTo - 1) {
				j += count[i - 1];
				pt.longitude = x[i]; pt.latitude = y[i];
				p = source.toTilePoint(pt);
				add = isFarFrom(p, tmpPoints.get(tmpPoints.size() - 1));
			}
			else if(i == geoAt) {
				pt.longitude = x[i]; pt.latitude = y[i];
				p = source.toTilePoint(pt);
				add = true;
			}
			else if(i == geoTo - 1) {
				j += count[i - 1];
				pt.longitude = x[i]; pt.latitude = y[i];
				p = source.toTilePoint(pt);
				add = isFarFrom(p, tmpPoints.get(tmpPoints.size() - 1));
				split = true;
			}
			
			if(add) {
				tmpPoints.add(p);
				tmpOffsets.add(j);
				
				j = 0;
			}
			
			if(split && tmpPoints.size() > 1) {
				this.splitPoints(tmpPoints, tmpOffsets, coordAt,
						this.points, this.offsets, this.segmentSizes);
				tmpPoints.clear();
			}
		}
	}
	
	/**
	 * Cuts runs where the absolute GEOHelper.angleBetween turn at an interior point exceeds 150.
	 * The turning point ends one run and is appended again to start the next, so five points with
	 * a sharp turn at the third give sizes 3 and 3 and six appended points. Each run records
	 * coordAt plus the offsets summed before it.
	 */
	private void splitPoints(List<PointF> lastPoints, List<Integer> lastOffsets,
			int coordAt, List<PointF> newPoints, List<Integer> newOffsets, List<Integer> newSizes) {
		int i = 0, t = 0;
		int lastCount = 0;
		int currentOffset = 0;
		int size = lastPoints.size();
		boolean split = false;
		boolean ends = false;
		
		for(i = 0; i < size; i++) {
			if(i > 0 && i < size - 1) {
				lastCount += lastOffsets.get(i);
				//是否拐弯才断开该线段
				GeoPoint a = source.toGeoPoint(lastPoints.get(i - 1));
				GeoPoint b = source.toGeoPoint(lastPoints.get(i));
				GeoPoint c = source.toGeoPoint(lastPoints.get(i + 1));
				double angle = GEOHelper.angleBetween(a, b, b, c);
				if(Math.abs(angle) > 150) {
					split = true;
				} else {
					split = false;
				}
			}
			else if(i == size - 1) {
				lastCount += lastOffsets.get(i);
				split = false;
				ends = true;
			}
			else if(i == 0) {
				split = false;
			}
			
			// t counts the points in the current run, including a duplicated turning point.
			t++;
			
			newPoints.add(lastPoints.get(i));
			
			if(split) {
				newOffsets.add(coordAt + currentOffset);
				newSizes.add(t);
				
				newPoints.add(lastPoints.get(i));
				currentOffset = lastCount;
				t = 1;
			}
			else if(ends) {
				newOffsets.add(coordAt + currentOffset);
				newSizes.add(t);
			}
		}
	}
	
	/**
	 * True when b is null or the points differ by more than one unit on either axis; (0,0) and
	 * (1,1) count as close, (0,0) and (1.5,0) do not.
	 */
	private static boolean isFarFrom(PointF a, PointF b) {
		return b == null || (Math.abs(a.x - b.x) > 1 || Math.abs(a.y - b.y) > 1);
	}
	
	/**
	 * Drops a marker every distance units of path length, the first one at distance - current, and
	 * carries each edge's leftover length into the next edge. With distance 10, current 0 and an
	 * edge of length 25, markers fall at 10 and 20 and 5 carries on.
	 */
	private static TwoTuple<List<PointF>, List<Float>> resamplePoints(
			List<PointF> lines, int start, int end,
			float distance, Float current) {
		List<PointF> newPoints = new ArrayList<PointF>();
		List<Float> newAngles = new ArrayList<Float>();
		float nextDistance = distance - current;
		
		for(int m = start + 1; m < end; m++) {
			PointF a = lines.get(m - 1);
			PointF b = lines.get(m);
			float dx = b.x - a.x;
			float dy = b.y - a.y;
			// atan2 takes dx first, so sin(angle) and cos(angle) are the edge direction's x and y,
			// which LineBuffers relies on.
			float angle = (float)Math.atan2(b.x - a.x, b.y - a.y);
			double radius = FloatMath.sqrt(dx * dx + dy * dy);
			
			// Places markers while the rest of the edge reaches the next one; equal lengths put a
			// marker exactly on b.
			while(!(radius < nextDistance)) {
				a = new PointF(
						(float)(a.x + dx * nextDistance / radius),
						(float)(a.y + dy * nextDistance / radius));
				
				newPoints.add(a);
				newAngles.add(angle);
				
				radius -= nextDistance;
				nextDistance = distance;
				
				// Measures from the new marker so the next step is again a fraction of what
				// remains of the edge.
				dx = b.x - a.x;
				dy = b.y - a.y;
			}
			
			nextDistance -= radius;
		}
		
		return new TwoTuple<List<PointF>, List<Float>>(newPoints, newAngles);
	}
	
	/**
	 * Turns each marker into one triangle: three vertices at the marker position, each with its
	 * own offset vector.
	 */
	class LineBuffers {
		private List<PointF> points;
		private List<Float> angles;
		private FloatBuffer vertexBuffer;
		private FloatBuffer angleBuffer;
		private ShortBuffer indexBuffer;
		private int vertexCount;
		
		public LineBuffers(List<PointF> points, List<Float> angles) {
			this.points = points;
			this.angles = angles;
		}
		
		public final void prepareBuffers() {
			List<PointF> points = this.points;
			List<Float> angles = this.angles;
			// Needs at least one marker with an angle for each; the null checks build each buffer
			// once per instance, and the source lists are cleared afterwards.
			boolean good = points.size() > 0 && points.size() == angles.size();
			if(good) {
				vertexCount = points.size();
				
				if(indexBuffer == null) {
					int count = vertexCount;
					ShortBuffer old = indexBuffer;
					// Indices count from 0 to 3n-1, matching the three vertices per marker in
					// order.
					short[] indices = new short[count * 3];
					for(int i = 0; i < indices.length; i++) {
						indices[i] = (short)i;
					}
					indexBuffer = BufferHelper.toShortBuffer(indices, old);
				}
				
				if(vertexBuffer == null) {
					List<PointF> src = points;
					int count = src.size();
					FloatBuffer old = vertexBuffer;
					float[] vertices = new float[count * 3 * 3];
					int arrayIndex = 0;
					for(int i = 0; i < count; i++) {
						PointF point = src.get(i);
						//每个点生成三个顶点，第三分量为0
						vertices[arrayIndex++] = point.x;
						vertices[arrayIndex++] = point.y;
						arrayIndex++;
						vertices[arrayIndex++] = point.x;
						vertices[arrayIndex++] = point.y;
						arrayIndex++;
						vertices[arrayIndex++] = point.x;
						vertices[arrayIndex++] = point.y;
						arrayIndex++;
					}

					vertexBuffer = BufferHelper.toFloatBuffer(vertices, old);
					points.clear();
				}
				
				if(angleBuffer == null) {
					List<Float> src = this.angles;
					int count = src.size();
					FloatBuffer old = angleBuffer;
					float[] vertices = new float[count * 3 * 3];
					for(int m = 0; m < count; m++) {
						float angle = src.get(m);
						int arrayIndex = m * 3 * 3;
						//三个顶点按120度间隔分布，首个顶点距离较长
						for(int i = 0; i < 3; i++) {
							// Offsets sit at angle, angle - 120° and angle - 240°. With x = sin
							// and y = cos, the first (length 10) points along the edge and the
							// other two (length 8) sit behind it.
							float degRadians = (float)(angle - i * 2 * Math.PI / 3);
							if(i == 0) {
								vertices[arrayIndex++] = 10 * FloatMath.sin(degRadians);
								vertices[arrayIndex++] = 10 * FloatMath.cos(degRadians);
							} else {
								vertices[arrayIndex++] = 8 * FloatMath.sin(degRadians);
								vertices[arrayIndex++] = 8 * FloatMath.cos(degRadians);		
							}
							arrayIndex++;
						}
					}
					
					angleBuffer = BufferHelper.toFloatBuffer(vertices, old);
					this.angles.clear();
				}
			}
		}
		
		public final void draw(DrawParams params) {
			if(vertexBuffer == null || angleBuffer == null) {
				return;
			}
			
			// Width comes from unitScale rather than line width; 0xFFFFFF00 is opaque yellow,
			// scaled to 0..1 per channel.
			glUniform1f(params.lineShader.widthHandle, (float)(params.unitScale * DataManager.density));
			glUniform4f(params.lineShader.colorHandle, 
					Color.red(0xFFFFFF00) / (float)0xFF, 
					Color.green(0xFFFFFF00) / (float)0xFF, 
					Color.blue(0xFFFFFF00) / (float)0xFF, 
					Color.alpha(0xFFFFFF00) / (float)0xFF);
				
			glVertexAttribPointer(params.lineShader.positionHandle, 3, GL_FLOAT, false, 12, vertexBuffer);
			glVertexAttribPointer(params.lineShader.offsetHandle, 3, GL_FLOAT, false, 12, angleBuffer);
			
			glDrawElements(GL_TRIANGLES, indexBuffer.capacity(), GL_UNSIGNED_SHORT, indexBuffer);
		}

	}
}
