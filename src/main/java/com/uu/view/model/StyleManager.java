/*
 * Loads map drawing styles from tab-separated asset files and answers style lookups by feature
 * index and map scale. A background thread fills static lists in a fixed order: line styles, day
 * and night colours, scale ranges, then polyline, polygon and point styles. The order matters
 * because the later parsers resolve colour ids and scale-range ids against the earlier lists.
 * Loading runs under DataManager.lock and then the class monitor, and afterwards asks each view in
 * DataManager.views to render. Lookups binary-search the index-sorted lists and fall back to fixed
 * default styles, while applyStyles recolours the loaded styles and reloads icons when day or
 * night mode changes.
 */
package com.uu.view.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.GLView;
import com.uu.view.ResourceLoader;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.DataManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * All state is static, so every instance shares one set of loaded styles; constructing an instance
 * only replaces the lookup keys and the default styles.
 */
public class StyleManager {
	
	// Styles
	static List<Element> polylineStyles = new ArrayList<Element>();
	/**
	 * Once loaded, the style lists are sorted by index with Element.indexComparator, which the
	 * binary searches below rely on; the same index may appear in several entries.
	 */
	static List<Element> polygonStyles = new ArrayList<Element>();
	static List<Element> pointStyles = new ArrayList<Element>();
	
	// Colors
	static List<Size> dayColors = new ArrayList<Size>();
	/**
	 * Like dayColors above, each Size entry pairs a colour id in width with a packed RGB value in
	 * height; findColor picks the day or the night list.
	 */
	static List<Size> nightColors = new ArrayList<Size>();
	/**
	 * Searched linearly by findLineStyle on each entry's count field.
	 */
	public static List<TrackData> lineStyles = new ArrayList<TrackData>();
	/**
	 * Scale-range templates read from scale.txt; parseScaleRanges copies entries from here by
	 * type, so this list must be filled before any style list.
	 */
	public static List<Node> scaleRanges = new ArrayList<Node>();
	
	/**
	 * Chooses the colour list that getColor uses while loading; applyStyles updates it.
	 */
	private static boolean dayMode = true;
	/**
	 * stylesLoaded is set by a loader thread once every list is filled and cleared by applyStyles
	 * while it recolours; stylesLoading keeps a second constructor from starting another load.
	 */
	private static boolean stylesLoaded = false;
	private static boolean stylesLoading = false;
	/**
	 * Reusable search keys; findStyle overwrites their index before each binary search.
	 */
	static StyleLayer lookupPolylineStyle;
	static Slot lookupPolygonStyle;
	static Marker lookupPointStyle;
	/**
	 * Returned by findStyle when no style matches both the index and the scale.
	 */
	static StyleLayer defaultPolylineStyle;
	static Slot defaultPolygonStyle;
	static Marker defaultPointStyle;
	
	public static boolean reloadPending = false;
	
