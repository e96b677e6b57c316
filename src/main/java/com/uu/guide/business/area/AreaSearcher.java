package com.uu.guide.business.area;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.GEOHelper;
import com.uu.search.SearchModule;
import com.uu.search.addr.AddrRequire;
import com.uu.search.addr.bean.AddrInfo;

/**
 * Runs address searches on background threads. A new search starts only once the location has
 * moved beyond distanceThreshold from the last search center.
 */
public class AreaSearcher
{
   /**
    * @interface ResultListener search result listener
    */
   public interface ResultListener
   {
      void onResult(AddrInfo result);
   }
   
   /**
    * @param center search center
    * @param listener search result listener
    */
   public AreaSearcher(GeoPoint center, ResultListener listener)
   {
      this.listener = listener;
      this.center = center;
      // A null center gets a (0,0) placeholder and no initial search. Otherwise a search starts at
      // once, with searching set until its result arrives.
      this.searching = center != null;
      if (this.center == null)
         this.center = new GeoPoint(0,0);
      else
         new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               final AddrRequire request = new AddrRequire();
               request.setPoint(AreaSearcher.this.center);
               request.prepare();
               SearchModule.getInstance();
               SearchModule.searchAddress(request, new AreaSearchListener(AreaSearcher.this));
            }
         }).start();
   }
   
   public final void enable()
   {
      enabled = true;
   }
   
   /** 
    * @brief starts a new search when the location has moved far enough
    * @param center
    */
   public final void onLocationUpdate(GeoPoint center)
   {
      boolean startSearch;
      // Updates are ignored until enable() is called and while a search is running. The first
      // accepted update always searches.
      if (!searching && enabled)
      {
         if (!initialized)
         {
            // The center is updated in place, so the GeoPoint object passed to the constructor is
            // reused as the search center.
            this.center.set(center);
            initialized = true;
            startSearch = true;
         }
         else
         {
            // Each point is passed as longitude, then latitude.
            double distance = GEOHelper.distance(center.longitude, center.latitude, this.center.longitude, this.center.latitude);
            if(distance>distanceThreshold) //start new search 
            {
               this.center.set(center);
               startSearch = true;
            }
            else
            {
               startSearch = false;
            }
         }
            if (startSearch)
               startSearch();
      }
   }
   
   public synchronized final void startSearch()
   {
      if (!searching)
      {
         // For an invalid center nothing starts and searching stays false.
         if (center.isValid())
         {
            // Set before the thread starts. AreaSearchListener clears it on every result.
            searching = true;
            new Thread(new Runnable()
            {
               @Override
               public void run()
               {
                  final AddrRequire request = new AddrRequire();
                  request.setPoint(center);
                  request.prepare();
                  SearchModule.getInstance();
                  SearchModule.searchAddress(request, new AreaSearchListener(AreaSearcher.this));
               }
            }).start();
         }
      }
   }
   
   /** 
    * @var center current search center
    */
   private GeoPoint center;
   
   /** 
    * @var initialized whether a location has been received
    */
   private boolean initialized;
   
   /** 
    * @var enabled whether location updates trigger searches
    */
   private boolean enabled;
   
   /** 
    * @var searching whether a search is running
    */
   volatile boolean searching;
   
   /** 
    * @var distanceThreshold search again threshold
    */
   volatile int distanceThreshold = 5000;
   
   /** 
    * @var listener search result listener
    */
   ResultListener listener;
   

}
