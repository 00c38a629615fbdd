/*
 * Saves Java-serialized objects and reads whole files as text, with every method catching errors
 * and returning null, "" or false instead of throwing. getStorageFileParentPath resolves the
 * "adsdk" folder under the app's files directory, which both read and write use. An object saved
 * with write(obj, name) is therefore rebuilt by read(name) through ObjectInputStream.
 */
package com.minovex.adsdk.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {
	public static final String ADSDK_AD_PRICE_FILE_NAME = "adsdk_statistic_ad_price";
	final static String TAG = "FileUtils";

	/**
	 * 获取文件存储路径，并创建
	 */
	final static File getStorageFileParentPath() {
		// Returns null until AppStatus holds an application, so callers must accept a null parent
		// folder.
		Application application = AppStatus.getInstance().getApplication();
		if (application == null) {
			return null;
		}

		String parentPath = application.getFilesDir().getPath();
		// Adds the folder name with exactly one separator: both "/x/files" and "/x/files/" become
		// "/x/files/adsdk".
		if (parentPath.endsWith("/")) {
			parentPath += "adsdk";
		} else {
			parentPath += "/adsdk";
		}

		File file = new File(parentPath);
		if (!file.exists()) {
			// The mkdirs result is not checked, so a folder that could not be created only shows
			// up later as a failed read or write.
			file.mkdirs();
		}
		return file;
	}

	public static Object read(String fileName) {
		Object obj = null;
		FileInputStream fileInputStream = null;
		ObjectInputStream ois = null;
		try {
			File file = new File(getStorageFileParentPath(), fileName);
			if (!file.exists()) {
				return null;
			}
			fileInputStream = new FileInputStream(file);
			ois = new ObjectInputStream(fileInputStream);
			// Returns null when the file is absent or when opening or deserializing throws. The
			// caller must cast the result to the type that was written.
			obj = ois.readObject();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) fileInputStream.close();
				if (ois != null) ois.close();
			} catch (Throwable e2) {
			}
		}
		return obj;
	}

	@NonNull
	public static String readAssetFileContent(Context context, String pathName) {
		if (context == null || TextUtils.isEmpty(pathName)) {
			return "";
		}

		InputStream inputStream = null;
		try {
			inputStream = context.getResources().getAssets().open(pathName);
			int len = 0;
			byte[] buffer = new byte[1024];
			// Bytes are decoded once at the end, so a character split between reads stays whole.
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			// Stops when read returns 0 or -1 and copies only the len bytes filled on each pass.
			while ((len = inputStream.read(buffer)) > 0) {
				builder.write(buffer, 0, len);
			}
			inputStream.close();
			// toString decodes the bytes with the platform default charset.
			return builder.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public static String readLocalFileContent(File file) {
		// Uses the same read loop as readAssetFileContent; a null argument, a missing file or any
		// read error yields "".
		if (file == null || !file.exists()) {
			return "";
		}

		InputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file));
			int len = 0;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) > 0) {
				builder.write(buffer, 0, len);
			}
			inputStream.close();
			return builder.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public static boolean write(Object object, String fileName) {
		FileOutputStream fo = null;
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bos = null;
		boolean success = false;

		try {
			File file;
			File parentPath = getStorageFileParentPath();
			if (parentPath != null) {
				LogUtil.i(TAG, "context.getFilesDir() = " + parentPath + "   fileName = " + fileName);
			}

			// Serializes into memory before opening the file. If writeObject throws, for example
			// on a non-Serializable object, the existing file is left untouched.
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.flush();
			oos.close();
			bos.close();

			byte[] bytes = bos.toByteArray();
			file = new File(parentPath, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Append is false, so the file is truncated and holds only the latest object; success
			// becomes true only after the bytes are written and the stream closed.
			fo = new FileOutputStream(file, false);
			fo.write(bytes);
			fo.flush();
			fo.close();
			success = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return success;
	}
}
