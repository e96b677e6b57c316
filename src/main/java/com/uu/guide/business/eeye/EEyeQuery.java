package com.uu.guide.business.eeye;

import com.uu.common.geometry.bean.GeoPoint;

import java.util.ArrayList;

/***
 * 电子眼查询条件结构体 
 *
 */
public class EEyeQuery
{

	/** 
	* @param loading
	*/
	public final void setLoading(boolean loading)
	{
		this.loading = loading;
	}

	/** 
	* @return loading
	*/
	public final boolean getLoading()
	{
		return this.loading;
	}

	/** 
	* @param ready
	*/
	public final void setReady(boolean ready)
	{
		this.ready = ready;
	}

	/** 
	* @return ready
	*/
	public final boolean getReady()
	{
		return this.ready;
	}

	/** 
	* @return center
	*/
	public final GeoPoint getCenter()
	{
		// Returns the live point. The center is changed by mutating it, since there is no setter.
		return this.center;
	}

	/** 
	* @return blockKeys
	*/
	public final ArrayList<BlockKey>  getBlockKeys()
	{
		// Returns the live list. Passing it to loadFromCache removes the keys that were found.
		return this.blockKeys;
	}
	
	/** 
	* @var loading 状态标识加载  
	*/
    private boolean loading = false;
    
    /** 
	* @var ready 当前条件是否可用
	*/
    private boolean ready = false;
    
    /** 
	* @var center 请求定位点地理位置
	*/
    private GeoPoint center = new GeoPoint(0,0);
    
    /** 
	* @var previousCenter 上次所请求定位点地理位置
	*/
    private GeoPoint previousCenter = new GeoPoint(0,0);

    /** 
	* @var blockKeys 所请求处理所有block唯一标识
	*/    
    private ArrayList<BlockKey> blockKeys = new ArrayList<BlockKey> ();
}
