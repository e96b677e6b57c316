/*
 * Requests a car route from the configured server and turns the binary reply into a
 * DrivingRoutePlan for the callback. run builds a GET URL from the request's start point, pass
 * points, park points or end point, preference and reroute flag, then connects. On success it
 * hands the response stream to parsePlan. parsePlan reads a header, then a table of strings, then
 * the route section and the guide points. Later fields refer to those strings by index: one byte
 * per index when the table has 256 or fewer entries, two bytes otherwise. Every helper reads from
 * one shared BlockedInputStream, so the order of the calls must follow the byte layout exactly.
 */
package com.uu.guide.server;

import android.util.Log;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.log.SimpleLog;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;
import com.uu.common.util.BlockedInputStream;
import com.uu.guide.config.ServerConfig;
import com.uu.guide.bean.RouteCalcParkPoint;
import com.uu.guide.bean.RouteCalcPassPoint;
import com.uu.guide.server.bean.BitmapBroadenMap;
import com.uu.guide.server.bean.BroadenMapGuideInfo;
import com.uu.guide.server.bean.BroadenMapLink;
import com.uu.guide.server.bean.BroadenMapRoundAbout;
import com.uu.guide.server.bean.DrivingRouteAllRouteInfo;
import com.uu.guide.server.bean.DrivingRouteHighScalePos;
import com.uu.guide.server.bean.DrivingRoutePlan;
import com.uu.guide.server.bean.GuidePointInfo;
import com.uu.guide.server.bean.RouteCalcReqInfo;
import com.uu.guide.server.bean.SimpleGuideInfo;
import com.uu.guide.server.bean.VoiceGuideInfo;
import com.uu.guide.server.bean.WarnIconInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** 驾车路线算路 */
public class DrivingRouteTask implements Runnable {
	private RouteCalcReqInfo request = null;
	/**
	 * May be null, and every call site checks it. A single run can call it twice: first with an
	 * early partial plan (isSimplePlan true), then with the final result.
	 */
	private DrivingRouteCallback listener = null;
	
	/**
	 * Only stores the arguments; no network or parsing work happens until run is called.
	 */
	public DrivingRouteTask(RouteCalcReqInfo request, DrivingRouteCallback listener) {
		this.request = request;
		this.listener = listener;
	}

