/*
 * Fetches electronic-eye block data from the server and keeps parsed packets in one cache file
 * under the external cache directory. fetchFromServer builds a GET URL listing each requested
 * block id and type, then stores the raw response bytes in the given EEyeBuffer. saveToCache
 * appends each packet as a 4-byte HIGH_LOW length followed by its bytes. loadFromCache reads those
 * records back and parses each with EEyeParser. It keeps packets whose key was requested and
 * removes matched keys from the caller's list, so that list ends up holding only keys not found in
 * the file.
 */
package com.uu.guide.business.eeye;

import com.uu.common.network.connect.ConnectionException;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.guide.config.ServerConfig;
import com.uu.guide.util.ByteOrderConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class EEyeCache
{
	/** 
	* @brief getCacheFile
	* @return File
	*/
	private static File getCacheFile()
	{
		return new File(ExStorageFileConfig.getCacheDir() + File.separator + "eeye");
	}
	
	/** 
	* @brief fetchFromServer
	* @param blocks
	* @param cache
	* @return boolean
	*/
	public static boolean fetchFromServer(ArrayList<BlockKey> blocks,EEyeBuffer cache)
	{
		boolean success = false;
		// An empty key list sends no request and returns false.
		if(blocks.size()>0)
		{
			int[] blockIds = new int[blocks.size()];
			int[] blockTypes = new int[blocks.size()];
			for(int i=0;i<blocks.size();i++)
			{
				BlockKey block = (BlockKey)blocks.get(i);
				// A null entry leaves 0 in both arrays, so it is still sent as block 0.0.
				if(block!=null)
				{
					blockIds[i] = block.getBlockId();
					blockTypes[i] = block.getBlockType();
				}
			}
			
	        String url = buildRequestUrl(blockIds,blockTypes);
			try
			{
				ConnectionResult result = new ConnectionRequestBuilder()
						.setUrl(url).useGet().build().execute();
		        if(result.isSuccess()&&result.hasData())
		        {
		        	cache.setData(result.getBytes());
		        	success = true;
		        }
		        else
		        {
		        	success = false;
		        }
			}
			catch (ConnectionException e)
			{
				e.printStackTrace();
				success = false;
			}
		}
	    
		return success;
	}
	
	/** 
	* @brief buildRequestUrl 
	* @param blockIds
	* @param blockTypes
	* @return String
	*/
	private static String buildRequestUrl(int[] blockIds,int[] blockTypes)
	{
		String url = null;
		if(blockIds.length==blockTypes.length)
		{
			StringBuffer buffer = new StringBuffer(ServerConfig.getInstance().getServerUrl());
			buffer.append("/apollo/eeye?");
			buffer.append("blk=");
			
			for(int i=0 ; i<blockIds.length ; i++)
			{
				try
				{
					if(i==0)
					{
						// For blocks (12,3) and (15,3) the parameter becomes blk=12.3%2C15.3,
						// because the comma is encoded together with the second pair.
						buffer.append(URLEncoder.encode(blockIds[i]+"."+blockTypes[i],"UTF-8"));
					}
					else
					{
						buffer.append(URLEncoder.encode(","+blockIds[i]+"."+blockTypes[i],"UTF-8"));
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return url;
				}
			}
			
			buffer.append("&mintype="+"0");
			url = buffer.toString();
		}
		return url;
	}

	/** 
	* @brief loadFromCache 
	* @param keys
	* @return
	*/
	public static ArrayList<EEyePacket> loadFromCache(ArrayList<BlockKey> keys)
	{
		ArrayList<EEyePacket> cache = new ArrayList<EEyePacket>();
		
		File file = getCacheFile();

		FileInputStream fis = null;
		boolean deleteFlag = false;
		try
		{
			// A missing or unreadable file gives an empty list and leaves the caller's keys
			// untouched.
			if(!file.exists()||!file.canRead())
			{
				file.createNewFile();
				return cache;
			}
			byte[] buffer = null;
			int index = 0;
			int length = (int)file.length();
			fis = new FileInputStream(file);
			while(index<length)
			{
				buffer = new byte[4];
				fis.read(buffer);
				index+=4;
				int bufferLength = ByteOrderConverter.fromBytes(buffer, ByteOrderConverter.ByteOrder.HIGH_LOW);
				// A length of 0 or less, or of 100000 or more, marks the file as corrupt, and the
				// finally block deletes it.
				if(bufferLength>=maxRecordSize || bufferLength<=minRecordSize)
				{
					deleteFlag = true;
					break;
				}
				buffer = new byte[bufferLength];
				fis.read(buffer);
				index+=bufferLength;
				EEyeBuffer eeyeCache = new EEyeBuffer();
				eeyeCache.setOffset(0);
				eeyeCache.setData(buffer);
				EEyePacket packet = EEyeParser.parsePacket(eeyeCache);
				if(packet!=null)
				{
					BlockKey blockKey = packet.getKey();
					int i;
					for(i=0 ; i<keys.size() ; i++)
					{
						// BlockKey.equals compares both id and type. Only the first matching key
						// is taken and removed, so a later record for the same block is skipped.
						if(blockKey.equals(keys.get(i)))
                           break;
					}
					if(i<keys.size())
					{
						cache.add(packet);
						keys.remove(i);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any read or parse error also deletes the whole file. Packets collected before the
			// error are still returned.
			deleteFlag = true;
		}
		finally
		{
			if(fis!=null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(deleteFlag)
			{
				file.delete();
			}
		}
		
		return cache;
	}
	
	/** 
	* @brief saveToCache 
	* @param eeyePackets
	* @return boolean
	*/
	public static boolean saveToCache(ArrayList<EEyePacket> eeyePackets)
	{
		File file = getCacheFile();
		
		FileOutputStream fos = null;
		try
		{
			if(!file.exists())
			{
				file.createNewFile();
			}
			
			// Append mode makes records pile up across calls; nothing here drops older records for
			// the same block.
			fos = new FileOutputStream(file,true); // 追加文件
			byte[] buffer = null;
			for(int i=0 ; i<eeyePackets.size() ; i++)
			{
				byte[] tempBuffer =eeyePackets.get(i).getBuffer().getData();
				buffer = ByteOrderConverter.toBytes(tempBuffer.length, ByteOrderConverter.ByteOrder.HIGH_LOW);
				fos.write(buffer);
				fos.write(tempBuffer);
			}

			fos.flush();
			fos.close();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(fos!=null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
			// A write error deletes the file, which also discards previously cached records, and
			// the method returns false.
			file.delete();
		}
		
		return false;
	}
	
	/*********************************define******************************************/
	private static int maxRecordSize = 100*1000;
	private static int minRecordSize = 0;
	/*********************************define******************************************/
}