	public StyleManager(final Context context) {
		lookupPolylineStyle = new StyleLayer();
		lookupPolygonStyle = new Slot();
		lookupPointStyle = new Marker();
		
		// Only the first construction starts a load; later ones skip it while a load is running or
		// after it has finished.
		if (!stylesLoaded && !stylesLoading) {
			stylesLoading = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// The data lock is taken before the class monitor, the same order
						// applyStyles relies on, and finally releases it even if a loader throws.
						DataManager.lock.lock();
						synchronized (StyleManager.class) {
							// Colours must exist before the style parsers call getColor, and scale
							// ranges before they call parseScaleRanges.
							loadLineStyles(context);
							loadColors(context);
							loadScaleRanges(context);
							loadPolylineStyles(context);
							loadPolygonStyles(context);
							loadPointStyles(context);
							stylesLoaded = true;
							stylesLoading = false;
						}
					} finally {
						DataManager.lock.unlock();
					}
					
					// Runs after the lock is released, so the views redraw with the finished
					// styles.
					for(GLView view : DataManager.views)
					{
						view.requestRender();
					}
				}
			}, "StyleManagerThread").start();
		}

		// Defaults are rebuilt on every construction. The polygon default shares the polyline
		// default's RgbColor object, so changing that object's components changes both.
		defaultPolylineStyle = new StyleLayer();
		defaultPolylineStyle.color = new RgbColor(255, 0, 0);
		defaultPolylineStyle.alpha = (float) 1.0;
		defaultPolygonStyle = new Slot();
		defaultPolygonStyle.color = defaultPolylineStyle.color;
		defaultPointStyle = new Marker((byte) 0);
		// The point default is black by day and white by night; applyStyles repeats this when the
		// mode changes.
		if(dayMode) {
			defaultPointStyle.color = new RgbColor(0, 0, 0);
		} else {
			defaultPointStyle.color = new RgbColor(255, 255, 255);
		}
		defaultPointStyle.scale = 20f;
	}
	
	/**
	 * Unlike the constructor, this always starts a thread, even while a load is running. It
	 * empties every list before reloading, so entries are not duplicated.
	 */
	public static void reloadStyles(final Context context) {
		stylesLoading = true;
		
		new Thread(new Runnable() {
			
			@Override
			public final void run() {
				try {
					DataManager.lock.lock();
					synchronized (StyleManager.class) {
						// Clearing and refilling happen inside both locks, so code that takes
						// DataManager.lock never sees the lists half rebuilt.
						lineStyles.clear();
						dayColors.clear();
						nightColors.clear();
						scaleRanges.clear();
						polylineStyles.clear();
						polygonStyles.clear();
						pointStyles.clear();
						loadLineStyles(context);
						loadColors(context);
						loadScaleRanges(context);
						loadPolylineStyles(context);
						loadPolygonStyles(context);
						loadPointStyles(context);
						stylesLoaded = true;
						stylesLoading = false;
					}
				} finally {
					DataManager.lock.unlock();
				}
				
				try {
					// Views are read after loading; a failure while requesting renders is printed
					// and leaves the loaded styles in place.
					List<GLView> views = DataManager.views;
					if(views != null && views.size() > 0)
					{
						for(GLView view : views)
						{
							view.requestRender();
						}
					}
				} catch(Exception e)
				{
					e.printStackTrace();
				}
				
				
			}
		}, "StyleManagerThread").start();
	}
	
	/**
	 * Collects every polyline style with the given index that has at least one scale range whose
	 * flags equal flagId. Returns an empty list when the index is absent.
	 */
	public static List<StyleLayer> findPolylineStyles(short index, int flagId) {
		Element key = new StyleLayer();
		List<StyleLayer> styles_ = new ArrayList<StyleLayer>();
		
		List<Element> list = null;
		// The key is always a StyleLayer here, so only polylineStyles is ever searched.
		if(key instanceof StyleLayer) {
			list = polylineStyles;
		} else if(key instanceof Slot) {
			list = polygonStyles;
		} else if(key instanceof Marker){
			list = pointStyles;
		}
		
		// Each call uses its own lookup key; only its index field is used by the comparator.
		key.index = index;
		// binarySearch may land on any one of several entries with an equal index, so the code
		// scans forward from pos and then backward from pos - 1 to cover the whole run.
		int pos = Collections.binarySearch(list, key, Element.indexComparator);
		
		if (pos < 0)
			return styles_;
		int found = pos;
		int maxpos = list.size();

		// Forward matches are added first in ascending position, then backward matches in
		// descending position. For a run at positions 4 to 6 with the hit at 5, the order is 5, 6,
		// 4 when all three match.
		for (; pos < maxpos && index == list.get(pos).index; ++pos)	{
			for (Node segment : list.get(pos).nodes)
			{
				if (flagId == segment.flags)
				{
					styles_.add((StyleLayer) list.get(pos));
					break;
				}
			}
		}
		for (pos = found - 1; pos >= 0 && index == list.get(pos).index; --pos)
		{
			for (Node segment : list.get(pos).nodes)
			{
				if (flagId == segment.flags)
				{
					styles_.add((StyleLayer) list.get(pos));
					break;
				}
			}
		}
		return styles_;
	}

	/**
	 * Uses this instance's lookup key, so the result is the first polygon style for this index
	 * that covers the scale, or the default polygon style.
	 */
	public final Slot findPolygonStyle(short key, int scale)
	{
		return (Slot) findStyle(key, lookupPolygonStyle, scale);
	}

	public final Marker findPointStyle(short key, int scale) throws IOException
	{
		return (Marker) findStyle(key, lookupPointStyle, scale);
	}

	/**
	 * Linear scan that returns the first style, in list order, with any range where y <= scale <
	 * z, or null. For a range y=1000, z=5000, a scale of 4999.5 matches but 5000 does not.
	 */
	public static <T extends Element> T findStyleAtScale(List<T> styles, double scale)
	{
		for (int i = 0, in = styles.size(); i < in; ++i)
		{
			T style = styles.get(i);
			
			for (int j = 0, jn = style.nodes.size(); j < jn; ++j)
			{
				Node seg = style.nodes.get(j);
				if (scale >= seg.y && scale < seg.z)
					return style;
			}
		}
		return null;
	}
	/**
	 * Synchronized on the instance because it writes the shared lookup key's index before
	 * searching. Within a run of equal indexes, styles at or after the search hit are checked
	 * before earlier ones, so with overlapping ranges the hit position decides which style wins.
	 */
	private synchronized Element findStyle(short key, Element lookup, int scale)
	{
		List<Element> list = null;
		if(lookup instanceof StyleLayer) {
			list = polylineStyles;
		} else if(lookup instanceof Slot) {
			list = polygonStyles;
		} else if(lookup instanceof Marker){
			list = pointStyles;
		}
		
		lookup.index = key;
		int pos = Collections.binarySearch(list, lookup, Element.indexComparator);
		if (pos >= 0)
		{
			int maxpos = list.size();
			for (; pos < maxpos && key == list.get(pos).index; pos++)
			{
				for (Node segment : list.get(pos).nodes)
				{
					if (scale >= segment.y && scale < segment.z)
						return list.get(pos);
					
				}
			}
			for (pos -= 1; pos >= 0 && key == list.get(pos).index; pos--)
			{
				for (Node segment : list.get(pos).nodes)
				{
					if (scale >= segment.y && scale < segment.z)
						return list.get(pos);
				}
			}
		}

		// With no match, the default is chosen by the lookup's type, so this method never returns
		// null.
		if (lookup instanceof StyleLayer)
			return defaultPolylineStyle;
		else if(lookup instanceof Slot)
			return defaultPolygonStyle;
		else
			return defaultPointStyle;
	}
	
	/**
	 * Resolves an id against the colour list for the current mode; the loaders use this.
	 */
	private static RgbColor getColor(int id) {
		return findColor(id, dayMode);
	}
	
	/**
	 * Returns a new RgbColor from the first entry whose width equals id, or null if there is none,
	 * and drops the alpha bits. For example, a height of 0x336699 gives red 51, green 102 and blue
	 * 153.
	 */
	private static RgbColor findColor(int id, boolean dayMode) {
		if (dayMode) {
			int index = -1;
			for (int i = 0, in = dayColors.size(); i < in; ++i)
			{
				if (id == dayColors.get(i).width)
				{
					index = i;
					break;
				}
			}
			if (index != -1)
				return new RgbColor(Color.red(dayColors.get(index).height),
						Color.green(dayColors.get(index).height),
						Color.blue(dayColors.get(index).height));
		} else {
			int index = -1;
			for (int i = 0, in = nightColors.size(); i < in; ++i)
			{
				if (id == nightColors.get(i).width)
				{
					index = i;
					break;
				}
			}
			if (index != -1)
				return new RgbColor(Color.red(nightColors.get(index).height),
						Color.green(nightColors.get(index).height),
						Color.blue(nightColors.get(index).height));
		}
		return null;
	}
	
	/**
	 * Returns the first entry whose count equals param, or null.
	 */
	public static TrackData findLineStyle(int param) {
		TrackData result = null;
		
		for(TrackData item : lineStyles) {
			if(param == item.count)
			{
				result = item;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Each comma-separated token has a two-character prefix followed by hex digits; that value is
	 * cast to byte and compared with each range's type. For example, "0x03,0x05" yields copies of
	 * the first ranges of type 3 and type 5, in that order, and a token with no matching type adds
	 * nothing.
	 */
	private static List<Node> parseScaleRanges(String nodeRegion)
	{
		List<Node> ranges = new ArrayList<Node>();
		
		if(nodeRegion.contains(","))	//判断浮点数据地址区域中是否包含地址分离标志，若包含，则表示存在多个级别
		{
			String[] groups = nodeRegion.split(",");
			for (int i = 0; i < groups.length; i++)
			{
				for (int j = 0, jn = scaleRanges.size(); j < jn; ++j)
				{
					if ((byte) Integer.parseInt(groups[i].substring(2), 16) == scaleRanges.get(j).type)
					{
						Node dataNode = scaleRanges.get(j);
						// Each copy is a new Node, so later changes to a style's ranges do not
						// alter the shared templates.
						Node scaleRange = new Node();
						scaleRange.type = dataNode.type;
						scaleRange.x = dataNode.x;
						scaleRange.y = dataNode.y;
						scaleRange.z = dataNode.z;
						scaleRange.flags = dataNode.flags;
						scaleRange.group = dataNode.group;
						ranges.add(scaleRange);
						break;
					}
				}
			}
		}
		else	//否则，第二级存在一个级别
		{
			for (int i = 0, in = scaleRanges.size(); i < in; ++i)
			{
				// A token of two characters or fewer makes substring or parseInt throw, and the
				// exception leaves the calling loader.
				if ((byte) Integer.parseInt(nodeRegion.substring(2), 16) == scaleRanges.get(i).type)
				{
					Node dataNode = scaleRanges.get(i);
					Node scaleRange = new Node();
					scaleRange.type = dataNode.type;
					scaleRange.x = dataNode.x;
					scaleRange.y = dataNode.y;
					scaleRange.z = dataNode.z;
					scaleRange.flags = dataNode.flags;
					scaleRange.group = dataNode.group;
					ranges.add(scaleRange);
					break;
				}
			}
		}
		return ranges;
	}
	
	/**
	 * Recolours the styles already loaded for the given mode and reloads icons, without rereading
	 * the style files.
	 */
	public static void applyStyles(Context context, boolean dayMode) {
		// The loaders' class lock only: MapSettingManager.setDayMode already holds it when it calls
		// here, and the loaders take DataManager.lock before it.
		synchronized (StyleManager.class) {
		// Cleared while recolouring, so isLoaded reports false until the colours match the new
		// mode.
		stylesLoaded = false;

		if (pointStyles != null)
		{
			// Icons are reset and reloaded for the new mode before point styles fetch them by id.
			ResourceLoader table = ResourceLoader.getInstance();
			table.reset();
			if(ViewModule.getInstance().isAlternateIconMode() || ViewModule.getInstance().isAlternateThemeMode())
			{
				table.loadIcons(context, dayMode, true);
			} else {
				table.loadIcons(context, dayMode);
			}
			for (Element element : pointStyles)
			{
				Marker pointStyle = (Marker)element;
				// A zero id means no colour was assigned at load, so the existing colour is left
				// as it is.
				if (pointStyle.zOrder != 0)
					pointStyle.color = findColor(pointStyle.zOrder, dayMode);
				if (pointStyle.sortKey != 0)
					pointStyle.strokeColor = findColor(pointStyle.sortKey, dayMode);
				if (pointStyle.kind != 0)
					pointStyle.fillColor = findColor(pointStyle.kind, dayMode);

				{
					// The icon id comes from the rank field, as in loadPointStyles.
					int id = pointStyle.rank & 0xFFFF;

					// Only styles with textureIndex 0 take an icon from the table; the others keep
					// theirs.
					if (pointStyle.textureIndex == 0)
						pointStyle.icon = table.getIcon(id);
				}
			}
			if (defaultPointStyle != null)
			{
				if(dayMode) {
					defaultPointStyle.color = new RgbColor(0, 0, 0);
				} else {
					defaultPointStyle.color = new RgbColor(255, 255, 255);
				}
			}
		}
		if (polylineStyles != null)
		{
			for (Element element : polygonStyles)
			{
				Slot polygonStyle = (Slot)element;
				// Polygon colour ids come from slot; polyline ids come from style for the line
				// colour and from mode for the fill.
				if (polygonStyle.slot != 0)
					polygonStyle.color = findColor(polygonStyle.slot, dayMode);
			}

		}
		if (polylineStyles != null)
		{
			for (Element element : polylineStyles)
			{
				StyleLayer polylineStyle = (StyleLayer)element;
				if (polylineStyle.style != 0)
					polylineStyle.color = findColor(polylineStyle.style, dayMode);
				
				if (polylineStyle.mode != 0)
					polylineStyle.fillColor = findColor(polylineStyle.mode, dayMode);
			}

		}

		// Stored last, so getColor in a later load uses the new mode.
		StyleManager.dayMode = dayMode;
		
		// If a reload thread has set stylesLoading, loaded stays false until that thread finishes.
		stylesLoaded = !stylesLoading;
		}
		
		// Render requests go out after the class monitor is released, over a copy of the views
		// list.
		List<GLView> list = new ArrayList<GLView>();
		list.addAll(DataManager.views);
		for(GLView view : list)
		{
			view.requestRender();
		}
	}
	
	/**
	 * Only changes the flag; existing colours stay as they are until applyStyles or a reload runs.
	 */
	public static void setDayMode(boolean dayMode) {
		StyleManager.dayMode = dayMode;
	}
	
	public static boolean isDayMode() {
		return dayMode;
	}
	
	/**
	 * True once a loader thread has finished and no applyStyles call is in progress.
	 */
	public static boolean isLoaded()
	{
		return stylesLoaded;
	}
	
	/**
	 * Assumes 320 pixels per inch, so 320 px gives 25.4 mm. This is the inverse of the 12.598425
	 * factor the loaders use.
	 */
	public static float toMillimetres(float lengthInPixels)
	{
		return 25.4f * lengthInPixels / 320;
	}
	
	/**
	 * The header line is skipped and at most 1000 rows follow. A row without exactly three
	 * tab-separated fields ends reading.
	 */
	private static void loadLineStyles(Context context) {
		InputStream stream = null;
		BufferedReader buffer = null;
		
		try {
			stream = context.getResources().getAssets().open("style/line_style.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			String line = buffer.readLine();
			for(int i = 0; i < 1000; i++) {
				line = buffer.readLine();
				if(line == null) {
					break;
				}
				TrackData info = new TrackData();
				
				StringTokenizer st = new StringTokenizer(line, "\t");
				if(st.countTokens() != 3)
				{
					break;
				}
				
				if(st.hasMoreTokens()) {
					// The first field's hex value, after its two-character prefix, becomes count,
					// the key findLineStyle matches. TrackData parses the second field, and the
					// third is never read.
					info.count = (short)(Integer.valueOf(st.nextToken().substring(2), 16).intValue());
					info.parse(st.nextToken());

					lineStyles.add(info);
				}
			}
		} catch (IOException e) {
			// An IOException keeps whatever rows were already added; parse errors are not caught
			// here and leave the method.
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			try {
				if(buffer != null) {
					buffer.close();
				}
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Reads day and then night colours from two files with the same layout: a skipped header, then
	 * up to 1000 rows, stopping at the first row shorter than ten characters.
	 */
	private static void loadColors(Context context) {
		InputStream stream = null;
		BufferedReader buffer = null;
		
		try {
			//Day
			stream = context.getResources().getAssets().open("style/color_day.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			String line = buffer.readLine();
			// a line without tokens adds the previous color again
			Size color = null;
			for (int i = 0; i < 1000; i++)
			{
				line = buffer.readLine();
				if (line == null || line.length() < 10)
					break;
				StringTokenizer tokens = new StringTokenizer(line, "\t");
				if (tokens.hasMoreTokens()) {
					color = new Size();
					String tmp = tokens.nextToken();
					try
					{
						// A bad id is logged and the entry is still added with the default width,
						// whereas a bad colour value throws out of the method. parseInt with radix
						// 16 rejects values above 0x7FFFFFFF, so a value such as FF336699 throws.
						color.width = Integer.parseInt(tmp.substring(2), 16);
					} catch (Exception e) {
						SimpleLog.log("sunmap", Log.getStackTraceString(e));
					}
					color.height = Integer.parseInt(tokens.nextToken().substring(2), 16);
				}
				dayColors.add(color);
			}
			// The day reader is closed here because the same variables are reused for the night
			// file, which the finally block closes.
			buffer.close();
			stream.close();
			
			//Night
			stream = context.getResources().getAssets().open("style/color_night.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			line = buffer.readLine();
			color = null;
			for (int i = 0; i < 1000; i++)
			{
				line = buffer.readLine();
				if (line == null || line.length() < 10)
					break;
				
				StringTokenizer st = new StringTokenizer(line, "\t");
				if (st.hasMoreTokens()) {
					color = new Size();
					String tmp = st.nextToken();
					try
					{
						color.width = Integer.parseInt(tmp.substring(2), 16);
					} catch (Exception e) {
						SimpleLog.log("sunmap", Log.getStackTraceString(e));
					}
					color.height = Integer.parseInt(st.nextToken().substring(2), 16);
				}
				nightColors.add(color);
			}
		} catch (IOException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			try {
				if(buffer != null) {
					buffer.close();
				}
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Row fields are a hex type with a prefix, then decimal x, y and z, then decimal flags and
	 * group. y and z bound the scale range that findStyle tests, and flags is what
	 * findPolylineStyles matches.
	 */
	private static void loadScaleRanges(Context context) {
		InputStream stream = null;
		BufferedReader buffer = null;
		
		try {
			stream = context.getResources().getAssets().open("style/scale.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			//指向第一条记录字段名称
			String line = buffer.readLine();
			
			// a line without tokens adds the previous range again
			Node nodeSition = null;
			for(int i = 0; i < 1000; i++) {
				line = buffer.readLine();
				if(line == null || line.length() < 10) {
					break;
				}
				StringTokenizer st = new StringTokenizer(line, "\t");
				if(st.hasMoreTokens()) {
					nodeSition = new Node();
					nodeSition.type = (byte) Integer.parseInt(st.nextToken().substring(2), 16);
					nodeSition.x = Integer.valueOf(st.nextToken());
					nodeSition.y = Integer.valueOf(st.nextToken());
					nodeSition.z = Integer.valueOf(st.nextToken());
					nodeSition.flags = Byte.valueOf(st.nextToken());
					nodeSition.group = Byte.valueOf(st.nextToken());
					// Subtraction binds tighter than &, so weight is (0x10 - type) & 0xFF cast to
					// byte: type 3 gives 13, and type 0x12 gives 254, stored as -2.
					nodeSition.weight = (byte) (0x10 - nodeSition.type & 0xFF);
				}
				
				scaleRanges.add(nodeSition);
			}
		} catch (IOException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			try {
				if(buffer != null) {
					buffer.close();
				}
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Each row needs eleven tab-separated fields: hex index, a length in millimetres or -1 stored
	 * in alpha, a hex colour id, hex count or -1, a line width in millimetres or -1, a fill colour
	 * id, hex index2 or -1, three ignored fields, then the scale-range list. Fewer than three
	 * fields ends reading, and three to ten fields make nextToken throw.
	 */
	private static void loadPolylineStyles(Context context) {
		InputStream stream = null;
		BufferedReader buffer = null;
		
		try {
			stream = context.getResources().getAssets().open("style/polyline.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			//指向第一条记录字段名称
			String line = buffer.readLine();
			
			for(int i = 0; i < 1000; i++) {
				line = buffer.readLine();
				if(line == null || line.length() < 10) {
					break;
				}
				StyleLayer polylineStyle = new StyleLayer();
				StringTokenizer tokens = new StringTokenizer(line, "\t");
				if(tokens.countTokens() < 3) {
					break;
				}
				if(tokens.hasMoreTokens()) {
					polylineStyle.index = (short)(Integer.valueOf(tokens.nextToken().substring(2), 16).intValue());
					String tmp = tokens.nextToken();
					// 12.598425 = 320 / 25.4, millimetres to pixels
					if ("-1".equals(tmp))
						polylineStyle.alpha = -1f;
					else
						polylineStyle.alpha = Float.valueOf(tmp) * 12.598425f;
					polylineStyle.style = Short.parseShort(tokens.nextToken().substring(2), 16);
					if (polylineStyle.style != 0)
						polylineStyle.color = getColor(polylineStyle.style);
					tmp = tokens.nextToken();
					if ("-1".equals(tmp))
						polylineStyle.count = -1;
					else
						polylineStyle.count = (byte) Integer.parseInt(tmp.substring(2), 16);
					tmp = tokens.nextToken();
					// When the line width is -1, the fill colour id field is skipped and mode and
					// fillColor are left unset.
					if ("-1".equals(tmp)) {
						polylineStyle.lineWidth = -1f;
						tokens.nextToken();
					} else {
						polylineStyle.lineWidth = Float.valueOf(tmp) * 12.598425f;
						polylineStyle.mode = (byte) Integer.parseInt(tokens.nextToken().substring(2), 16);
						polylineStyle.fillColor = getColor(polylineStyle.mode);
					}
					tmp = tokens.nextToken();
					if ("-1".equals(tmp))
						polylineStyle.index2 = -1;
					else
						polylineStyle.index2 = (byte) Integer.parseInt(tmp.substring(2), 16);
					
					tokens.nextToken();
					tokens.nextToken();
					tokens.nextToken();
					polylineStyle.nodes = parseScaleRanges(tokens.nextToken());
					polylineStyles.add(polylineStyle);
				}
			}
			
			// Sorting after every row is added is what makes the binary searches in findStyle and
			// findPolylineStyles valid.
			Collections.sort(polylineStyles, Element.indexComparator);
		} catch (IOException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			try {
				if(buffer != null) {
					buffer.close();
				}
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Rows need six fields: hex index, a hex colour id kept in slot, three ignored fields, and the
	 * scale-range list. The colour is looked up even for id 0.
	 */
	private static void loadPolygonStyles(Context context) {
		InputStream stream = null;
		BufferedReader buffer = null;
		
		try {
			stream = context.getResources().getAssets().open("style/polygon.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			//指向第一条记录字段名称
			String line = buffer.readLine();
			
			for(int i = 0; i < 1000; i++) {
				line = buffer.readLine();
				if(line == null || line.length() < 10) {
					break;
				}
				Slot polygonInfo = new Slot();
				StringTokenizer tokens = new StringTokenizer(line, "\t");
				if(tokens.countTokens() < 3) {
					break;
				}
				if(tokens.hasMoreTokens()) {
					polygonInfo.index = (short)(Integer.parseInt(tokens.nextToken().substring(2), 16));
					polygonInfo.slot = Integer.parseInt(tokens.nextToken().substring(2), 16);
					polygonInfo.color = getColor(polygonInfo.slot);
					tokens.nextToken();
					tokens.nextToken();
					tokens.nextToken();
					polygonInfo.nodes = parseScaleRanges(tokens.nextToken());
					polygonStyles.add(polygonInfo);
				}
			}
			
			Collections.sort(polygonStyles, Element.indexComparator);
		} catch (IOException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			try {
				if(buffer != null) {
					buffer.close();
				}
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Icons are loaded for the current mode first, because each row with textureIndex 0 fetches
	 * its icon right after it is parsed.
	 */
	private static void loadPointStyles(Context context) {
		InputStream stream = null;
		BufferedReader buffer = null;
		ResourceLoader resourceLoader = ResourceLoader.getInstance();
		try {
			if(ViewModule.getInstance().isAlternateIconMode() || ViewModule.getInstance().isAlternateThemeMode())
			{
				resourceLoader.loadIcons(context, dayMode, true);
			} else {
				resourceLoader.loadIcons(context, dayMode);
			}
			
			stream = context.getResources().getAssets().open("style/point.txt");
			
			buffer = new BufferedReader(new InputStreamReader(stream));
			//指向第一条记录字段名称
			String line = buffer.readLine();
			
			for (int i = 0; i < 1000; i++)
			{
				line = buffer.readLine();
				if (line == null || line.length() < 10)
					break;
				Marker pointStyle = new Marker();
				StringTokenizer tokens = new StringTokenizer(line, "\t");
				if (tokens.countTokens() < 3){
					break;
				}
				if (tokens.hasMoreTokens())
				{
					// The fields are a hex index and a size in millimetres converted to pixels
					// into scale. Next come a hex colour id and then the stroke colour, fill
					// colour and icon ids, each skipped when its field contains -1. A texture
					// field and the scale-range list follow.
					pointStyle.index = Integer.valueOf(tokens.nextToken().substring(2), 16).shortValue();
					pointStyle.scale = Float.valueOf(tokens.nextToken()) * 12.598425f;
					pointStyle.zOrder = Integer.parseInt(tokens.nextToken().substring(2), 16);
					if (pointStyle.zOrder != 0)
						pointStyle.color = getColor(pointStyle.zOrder);
					String tmp = tokens.nextToken();
					if (!tmp.contains("-1"))
					{
						pointStyle.sortKey = Integer.parseInt(tmp.substring(2), 16);
						pointStyle.strokeColor = getColor(pointStyle.sortKey);
					}
					tmp = tokens.nextToken();
					if (!tmp.contains("-1"))
					{
						pointStyle.kind = (byte) Integer.parseInt(tmp.substring(2), 16);
						pointStyle.fillColor = getColor(pointStyle.kind);
					}
					tmp = tokens.nextToken();
					if (!tmp.contains("-1"))
					{
						pointStyle.rank = Integer.parseInt(tmp.substring(2), 16);
					}
					tmp = tokens.nextToken();
					byte text_ = Byte.valueOf(tmp);
					// A texture of 0 or -1 still consumes the size field that follows; any other
					// value reads that field as width,height, for example "24,32".
					if (text_ == -1 || text_ == 0)
					{
						if (text_ == 0)
						{
							pointStyle.textureIndex = text_;
							tokens.nextToken();
						}
						else
						{
							tokens.nextToken();
						}
					}
					else
					{
						pointStyle.textureIndex = Byte.valueOf(tmp);
						String[] size = tokens.nextToken().split(",");
						pointStyle.width = Short.valueOf(size[0]);
						pointStyle.height = Short.valueOf(size[1]);
					}
					
					pointStyle.nodes = parseScaleRanges(tokens.nextToken());
				}
				
				pointStyles.add(pointStyle);
				
				// The icon id is the low 16 bits of rank, so 0x12345 gives 0x2345.
				int id = pointStyle.rank & 0xffff;

				if (pointStyle.textureIndex == 0)
					pointStyle.icon = resourceLoader.getIcon(id);
			}
			
			Collections.sort(pointStyles, Element.indexComparator);

		} catch (IOException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			try {
				if(buffer != null) {
					buffer.close();
				}
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Colour components kept as shorts; the constructor narrows ints to short without range
	 * checks.
	 */
	public static class RgbColor {
		static RgbColor defaultColor = new RgbColor(200, 200, 200);
				
		public short red;
		public short green;
		public short blue;
		
		public RgbColor(int red, int green, int blue) {
			this.red = (short) red;
			this.green = (short) green;
			this.blue = (short) blue;
		}
		
		/**
		 * Looks up polygon style index 0xC8 at the scale, truncated to int, through
		 * DataManager.renderer, so it gets the default red polygon style when no style covers that
		 * scale.
		 */
		public static int argbAt(double scale)
		{
			Slot poly = DataManager.renderer.findPolygonStyle((short)0xC8, (int)scale);
			
			return Color.rgb(poly.color.red, poly.color.green, poly.color.blue);
		}
		
		/**
		 * Color.rgb sets alpha to 255, so the result is always opaque.
		 */
		public final int toArgb()
		{
			return Color.rgb(red, green, blue);
		}
	}
}
