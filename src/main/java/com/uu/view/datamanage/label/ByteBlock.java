package com.uu.view.datamanage.label;

import android.util.Log;

import com.uu.common.log.SimpleLog;

import java.io.DataInputStream;
import java.io.IOException;

public class ByteBlock
{
	byte[] data = null;
	int defaultSize = 20;
	int offset = 0;
	int size = this.defaultSize;

	public final void readBlock(DataInputStream stream)
	{
		try
		{
			// The length counts 2-byte units, so 10 allocates 20 bytes. readFully fills exactly that
			// many bytes.
			int length = stream.readUnsignedShort();
			this.data = new byte[length * 2];
			stream.readFully(this.data);
			
		}
		catch (IOException e)
		{
			SimpleLog.log("tiledata", Log.getStackTraceString(e));
			
		}
		
	}
	
	public final void setData(byte[] data)
	{
		this.data = data;
	}
}
