package com.uu.guide.business.eeye;

/**
 * Byte array plus read position. The parser methods advance the offset as they consume bytes. Data
 * starts as null, and the parsers then return null or 0.
 */
public class EEyeBuffer
{
	/** 
	* @param data
	*/
	public final void setData(byte[] data)
	{
		// Stores the reference without copying.
		this.data = data;
	}

	/** 
	* @return data
	*/
	public final byte[] getData()
	{
		return this.data;
	}

	/** 
	* @param offset
	*/
	public final void setOffset(int offset)
	{
		this.offset = offset;
	}

	/** 
	* @return offset
	*/
	public final int getOffset()
	{
		return this.offset;
	}

	/*********************************define******************************************/
    /**
	* @var data 缓存数据
	*/
    private byte[] data = null;

	/**
	* @var offset 偏移量
	*/
    private int offset = 0;

    /**
	* @var capacity 容量
	*/
    private int capacity = 0;
    /*********************************define******************************************/
}
