/*
 * Draws lines with a repeating dash texture built from a line style, falling back to a solid color
 * when the style has no pattern. setData builds the strip buffers and per-pair segment lengths
 * through the overridden buildOutlineBuffer. drawCached fetches or paints the pattern bitmap from
 * a static cache keyed by style index and color, uploads it to a GL texture, and derives texture
 * coordinates from accumulated length. The cache is cleared when day mode flips, or for patterned
 * styles when zoom changes with params.refreshOnZoom set.
 */
package com.uu.view.datamanage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.FloatMath;

import com.uu.common.util.BitmapHelper;
import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.label.LayerItem;
import com.uu.view.model.StyleLayer;
import com.uu.view.model.StyleManager;
import com.uu.view.model.TrackData;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static android.opengl.GLES20.*;

/** 使用贴图绘制。按线段长度计算纹理坐标。
 */
public class TextureLineRenderer extends PolygonLayer {
	
	/**
	 * textureGeneration records DataManager.loadCount when textureId was made; a differing count
	 * makes drawCached generate a new id.
	 */
	private int textureId, textureGeneration;
	private boolean labelMode, textureUploaded;
	private boolean hasTexture, texCoordsReady;
	private float[] segmentLengths;
	private FloatBuffer texCoordBuffer;
	private CachedTexture currentTexture;
	/**
	 * Shared by every instance, so one texture bitmap serves all lines with the same style index
	 * and color.
	 */
	private static HashMap<String, CachedTexture> textureCache;
	private static double lastZoom;
	
	static {
		textureCache = new HashMap<String, CachedTexture>();
		lastZoom = 0;
	}
	
	public TextureLineRenderer(TileKey source) {
		super(source);
		
		segmentLengths = null;
		texCoordBuffer = null;
		currentTexture = null;
		textureId = 0;
		textureGeneration = 0;
		labelMode = StyleManager.isDayMode();
		textureUploaded = false;
		hasTexture = false;
		texCoordsReady = false;
	}
	
	/**
	 * Does nothing; drawing goes through drawCached.
	 */
	@Override
	public final void draw(DrawParams params, float bold) {
	}
	
