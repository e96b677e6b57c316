package com.uu.uunavi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.DologHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 批量添加服务器LOG：列出记录的GPS信号日志，点一个就把它整个发给本机的LOG接收（调试界面的
 * “回放LOG”开着时它在 12345 端口收），其中的定位点随即回放给路网匹配。
 */
public class BatchAddLogActivity extends BaseActivity {

	private static final int LOG_PORT = 12345;

	private final List<File> logs = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_add_log);

		((TextView) findViewById(R.id.common_title_name)).setText(R.string.log_batch_add);
		findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 最新的在前
		File[] files = DologHelper.getGpsLogDir().listFiles();
		if (files != null) {
			logs.addAll(Arrays.asList(files));
			Collections.sort(logs, Collections.reverseOrder());
		}
		List<String> names = new ArrayList<String>();
		for (File log : logs) {
			names.add(log.getName() + "  (" + log.length() / DologHelper.GPS_RECORD_SIZE + ")");
		}
		findViewById(R.id.batch_add_log_empty).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
		ListView list = (ListView) findViewById(R.id.batch_add_log_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text_item, R.id.textName, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				send(logs.get(position));
			}
		});
	}

	// Sends the log off the UI thread and tells how many fixes went.
	private void send(final File log) {
		UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
			@Override
			public void run() {
				final boolean sent = sendTo(log);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BatchAddLogActivity.this, sent
								? getString(R.string.batch_add_log_sent, (int) (log.length() / DologHelper.GPS_RECORD_SIZE))
								: getString(R.string.batch_add_log_failed), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private static boolean sendTo(File log) {
		Socket socket = connect();
		if (socket == null) {
			return false;
		}
		try {
			OutputStream out = socket.getOutputStream();
			InputStream in = new FileInputStream(log);
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// The receiver opens its port on its own thread just after replay is switched on, so it is
	// given two seconds; null when it does not answer.
	private static Socket connect() {
		for (int attempt = 0; attempt < 20; attempt++) {
			try {
				return new Socket("127.0.0.1", LOG_PORT);
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					return null;
				}
			}
		}
		return null;
	}
}
