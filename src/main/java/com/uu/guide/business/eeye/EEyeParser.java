/*
 * Decodes electronic-eye binary data, reading integers high byte first. readHeader reads a 4-byte
 * header and returns a packet count. parsePacket cuts one packet, a 10-byte header plus 14-byte
 * records, out of a shared buffer and advances that buffer's offset. toEEyeHolder then decodes the
 * packet's records into EEyeInfo objects.
 */
package com.uu.guide.business.eeye;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.EEyeInfo;

import java.util.ArrayList;

/***
 * 电子眼解析器
 * 提供相关数据的解析方式 
 */
public class EEyeParser
{
	/**
	 * Combines two bytes high first; for example, bytes 0x01,0x02 give 258.
	 */
	private static short readShort(byte[] b, int i)
	{
	   return (short) (((int) (b[i] << 8) & 0XFF00) | (int) (b[i + 1] & 0XFF));
	}

	private static int readInt(byte[] b, int i)
	{
	   return (int) ((int)readShort(b, i) << 16 & 0XFFFF0000) | ((int) readShort(b, i + 2) & 0XFFFF);
	}
	
	/***
	 * 加载获取电子眼数据 
	 * @param packet 已解析的电子眼包
	 * @return
	 */
	public static EEyeHolder toEEyeHolder(EEyePacket packet)
	{
		EEyeBuffer buffer = packet.getBuffer();
		// When the packet came from parsePacket, the offset is 10, which skips the copied header.
		int offset = buffer.getOffset();
		byte[] data = buffer.getData();
		
		EEyeHolder holder = new EEyeHolder();
		ArrayList<EEyeInfo> eeyeList = new ArrayList<EEyeInfo>();
        int point = offset;
		
		for (int i = 0; i < packet.getCount(); i++)
		{
			EEyeInfo eeyeInfo = new EEyeInfo();
			// Record layout: the ints at 4 and 0 become the first and second GeoPoint arguments,
			// the heading short sits at 8, and the bytes at 10 to 13 hold type, speed limit, road
			// level and subtype.
			eeyeInfo.setPoint(new GeoPoint(readInt(data, point + 4), readInt(data, point + 0)));
			eeyeInfo.setHeading(readShort(data, point + 8));
			eeyeInfo.setType(data[point + 10]);
			eeyeInfo.setSpeedLimit(data[point + 11]);
			eeyeInfo.setRoadLevel(data[point + 12]);
			eeyeInfo.setSubType(data[point + 13]);
			eeyeInfo.setSource(1);
			eeyeList.add(eeyeInfo);
			point += 14;
		}
		
		holder.setBlock(packet.getKey());
		holder.setEeyeList(eeyeList);
		return holder;
	}
	
	/***
	 * 组装所需解析的包 
	 * 
	 * @param eeyeBuffer
	 * @return
	 */
	public static EEyePacket parsePacket(EEyeBuffer eeyeBuffer)
	{
		EEyePacket eeyePacket = new EEyePacket();
		EEyeBuffer buffer = null;
		int offset = eeyeBuffer.getOffset();
		byte[] data = eeyeBuffer.getData();
		
		BlockKey key = new BlockKey();
		int point = 0;
		// Requires the 10-byte header, read relative to the offset: block id int at 0, block type
		// int at 4, count short at 8.
		if(data!=null && data.length >= (offset+10))
		{
			key.setBlockId(readInt(data, point + offset + 0));
			key.setBlockType(readInt(data, point + offset + 4));
			eeyePacket.setKey(key);
			eeyePacket.setCount(readShort(data, point + offset + 8));
			// With count 3 the packet needs 3*14+10 = 52 bytes from the offset; otherwise the
			// method returns null and the offset stays unchanged.
			if(data.length >= (offset + eeyePacket.getCount() * 14 + 10))
				buffer = new EEyeBuffer();
			else
				return null;
		}
		else
		{
			return null;
		}
		
		try
		{
			buffer.setData(new byte[ eeyePacket.getCount() * 14 + 10]);
			System.arraycopy(data,offset, buffer.getData(), 0, eeyePacket.getCount() * 14 + 10);
			// The copy keeps the header, so the packet's own offset starts at 10, which is where
			// toEEyeHolder begins reading.
			buffer.setOffset(10);
			eeyePacket.setBuffer(buffer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// Moves the source offset past this packet so the next call reads the following one.
		eeyeBuffer.setOffset( eeyePacket.getCount() * 14 + offset+10 );
		return eeyePacket;
	}
	
	/** 
	* @brief readHeader 
	* @param eeyeBuffer
	*/
	public static int readHeader(EEyeBuffer eeyeBuffer)
	{		
		int offset = eeyeBuffer.getOffset();
		byte[] data = eeyeBuffer.getData();
		
		int point = 0;
		int count = 0;//每个包体数量
		if(data!=null && data.length >= (offset+4))
		{
			int first = readShort(data, point + offset + 0);
			// A nonzero first short leaves the count at 0, but the 4 header bytes are still
			// skipped.
			if(first == 0)
			{
				count = readShort(data, point + offset + 2);
			}
			offset = offset + 4;
		}
		else
		{
			return 0;
		}
		
		eeyeBuffer.setOffset(offset);
		return count;
	}

}
