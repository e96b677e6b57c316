/*
 * Reads a table of key/value pairs from a tile data stream into two parallel short arrays. For
 * type codes 1 through 6, readPairs parses the same layout: one unsigned byte giving the pair
 * count, then that many pairs of unsigned bytes, key first, so keys[i] and values[i] belong
 * together.
 */
package com.uu.view.datamanage.label;

import android.util.Log;

import com.uu.common.log.SimpleLog;

import java.io.DataInputStream;
import java.io.IOException;

public class BytePairTable implements LayerItem
{
	public short[] keys;
	public short[] values;

	public final void readPairs(DataInputStream stream, short type)
	{
		// A type outside 1 to 6 matches no case and returns without touching keys or values, so
		// their earlier contents are kept.
		switch (type)
		{
		case 1:
			try
			{
				// The count is 0 to 255; a count of 0 leaves both arrays empty but not null.
				int count = stream.readUnsignedByte();
				this.keys = new short[count];
				this.values = new short[count];
				for (int i = 0; i < count; i++)
				{
					// Each key and value is 0 to 255, so the short cast never goes negative.
					this.keys[i] = ((short)stream.readUnsignedByte());
					this.values[i] = ((short)stream.readUnsignedByte());
				}
				return;
			}
			catch (IOException e)
			{
				// On a read failure both arrays are already allocated, so entries after the failed
				// read stay 0.
				SimpleLog.log("tiledata", Log.getStackTraceString(e));
				return;
			}
		// Types 2 to 6 repeat the case 1 layout byte for byte, so a change to the format has to be
		// made in every case.
		case 2:
			try
			{
				int count = stream.readUnsignedByte();
				this.keys = new short[count];
				this.values = new short[count];
				for (int i = 0; i < count; i++)
				{
					this.keys[i] = ((short)stream.readUnsignedByte());
					this.values[i] = ((short)stream.readUnsignedByte());
				}
				return;
			}
			catch (IOException e)
			{
				SimpleLog.log("tiledata", Log.getStackTraceString(e));
				return;
			}
		case 3:
			try
			{
				int count = stream.readUnsignedByte();
				this.keys = new short[count];
				this.values = new short[count];
				for (int i = 0; i < count; i++)
				{
					this.keys[i] = ((short)stream.readUnsignedByte());
					this.values[i] = ((short)stream.readUnsignedByte());
				}
				return;
			}
			catch (IOException e)
			{
				SimpleLog.log("tiledata", Log.getStackTraceString(e));
				return;
			}
		case 4:
			try
			{
				int count = stream.readUnsignedByte();
				this.keys = new short[count];
				this.values = new short[count];
				for (int i = 0; i < count; i++)
				{
					this.keys[i] = ((short)stream.readUnsignedByte());
					this.values[i] = ((short)stream.readUnsignedByte());
				}
				return;
			}
			catch (IOException e)
			{
				SimpleLog.log("tiledata", Log.getStackTraceString(e));
				return;
			}
		case 5:
			try
			{
				int count = stream.readUnsignedByte();
				this.keys = new short[count];
				this.values = new short[count];
				for (int i = 0; i < count; i++)
				{
					this.keys[i] = ((short)stream.readUnsignedByte());
					this.values[i] = ((short)stream.readUnsignedByte());
				}
				return;
			}
			catch (IOException e)
			{
				SimpleLog.log("tiledata", Log.getStackTraceString(e));
				return;
			}
		case 6:
			try
			{
				int count = stream.readUnsignedByte();
				this.keys = new short[count];
				this.values = new short[count];
				for (int i = 0; i < count; i++)
				{
					this.keys[i] = ((short)stream.readUnsignedByte());
					this.values[i] = ((short)stream.readUnsignedByte());
				}
				return;
			}
			catch (IOException e)
			{
				SimpleLog.log("tiledata", Log.getStackTraceString(e));
				return;
			}
		}
	}
}
