/*
 * Loads assets/config.properties as UTF-8 on every newInstance call, without caching, and returns
 * values with whitespace trimmed. If the file can't be read, the error is logged and every lookup
 * returns null.
 */
package com.dorsara.www.tools;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的配置。
 */
public class PropertiesUtils {
	private static final String TAG = "PropertiesUtils";
	private static final String FILE_NAME = "config.properties";
	private final Properties properties = new Properties();

	private PropertiesUtils(Context context) {
		try {
			InputStream in = context.getAssets().open(FILE_NAME);
			// The Reader overload is used because Properties.load(InputStream) assumes ISO-8859-1,
			// which would garble non-Latin values.
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "读取配置文件失败", e);
		}
	}

	public static PropertiesUtils newInstance(Context context) {
		return new PropertiesUtils(context);
	}

	/**
	 * @return 去掉首尾空白的值，没有这一项时为 null
	 */
	public String getProperty(String key) {
		String value = properties.getProperty(key);
		// Trimming drops trailing spaces, which the properties format keeps as part of a value.
		return value == null ? null : value.trim();
	}
}
