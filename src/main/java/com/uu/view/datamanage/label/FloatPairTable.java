/*
 * Reads a point list from a tile data stream: an unsigned count byte, a signed code byte, then
 * count pairs of unsigned bytes stored as floats from 0 to 255 in xs and ys.
 */
package com.uu.view.datamanage.label;

import android.util.Log;

import com.uu.common.log.SimpleLog;

import java.io.DataInputStream;
import java.io.IOException;

public class FloatPairTable implements LayerItem
{
	public short code;
	public float[] xs;
	public float[] ys;

	public final void read(DataInputStream stream)
	{
		try
		{
			int count = stream.readUnsignedByte();
			this.code = ((short)stream.readByte());
			this.xs = new float[count];
			this.ys = new float[count];
			for (int i = 0; i < count; i++)
			{
				this.xs[i] = (0xFF & stream.readUnsignedByte());
				this.ys[i] = (0xFF & stream.readUnsignedByte());
			}
			
		}
		catch (IOException e)
		{
			// On a read error, entries not yet read stay 0.
			SimpleLog.log("tiledata", Log.getStackTraceString(e));
		}
	}
}
