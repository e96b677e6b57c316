package com.uu.guide.business.eeye;

/**
 * One parsed block: its key, its camera count, and a buffer holding a copy of the header and
 * records, read from offset 10.
 */
public class EEyePacket
{
	/** 
	* @param count
	*/
	public final void setCount(int count)
	{
		this.count = count;
	}

	/** 
	* @return count
	*/
	public final int getCount()
	{
		return this.count;
	}

	/** 
	* @param buffer
	*/
	public final void setBuffer(EEyeBuffer buffer)
	{
		this.buffer = buffer;
	}

	/** 
	* @return buffer
	*/
	public final EEyeBuffer getBuffer()
	{
		return this.buffer;
	}

	/** 
	* @param key
	*/
	public final void setKey(BlockKey key)
	{
		this.key = key;
	}

	/** 
	* @return key
	*/
	public final BlockKey getKey()
	{
		return this.key;
	}

	/**
	 * @var count 包内电子眼个数
	 */
	private int count;

	/**
	 * @var buffer 包数据
	 */
	private EEyeBuffer buffer;

	/**
	 * @var key 包的block唯一标识
	 */
	private BlockKey key;
	
}
