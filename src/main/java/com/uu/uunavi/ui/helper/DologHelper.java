package com.uu.uunavi.ui.helper;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.location.LocationModule;
import com.uu.location.cell.LocationObserverAdapter;
import com.uu.rm.log.LogReceiver;
import com.uu.uunavi.ui.DoLogActivity;
import com.uu.view.datamanage.DataManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试开关：清除地图数据；记录GPS信号，每个GPS定位点按 LogReceiver 读的格式记入
 * &lt;rootPath&gt;/log 下的一个文件；回放LOG，开着时 LogReceiver 在 12345 端口收这样的日志，把其中的
 * 定位点交给路网匹配。记录与回放在界面关闭后继续，直到再次切换。
 */
public class DologHelper {

    /** the bytes of one fix in the log */
    public static final int GPS_RECORD_SIZE = 68;

    // the log being written, null while not recording
    private static DataOutputStream gpsLog;
    // the receiver running, null while not replaying
    private static LogReceiver logReceiver;

    private static final LocationObserverAdapter gpsRecorder = new LocationObserverAdapter() {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                write(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onError(Exception error) {
        }
    };

    private final DoLogActivity activity;

    public DologHelper(DoLogActivity activity) {
        this.activity = activity;
    }

    // where the GPS logs are kept, one file a recording
    public static File getGpsLogDir() {
        return new File(ExStorageFileConfig.rootPath, "log");
    }

    /**
     * One record: longitude and latitude, raw then again in the place of the offset ones,
     * accuracy twice, altitude, bearing and speed (-1 when the fix has none), time and frequency.
     */
    private static synchronized void write(Location location) {
        if (gpsLog == null) {
            return;
        }
        try {
            gpsLog.writeDouble(location.getLongitude());
            gpsLog.writeDouble(location.getLatitude());
            gpsLog.writeDouble(location.getLongitude());
            gpsLog.writeDouble(location.getLatitude());
            gpsLog.writeFloat(location.getAccuracy());
            gpsLog.writeFloat(location.getAccuracy());
            gpsLog.writeDouble(location.getAltitude());
            gpsLog.writeFloat(location.hasBearing() ? location.getBearing() : -1);
            gpsLog.writeFloat(location.hasSpeed() ? location.getSpeed() : -1);
            gpsLog.writeLong(location.getTime());
            gpsLog.writeInt(1);
            gpsLog.flush();
        } catch (IOException e) {
            SimpleLog.error("dolog", Log.getStackTraceString(e));
        }
    }

    // The cached map tiles and the stored ones go; they are fetched again as the map needs them.
    public void clearMapData() {
        DataManager.clearAll();
    }

    public boolean toggleRecordGps() {
        synchronized (DologHelper.class) {
            if (gpsLog == null) {
                File dir = getGpsLogDir();
                dir.mkdirs();
                String name = "gps_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
                try {
                    gpsLog = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))));
                    LocationModule.getInstance().addObserver(gpsRecorder);
                } catch (IOException e) {
                    SimpleLog.error("dolog", Log.getStackTraceString(e));
                }
            } else {
                LocationModule.getInstance().removeObserver(gpsRecorder);
                try {
                    gpsLog.close();
                } catch (IOException e) {
                    SimpleLog.error("dolog", Log.getStackTraceString(e));
                }
                gpsLog = null;
            }
            return gpsLog != null;
        }
    }

    public boolean toggleReplayLog() {
        if (logReceiver == null) {
            logReceiver = new LogReceiver();
            LogReceiver.running = true;
            new Thread(logReceiver, "LogReceiver").start();
        } else {
            LogReceiver.running = false;
            try {
                // ends the receiver's wait for a sender
                if (logReceiver.serverSocket != null) {
                    logReceiver.serverSocket.close();
                }
            } catch (IOException e) {
                SimpleLog.error("dolog", Log.getStackTraceString(e));
            }
            logReceiver = null;
        }
        return logReceiver != null;
    }
}
