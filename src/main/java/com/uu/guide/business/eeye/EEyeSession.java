/*
 * Tracks one electronic-eye session: whether it is active or finished, its timestamp, the EEyeInfo
 * it refers to and a string tag. activate sets the active flag. reset returns every field to its
 * starting value and gives the session a fresh EEyeInfo instead of clearing the old one.
 */
package com.uu.guide.business.eeye;

import com.uu.guide.bean.EEyeInfo;

/***
 * 对单个电子眼会话定义
 *
 */
public class EEyeSession
{
   /***
    * 初始化相关定义 
    */
   public EEyeSession(){
      this.tag = "";
      this.info = new EEyeInfo();
   }
   
   /***
    * 清除当前会话 
    */
   public final void reset(){
      this.active = false;
      this.finished = false;
      this.timestamp = 0;
      this.tag = "";
      // Assigns a new object, so an EEyeInfo still held by a caller keeps its contents.
      this.info = new EEyeInfo();
   }
   
   /***
    * 获得本次会话完成标志 
    */
   public final boolean getFinished(){
      return this.finished;
   }
   
   /***
    * 设置会话激活
    */
   public final void activate(){
      this.active = true;
   }
	
   /**
    * 查询本次会话是否激活 
    */
   public final boolean getActive(){
      return this.active;
   }
   
   /*** 
    * 设置会话时间戳 
    * @param timestamp 对应的会话时间戳
    */
   public final void setTimestamp(long timestamp)
   {
      this.timestamp = timestamp;
   }
   
   /*** 
    * 获得会话时间戳 
    */
   public final long getTimestamp()
   {
      return this.timestamp;
   }
   
   /*** 
    * 设置会话实体 
    * @param info 对应的会话实体
    */
   public final void setInfo(EEyeInfo info)
   {
      // Stores the reference as given; passing null makes getInfo return null until the next
      // reset.
      this.info = info;
   }
   
   /*** 
    * 获取会话实体 
    */
   public final EEyeInfo getInfo()
   {
      return this.info;
   }
   
   /*** 
    * 设置会话标记 
    * @param tag 对应的会话标记
    */
   public final void setTag(String tag)
   {
      this.tag = tag;
   }
   
   /*** 
    * 获取会话标记 
    */
   public final String getTag()
   {
      return this.tag;
   }
	
	/********************************************************************************/
	/** 
	*  @var active 本次会话是否激活
	*/
	private boolean active = false;
	
	/**
	* @var finished 本次会话是否完成
	*/
	private boolean finished = false;
	
	/**
	* @var timestamp 对应的会话时间戳
	*/
    private long timestamp = 0;
    
    /**
	 * @var info 对应的会话实体
	 */
    private EEyeInfo info;
    
    /** 
	 * @var tag 会话分类标签
	 */
    private String tag = "";
    /********************************************************************************/
}
