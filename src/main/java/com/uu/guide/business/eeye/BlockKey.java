package com.uu.guide.business.eeye;

public class BlockKey
{
	/**
	* @param blockId
	*/
	public final void setBlockId(int blockId){
		this.blockId = blockId;
	}
	
	/**
	* @return blockId
	*/
	public final int getBlockId(){
		return this.blockId;
	}
	
	/**
	* @param blockType
	*/
	public final void setBlockType(int blockType){
		this.blockType = blockType;
	}
	
	/**
	* @return blockType
	*/
	public final int getBlockType(){
		return this.blockType;
	}
	
    /** 
    * @brief equals 
    * @param obj
    * @return boolean
    */
    @Override
    public boolean equals(Object obj){
    	// The caller must pass a non-null BlockKey. Any other argument makes the cast or the field
    	// access throw. Keys match only when both id and type are equal.
    	BlockKey blockKey = (BlockKey)obj;
    	return (blockKey.blockId == this.blockId)
    			&& (blockKey.blockType == this.blockType);
    }
	
	/*********************************define******************************************/
	/**
	* @var blockId 对应接口block 位置信息
	*/
	private int blockId;
	
	/**
	* @var blockType 对应接口block 类型信息
	*/
    private int blockType;
	/*********************************define******************************************/
}