	/**
	 * fill selects getIndex, fillColor and getLineWidth; otherwise getCount, color and getAlpha
	 * are used.
	 */
	public final void drawCached(DrawParams params, StyleLayer f, boolean fill) {
		boolean newMode = StyleManager.isDayMode();
		boolean rebuild = labelMode != newMode;
		labelMode = newMode;
		TrackData style = StyleManager.findLineStyle(fill ? f.getIndex() : f.getCount());
		if(style != null && style.entries.length > 1) {
			if(lastZoom != params.zoom) {
				rebuild = rebuild || params.refreshOnZoom;
				lastZoom = params.zoom;
			}
		}
		if(rebuild) {
			textureCache.clear();
		}
		
		int color = fill ? f.getIndex() : f.getCount();
		CachedTexture texture = null;
		if(color != -1) {
			int argb = fill ? f.fillColor.toArgb() : f.color.toArgb();
			texture = textureCache.get(cacheKey(color, argb));
			if(texture == null) {
				TrackData info = StyleManager.findLineStyle(color);
				if(info != null && info.entries.length > 1) {
					float trackLength = info.total;
					float textureHeight = fill ? f.getLineWidth() : f.getAlpha();
					if(textureHeight > 0) {
						// E.g. total 100 gives width 128 and scale 1.28, so an entry of length 30
						// becomes 38 pixels.
						int textureWidth = nextPowerOfTwo(trackLength);
						int pooledHeight = nextPowerOfTwo(textureHeight);
						float newScale = textureWidth / trackLength;
						Bitmap texBitmap = BitmapHelper.createBitmap(textureWidth, pooledHeight, Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(texBitmap);
						c.drawColor(0);
						
						Paint p = new Paint();
						p.setColor(argb);
						Rect r = new Rect(0, 0, 0, pooledHeight);
						int x = 0;
						TrackData.Entry[] es = info.entries;
						for(int i = 0; i < es.length; i++) {
							TrackData.Entry e = es[i];
							int width;
							// The last entry takes the remaining width, so rounding never leaves a
							// gap at the right edge.
							if(i == es.length - 1) {
								width = textureWidth - x;
							} else {
								width = (int)(e.length * newScale);
							}
							
							r.left = x;
							r.right = x + width;
							
							// Only closed entries are painted; the rest stay transparent from
							// drawColor(0).
							if(e.closed) {
								c.drawRect(r, p);
							}
							
							x += width;
						}
						
						texture = new CachedTexture();
						texture.scale = newScale;
						texture.width = textureWidth;
						texture.height = pooledHeight;
						texture.pixels = BitmapHelper.toPixelBuffer(texBitmap).second;
						texBitmap.recycle();
						
						textureCache.put(cacheKey(color, argb), texture);
						texCoordsReady = false;
					}
				}
			}
			if(texture != null) {
				// A different texture deletes the old GL texture and forces new texture
				// coordinates.
				if(!texture.equals(currentTexture)) {
					texCoordsReady = false;
					release();
				}
				currentTexture = texture;
			}
		}
		hasTexture = texture != null;
		
		if(hasTexture) {
			if(currentTexture == null) {
				return;
			}
			if(!texCoordsReady) {
				buildTexCoords(params);
			}
			if(textureId == 0 || textureGeneration != DataManager.loadCount) {
				int[] v = new int[1];
				glGenTextures(1, v, 0);
				
				textureId = v[0];
				textureGeneration = DataManager.loadCount;
				
				textureUploaded = false;
			}
			
			glBindTexture(GL_TEXTURE_2D, textureId);
			if(!textureUploaded) {
				textureUploaded = true;
				glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
				glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
				// REPEAT lets S values above 1 tile the pattern along the line.
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
				// Rewinds the pixel buffer so the upload starts at its first byte.
				currentTexture.pixels.position(0);
				glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, 
					currentTexture.width, currentTexture.height, 
					0, GL_RGBA, GL_UNSIGNED_BYTE, currentTexture.pixels);
			}
			
			float lineBold = (fill ? f.getLineWidth() : f.getAlpha());
			double bold = lineBold / 2.0 * params.lineScale * DataManager.density;
			glUniform1f(params.textureShader.widthHandle, (float)bold);
			
			glVertexAttribPointer(params.textureShader.positionHandle, 3, GL_FLOAT, false, 12, fillBuffer);
			glVertexAttribPointer(params.textureShader.offsetHandle, 3, GL_FLOAT, false, 12, outlineBuffer);
			glVertexAttribPointer(params.textureShader.texCoordHandle, 2, GL_FLOAT, false, 8, texCoordBuffer);
			
			glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);
		}
		else if(fillBuffer != null) {
			f.applyColor(params.lineShader.colorHandle, fill);
			
			float lineBold = (fill ? f.getLineWidth() : f.getAlpha());
			double bold = lineBold / 2.0 * params.lineScale * DataManager.density;
			glUniform1f(params.lineShader.widthHandle, (float)bold);
			
			glVertexAttribPointer(params.lineShader.positionHandle, 3, GL_FLOAT, false, 12, fillBuffer);
			glVertexAttribPointer(params.lineShader.offsetHandle, 3, GL_FLOAT, false, 12, outlineBuffer);
			
			glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);
		}
	}
	
	/**
	 * Smallest power of two not below n, at least 1: 100 gives 128, 128 gives 128, 0.5 gives 1.
	 */
	private static int nextPowerOfTwo(float n) {
		int r = 1;
		while(n > r) {
			r *= 2;
		}
		return r;
	}
	
	private static String cacheKey(int a, int b) {
		return a + "_" + b;
	}
	
	private void buildTexCoords(DrawParams params) {
		// Since scale is width / total, this is the style's total length again; times unitScale it
		// is the line length one texture repeat covers.
		float texScale = currentTexture.width / currentTexture.scale;
		float metersPerTexture = (float)(texScale * params.unitScale);
		float length = 0;
		float[] coords = new float[vertexCount * 2];
		int n = vertexCount / 2;
		for(int i = 0; i < n; i++) {
			float segLen = segmentLengths[i];
			// A zero length restarts the pattern, as at each ring's start; e.g. total 100 and
			// unitScale 0.5 make a 25-unit segment advance S by 0.5.
			if(segLen == 0) {
				length = 0;
			}
			
			length += segLen / metersPerTexture;
			// Both vertices of a pair share S, with T 0 on one side and 1 on the other.
			coords[4 * i + 0] = length;
			coords[4 * i + 1] = 0;
			coords[4 * i + 2] = length;
			coords[4 * i + 3] = 1;
		}
		
		texCoordBuffer = BufferHelper.toFloatBuffer(coords, texCoordBuffer);
		texCoordsReady = true;
	}
	
	private static class CachedTexture {
		Buffer pixels;
		int width;
		int height;
		float scale;
	}
	
	public final void setData(short layerIndex, List<LayerItem> pl, List<StyleLayer> fl) {
		layerLevel = layerIndex;
		features = fl;
		setPolygons(pl);
		
		// Order matters: buildOutlineBuffer reads xs, ys and the triangle arrays dropped below;
		// texCoordBuffer gets two floats per vertex for buildTexCoords.
		buildFillBuffer();
		triangulate();
		buildOutlineBuffer();
				
		ringSizes = null;
		xs = null;
		ys = null;
		triangleX = null;
		triangleY = null;
		texCoordBuffer = BufferHelper.allocateFloatBuffer(vertexCount * 2, texCoordBuffer);
	}
	
	@Override
	public final void release() {
		// Deletes only a texture made under the current load count; an id from an older count is
		// left for drawCached to replace.
		if(textureId > 0 && textureGeneration == DataManager.loadCount) {
			glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}
	
	@Override
	protected final void buildOutlineBuffer() {
		// Each point gives two vertices, the triangle value negated and as is, divided by
		// pixelSize. Between rings, the previous ring's last positive vertex and the next ring's
		// first negative vertex repeat, joining all rings in one strip.
		float[] vertices = new float[vertexCount * 3];
		double pixelSize = source.pixelSize();
		int n = 0;
		int t = 0;
		for(int i = 0; i < ringSizes.length; i++) {
			for(int j = 0; j < ringSizes[i]; j++) {
				if(i != 0 && j == 0) {
					vertices[t++] = (float)(-triangleX[n] / pixelSize);
					vertices[t++] = (float)(-triangleY[n] / pixelSize);
					t++;
				}
				
				vertices[t++] = (float)(-triangleX[n] / pixelSize);
				vertices[t++] = (float)(-triangleY[n] / pixelSize);
				t++;
				
				vertices[t++] = (float)(triangleX[n] / pixelSize);
				vertices[t++] = (float)(triangleY[n] / pixelSize);
				t++;
				
				if(i != ringSizes.length - 1 && j == ringSizes[i] - 1) {
					vertices[t++] = (float)(triangleX[n] / pixelSize);
					vertices[t++] = (float)(triangleY[n] / pixelSize);
					t++;
				}
				
				n++;
			}
		}
		outlineBuffer = BufferHelper.toFloatBuffer(vertices, outlineBuffer);
		
		float[] lengths = this.segmentLengths;
		// One length per vertex pair (vertexCount / 2); the array is reused and zeroed when its
		// size matches.
		if(lengths == null || lengths.length != vertexCount / 2) {
			lengths = new float[vertexCount / 2];
			this.segmentLengths = lengths;
		} else {
			Arrays.fill(lengths, 0);
		}
		
		float[] xs = this.xs;
		float[] ys = this.ys;
		int lengthIndex = 0;
		int pointIndex = 0;
		for(int i = 0; i < ringSizes.length; i++) {
			for(int j = 0; j < ringSizes[i]; j++) {
				// A ring's first pair, and from the second ring on the joining pair before it,
				// keep length 0, which buildTexCoords reads as a restart; other pairs hold the
				// distance from the previous point.
				if(j == 0) {
					lengthIndex++;
					if(i != 0) {
						lengthIndex++;
					}
					pointIndex++;
				} else {
					float dx = xs[pointIndex] - xs[pointIndex - 1];
					float dy = ys[pointIndex] - ys[pointIndex - 1];
					float length = FloatMath.sqrt(dx * dx + dy * dy);
					lengths[lengthIndex++] = length;
					pointIndex++;
				}
			}
		}
	}

}
