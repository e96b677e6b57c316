/*
 * Runs a loop that, while running is set, obtains a socket connection, reads fixed-layout location
 * records from it, turns each into an android Location with a Bundle of extras and passes it to
 * RouteMatchModule.updateLocation. On any error both sockets are closed and set to null, so the
 * next pass of the loop connects again.
 */
package com.uu.rm.log;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.common.util.BlockedInputStream;
import com.uu.rm.RouteMatchModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class LogReceiver implements Runnable {
	/**
	 * host and port are used only when listenAsServer is false.
	 */
	private String host = System.getProperty("uu.server") == null ? "192.168.8.240" : "127.0.0.1";
	private int port = 5554;
	public ServerSocket serverSocket = null;
	private boolean listenAsServer = true;
	/**
	 * Volatile so another thread's change is seen; it is checked only between records, so a
	 * blocked read holds the thread until data or an error arrives.
	 */
	public static volatile boolean running = false;

	BlockedInputStream input;

	@Override
	public void run() {
		SimpleLog.info("sunmap", "接收log线程开启...");
		Socket s = null;
		while (running) {
			try {
				if (s == null) {
					// 开始连接服务器
					SimpleLog.info("sunmap", "连接服务器...");
					if (listenAsServer) {
						// A new server socket is bound on each reconnect; the error paths close
						// and clear it so the port can be bound again.
						serverSocket = new ServerSocket(12345); // 打开这个port的server socket
						
						s = serverSocket.accept();
						InputStream ins = s.getInputStream();
						input = new BlockedInputStream(ins);
					} else {
						s = new Socket(host, port);
						InputStream ins = s.getInputStream();
						input = new BlockedInputStream(ins);
					}
				}
				// 按顺序从数据流里读取一条定位记录
				//GPS两个点信息
				double longitudeRaw	 		= (double)input.readDouble();
				double latitudeRaw 			= (double)input.readDouble();
				double longitudeEncrypted	= (double)input.readDouble();
				double latitudeEncrypted 	= (double)input.readDouble();
				//定位点info
				float accuracy = (float) input.readFloat();
				// 以下两个值读取后不使用
				input.readFloat();
				input.readDouble();
				float bearing = (float) input.readFloat();
				float speed = (float) input.readFloat();
				long txtime = (long)input.readLong();
				// 同步记录的interval
				int frequency = input.readIntValue();

				Location temp = new Location("gps");
				Bundle bu = new Bundle();
				//解密信息
				if(longitudeRaw == -1 || latitudeRaw == -1){
					temp.setLongitude(longitudeEncrypted);
					temp.setLatitude(latitudeEncrypted);
					bu.putBoolean("decrypted", true);
				}else{
					temp.setLongitude(longitudeRaw);
					temp.setLatitude(latitudeRaw);
					bu.putBoolean("decrypted", false);
				}
				temp.setAccuracy(accuracy);
				// A bearing or speed of -1 means no value, so it is removed rather than set.
				if(bearing == -1){
					temp.removeBearing();
				}else{
					temp.setBearing(bearing);
				}
				if(speed == -1){
					temp.removeSpeed();
				}else{
					temp.setSpeed(speed);
				}
				temp.setTime(txtime);
				//log载体数据
				bu.putInt("frequency", frequency);
				temp.setExtras(bu);
				RouteMatchModule.getInstance().updateLocation(temp);
			} catch (IOException e) {
				// 关闭连接，下一轮重新连接
				try {
					// An IOException closes and clears both sockets and logs only if closing
					// fails; any other Throwable also logs its own stack trace.
					if (serverSocket != null) {
						serverSocket.close();
						serverSocket = null;
					}
					if (s != null) {
						s.close();
						s = null;
					}
				} catch (IOException ex) {
					SimpleLog.error("sunmap", Log.getStackTraceString(e));
				}
			} catch (Throwable e) {
				try {
					if (serverSocket != null) {
						serverSocket.close();
					}
					if (s != null) {
						s.close();
					}
				} catch (IOException ex) {
					SimpleLog.error("sunmap", Log.getStackTraceString(ex));
				}
				// Clearing after the close attempt, even when closing threw, forces a fresh
				// connection on the next pass.
				serverSocket = null;
				s = null;
				SimpleLog.error("sunmap", Log.getStackTraceString(e));
			}
		}
	}

}
