/*
 * Stores Serializable objects in the private "core_saved_info" preferences as Base64 text of their
 * Java serialization, and reads them back. Each instance opens the same preferences, so separate
 * instances see the same data. Failures are logged and become no write, or a null read.
 */
package com.dorsara.www.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象以 Base64 文本存进 SharedPreferences。
 */
public class SharedPreUtil {
	private static final String TAG = "SharedPreUtil";
	private static final String PREFS_NAME = "core_saved_info";
	private final SharedPreferences prefs;

	private SharedPreUtil(Context context) {
		// The application context, when there is one, keeps an activity from being held here.
		Context app = context.getApplicationContext();
		prefs = (app == null ? context : app).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreUtil newInstance(Context context) {
		return new SharedPreUtil(context);
	}

	/**
	 * 保存对象；obj 为 null 时删除这一项。obj 须实现 Serializable。
	 */
	public void saveInfo(Object obj, String key) {
		if (obj == null) {
			// commit() writes synchronously, so a getInfo call right after sees the removal.
			prefs.edit().remove(key).commit();
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			// NO_WRAP on both encode and decode keeps the text on one line and matched.
			String text = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			prefs.edit().putString(key, text).commit();
		} catch (Exception e) {
			Log.e(TAG, "保存失败: " + key, e);
		}
	}

	/**
	 * @return 保存的对象；没有或读不出来时为 null
	 */
	public Object getInfo(String key) {
		String text = prefs.getString(key, null);
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			// Corrupt text or an incompatible class throws and returns null, just like a missing
			// key, so callers can't tell these cases apart.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			Log.e(TAG, "读取失败: " + key, e);
			return null;
		}
	}
}
