/*
 * Handles one address search result for an AreaSearcher. It forwards results that have a city to
 * the searcher's listener, sets the re-search distance, then clears the searching flag so a new
 * search can start.
 */
package com.uu.guide.business.area;

import com.uu.search.addr.AddrSearchListener;
import com.uu.search.addr.bean.AddrInfo;

class AreaSearchListener implements AddrSearchListener
{
   
   /** 
    * @param  searcher associated areaSearcher 
    */
   AreaSearchListener(AreaSearcher searcher)
   {
      this.searcher = searcher;
   }
   
   /** 
    * @param code search result code
    * @param result search result
    */
   @Override
   public final void onSearchResult(int code, AddrInfo result)
   {
      if((code == 0) && (result != null))
      {
         if(result.getCity()!=null)
         {
            if(searcher.listener!=null)
            {
               searcher.listener.onResult(result);
            }
            searcher.distanceThreshold = 5000;
         }
      }
      else
      {
         // A failed or null result lowers the threshold to 1000, so a retry needs a shorter move.
         searcher.distanceThreshold = 1000;
      }
      
      searcher.searching = false;
      
   }
   
   /**
    * @var searcher
    */
   final AreaSearcher searcher;
}
