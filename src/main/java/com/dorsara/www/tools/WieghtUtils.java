/*
 * An application-wide singleton for the server's text encoding and for looking up resources by
 * name. Server text is GB2312 bytes in Base64: decode2String and decode read it, and
 * encodeString2Base writes it. Toasts and name-based lookups of strings, drawables and view ids
 * all use the stored application context, which getInstanceWieght(Context) refreshes on each call
 * with a non-null context.
 */
package com.dorsara.www.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

/**
 * 公共的字符串、提示和按名字取资源的工具（单例，持有应用的 Context）。
 * 服务器的文字是 GB2312 字节的 Base64。
 */
public class WieghtUtils {
	private static final String CHARSET = "GB2312";
	private static WieghtUtils instance;
	private Context context;

	private WieghtUtils(Context context) {
		setContext(context);
	}

	private void setContext(Context context) {
		// The application context, when there is one, keeps an activity from being held by the
		// singleton.
		Context app = context.getApplicationContext();
		this.context = app == null ? context : app;
	}

	public static synchronized WieghtUtils getInstanceWieght(Context context) {
		if (instance == null) {
			instance = new WieghtUtils(context);
		} else if (context != null) {
			instance.setContext(context);
		}
		return instance;
	}

	/**
	 * @return 之前用 getInstanceWieght(Context) 建好的实例
	 */
	public static synchronized WieghtUtils getInstanceWieght() {
		// Returns null until getInstanceWieght(Context) has run once.
		return instance;
	}

	/** Base64 (GB2312) 解码成文字 */
	public String decode2String(String text) throws UnsupportedEncodingException {
		// Base64.DEFAULT accepts line-wrapped input. Text that isn't Base64 throws
		// IllegalArgumentException, which decode does not catch.
		return new String(Base64.decode(text, Base64.DEFAULT), CHARSET);
	}

	/** 同 decode2String；解不了码时原样 */
	public String decode(String text) {
		try {
			return decode2String(text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Only an unsupported charset is caught here, and the input then comes back unchanged.
			return text;
		}
	}

	/** 文字按 GB2312 编成 Base64（不换行） */
	public String encodeString2Base(String text) throws UnsupportedEncodingException {
		// NO_WRAP keeps long text on one line. Characters that GB2312 can't represent are replaced
		// by getBytes rather than throwing.
		return Base64.encodeToString(text.getBytes(CHARSET), Base64.NO_WRAP);
	}

	public void showMsg_By_String(String msg) {
		Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示名为 name 的字符串资源；没有这个资源时提示 name 本身。
	 */
	public void showMsg_By_ID(String name) {
		int id = getStringID(name);
		// getIdentifier returns 0 for an unknown name, so a plain message passed as name is shown
		// unchanged.
		showMsg_By_String(id == 0 ? name : context.getString(id));
	}

	/**
	 * @return 名为 name 的字符串资源 id，没有时为 0
	 */
	public int getStringID(String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * @return 名为 name 的图片资源，没有时为 null
	 */
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(String name) {
		// This is a lookup by name at run time, so a misspelled name gives null instead of a build
		// error.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return context.getResources().getDrawable(id);
	}

	/**
	 * 按 id 名在 parent 中找控件，找不到时为 null。
	 */
	public View getSpecialWidget(View parent, String idName) {
		int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
		// A missing id and a null parent both give null, so callers check one result.
		if (id == 0 || parent == null) {
			return null;
		}
		return parent.findViewById(id);
	}
}
