/*
 * Holds the logged-in user and the session Guid together, so SharedPreUtil can store them as one
 * serialized object under "info_user". It also decides from the user's expiry text whether the
 * login has lapsed.
 */
package com.dorsara.www.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 登录后长期保存的信息（保存在 "info_user" 下）：登录的用户和这次登录的 Guid。
 */
public class PermanentSavedObject implements Serializable {
	/**
	 * Kept fixed so saved objects still deserialize; a mismatch makes SharedPreUtil.getInfo log
	 * the error and return null.
	 */
	private static final long serialVersionUID = 1L;

	private User user;
	private String guid;

	public PermanentSavedObject(User user, String guid) {
		this.user = user;
		this.guid = guid;
	}

	public User getUser() {
		return user;
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * 用户是否已过有效期：过期日期（yyyy-MM-dd，后面可带时间）那天过完即过期；
	 * 没有用户、没有日期或日期读不出来都算已过期。
	 */
	public boolean getOutOfDate() {
		// Fewer than 10 characters cannot hold a yyyy-MM-dd date, so parsing is skipped and the
		// user counts as expired.
		if (user == null || user.getExpireDate() == null || user.getExpireDate().length() < 10) {
			return true;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// With lenient parsing off, an impossible month or day throws ParseException and counts as
		// expired instead of rolling over into a later date.
		df.setLenient(false);
		try {
			Calendar end = Calendar.getInstance();
			end.setTime(df.parse(user.getExpireDate().substring(0, 10)));
			end.add(Calendar.DAY_OF_MONTH, 1);
			// An expiry of day D with a time appended keeps only the first 10 characters, so it
			// parses to 00:00 of D. One day is added, giving 00:00 of D+1. At exactly that instant
			// before() is false, so the user is already out of date.
			return !new Date().before(end.getTime());
		} catch (ParseException e) {
			return true;
		}
	}
}
