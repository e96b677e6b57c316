/*
 * Keeps the area data on disk in one directory, as a file named by its code plus ".admc", with a
 * downloaded replacement staged as ".admc.temp". update fetches newer data using getCachedCode as
 * the version to send, checks that it parses, and stages it through writeTempFile. The next
 * loadData promotes the staged file, deletes the other files and reads it. When no data file is
 * found, loadData copies the bundled default asset in under the configured etag and returns its
 * bytes.
 */
package uu.com.area;

import android.content.Context;
import android.text.TextUtils;

import com.uu.common.util.Closer;
import com.uu.common.util.tuple.TwoTuple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uu.com.area.config.AreaConfig;

public class AreaCache {
	private String areaDir;
	public AreaCache(String dir) {
		// The trailing slash lets later code build paths by plain concatenation, as in
		// areaDir+code+".admc"; the mkdirs result is not checked.
		areaDir = dir+"/area/";
		File file = new File(areaDir);
		if(!file.exists()) {
			file.mkdirs();
		}
	}
	public final String getCachedCode() {
		File[] files = new File(areaDir).listFiles();
		if (files != null) {
			for (File file : files) {
				String fileName = file.getName();
				// ".admc.temp" names do not match here, so a staged download is never reported;
				// the first listed data file wins, and "abc.admc" yields "abc" by dropping the
				// five-character suffix.
				if (fileName.endsWith(".admc")) {
					return fileName.substring(0, fileName.length()-5);
				}
			}
		}
		// With no data file, the configured etag is sent, which is the same name copyDefaultAsset
		// writes under.
		return AreaConfig.getInstance().getEtag();
	}

	public final byte[] loadData(Context context) {
		String[] filesNames = new File(areaDir).list();
		String admcFile = null;
		byte[] etag = null;
		if (filesNames != null) {
			// Starting from null means an empty directory, or one with no ".admc" or ".admc.temp"
			// names, yields null, which sends control to the default asset.
			admcFile = promoteTempFile(null, filesNames);
		}
		if (TextUtils.isEmpty(admcFile)) {
			etag = copyDefaultAsset(context);
		} else {
			etag = readFile(admcFile);
		}
		return etag;
	}
	
	/**
	 * Asks the area server for codes newer than the cached ones. New codes that parse are kept as
	 * pending data, which the next loadData promotes. Returns whether new codes were kept.
	 */
	public final boolean update() {
		TwoTuple<byte[], String> fetched = AreaCodeFetcher.fetchAreaCode(getCachedCode());
		if (fetched == null || TextUtils.isEmpty(fetched.second) || AreaParser.parseAreas(fetched.first).isEmpty()) {
			return false;
		}
		writeTempFile(fetched.first, fetched.second);
		// writeTempFile deletes the file when writing fails, so its existence tells whether the
		// staged copy was written.
		return new File(areaDir+fetched.second+".admc.temp").exists();
	}

	final void writeTempFile(byte[] data, String code) {
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(areaDir+code+".admc.temp");
			// Deleting first means a previous staged copy for the same code is replaced.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(data);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			new File(areaDir+code+".admc.temp").delete();
		} finally {
			Closer.closeQuietly(fileOutputStream);
		}
	}
	
	// Renames a pending ".admc.temp" download to ".admc" and returns the path of the current data file.
	private String promoteTempFile(String admcFile, final String[] filesNames) {
		String temFile = null;
		for (final String fileName : filesNames) {
			// When several staged files are listed, the last one in list order is the one
			// promoted.
			if (fileName.endsWith(".admc.temp")) {
				temFile = areaDir + fileName;
			}
			if (fileName.endsWith(".admc")) {
				admcFile = areaDir+fileName;
			}
		}
		if (!TextUtils.isEmpty(temFile)) {
			admcFile = temFile.replace(".admc.temp", ".admc");
			File file = new File(admcFile);
			if (file.exists()) {
				file.delete();
			}
			File temOldFile = new File(temFile);
			// Cleanup runs only after a successful rename, and the list was taken before it, so
			// every other listed name, including older data files, is removed while the equality
			// check keeps the promoted path.
			if (temOldFile.renameTo(file)) {
				deleteStaleFiles(filesNames, admcFile);
			}
		}
		return admcFile;
	}
	
	private void deleteStaleFiles(final String[] filesNames,
			String admcFile) {
		for (final String fileName : filesNames) {
			String path = areaDir + fileName;
			// With admcFile null no path matches, so every listed entry is deleted.
			if (!path.equals(admcFile)) {
				File file = new File(path);
				file.delete();
			}
		}
	}

	private byte[] copyDefaultAsset(Context context) {
		byte[] data = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			inputStream = context.getAssets().open("resource/admc/default.admc");
			// The bytes are read before the directory is touched, so they are returned even if
			// clearing or writing the copy fails; if the asset cannot be opened the result is
			// null.
			data = readStream(inputStream);
			final String[] filesNames = new File(areaDir).list();
			if (filesNames != null) {
				deleteStaleFiles(filesNames, null);
			}
			String admcFile = areaDir+AreaConfig.getInstance().getEtag()+".admc";
			File file = new File(admcFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(data);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			Closer.closeQuietly(inputStream, fileOutputStream);
		}
		return data;
	}

	private static byte[] readFile(String admcFile) {
		byte[] data = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(new File(admcFile));
			data = readStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			Closer.closeQuietly(inputStream);
		}
		return data;
	}

	private static byte[] readStream(InputStream inputStream) throws IOException {
		// available() only sizes the first buffer, with 32 as a floor; the loop reads 8192-byte
		// chunks until end of stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(inputStream.available(), 32));
		byte[] buffer = new byte[8192];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
