/*
 * Holds the results of one electronic-eye lookup: nearby and other eye lists, the raw per-block
 * holders, and a finished flag. The lists start empty, and the setters replace them by reference.
 */
package com.uu.guide.business.eeye;

import com.uu.guide.bean.EEyeInfo;

import java.util.ArrayList;
import java.util.List;

public class EEyeBundle
{
	
	public final void finish()
	{
		this.finished = true;
	}
	
	/** 
	* @param nearbyEyes
	*/
	public final void setNearbyEyes(List<EEyeInfo> nearbyEyes)
	{
		this.nearbyEyes = nearbyEyes;
	}

	/** 
	* @return nearbyEyes
	*/
	public final List<EEyeInfo> getNearbyEyes()
	{
		return this.nearbyEyes;
	}

	/** 
	* @param otherEyes
	*/
	public final void setOtherEyes(List<EEyeInfo> otherEyes)
	{
		this.otherEyes = otherEyes;
	}

	/** 
	* @return otherEyes
	*/
	public final List<EEyeInfo> getOtherEyes()
	{
		return this.otherEyes;
	}

	/** 
	* @return holders
	*/
	public final List<EEyeHolder> getHolders()
	{
		// Returns the stored list itself; there is no setter, so callers add holders to this list
		// directly.
		return this.holders;
	}

	/*********************************define******************************************/
	private boolean ready = false;

	/**
	* @var finished 流程状态完成
	*/
	private boolean finished = false;

	/**
	* @var nearbyEyes 附近电子眼列表
	*/
	private List<EEyeInfo> nearbyEyes = new ArrayList<EEyeInfo>();
	
	/**
	* @var otherEyes 其他电子眼列表
	*/
	private List<EEyeInfo> otherEyes = new ArrayList<EEyeInfo>();
	
	/**
	* @var holders 电子眼查询原始返回结构表
	*/
	private List<EEyeHolder> holders = new ArrayList<EEyeHolder>();
	/*********************************define******************************************/
}
