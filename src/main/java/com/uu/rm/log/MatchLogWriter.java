/*
 * Appends tab-separated rows to two log files, one row per match result from writeMatch and one
 * per original/decrypted location pair from writeDecrypt. Each writer is opened in append mode on
 * first use from its directory and file name fields, which must be set first, and writes a header
 * line. A single writeCount counts rows from both methods; the call that pushes it past 10 flushes
 * its own writer and resets it. I/O errors are logged through SimpleLog rather than thrown.
 */
package com.uu.rm.log;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.log.SimpleLog;
import com.uu.rm.candidate.Candidate;
import com.uu.rm.candidate.Hypothesis;
import com.uu.rm.routematch.MatchCandidate;
import com.uu.rm.routematch.MatchingModle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class MatchLogWriter {


	public String decDir;
	public String decFileName;
	public String matchDir;
	public String matchFileName;
	// Files
	public Writer decWriter;
	public Writer matchWriter;
	int writeCount;

	/**
	 * If opening the file fails the error is logged and the method returns without writing;
	 * matchWriter stays null, so the next call tries again.
	 */
	public final void writeMatch(LocationInt userPosition, Bundle userData, Candidate hypotheses, MatchingModle recognizedModle, String matchProviderName, long roadID) {
		try {
			if (matchWriter == null) {
				try {
					if (matchWriter == null) {
						matchWriter = new FileWriter(new File(matchDir, matchFileName), true);
						if(matchWriter != null){
							try {
								// The header is written each time a new writer is opened, so an
								// appended file can hold several headers.
								matchWriter.write("<mmlogheader:");
								matchWriter.write("Longitude\t");
								matchWriter.write("Latitude\t");
								matchWriter.write("Accuracy\t");
								matchWriter.write("Bearing\t");
								matchWriter.write("Speed\t");
								matchWriter.write("Bundle\t");
								matchWriter.write("mmLongitude\t");
								matchWriter.write("mmLatitude\t");
								matchWriter.write("mmBearing\t");
								matchWriter.write("mmReliability\t");
								matchWriter.write("mmMatchdegree\t");
								matchWriter.write("firstMatch\t");
								matchWriter.write("mmRoadID\t");
								matchWriter.write("mmRoadSpeed\t");
								matchWriter.write("mmOtherRoad\t");
								matchWriter.write("currentTime\t");
								matchWriter.write("matchType\t");
								matchWriter.write("provider\t");
								matchWriter.write("roadID\t");
								matchWriter.write("垂距\t");
								matchWriter.write("夹角\t");
								matchWriter.write(">\n");
							} catch (IOException e) {
								SimpleLog.error("sunmap", Log.getStackTraceString(e));
							}
						}
					}
				} catch (FileNotFoundException e) {
					SimpleLog.error("sunmap", Log.getStackTraceString(e));
				} catch (IOException e) {
					SimpleLog.error("sunmap", Log.getStackTraceString(e));
				}
			}
			if (matchWriter == null) {
				return;
			}
			// hypotheses must be non-null, since its matchResult is read here.
			writeMatchRow(userPosition.toLocation(), userPosition, userData, hypotheses, hypotheses.matchResult, recognizedModle, matchProviderName, roadID);
			writeCount++;
			// The writer is flushed when the count reaches 11, then the count restarts at 0.
			if (writeCount > 10) {
				matchWriter.flush();
				writeCount = 0;
			}
		} catch (IOException e) {
			SimpleLog.error("sunmap", Log.getStackTraceString(e));
		}
	}
	/**
	 * Columns follow the header: position, accuracy, bearing, speed, Bundle class, eight match
	 * columns, hypotheses, time, state, provider, road ID, then distance and angle.
	 */
	private void writeMatchRow(Location user,  LocationInt userpos, Bundle userData, Candidate stops,
			MatchCandidate mmLink, MatchingModle recognizedModle, String matchProviderNamem, long roadID) {
		try {
			matchWriter.write(String.format("%.8f", user.getLongitude()));
			matchWriter.write('\t');
			matchWriter.write(String.format("%.8f", user.getLatitude()));
			matchWriter.write('\t');
			matchWriter.write(String.format("%.2f", user.getAccuracy()));
			matchWriter.write('\t');
			// A bearing or speed of -1 in the LocationInt is written as that value instead of the
			// Location's formatted one.
			if(userpos.bearing == -1){
				matchWriter.write(String.valueOf(userpos.bearing));
			}else{
				matchWriter.write(String.format("%.2f", user.getBearing()));
			}
			matchWriter.write('\t');
			if(userpos.speed == -1){
				matchWriter.write(String.valueOf(userpos.speed));
			}else{
				matchWriter.write(String.format("%.2f", user.getSpeed()));
			}
			matchWriter.write('\t');
			if(userData == null){
				matchWriter.write("null");
			}else{
				// Only the Bundle's class name is logged, not its contents.
				matchWriter.write(String.valueOf(userData.getClass()));
			}
			// Eight tab-led match columns are written, or eight tabs when mmLink is null, so later
			// columns stay under their headers.
			if(mmLink != null){
				Location back = mmLink.location.toLocation();
				matchWriter.write('\t');
				matchWriter.write(String.format("%.8f", back.getLongitude()));
				matchWriter.write('\t');
				matchWriter.write(String.format("%.8f", back.getLatitude()));
				matchWriter.write('\t');
				matchWriter.write(String.valueOf(back.getBearing()));
				matchWriter.write('\t');
				matchWriter.write(String.valueOf(mmLink.reliability));
				matchWriter.write('\t');
				matchWriter.write(String.valueOf(mmLink.matchDegree));
				matchWriter.write('\t');
				matchWriter.write(String.valueOf(mmLink.onRoad));
				matchWriter.write('\t');
				// %#8x writes 0x-prefixed hex padded to width 8.
				matchWriter.write(String.format("%#8x", mmLink.timestamp));
				matchWriter.write('\t');
				matchWriter.write(String.format("%.8f", mmLink.distance));
			}else{
				matchWriter.write("\t\t\t\t\t\t\t" +
						"\t");
			}
			String crossingLink = "";
			if(stops == null || stops.hypotheses == null){
			}else{
				// Each hypothesis adds its road key in hex, a colon, its rank and a semicolon,
				// e.g. key 0x1a with rank 2 gives "    0x1a:2;".
				for (int i = 0; i < stops.hypotheses.size(); i++) {
					Hypothesis hy = stops.hypotheses.get(i);
					crossingLink += String.format("%#8x", hy.link.road.key) + ":" + String.valueOf(hy.rank) + ";";
				}
			}
			matchWriter.write('\t');
			// 交汇路段
			matchWriter.write(crossingLink);
			matchWriter.write('\t');
			// 定位时间戳
			matchWriter.write(String.valueOf(user.getTime()));
			matchWriter.write('\t');
			// 加入匹配状态
			matchWriter.write(String.valueOf(recognizedModle));
			matchWriter.write('\t');
			// 匹配提供者
			matchWriter.write(matchProviderNamem);
			matchWriter.write('\t');
			// 道路ID
			matchWriter.write(String.valueOf(roadID));
			matchWriter.write('\t');
			
			// Distance and angle need a non-negative index; otherwise one tab fills their place,
			// keeping the column count equal.
			if(stops != null && stops.hypotheses != null && stops.index >= 0){
				matchWriter.write(String.valueOf(stops.hypotheses.get(stops.index).distance));
				matchWriter.write('\t');
				matchWriter.write(String.valueOf(stops.hypotheses.get(stops.index).angle));
			}else{
				matchWriter.write('\t');
			}
			matchWriter.write('\n');
		} catch (Exception e) {
			SimpleLog.error("sunmap", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Opens the decrypt file and writes its header the same lazy way writeMatch does.
	 */
	public final void writeDecrypt(Location original, Location decrypted) {
		try {
			if (decWriter == null) {
				try {
					if (decWriter == null) {
						decWriter = new FileWriter(new File(decDir, decFileName), true);
						if(decWriter != null){
							try {
								decWriter.write("<mmlogheader:");
								decWriter.write("Longitude\t");
								decWriter.write("Latitude\t");
								decWriter.write("DecLongitude\t");
								decWriter.write("DecLatitude\t");
								decWriter.write("LonAccuracy\t");
								decWriter.write("LatAccuracy\t");
								decWriter.write("Altitude\t");
								decWriter.write("Bearing\t");
								decWriter.write("Speed\t");
								decWriter.write("currentTime\t");
								decWriter.write(">\n");
							} catch (IOException e) {
								SimpleLog.error("sunmap", Log.getStackTraceString(e));
							}
						}
					}
				} catch (FileNotFoundException e) {
					SimpleLog.error("sunmap", Log.getStackTraceString(e));
				} catch (IOException e) {
					SimpleLog.error("sunmap", Log.getStackTraceString(e));
				}
			}
			if (decWriter == null) {
				return;
			}
			// This LocationInt is used only to test bearing and speed for -1.
			LocationInt temp = new LocationInt(original);
			try{
				decWriter.write(String.format("%.8f", original.getLongitude()));
				decWriter.write('\t');
				decWriter.write(String.format("%.8f", original.getLatitude()));
				decWriter.write('\t');
				decWriter.write(String.format("%.8f", decrypted.getLongitude()));
				decWriter.write('\t');
				decWriter.write(String.format("%.8f", decrypted.getLatitude()));
				decWriter.write('\t');
				// Both accuracy columns receive the same Location accuracy.
				decWriter.write(String.format("%.2f", original.getAccuracy()));
				decWriter.write('\t');
				decWriter.write(String.format("%.2f", original.getAccuracy()));
				decWriter.write('\t');
				decWriter.write(String.format("%.2f", original.getAltitude()));
				decWriter.write('\t');
				if(temp.bearing == -1){
					decWriter.write(String.valueOf(temp.bearing));
				}else{
					decWriter.write(String.valueOf(original.getBearing()));
				}
				decWriter.write('\t');
				if(temp.speed == -1){
					decWriter.write(String.valueOf(temp.speed));
				}else{
					decWriter.write(String.format("%.2f", original.getSpeed()));
				}
				decWriter.write('\t');
				decWriter.write(String.valueOf(original.getTime()));
				decWriter.write('\n');
			}catch(Exception ee){
				SimpleLog.error("sunmap", Log.getStackTraceString(ee));
			}
			// writeCount is shared with writeMatch, so this flush may follow fewer than 11 decrypt
			// rows.
			writeCount++;
			if (writeCount > 10) {
				decWriter.flush();
				writeCount = 0;
			}
		} catch (IOException e) {
			SimpleLog.error("sunmap", Log.getStackTraceString(e));
		}
	}
}
