/*
 * Turns the current route's guide points into running guide tasks as the vehicle advances.
 * RouteGuideManager's worker calls update with each location. update finds the guide point ahead
 * by distance, adds its tasks and those of the points it links to, and prunes finished tasks. It
 * then starts, advances or stops each task by its remaining distance. triggeredIndices records
 * which points already added tasks, so none are added twice. refreshRoute must load the route
 * before update does anything, reset drops tasks and route, and guideTasks doubles as the lock for
 * the task list and the index set.
 */
package com.uu.guide.business.route;

import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.GuidePoint;
import com.uu.guide.bean.UFOInfo;

import java.util.ArrayList;

/**
 * 路线任务动作类
 */

class RouteTaskManager {
	private DriveRoute route = null;
	/**
	 * Set when the current guide point advances or by markDirty; makes the next update rescan the
	 * links of earlier points.
	 */
	private boolean dirty;
	/**
	 * False until the first update that finds a guide point, which triggers without pruning.
	 */
	private boolean started;
	private ArrayList<Integer> triggeredIndices;
	private ArrayList<RouteGuideBase> guideTasks;
	private static final RouteTaskManager INSTANCE = new RouteTaskManager();

	public static RouteTaskManager getInstance() {
		return INSTANCE;
	}

	private RouteTaskManager() {
		this.guideTasks = new ArrayList<RouteGuideBase>();
		this.triggeredIndices = new ArrayList<Integer>();
	}

	public final void refreshRoute() {
		route = DriveRouteStore.getInstance().getCurrentRoute();
	}

	public final void reset() {
		// Each task is reset before the list is cleared; route becomes null, so update does
		// nothing until refreshRoute.
		synchronized ( guideTasks ) {
			route = null;
			started = false;
			if ( guideTasks.size() > 0 ) {
				for ( int i = 0; i >= 0 && i < guideTasks.size(); ++i ) {
					guideTasks.get(i).reset();
				}
				guideTasks.clear();
			}
			triggeredIndices.clear();
		}
	}

	public final void markDirty() {
		dirty = true;
	}

