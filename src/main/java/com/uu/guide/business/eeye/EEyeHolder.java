package com.uu.guide.business.eeye;

import com.uu.guide.bean.EEyeInfo;

import java.util.ArrayList;

/**
 * Parsed cameras of one block. Defaults are a (0,0) key and an empty list. The setters store the
 * given references without copying.
 */
public class EEyeHolder
{   
	/** 
	* @param block
	*/
	public final void setBlock(BlockKey block)
	{
		this.block = block;
	}

	/** 
	* @return block
	*/
	public final BlockKey getBlock()
	{
		return this.block;
	}

	/** 
	* @param eeyeList
	*/
	public final void setEeyeList(ArrayList<EEyeInfo> eeyeList)
	{
		this.eeyeList = eeyeList;
	}

	/** 
	* @return eeyeList
	*/
	public final ArrayList<EEyeInfo> getEeyeList()
	{
		return this.eeyeList;
	}

	/**
	* @var block 块唯一标识
	*/
	private BlockKey block = new BlockKey();

	/**
	* @var eeyeList 电子眼列表
	*/
	private ArrayList<EEyeInfo> eeyeList = new ArrayList<EEyeInfo>();
   
}
