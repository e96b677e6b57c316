package com.uu.guide.business.area;

import android.text.TextUtils;

import com.uu.common.hardware.ProviderFactory;

/**
 * Turns area changes into one spoken prompt. At most one prompt is pending at a time, and each
 * prompt is spoken at most once.
 */
public class AreaEnterNotifier
{
   /** 
    * @param area initial area
    */
   public AreaEnterNotifier(AreaInfo area)
   {
      currentArea = area;
   }
   
   /** 
    * @brief updates the current area and builds the prompt for an area change
    * @param area
    */
   public final void updateArea(AreaInfo area)
   {
      synchronized (this)
      {
         try
         {
            StringBuffer buffer = new StringBuffer();
            // With no previous area, no prompt is built, so the first update only records the
            // area.
            if (currentArea != null)
            {
               // In the same city, a prompt is made only when the district changes. In a new city,
               // the prompt names the city, plus the district when its name differs from the
               // city's.
               if (currentArea.getCityName().equals(area.getCityName()))
               {
                  if (!currentArea.getDistrictName().equals(area.getDistrictName()))
                  {
                     buffer.append("*12,");
                     buffer.append(new StringBuilder().append("您已进入").append(area.getDistrictName()).toString());
                  }
               }
               else
               {
                  buffer.append("*12,");
                  buffer.append(new StringBuilder().append("您已进入").append(area.getCityName()).toString());
                  if (!area.getCityName().equals(area.getDistrictName()))
                     buffer.append(area.getDistrictName());
               }
            }
            
            String message = buffer.toString();
            // An empty message leaves sent and pendingSend as they were.
            if (!TextUtils.isEmpty(message))
            {
               pendingMessage = message;
               sent = false;
               // pendingSend is set when sendPending ran before any prompt existed. From then on,
               // new prompts are spoken as soon as they are built.
               if (pendingSend)
               {
                  ProviderFactory.getInstance().getVoiceProvider().speak(pendingMessage);
                  sent = true;
               }
            }
         }
         finally
         {
            // The area advances even if building the prompt throws, so the next update compares
            // against the new area.
            currentArea = area;
         }
      }
   }
   
   /** 
    * @brief sends the pending prompt, or marks it to be sent once available
    */
   public final void sendPending()
   {
      synchronized (this)
      {
         // If no prompt exists yet, the call switches to immediate mode instead of speaking, and
         // sent stays true until the next prompt.
         if (!sent)
         {
            sent = true;
            if (!TextUtils.isEmpty(pendingMessage))
            {
               ProviderFactory.getInstance().getVoiceProvider().speak(pendingMessage);
            }
            else
               pendingSend = true;         
         }
      }
   }
   
   /** 
    * @var currentArea current area info
    */
   private AreaInfo currentArea;
   
   /** 
    * @var pendingSend whether the next prompt is sent immediately
    */
   private boolean pendingSend;
   
   /** 
    * @var sent whether the prompt has been sent
    */
   private boolean sent;
   
   /** 
    * @var pendingMessage prompt for the last area change
    */
   private String pendingMessage;
}