	/**
	 * Reports a fail reason of 0 when a plan was parsed, 1 when the connection was not successful
	 * or any exception reached the catch, and 2 when parsePlan returned null.
	 */
	@Override
	public void run() {
		try {
			//服务地址
			String url = null;
			
			// The server base URL comes from the ServerConfig singleton, and the car-route path is
			// appended to it.
			StringBuilder urlStr = new StringBuilder(ServerConfig.getInstance().getServerUrl());
			urlStr.append("/apollo/direction/car");
			
			//起点
			urlStr.append("?s=").append(URLEncoder.encode(""+request.getRouteParams().getStartPoint().latitude, "utf-8"));
			// The start point is written as "lat,lon," and the trailing comma leaves its name
			// field empty; for example, latitude 100 and longitude 200 give "?s=100,200,".
			urlStr.append(",").append(URLEncoder.encode(""+request.getRouteParams().getStartPoint().longitude, "utf-8"));
			urlStr.append(",");
			
			//过路点
			List<RouteCalcPassPoint> passPos = request.getRouteParams().getPassPoints();
			// The p parameter appears only when pass points exist. Each point is written as
			// lat,lon,name followed by ';', so two points give "&p=a,b,N1;c,d,N2;". A null name
			// makes URLEncoder throw, and the outer catch reports that as reason 1.
			if (passPos != null && !passPos.isEmpty()) {
				urlStr.append("&p=");
				for (RouteCalcPassPoint passPos2 : passPos) {
					urlStr.append(URLEncoder.encode(""+passPos2.getPoint().latitude, "utf-8"));
					urlStr.append(",").append(URLEncoder.encode(""+passPos2.getPoint().longitude, "utf-8"));
					urlStr.append(",").append(URLEncoder.encode(passPos2.getName(), "utf-8"));
					urlStr.append(";");
				}
			}

			//终点
			urlStr.append("&e=");
			List<RouteCalcParkPoint> parkPos = request.getRouteParams().getParkPoints();
			// When park points are present, they replace the end point entirely, using the same
			// "lat,lon,name;" form as pass points.
			if (parkPos != null && !parkPos.isEmpty()) {
				/// 停车点: x,y,name;
				for (RouteCalcParkPoint parkPos2 : parkPos) {
					urlStr.append(URLEncoder.encode(""+parkPos2.getPoint().latitude, "utf-8"));
					urlStr.append(",").append(URLEncoder.encode(""+parkPos2.getPoint().longitude, "utf-8"));
					urlStr.append(",").append(URLEncoder.encode(parkPos2.getName(), "utf-8"));
					urlStr.append(";");
				}
				
			} else {
				// 终点x,y
				urlStr.append(URLEncoder.encode(""+request.getRouteParams().getEndPoint().latitude, "utf-8"));
				urlStr.append(",").append(URLEncoder.encode(""+request.getRouteParams().getEndPoint().longitude, "utf-8"));
				// The trailing comma keeps the name slot in place, and the slot stays empty when
				// isEndNameOmitted is true.
				urlStr.append(",");
				
				//终点名称
				if(!request.isEndNameOmitted()){
					urlStr.append(URLEncoder.encode(request.getRouteParams().getEndName(), "utf-8"));
				}
			}
			

			// 路线优选条件
			urlStr.append("&condition=").append(URLEncoder.encode(""+request.getRouteParams().getPreference(), "utf-8"));
			
			// Only a reroute request sends ufo_dir, which carries the start heading.
			if(request.isReroute()){//偏航
				urlStr.append("&reroute=1");
				
				//偏航角度
				urlStr.append("&ufo_dir=").append(URLEncoder.encode(""+request.getStartHeading(), "utf-8"));
			}else{//非偏航
				urlStr.append("&reroute=0");
			}
			
			// 支持的导航Flag
			/// 	65280 = 0xFF00
			urlStr.append("&guide_flag=").append(URLEncoder.encode("65280", "utf-8"));

			url = urlStr.toString();
			
			if(url==null){
				if (listener != null) {
					listener.onRoutePlanResult(null, false, 2);
				}
				return;
			}
			
			
			// A successful result is parsed through the stream handler; any other result is
			// reported as reason 1 without any parsing.
			ConnectionResult result = new ConnectionRequestBuilder().setUrl(url).build().connect().getResult();
			
			if (result.isSuccess()) {
				// parsePlan runs inside this handler, so an early partial callback from parsePlan
				// always comes before the final callback made here.
				result.readStream(new ConnectionResult.StreamHandler() {
					
					@Override
					public void onStream(InputStream in) {
						DrivingRoutePlan ret = parsePlan(in);
						// A null plan covers a non-zero header code, a bad layout or an
						// IOException while parsing.
						if(ret==null){
							if (listener != null) {
								listener.onRoutePlanResult(null, false, 2);
							}
						}else{
							if (listener != null) {
								listener.onRoutePlanResult(ret, false, 0);
							}
						}
					}
					
				});				
			} else {
				if (listener != null) {
					listener.onRoutePlanResult(null, false, 1);
				}
			}
		} catch (Exception e) {
			// Covers exceptions from URL encoding, from connecting, and unchecked exceptions
			// raised while parsing. Each is logged and reported as reason 1.
			if (listener != null) {
				listener.onRoutePlanResult(null, false, 1);
			}
			SimpleLog.error("sunmap", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 解析返回的数据流
	 * 
	 * @param is
	 * @return
	 */
	public final DrivingRoutePlan parsePlan(InputStream is) {
		// Returns null on a non-zero header code or any IOException; otherwise returns a plan
		// holding the route info and every guide point read.
		DrivingRoutePlan toReturn = null;

		DrivingRouteAllRouteInfo allRoute = null;
		// Stays an empty list when the word count is 0 or less, so every later index is read as
		// one byte.
		ArrayList<String> wordList = new ArrayList<String>();
		BlockedInputStream in = new BlockedInputStream(is);
		long startTime = System.currentTimeMillis();
		try {
			int dataLen = 0;
			// =====1.HEADER 检查校验错误值=================================
			int retValue = in.readInt16();	
			// A non-zero 16-bit return code means the server reported an error, so nothing after
			// it is read.
			if(retValue != 0){
				return null;
			}
			
			// Two 32-bit fields and one byte are consumed without use, only to reach the content
			// length.
			in.readInt32();
			in.readInt32();
			in.readUnsignedByte();
			
			// --------------- start data ---------------------//
			int contentLen = in.readInt32();
			// 路线成分 的长度
			int allRouteLen = in.readInt32();

			// 全程时间(秒)
			int totalTime = in.readInt32();
			// One more 32-bit header field is skipped.
			in.readInt32();

			// 词条数量
			int wordCount = in.readInt16();

			
			// contentLen counts the 2-byte word-count field, which is why 2 is taken off first.
			// For example, contentLen 20 with words of 3 and 4 bytes gives 20-2-1-3-1-4 = 9 bytes
			// left to skip.
			dataLen = contentLen - 2;
			// 读取分割后的string内容
			if (wordCount > 0) {
				wordList = new ArrayList<String>(wordCount);
				int bytes = 0;
				for (int i = 0; i < wordCount; i++) {
					// 解析数据
					bytes = in.readUnsignedByte();
					// Each entry spends one length byte, even when the entry is empty.
					dataLen--;
					if (bytes > 0) {
						byte[] buffer = new byte[bytes];
						in.readFully(buffer);
						String value = new String(buffer, 0, bytes, DEFAULT_STRING_ENCODING);
						wordList.add(value);
						dataLen -= bytes;
					}
					else{
						// An empty entry is stored as null, so the positions of all later entries
						// still match their indexes.
						wordList.add(null);
					}
				}

				// Padding after the word table is skipped, so the route section starts at the
				// right offset.
				if (dataLen > 0) {
					// 跳过剩余的无用字节
					skipFully(in, dataLen);
				}
			}
			
			
			toReturn = new DrivingRoutePlan();
			// 路线信息
			allRoute = parseRouteInfo(in, allRouteLen, wordList);
			// The total time from the header is set on the route info, and the early-return test
			// below reads it back.
			allRoute.setRouteTime(totalTime);
			toReturn.setAllRouteInfo(allRoute);
			
			//================================================//
			//				引 导 点 解 析					//
			//================================================//
			int guidePointCount = in.readInt32();
			// The scale applied to every guide point's coordinate deltas.
			short coorEncryptNum = in.readInt16();
			ArrayList<GuidePointInfo> largeList = new ArrayList<GuidePointInfo>();
			ArrayList<GuidePointInfo> smallList = null;
			boolean bHasPopedTmpGuide = false;
			final int MAX_ROUTE_LIMITAIONS = 60 * 1000;
			final int DESIRED_GUIDE_POINTS_COUNT = 20;
			final int DESIRED_GUIDE_POINTS_START = 10;
			int routeTime = allRoute.getRouteTime();
			
			for (int g = 0; g < guidePointCount; g++) {
				GuidePointInfo p = parseGuidePoint(in,coorEncryptNum,wordList);
				largeList.add(p);

				// A partial plan is sent once, and only when four things hold: at least 11 points
				// have been parsed, the route has 20 or more guide points, the route time is over
				// 60000, and more than 8000 ms have passed since parsing began. For example, with
				// 50 points the check first passes at g = 10, when 11 points are in the list.
				if (g >= DESIRED_GUIDE_POINTS_START
						&& guidePointCount >= DESIRED_GUIDE_POINTS_COUNT
						&& routeTime > MAX_ROUTE_LIMITAIONS
						&& !bHasPopedTmpGuide) {
					long costTime = System.currentTimeMillis() - startTime;
					if (costTime > 8000) {
						bHasPopedTmpGuide = true;
						// 解析耗时过长时先返回已解析的引导点
						toReturn.setGuidePoints(largeList);
						DrivingRoutePlan plan = new DrivingRoutePlan();
						plan.setAllRouteInfo(allRoute);
						
						smallList = new ArrayList<GuidePointInfo>();
						smallList.addAll(largeList);
						plan.setGuidePoints(smallList);
							
						if (listener != null) {
							listener.onRoutePlanResult(plan, true, 0);
						}
					}
				}
			}
			// The final plan always holds every guide point, whether or not a partial plan was
			// sent earlier.
			toReturn.setGuidePoints(largeList);
			
		} catch (IOException e) {
			// Only IOException is caught here. Unchecked exceptions travel up to run's catch and
			// are reported there as reason 1.
			SimpleLog.error("sunmap", Log.getStackTraceString(e));
			return null;
		}

		return toReturn;
	}
	
	
	/**
	 * The charset used to decode the word-table entries.
	 */
	private static final String DEFAULT_STRING_ENCODING = "utf-8";
	
	/**
	 * 按块跳过指定字节数
	 */
	private static void skipFully(BlockedInputStream in, int count) throws IOException {
		// Reads at most 4096 bytes at a time so one large count never needs one large buffer. For
		// example, 10000 bytes are read as 4096, 4096 and then 1808.
		while (count > 0) {
			byte[] chunk = new byte[Math.min(count, 4096)];
			in.readFully(chunk);
			count -= chunk.length;
		}
	}
	
	/**
	 * 按索引取词条
	 */
	private static String wordAt(ArrayList<String> wordList, int index) throws IOException {
		// A bad index becomes an IOException, so parsePlan returns null and the listener gets
		// reason 2 rather than an unchecked exception.
		if (wordList == null || index < 0 || index >= wordList.size()) {
			throw new IOException("word index out of range: " + index);
		}
		return wordList.get(index);
	}
	
	/**
	 * 解析路线成分
	 * 
	 * @param in
	 * @param allRouteBytes
	 * @param wordList
	 * @return
	 * @throws IOException
	 */
	private static DrivingRouteAllRouteInfo parseRouteInfo(BlockedInputStream in, int allRouteBytes, ArrayList<String> wordList) throws IOException{
		DrivingRouteAllRouteInfo toReturn = new DrivingRouteAllRouteInfo();
		// The index width follows the word-table size. More than 256 words means four 16-bit
		// indexes, which is 8 bytes.
		if (wordList.size() > 256) {
			// 词条索引(2)  当文字总数多于256个时，使用2个字节表示词条索引
				int indexLevel1 = in.readInt16();
				int indexLevel2 = in.readInt16();
				int indexLevel3 = in.readInt16();
				int indexLevel4 = in.readInt16();
				
				// allRouteBytes counts down the bytes of this section that have been consumed, so
				// whatever is left can be skipped at the end.
				allRouteBytes = allRouteBytes - 8;
				
				// A level word is set only when its index is not 0xFF or 0xFFFF and lies inside
				// the table. Masking compares the low 16 bits whatever the sign of the value read,
				// and an unset level keeps the default value of DrivingRouteAllRouteInfo.
				if((0xFFFF&indexLevel1) !=0xFF && (0xFFFF&indexLevel1) !=0xFFFF  && indexLevel1 >= 0 && indexLevel1<wordList.size()){
					toReturn.setFirstWord(wordList.get(indexLevel1));
				}
				if((0xFFFF&indexLevel2) !=0xFF && (0xFFFF&indexLevel2) !=0xFFFF  && indexLevel2 >= 0 && indexLevel2<wordList.size()){
					toReturn.setSecondWord(wordList.get(indexLevel2));
				}
				if((0xFFFF&indexLevel3) !=0xFF && (0xFFFF&indexLevel3) !=0xFFFF  && indexLevel3 >= 0 && indexLevel3<wordList.size()){
					toReturn.setThirdWord(wordList.get(indexLevel3));
				}
				if((0xFFFF&indexLevel4) !=0xFF && (0xFFFF&indexLevel4) !=0xFFFF  && indexLevel4 >= 0 && indexLevel4<wordList.size()){
					toReturn.setFourthWord(wordList.get(indexLevel4));
				}
				
		} else {
		// 词条索引(1)  使用1个字节表示词条索引
			int indexNumber1 = in.readUnsignedByte();
			int indexNumber2 = in.readUnsignedByte();
			int indexNumber3 = in.readUnsignedByte();
			int indexNumber4 = in.readUnsignedByte();
			allRouteBytes = allRouteBytes - 4;
			
			// In the one-byte form, 0xFF means no word. An index past the table is ignored here
			// instead of failing the parse.
			if((0xff&indexNumber1) !=0xff && indexNumber1 <wordList.size()){
				toReturn.setFirstWord(wordList.get(indexNumber1));
			}
			if((0xff&indexNumber2) !=0xff && indexNumber2 <wordList.size()){
				toReturn.setSecondWord(wordList.get(indexNumber2));
			}
			if((0xff&indexNumber3) !=0xff && indexNumber3 <wordList.size()){
				toReturn.setThirdWord(wordList.get(indexNumber3));
			}
			if((0xff&indexNumber4) !=0xff && indexNumber4 <wordList.size()){
				toReturn.setFourthWord(wordList.get(indexNumber4));
			}
			
		}
		
		// 坐标串编码
		short coorEncryptNum = in.readInt16();

		// After the level words come the coordinate scale (2 bytes), the node count and length (4
		// each), and the bounds as y,x pairs (4 each).
		int nodeCount =  in.readInt32();
		int length = in.readInt32();

		// 范围坐标
		int sy = in.readInt32();
		int sx = in.readInt32();
		// Each bounds corner is read y first, then x, and passed to GeoPoint as (y, x).
		GeoPoint st = new GeoPoint(sy,sx);
		int ey = in.readInt32();
		int ex = in.readInt32();
		GeoPoint et = new GeoPoint(ey,ex);
		GeoRect gr = new GeoRect(st,et);
		
		
		toReturn.setCoordEncryptNum(coorEncryptNum);
		toReturn.setNodeCount(nodeCount);
		toReturn.setLength(length);
		toReturn.setBounds(gr);
		
		// 分级坐标串数量
		int highScaleCount = in.readUnsignedByte();
		// Takes off the fixed fields read since the level words: 2 + 6×4 + 1 = 27 bytes.
		allRouteBytes = allRouteBytes - 2 - 4 - 4 - 4 - 4 - 4 - 4 - 1;
		if (highScaleCount > 0) {
			// Each high-scale entry is a level, a scale, a start lon/lat and a point count,
			// followed by that many pairs of 16-bit deltas.
			DrivingRouteHighScalePos[] positions = new DrivingRouteHighScalePos[highScaleCount];
			for (int i = 0; i < highScaleCount; i++) {
				positions[i] = new DrivingRouteHighScalePos();
				positions[i].setLevel(in.readInt32());
				allRouteBytes -= 4;
				short scale = in.readInt16();
				int startLon = in.readInt32();
				int startLat = in.readInt32();
				int pointCount = in.readInt32();
				allRouteBytes = allRouteBytes - 2 - 4 - 4 - 4;
				// A negative count is rejected before any point is read.
				if (pointCount < 0) {
					throw new IOException("invalid point count: " + pointCount);
				}
				ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
				// The start point plus pointCount delta points makes pointCount + 1 points in all.
				points.add(new GeoPoint(startLat, startLon));
				// 后续点为相对前一点的差值
				for (int j = 1; j <= pointCount; j++) {
					short offsetLon = in.readInt16();
					short offsetLat = in.readInt16();
					GeoPoint prev = points.get(j - 1);
					// Each point builds on the one before it. With scale 10, a start of lat 100
					// and lon 200, and deltas lon +3 and lat -2, the next point is lon 230 and lat
					// 80.
					int lon = offsetLon * scale + prev.longitude;
					int lat = offsetLat * scale + prev.latitude;
					points.add(new GeoPoint(lat, lon));
					allRouteBytes -= 4;
				}
				positions[i].setPoints(points.toArray(new GeoPoint[points.size()]));
			}
			toReturn.setHighScalePositions(positions);
		}

		// 剩余的字节需要跳过
		if (allRouteBytes > 0) {
			skipFully(in, allRouteBytes);
		}	
		
		return toReturn;
	}
	
	/**
	 * 解析引导点信息
	 * 
	 * @param in
	 * @param coorEncryptNum
	 * @param wordList
	 * @return
	 * @throws IOException
	 */
	private static GuidePointInfo parseGuidePoint(BlockedInputStream in,short coorEncryptNum,ArrayList<String> wordList) throws IOException {
		// Reads one guide point block: a tag, fixed fields, shape points, then optional sections
		// in a fixed order (voice, text, broaden map, simple guides, road name, bitmap), then
		// warnings and warn icons.
		GuidePointInfo info = null;

		byte[] start = new byte[2];
		in.readFully(start);

		// Each block must begin with the two ASCII bytes "RG"; anything else stops the whole parse
		// with an IOException.
		if (!"RG".equals(new String(start))){
			SimpleLog.debug("guide pos start tag: ", new String(start));
			throw new IOException("invalid guide point tag");
		}
			
		// 创建数据
		info = new GuidePointInfo();
		// 标志: 0-1位警示数量, 8-14位随后的数据段
		info.setFlags(in.readInt16() & 0xFFFF);
		// 指令码
		info.setActionType((short) in.readUnsignedByte());
		info.setDistance(in.readInt32());
		info.setTime(in.readInt16());
		info.setRoadType((short) in.readUnsignedByte());

		// x and y are absolute values for the first shape point, which is stored as (y, x).
		int x = in.readInt32();
		int y = in.readInt32();
		// 坐标点数量
		int pointCount = in.readInt16();
		// A negative count is rejected so the array size below is never negative.
		if (pointCount < 0) {
			throw new IOException("invalid point count: " + pointCount);
		}
		GeoPoint[] points = new GeoPoint[1+pointCount];
		points[0] = new GeoPoint(y, x);
		
		// 坐标点具体位置
		for (int i = 0; i < pointCount; i++) {
			// 坐标点的差值
			x = x + in.readInt16() * coorEncryptNum;
			// The deltas add up from one point to the next. With coorEncryptNum 4, x 1000 and a
			// delta of 5, the next x is 1020.
			y = y + in.readInt16() * coorEncryptNum;
			GeoPoint p = new GeoPoint(y, x);
			points[i+1] = p;
		}
		// 坐标点具体数据
		info.setShapePoints(points);

		// 语音引导词条信息
		if (info.hasVoiceGuides()) {
			// Each optional section is read only when its has-check is true. Reading them in any
			// other order would shift every later field.
			VoiceGuideInfo[] voices = parseVoiceGuides(in,wordList);
			info.setVoiceGuides(voices);
		}

		// 引导文本信息
		if (info.hasGuideText()) {
			String text = parseGuideText(in,wordList);
			info.setGuideText(text);
		}

		// 广播地图信息
		if (info.hasBroadenMap()) {
			BroadenMapGuideInfo bmgi = parseBroadenMapGuide(in);
			info.setBroadenMap(bmgi);
		}

		// 简导航信息
		if (info.hasSimpleGuides()) {
			SimpleGuideInfo[] sgis = parseSimpleGuides(in,wordList);
			info.setSimpleGuides(sgis);
			
			// 记录第一个不属于屏蔽指令的简导航指令码
			for (SimpleGuideInfo sgi : sgis) {
				// Keeps the first simple-guide code outside 253, 247, 248 and 234–246. If every
				// code falls in those sets, no simple-guide code is set.
				short code = sgi.getCode();
				if (!GuideCodeChecker.isCode253(code)
						&& !GuideCodeChecker.isCode247(code)
						&& !GuideCodeChecker.isCode248(code)
						&& !GuideCodeChecker.isCodeInRange234To246(code)) {
					info.setSimpleGuideCode(code);
					break;
				}
			}
		}

		// 路名信息
		if (info.hasRoadName()) {
			// The index width depends on the word-table size, the same as everywhere else in this
			// parser.
			int roadNameCount = wordList.size();//总词条
			int roadIndexNumber = 0 ;
			int streetIndexNumber = 0;
			if (roadNameCount > 256) {
				roadIndexNumber = in.readInt16();
				streetIndexNumber = in.readInt16();
			}else {
				roadIndexNumber =  in.readUnsignedByte();
				streetIndexNumber = in.readUnsignedByte();
			}
			// An index equal to the sentinel (0xFF or 0xFFFF) means no name, giving null. Any
			// other index must be in range, or wordAt throws.
			int noWord = roadNameCount > 256 ? 0xFFFF : 0xFF;
			info.setRoadName((roadIndexNumber & noWord) == noWord ? null : wordAt(wordList, roadIndexNumber));
			info.setStreetName((streetIndexNumber & noWord) == noWord ? null : wordAt(wordList, streetIndexNumber));
			
			// A trailing 16-bit field of the road-name section is consumed without use.
			in.readInt16();
			
		}

		// 放大图信息
		if (info.hasBitmapBroadenMap()) {
			BitmapBroadenMap bitmapBroadenMap = new BitmapBroadenMap();

			// 放大图数据信息
			int bmBytes = in.readInt16() - 2;

			// 放大图类型
			in.readUnsignedByte();

			// 放大图宽
			int width = in.readInt16() * 5;
			// 放大图高
			int height = in.readInt16() * 5;
			// Width and height are the values read multiplied by 5.
			bitmapBroadenMap.setWidth(width);
			bitmapBroadenMap.setHeight(height);

			bmBytes = bmBytes - 4 - 1;

			String pictureName = null;
			int wordIndex = 0;
			if (wordList.size() > 256) {
				wordIndex = in.readInt16();
				bmBytes = bmBytes - 2;
			} else {
				wordIndex = in.readUnsignedByte();
				bmBytes = bmBytes - 1;
			}
			// The picture name is a word from the table; an index out of range fails the parse.
			pictureName = wordAt(wordList, wordIndex);
			bitmapBroadenMap.setImageName(pictureName);
			
			
			if (bmBytes > 0) {
				// 跳过不适用的数据
				skipFully(in, bmBytes);
			}
			
			info.setBitmapBroadenMap(bitmapBroadenMap);
		}
			
			
		// 警示信息
		short warnCount = (short) (info.getFlags() & 3);
		if (warnCount > 0) {
			short[] warnings = new short[warnCount];
			for (int i = 0; i < warnCount; i++) {
				warnings[i] = (short) in.readUnsignedByte();
			}
			info.setWarnings(warnings);
		}
		
		//警示图标信息解析
		WarnIconInfo[] warnIconInfos = parseWarnIcons(in);
		info.setWarnIcons(warnIconInfos);

		return info;
	}

	
	
	/**
	 * 警示图标数据解析
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static WarnIconInfo[] parseWarnIcons(	BlockedInputStream in) throws IOException {
		// Returns null when the count byte is 0. Otherwise each icon takes 13 bytes: two 16-bit
		// distances scaled by 5, a type byte, then longitude and latitude as 32-bit values.
		WarnIconInfo[] warnIconArray = null;
		//警示图标数量
		int warnIconsCount = in.readUnsignedByte();
		if (warnIconsCount > 0) {
			warnIconArray = new WarnIconInfo[warnIconsCount];
			int longitude = 0;
			int latitude = 0;
			int drivingDistance = 0;
			int nextDistance = 0;
			GeoPoint warnPoint = null;
			for (int i = 0; i < warnIconsCount; i++) {
				drivingDistance = in.readInt16() * 5;
				nextDistance = in.readInt16() * 5;
				short pranking = (short) in.readUnsignedByte();
				//警示点的经度
				longitude = in.readInt32() ;
				//警示点的纬度
				latitude = in.readInt32();
				// The longitude is read before the latitude, but GeoPoint receives latitude first.
				warnPoint = new GeoPoint(latitude, longitude);
				warnIconArray[i] = new WarnIconInfo();
				warnIconArray[i].setMaxDistance(drivingDistance);
				warnIconArray[i].setNearDistance(nextDistance);
				warnIconArray[i].setType(pranking);
				warnIconArray[i].setPosition(warnPoint);
			}
		}
		return warnIconArray;
	}

	/**
	 * 解析语音引导信息
	 * 
	 * @param in
	 * @param wordList
	 * @return
	 * @throws IOException
	 */
	private static VoiceGuideInfo[] parseVoiceGuides(BlockedInputStream in,ArrayList<String> wordList) throws IOException {
		// Returns null when the count is 0. Each entry holds a type, a max distance scaled by 5, a
		// sampling byte, optional hot-area fields, then a list of word indexes.
		VoiceGuideInfo[] info = null;

		// 语音词条数量
		int count = in.readUnsignedByte();

		if (count > 0) {
			info = new VoiceGuideInfo[count];
			for (int i = 0; i < count; i++) {
				info[i] = new VoiceGuideInfo();
				// 语音类型
				info[i].setGuideType((short) in.readUnsignedByte());
				// 距离
				info[i].setMaxDistance(in.readInt16() * 5);

				short sampling = (short) in.readUnsignedByte();
				info[i].setSampling(sampling);

				// The three hot-area fields (2, 1 and 1 bytes) are present only when the entry
				// reports a hot area, and this is checked after the sampling byte has been set.
				if (info[i].hasHotArea()) {

					// 圆形热区
					info[i].setHotAreaRadius(in.readInt16() * 5);

					// 激活
					info[i].setDistanceOffset(in.readUnsignedByte() * 5);

					// 不激活
					info[i].setInactiveFlag((short) in.readUnsignedByte());
				}
				
				StringBuffer sb = new StringBuffer("");
				// 词条内容
				short guideWord = (short) in.readUnsignedByte();
				if (guideWord > 0) {
					int voiceIndex = 0 ;
					int wordCount = wordList.size();//总词条
					for (int j = 0; j < guideWord; j++) {
						
						if (wordCount > 256) {
							voiceIndex = in.readInt16();
						}else{
							voiceIndex = in.readUnsignedByte();
						}
						
						// The voice text joins the words in order with nothing between them;
						// indexes 0 and 1 give word 0 followed straight by word 1.
						sb.append(wordAt(wordList, voiceIndex));
					}
				}
				
				info[i].setVoiceText(sb.toString());
			}
		}

		return info;
	}

	/**
	 * 解析引导文本信息
	 * 
	 * @param in
	 * @param wordList
	 * @return
	 * @throws IOException
	 */
	private static String parseGuideText(BlockedInputStream in,ArrayList<String> wordList) throws IOException {
		
		// A count of 0 returns null and reads nothing more. Otherwise 4 bytes are skipped, then
		// count word indexes are read and joined.
		String text = null;
		short shortText  =0;
		shortText  = (short) in.readUnsignedByte();
		if (shortText > 0) {

			in.readUnsignedByte();

			in.readUnsignedByte();
	
			in.readInt16();
			
			
			// Built the same way as voice text: the words are appended in index order with no
			// separator.
			StringBuffer sb = new StringBuffer("");
			
			int shortNameTextIndex = 0 ;
			int wordCount = wordList.size();//总词条
			for (int i = 0; i < shortText; i++) {
				
				if (wordCount > 256) {
					shortNameTextIndex = in.readInt16();
				}else{
					shortNameTextIndex = in.readUnsignedByte();
				}
				
				sb.append(wordAt(wordList, shortNameTextIndex));
				
			}
			text = sb.toString();
			
		}
		
		return text;
	}

	
	
	
	
	/**
	 * 解析广播地图信息
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static BroadenMapGuideInfo parseBroadenMapGuide(BlockedInputStream in) throws IOException{
		
		// 广播地图放大图数据信息
		int broadenMapCount  = in.readInt16() -2;
		
		BroadenMapGuideInfo broadenMapGuideInfo = new BroadenMapGuideInfo();
		// 放大图对应引导点指令码
		int code = in.readUnsignedByte();
		broadenMapGuideInfo.setCode((short) code);
		
		// 放大图宽
		int broadenMapWidth = in.readInt16() * 5;
		broadenMapGuideInfo.setWidth(broadenMapWidth);
		
		// 放大图高
		int broadenMapHeight = in.readInt16() * 5;
		broadenMapGuideInfo.setHeight(broadenMapHeight);
		
		//中心点
		int cx = in.readInt32() ;
		// The center is read x first, then y, and stored as (cy, cx). Every link point and
		// roundabout point below is an offset from this center.
		int cy = in.readInt32() ; 
		GeoPoint dci= new GeoPoint(cy, cx);
		broadenMapGuideInfo.setCenter(dci);
		// The grid sizes use the same ×2560/80 scale as the point offsets. For example, 100
		// becomes 3200, and the bounds below then reach 1600 on each side of the center.
		int gridWidth = 2560 * in.readInt16()/80 ;
		
		int gridHeight = 2560 * in.readInt16()/80 ;
		
		// 线集合
		int broadenMapLinks = 0;
		int startLon = 0;
		int startLat = 0;
		int count = 0;
		
		broadenMapCount -= 18;
		broadenMapLinks = in.readUnsignedByte();
		if (broadenMapLinks > 0) {
			BroadenMapLink[] links = new BroadenMapLink[broadenMapLinks];
			// Each link is a 16-bit point count followed by that many pairs of 16-bit offsets,
			// using 2 + count×4 bytes.
			for (int j = 0; j < broadenMapLinks; j++) {
				
				count = in.readInt16();
				if (count > 0) {
					GeoPoint[] points = new GeoPoint[count];
					for (int i = 0; i < count; i++) {
						int x = 0;
						int y = 0;
						//广播地图坐标转经纬度
						{
							x =in.readInt16();
							y =in.readInt16();
							
							// The arithmetic multiplies before dividing, so an offset of 10
							// becomes 320 and is added to the center longitude.
							x =  (x *2560)/80 ;
							y =  (y *2560)/80 ;
							
							x = x + dci.longitude;
							y = y + dci.latitude;
							
						}
						startLon = x;
						startLat = y;
						GeoPoint gp = new GeoPoint(startLat, startLon);
						points[i] = gp;
					}
					BroadenMapLink bml = new BroadenMapLink();
					bml.setPoints(points);
					links[j] = bml;
				}
				
				// The remaining byte count is reduced for every link, including links whose count
				// is not positive.
				broadenMapCount = broadenMapCount - (2+count*4);
				
			}
			broadenMapGuideInfo.setLinks(links);
		}
		
		// The roundabout block follows the links only when hasRoundAbout is true for the info
		// built so far.
		boolean hasImgct = broadenMapGuideInfo.hasRoundAbout();
		if (hasImgct) {
			//如果有环岛信息 
			BroadenMapRoundAbout broadenMapRoundAbout = new BroadenMapRoundAbout();
			
			int broadenMapLonlat = 0;
			//环岛坐标点的个数
			broadenMapLonlat =  in.readUnsignedByte();
			
			// 圆形热区
			int radiClick = in.readUnsignedByte();
			broadenMapRoundAbout.setRadius((short) radiClick);
			
			//剩余大小
			broadenMapCount = broadenMapCount - 2;
			
			if (broadenMapLonlat > 0) {
				GeoPoint[] defiantPoints = new GeoPoint[broadenMapLonlat];
				for (int j = 0; j < broadenMapLonlat; j++) {
					int x = 0;
					int y = 0;
					{
						x =in.readInt16();
						y =in.readInt16();
						
						x =  (x *2560)/80 ;
						y =  (y *2560)/80 ;
						
						x = x + dci.longitude;
						y = y + dci.latitude;
					}
					
					//环岛点坐标
					GeoPoint defPoint = new GeoPoint(y, x);
					defiantPoints[j] = defPoint;
				}
				broadenMapRoundAbout.setPoints(defiantPoints);
				
				//剩余大小
				broadenMapCount = broadenMapCount - (broadenMapLonlat*4); 
				
			}
			broadenMapGuideInfo.setRoundAbout(broadenMapRoundAbout);
			
		}
		
		// Whatever the declared length still covers is skipped, so the next section of the guide
		// point starts in the right place.
		if (broadenMapCount > 0) {
			
			//剩余数据跳过
			skipFully(in, broadenMapCount);
		}
		
		int gloutx = dci.longitude;
		int gloutk = dci.latitude;
		
		// The bounds form a box grid-width wide and grid-height tall centered on the center point.
		// For example, a center longitude of 5000 with a grid width of 3200 spans 3400 to 6600.
		int txLeft = gloutx - gridWidth /2;
		int ltLeft = gloutk - gridHeight /2;
		
		GeoPoint leftTop = new GeoPoint(ltLeft, txLeft);
		
		
		int rbLeft = gloutx + gridWidth /2;
		int rtLeft = gloutk + gridHeight /2;
		
		GeoPoint rigBut = new GeoPoint(rtLeft, rbLeft);
		
		GeoRect geoRect = new GeoRect(leftTop, rigBut);
		broadenMapGuideInfo.setBounds(geoRect);
		
		return broadenMapGuideInfo;
	}
	
	
	/**
	 * 解析简单引导信息
	 * @param in
	 * @param wordList
	 * @return
	 * @throws IOException
	 */
	private static SimpleGuideInfo[] parseSimpleGuides(BlockedInputStream in,ArrayList<String> wordList) throws IOException {
		// Returns null when the count is 0. Each entry has two distances scaled by 5, a code byte,
		// a word count byte, then that many word indexes joined into its text.
		SimpleGuideInfo[] info = null;
		int simpleCount = in.readUnsignedByte();
		if (simpleCount > 0) {
			info = new SimpleGuideInfo[simpleCount];
			for (int i = 0; i < simpleCount; i++) {
				info[i] = new SimpleGuideInfo();
				// 分段距离
				info[i].setMaxDistance( in.readInt16() * 5);
				info[i].setNearDistance(in.readInt16() * 5);
				short sccp = (short) in.readUnsignedByte();
				
				// The byte is already unsigned, so the code is in 0–255 when parseGuidePoint
				// filters it.
				info[i].setCode((short)(sccp &0xff));
				
				int simpYinTiao = in.readUnsignedByte();
				StringBuffer sb = new StringBuffer("");
				
				int shortNameTextIndex = 0 ;
				int wordCount = wordList.size();//总词条
				for (int j = 0; j < simpYinTiao; j++) {
					
					if (wordCount > 256) {
						shortNameTextIndex = in.readInt16();
					}else{
						shortNameTextIndex = in.readUnsignedByte();
					}
					
					sb.append(wordAt(wordList, shortNameTextIndex));
				}
				// 词条对应集合
				info[i].setText(sb.toString());
			}
		}
		return info;
	}
	
}
