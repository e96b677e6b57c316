/*
 * Builds lists of chained RouteSegment objects, called branches, around a location. On a first
 * match, matchRoutes takes cached blocks overlapping a square around the user position and makes
 * one branch per link crossing it, plus a reverse copy for type-1 roads. Otherwise buildBranches
 * derives a capped radius, and seedBranch cuts a start segment from the matched hypothesis, then
 * from each unfiltered hypothesis on a new link. expandBranch walks linked roads depth-first,
 * records each dead end or radius cutoff, and splices onto earlier branches via mergeBranch;
 * insertJunctions then adds connectors. branches and both visit maps are shared state emptied by
 * reset.
 */
package com.uu.rm.branch;

import android.graphics.Point;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.log.SimpleLog;
import com.uu.rm.cache.BlockIndex;
import com.uu.rm.cache.GridKey;
import com.uu.rm.cache.MatchPrefetcher;
import com.uu.rm.cache.MatchedBlock;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.cache.RouteLoader;
import com.uu.rm.candidate.Candidate;
import com.uu.rm.candidate.Hypothesis;
import com.uu.rm.routematch.RouteMatchConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class BranchSearch{
	
	/**
	 * 路段分支搜索：
	 * 		从候选点所在路段出发，在搜索半径内深度遍历相连的路段，生成路线分支；
	 * 		分支生成完成后，在路口分段处插入连接路段。
	 */
	
	//用于保存路段分支
	public List<List<RouteSegment>> branches = new ArrayList<List<RouteSegment>>();
	
	// 局部更新做起始判断
	private Map<RouteSegment, Boolean> startVisited = new HashMap<RouteSegment, Boolean>();

	// 局部更新做每个路段只走一次的判断
	private Map<RouteSegment, Boolean> visited = new HashMap<RouteSegment, Boolean>();
	
	/**
	 * matchRoutes calls this on a first match and buildBranches calls it before seeding, so no
	 * branch or visit mark from an earlier location survives into a new search.
	 */
	public final void reset(){
		this.branches.clear();
		this.startVisited.clear();
		this.visited.clear();
	}
	
	/**
	 * 对类型为1的路段，把反方向的路线段插入到路线分支中，已有相同路段时合并范围
	 * @param segs
	 * @param seg
	 */
	private static void addCandidate(List<RouteSegment> segs, RouteSegment seg){
		// Only type-1 roads get a reverse copy; for any other road type segs is left unchanged.
		boolean added = false;
		RouteSegment reverseSeg = new RouteSegment();
		if(seg.road.getType() == 1){
			// The copy swaps start and end indices, points reverse back at the original and
			// doubles the weight, e.g. a segment 0->5 with weight 30 yields 5->0 with weight 60.
			reverseSeg.endIndex = seg.startIndex;
			reverseSeg.startIndex = seg.endIndex;
			reverseSeg.road = seg.road;
			reverseSeg.routeData = seg.routeData;
			reverseSeg.reverse = seg;
			reverseSeg.weight = seg.weight * 2;
			
			// 检查segs中是否已经有相同路段
			for (int i = 0; i < segs.size(); i++) {
				RouteSegment _seg = segs.get(i);
				if(!(_seg.equals(reverseSeg))){
					continue;
				}
				_seg.mergeRange(reverseSeg);
				added = true;
				break;
			}
			
			if(!added){
				segs.add(reverseSeg);
			}
		}
	}
	
	/**
	 * Keeps a link as soon as one polyline edge touches rt, either by an endpoint inside rt or by
	 * the edge's bounding box intersecting, containing or lying inside rt; the break stops testing
	 * that link after its first hit.
	 */
	private static List<RouteLink> findCrossingSegments(GeoRect rt, List<BlockIndex> overlapped) {
		List<RouteLink> result = new ArrayList<RouteLink>();
		for (int i = 0; i < overlapped.size(); i++) {
			BlockIndex bi = overlapped.get(i);
			MatchedBlock el = bi.matched;
			for (int j = 0; j < el.segments.size(); j++) {
				RouteLink c = el.segments.get(j);
				for (int k = 0; k < c.xs.length - 1; k++) {
					// Vertices are turned into absolute points through the link's tile before
					// being compared with rt.
					Point s = c.tile.toPoint(c.xs[k], c.ys[k]);
					Point e = c.tile.toPoint(c.xs[k + 1], c.ys[k + 1]);
					if(rt.containsPoint(s.x, s.y) || rt.containsPoint(e.x, e.y)){
						result.add(c);
						break;
					}
					// Testing the edge's box catches an edge that crosses rt while both of its
					// endpoints lie outside it.
					GeoRect nrt = GEOHelper.normalizedRect(s.x, s.y, e.x, e.y);
					if(rt.intersects(nrt.getLeft(), nrt.getTop(), nrt.getRight(), nrt.getBottom()) 
							|| rt.contains(nrt) 
							|| nrt.contains(rt)	){
						result.add(c);
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 从候选点设置的路网分支搜索: 
	 * 1. 先从当前匹配的候选路段生成分支
	 * 2. 再从其他未过滤、未作为起点的候选路段生成分支
	 * 3. 搜索范围由速度、时间差、精度和RouteMatchConfig.DEF_SEARCH_RANGE计算，并做上限限制
	 */
	private void buildBranches(LocationInt user, Candidate s) {
		List<Hypothesis> hypotheses = s.hypotheses;
		//计算搜索范围，时间差*两点速度的最大值
		LocationInt back = s.location;
		// The radius starts as the larger speed times receivedAt divided by 1000, e.g. speeds 8
		// and 10 with receivedAt 3000 give 30.
		int range = (int) (Math.max(user.speed, back.speed) * (user.receivedAt / 1000.0));
		//范围至少设置为flagsRaw的两倍
		int disRange = user.flagsRaw * 2;
		if(range < disRange){
			range = disRange;
		}
		// Each accuracy contributes at least 10, e.g. user accuracy 5 and previous accuracy 25
		// give acc = 10 + 25 = 35.
		int acc = user.accuracy;
		if(user.accuracy < 10){
			acc = 10;
		}
		if(back.accuracy < 10){
			acc += 10;
		}else{
			acc +=back.accuracy;
		}
		// Continuing the example, the radius is 40 + DEF_SEARCH_RANGE + 35 before the cap below.
		int mfdis = range + RouteMatchConfig.DEF_SEARCH_RANGE + acc;
		//最大路网分支范围限制：等级为0的道路500米，其他150米
		
		if(s != null && s.matchResult != null){
			Hypothesis h = hypotheses.get(s.index);
			if(h.link.road.getLevel() == 0){
				mfdis = mfdis > 500 ? 500 : mfdis; 
			}else{
				mfdis = mfdis > 150 ? 150 : mfdis; 
			}
		}else{
			mfdis = mfdis > 150 ? 150 : mfdis; 
		}
		
		// Resetting after the radius is computed but before seeding keeps the matched link's
		// startVisited entry alive for the loop below.
		reset();
		
		// 先加入mmRoutech，所有其他分支末梢可以接上它
		if(s.index != -1){
			Hypothesis m = hypotheses.get(s.index);
			startVisited.put(m.link, true);
			
			//首先生成主路段
			seedBranch(mfdis, m);
		}
		
		//生成其他路段分支
		for (int i = 0; i < hypotheses.size(); i++) {
			if(i == s.index){
				continue;
			}
			Hypothesis h = hypotheses.get(i);
			if(startVisited.size() == 0 || !startVisited.containsKey(h.link)){
				if (h.filtered == false) { // 只检查有效点
					// 生成路段分支之前，被访问过的标志清掉
					visited.clear();
					
					// 从开始访问路段开始算，之后所有路段只允许走一次，需要在此保存开始路段
					startVisited.put(h.link, true);
					
					//生成路段分支
					seedBranch(mfdis, h);
				}
			}
		}
		// A large branch count is only logged; no branch is dropped.
		if(this.branches.size() > 10){
			SimpleLog.warn("sunmap", "路线分支个数：" + this.branches.size());
		}
	}
	
	/**
	 * 计算从当前路段进入下一条链接后的累计距离，超过搜索半径时只取链接的一部分
	 * @param mfdis 搜索半径
	 * @param s 当前路段
	 * @param link 下一条链接
	 * @param reverse 方向标志，决定下一条链接的起止下标
	 * @param nextSeg 在这里改变的是nextSeg的startIndex和endIndex
	 * @return 返回累计距离
	 */
	private static int computeStepCost(int mfdis, RouteSegment s,
			RouteLink link, boolean reverse, RouteSegment nextSeg) {
		// The connector between the current road and link adds its length to the cost; a null
		// connector adds 0.
		RouteLink connector = s.road.buildConnector(s.startIndex < s.endIndex, link);
		int connectorLength = connector == null ? 0 : connector.length;
		/*
		 * 如果link 是 oneway, 这里根据reverse设置这段link 的 startIndex 和 endIndex，
		 * 并返回 s.weight 加上 current link 与此link之间的 connectorLength
		 */
		int len = 0;
		// A one-way link is taken whole in the direction given by reverse, and its own length is
		// not added, so the cost grows only by the connector.
		if(link.isOneWay()){
			if(reverse){
				nextSeg.startIndex = 0;
				nextSeg.endIndex = (short) link.lengths.length;
			}else{
				nextSeg.startIndex = (short) link.lengths.length;
				nextSeg.endIndex = 0;
			}
			len = connectorLength + s.weight;
		}else{
			// A two-way link first tries its full length; if the total passes mfdis it is summed
			// again piece by piece and cut after the first piece that reaches mfdis.
			len = link.length + s.weight + connectorLength;
			if(reverse){
				// Example: weight 100, no connector, lengths {20,30,40}, mfdis 140. The full total
				// 190 exceeds 140, so the sum reaches 120 then 150 at i=1, giving indices 0->2 and
				// cost 150.
				if(len > mfdis){
					len = connectorLength + s.weight;
					for (short i = 0; i < link.lengths.length; i++) {
						len += link.lengths[i];
						if(len >= mfdis){
							nextSeg.startIndex = 0;
							nextSeg.endIndex = (short) (i + 1);
							break;
						}
					}
				}else{
					nextSeg.startIndex = 0;
					nextSeg.endIndex = (short) link.lengths.length;
				}
			}else{
				if(len > mfdis){
					//abandon link beyond search radius from branch end, but connect to it
					len = connectorLength + s.weight;
					// Walking back from the last piece with the same numbers, 100 + 40 = 140 is
					// reached at i=2, giving indices 3->2 and cost 140.
					for (short i = (short) (link.lengths.length - 1); i >= 0; i--) {
						len += link.lengths[i];
						if(len >= mfdis){
							nextSeg.startIndex = (short) link.lengths.length;
							nextSeg.endIndex = i;
							break;
						}
					}
				}else{
					nextSeg.startIndex = (short) link.lengths.length;
					nextSeg.endIndex = 0;
				}
			}
		}
		// The cost may reach or pass mfdis, which makes expandBranch end the branch at this
		// segment.
		return len;
	}
	
	//遍历搜索分支
	private void expandBranch(int mfdis, Hypothesis routeData, RouteSegment routeSeg) {
		// segs is the current path, next stacks the link index chosen at each level, and nextIndex
		// is the next link of the top segment to try.
		RouteSegment currentSeg = routeSeg;
		// 插入currentSeg
		List<RouteSegment> segs = new ArrayList<RouteSegment>();
		segs.add(currentSeg);
		
		// 应该记下走入当前路段的path
		Stack<Integer> next = new Stack<Integer>();
		// The 0 pushed for the seed is matched by the pop that follows removing the seed itself,
		// so every removal has a stack entry.
		next.push(0);
		// 开始遍历
		int nextIndex = 0;
		while(segs.size() != 0){
			// 从最后一个路段开始
			currentSeg = segs.get(segs.size() - 1);
			// 检测能否进行下一步
			List<RouteLink> followLinks = currentSeg.getLinks();
			// A segment with no following links or with weight at or over mfdis ends the path: the
			// whole path is copied into branches and the walk resumes at the parent's next link.
			boolean noway = (followLinks == null || followLinks.size() == 0 || currentSeg.weight >= mfdis);
			if(noway){
				branches.add(new ArrayList<RouteSegment>(segs));
				segs.remove(segs.size() - 1);
				nextIndex = (Integer) next.pop() + 1;
				continue;
			}else{
				// 没到尽头，但是 走点下标超过segment里link数
				if(followLinks.size() <= nextIndex){
					//没有路了，退回上个路段
					segs.remove(segs.size() - 1);
					// Every link of this segment has been tried, so it is removed without
					// recording a branch; its sub-paths were recorded at their own ends.
					nextIndex = (Integer) next.pop() + 1;
				}else{
					// 创建下一个关联segment
					RouteLink nextLink = followLinks.get(nextIndex);
					RouteSegment nextSeg = new RouteSegment();
					nextSeg.routeData = routeData;
					nextSeg.reverse = currentSeg;
					nextSeg.road = nextLink;

					boolean reverse = false;
					// A synthetic road supplies the direction through its reversed flag; otherwise
					// the direction is whether the current road's node at its travel end equals
					// the next link's start node.
					if(currentSeg.road.synthetic){
						reverse = currentSeg.road.reversed;
					}else{
						// Running start to end, the shared node is the current road's end node;
						// running backwards it is its start node.
						if(currentSeg.startIndex < currentSeg.endIndex){
							reverse = currentSeg.road.endNode.equals(nextSeg.road.startNode);
						}else{
							reverse = currentSeg.road.startNode.equals(nextSeg.road.startNode);
						}
					}
					// 计算累加距离
					int len = computeStepCost(mfdis, currentSeg, nextLink, reverse, nextSeg);
					// Three checks follow in order: a segment already on the path, or the same
					// road, is skipped to avoid loops; a segment that began an earlier branch is
					// spliced on by mergeBranch; a segment already visited from this start records
					// the path so far and stops.
					nextSeg.weight = len;
					//如果下一条路的链接与当前正在搜索路段相同
					if(segs.contains(nextSeg) || currentSeg.road.equals(nextLink)){
						//检测是否走了个闭环，（没有走过第二次）否则跳过转到下一个
						nextIndex++;
						continue;
					}
					//在之前的分支中出现过
					if(startVisited.size() != 0 && startVisited.containsKey(nextSeg)){
						//从0开始找，保证所有分支末梢（currentSeg的所有路段）都加上这个路线
						// 经过需要合并的线，以后就没必要迭代到缩尽头了
						this.mergeBranch(routeData, segs, nextSeg);
						
						//继续路段分支，跳到下一个
						nextIndex++;
						// After a merge the walk does not descend into nextSeg, since the spliced
						// copy already reaches the ends of that earlier branch.
						continue;
					}
					//在之前的分支中有对应路段链接
					//nextSeg如果已经是当前分支中正在探索的已经遇过的节点，则在此中断，否则会死循环
					if(visited.size() != 0 && visited.containsKey(nextSeg)){
						// The path up to currentSeg is recorded although currentSeg still has
						// links, so the same path can be added once per already-visited neighbour.
						branches.add(new ArrayList<RouteSegment>(segs));
						//不继续遍历该路段，跳到下一个
						nextIndex++;
						continue;
					}
					//分支有效，插入这一段
					segs.add(nextSeg);
					// 保存
					visited.put(nextSeg, true);

					// The pushed index lets the pop after this child finishes resume at the
					// following link.
					next.push(nextIndex);
					// 开始新的path
					nextIndex = 0;
				}
			}
		}
	
	}
	/**
	 * 合并分支
	 * @param routeData
	 * @param segs
	 * @param nextSeg
	 */
	private void mergeBranch(Hypothesis routeData, List<RouteSegment> segs, RouteSegment nextSeg) {
		// 在之前的路线分支中搜索
		int pt = -1;
		// Only the first segment of each branch is compared and the first hit is used; with no hit
		// nothing is added.
		for (int j = 0; j < branches.size(); j++) {
			List<RouteSegment> bc = branches.get(j);
			if(bc.get(0).equals(nextSeg)){
				pt = j;
				break;
			}
		}
		// 这里只从第一个segment匹配，完全有可能没有匹配上
		if(pt != -1){
			// 新建中间缓存，用来迭代该mmRoutech的末梢到没有分支
			List<RouteSegment> path = new ArrayList<RouteSegment>(segs);

			List<RouteSegment> nsegs = this.branches.get(pt);

			// 拷贝之前的权重
			int weight = path.get(path.size() - 1).weight;
			int count = 0;
			for (int k = count; k < nsegs.size(); k++) {
				//尾部有交汇的线，给这条线的末梢
				RouteSegment s = nsegs.get(k);
				RouteSegment d = new RouteSegment();
				d.road = s.road;
				d.startIndex = s.startIndex;
				d.endIndex = s.endIndex;
				//加上之前的权重
				d.weight = s.weight + weight;
				d.routeData = routeData;
				d.closed = s.closed;
				// Each copy points back to the element before it in path, so the spliced chain
				// stays linked while the earlier branch itself is left untouched.
				d.reverse = path.get(path.size() - 1);
				path.add(d);
				// 继续从末尾加入
			}
			// 加到合并分支（两个branch的合并）
			branches.add(path);
		}

	}
	/**
	 * 从候选点所在路段生成起始路段（长度不超过搜索半径），再由它遍历所有分支
	 */
	private void seedBranch(int mfdis, Hypothesis mm) {
		// The seed starts at pos and runs in the matched link's direction until its weight reaches
		// mfdis or the road ends.
		RouteLink road = mm.link.road;
		short pos = mm.pos;
		RouteSegment sg = new RouteSegment();
		sg.road = road;
		sg.routeData = mm;
		
		//角度方向、offset、weight、RouteLink 
		if(mm.link.startIndex < mm.link.endIndex){
			//分支点在最佳匹配点线条线开头正方向之后，一直到搜索半径内为止。
			sg.weight = road.lengths[pos] - mm.offset;
			sg.startIndex = pos;
			for (int i = pos; i < road.lengths.length; i++) {
				if(i != pos){
					sg.weight += road.lengths[i];
				}
				if(sg.weight >= mfdis){
					sg.endIndex = (short)(i + 1);
					break;
				}else if(i == road.lengths.length - 1){
					sg.endIndex = (short)(i + 1);
					break;
				}
			}
		}else{
			//分支点在最佳匹配点线条线开头反方向之后，一直到搜索半径内为止。
			sg.weight = road.lengths[pos - 1] - mm.offset;
			sg.startIndex = pos;
			for (int i = pos; i > 0; i--) {
				if(i != pos){
					sg.weight += road.lengths[i - 1];
				}
				if(sg.weight >= mfdis){
					sg.endIndex = (short) (i - 1);
					break;
				}else if(i == 1){
					sg.endIndex = (short) (i - 1);
					break;
				}
			}
		}
		// A one-way seed restarts at weight 0, so its own length does not count toward the radius.
		if(sg.road.isOneWay()){
			sg.weight = 0;
		}
		
		//以第一个路段为起点，遍历所有分支
		List<RouteSegment> segs = new ArrayList<RouteSegment>();
		segs.add(sg);
		// segs only ever holds the seed, so expandBranch runs once for it.
		for (int i = 0; i < segs.size(); i++) {
			RouteSegment routeSeg = segs.get(i);
			expandBranch(mfdis, mm, routeSeg);
		}
	}
	
	/**
	 * @param once 首次匹配
	 * @param userPos 用户定位点
	 * @param s 候选点
	 */
	public final void matchRoutes(boolean once, LocationInt userPos, Candidate s){
		// A first match builds only the grab branches below; buildBranches and insertJunctions do
		// not run.
		if(once){
			this.reset();
			// 地图全局定位点，初始路线分支加入的依据
			int edgeRange = (int) (1200 * 60 * RouteMatchConfig.DEF_GRAB_SHORT_RANGE / (255.0 * MatchPrefetcher.tileScale));
			GeoRect bound = new GeoRect(userPos.longitudeRaw - edgeRange, userPos.latitudeRaw + edgeRange,
					userPos.longitudeRaw + edgeRange, userPos.latitudeRaw - edgeRange);
			List<BlockIndex> overlapped = new ArrayList<BlockIndex>();
			for (Map.Entry<GridKey, BlockIndex> ob : RouteLoader.cache.entrySet()) {
				BlockIndex bi = ob.getValue();
				// Each cached block's rectangle is built from its origin with a fixed width and
				// height, and the block is kept when it intersects, contains or lies inside the
				// square.
				GeoRect rt = new GeoRect((int) bi.originX(), (int) bi.originY() + 48000,
						(int) (bi.originX() + 72000.0), (int) bi.originY());
				if(bound.intersects(rt.getLeft(), rt.getTop(), rt.getRight(), rt.getBottom()) || bound.contains(rt) || rt.contains(bound)){
					overlapped.add(bi);
				}
			}
			if(overlapped.size() != 0){
				//首次匹配，分支生成逻辑
				//根据加载的块路段，所有路段各作为一个分支
				List<RouteLink> segs = findCrossingSegments(bound, overlapped);
				// Each crossing link becomes its own branch spanning vertex 0 to its last vertex,
				// plus its reverse copy for type-1 roads; routeData is not set on these segments.
				for (int i = 0; i < segs.size(); i++) {
					//创建路段集
					List<RouteSegment> seglist = new ArrayList<RouteSegment>(2);
					//创建链接路段，插入路段集
					RouteLink m = segs.get(i);
					RouteSegment rm = new RouteSegment();
					rm.road = m;
					rm.startIndex = 0;
					rm.endIndex = (short) (m.xs.length - 1);
					seglist.add(rm);
					//插入反方向的路段
					addCandidate(seglist, rm);
					branches.add(seglist);
				}
			}
		}else{
			// Junctions are added only after all branches are finished, because insertJunctions
			// walks the complete lists.
			this.buildBranches(userPos, s);
			this.insertJunctions();
		}
	}
	/**
	 * 在路口分段处插入连接路段
	 */
	private void insertJunctions() {
		// Branches are examined only up to index 20, and within each only pairs up to index 20,
		// counting inserted connectors.
		for (int i = 0; i < this.branches.size(); i++) {
			if(i > 20){
				break;
			}
			List<RouteSegment> segs = this.branches.get(i);
			if(segs.size() <= 1){
				continue;
			}
			for (int j = 0; j < segs.size() - 1; j++) {
				if(j > 20){
					break;
				}
				RouteSegment now = segs.get(j);
				// Pairs with a synthetic road on either side get no connector.
				if(now.road.synthetic || segs.get(j + 1).road.synthetic){
					continue;
				}
				// The direction given to buildConnector is whether the segment runs from start
				// toward end.
				boolean north = now.startIndex  < now.endIndex; 
				RouteLink connector = now.road.buildConnector(north, segs.get(j + 1).road);
				if(connector != null){
					// The connector spans index 0 to 1 and copies weight, routeData and closed
					// from the segment before it.
					RouteSegment seg = new RouteSegment();
					seg.road = connector;
					seg.startIndex = 0;
					seg.endIndex = 1;
					seg.weight = now.weight;
					seg.routeData = now.routeData;
					seg.reverse = now;
					seg.closed = now.closed;
					segs.add(j + 1, seg);
					// This step plus the loop's own moves past the connector, so the next pair
					// starts at the segment that followed now.
					j++;
				}
			}
		}
	}
}
