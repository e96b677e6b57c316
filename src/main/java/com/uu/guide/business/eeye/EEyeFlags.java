package com.uu.guide.business.eeye;

/**
 * Per-broadcast state flags, all starting false.
 */
public class EEyeFlags
{
   
   /** 
   * @var soundFinished 第一次声音播报结束
   */
   private boolean soundFinished = false;
   
   /** 
   * @var dangerSaid 第一次语音提示
   */
   private boolean dangerSaid = false;
   
   /** 
   * @var broadcastFinished 脉冲结束
   */
   private boolean broadcastFinished = false;
   
   /** 
   * @var violationSaid 运用在电子眼静默式播报类型中 
   */
   private boolean violationSaid = false;
}