	public final void update(final UFOInfo info) {
		if ( route == null ) {
			return;
		}
	    // Nothing is added or driven while RouteTracker reports off route.
	    if ( !RouteTracker.getInstance().isOnRoute() ) {
	    	return;
	    }
	    int index;
	    ArrayList<GuidePoint> springs;
	    GuidePoint latestSpring = null;
		int springIndex = SimpleGuideProxy.getCurrentIndex();
	    int distance = SimpleGuideProxy.getLinkDistance();
	    springs = route.getGuidePoints();
	    int springSize = springs.size();
	    // Scans from the last stored index to the first point whose getTotalDistance() exceeds the current
	    // distance. If none does, index is clamped to the last point. An empty list or a stored
	    // index past the end leaves latestSpring null.
	    for ( index = springIndex; index < springSize; ++index ) {
	    	latestSpring = springs.get(index);
	    	if ( distance < latestSpring.getTotalDistance() ) {
	    		break;
	    	}
	    }
		// Example: totals 100, 300, 600, distance 350, stored index 0: the loop stops at index 2.
		// With distance 700 it runs to 3 and is clamped to 2, still the last point.
		if ( index == springSize ) {
			index = springSize - 1;
		}
	    if ( latestSpring != null ) {
	    	// 引导初始化
			if ( !started ) {
				started = true;
				triggerPoint( latestSpring );
				SimpleGuideProxy.setCurrentIndex(index);
			}
			// 上一个引导点与当前引导点比较
			else if ( index > springIndex ) {
				// On advancing, finished tasks are reset and removed, and indices up to the
				// previous stored index are forgotten before the new point triggers.
				synchronized ( guideTasks ) {
					for ( int i = 0; i >= 0 && i < guideTasks.size(); ) {
						RouteGuideBase task = guideTasks.get(i);
						if ( task.isFinished() ) {
							task.reset();
							guideTasks.remove(i);
						} else {
							i++;
						}
					}
					int lastIndex = SimpleGuideProxy.getCurrentIndex();
					for ( int i = 0; i < triggeredIndices.size(); ) {
						int triggerdIndex = triggeredIndices.get(i);
						if ( triggerdIndex <= lastIndex ) {
							triggeredIndices.remove(i);
						} else {
							i++;
						}
					}
				}
				triggerPoint(latestSpring);
				SimpleGuideProxy.setCurrentIndex(index);
			}

			// Any advance past the stored index, including on the first call, schedules the link
			// rescan below.
			if ( index - springIndex > 0 ) {
				dirty = true;
			}
		}
	    dirtyCheck:
	    if( dirty ) {
	      dirty = false;
	      synchronized ( guideTasks ) {
	    	  if ( route == null ) {
	    		  break dirtyCheck;
	    	  }
	    	  springs = route.getGuidePoints();
	    	  if ( springs != null ) {
	    		  springSize = springs.size();
		    	  if ( springSize <= 0 ) {
			          break dirtyCheck;
		    	  }
	    	  } else {
	    		  springSize = 0;
	    	  }
	          // For each point before the current one, adds the tasks of linked points lying
	          // beyond it and not yet triggered. Example: current index 4 and point 1 linking [5,
	          // 2] adds point 5's tasks and skips 2. A link index outside the list ends the whole
	          // scan.
	          int lastIndex = SimpleGuideProxy.getCurrentIndex();
	          GuidePoint p;
	          ArrayList<Integer> autoTriggeredSprings;
	          pointLoop:
	          for( int i = 0; i < lastIndex; ++i ) {
	        	  p = springs.get(i);
	        	  autoTriggeredSprings = p.getLinkPointIndexes();
	        	  if ( autoTriggeredSprings != null ) {
	        		  for ( Integer triggeredIndex : autoTriggeredSprings ) {
	        			  if ( triggeredIndex < 0 || triggeredIndex >= springSize ) {
	        				  break pointLoop;
	        			  }
	        			  GuidePoint triggeredSpring = springs.get(triggeredIndex);
	        			  if  ( triggeredSpring != null ) {
	        				  if ( triggeredIndex > lastIndex && !triggeredIndices.contains(triggeredIndex) ) {
	        					  guideTasks.addAll(triggeredSpring.getGuideItems());
	        					  triggeredIndices.add(triggeredIndex);
	        				  }
	        			  }
	        		  }
	        	  }
	          }
	      }
	    }
		synchronized ( guideTasks ) {
			if ( guideTasks.size() == 0 ) {
				return;
			}
			if ( route != null ) {
				int n = SimpleGuideProxy.getLinkDistance();
				// Distances are measured from SimpleGuideProxy.getLinkDistance(). Active tasks stop when nearby
				// and otherwise report progress. Unfinished idle tasks start once in range;
				// finished ones wait for pruning.
				for ( RouteGuideBase task : guideTasks ) {
					// Every task measures its remaining distance from the same link distance n,
					// read once per update.
					int lastDistance = task.remainingFrom(n);
					if ( task.isActive() ) {
						if ( task.isNearby(info, lastDistance) ) {
							task.stop();
						} else {
							task.onProgressChanged(lastDistance);
						}
					} else if ( !task.isFinished() ) {
						if ( task.isInRange(info, lastDistance) ) {
							task.start(info, lastDistance);
						}
					}
				}
			}
	    }
	}

	/**
	 * Adds the point's own tasks, keyed by its index, then those of its auto-triggered points. An
	 * out-of-range index returns early and skips the remaining auto points.
	 */
	private void triggerPoint( final GuidePoint target ) {
		synchronized ( guideTasks ) {
			if ( target != null  ) {
				int currentIndex = target.getIndex();
				// The key is the index the point reports, not its position in the list.
				if ( !triggeredIndices.contains(currentIndex) ) {
					guideTasks.addAll(target.getGuideItems());
					triggeredIndices.add(currentIndex);
				}
				ArrayList<Integer> autoTriggeredSprings = target.getLinkPointIndexes();
				if ( autoTriggeredSprings != null ) {
					GuidePoint autoSpring;
					for ( Integer triggeredIndex : autoTriggeredSprings ) {
						if ( triggeredIndex < 0 || triggeredIndex >= route.getGuidePoints().size() ) {
							return;
						} else {
							autoSpring = route.getGuidePoints().get(triggeredIndex);
							if  ( autoSpring != null ) {
								if ( !triggeredIndices.contains(triggeredIndex) ) {
									guideTasks.addAll(autoSpring.getGuideItems());
									triggeredIndices.add(triggeredIndex);
								}
							}
						}
					}
				}
			}
		}
	}
}
