package com.dorsara.www.model;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 登录后长期保存的信息（保存在 "info_user" 下）：登录的用户和这次登录的 Guid。
 */
public class PermanentSavedObject implements Serializable {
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
	 * 用户是否已过有效期。过期日期为 yyyy-MM-dd，后面可带时间：只有日期（或时间为 0 点）时
	 * 当天结束后过期，带其它时间时到那一刻过期。没有用户、没有日期或日期读不出来都算已过期。
	 */
	public boolean getOutOfDate() {
		if (user == null) {
			return true;
		}
		Date expiry = parseExpiry(user.getExpireDate());
		if (expiry == null) {
			return true;
		}
		return !new Date().before(expiry);
	}

	/** @return 过期的时刻，读不出来时为 null */
	private static Date parseExpiry(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim().replace('/', '-').replace('T', ' ');
		if (s.length() == 0) {
			return null;
		}
		int space = s.indexOf(' ');
		String datePart = space < 0 ? s : s.substring(0, space);
		String timePart = space < 0 ? "" : s.substring(space + 1).trim();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		df.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date day = df.parse(datePart, pos);
		if (day == null || pos.getIndex() != datePart.length()) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);

		int[] hms = parseTime(timePart);
		if (hms == null) {
			return null;
		}
		if (hms[0] == 0 && hms[1] == 0 && hms[2] == 0) {
			// 只有日期：当天整天有效
			cal.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			cal.set(Calendar.HOUR_OF_DAY, hms[0]);
			cal.set(Calendar.MINUTE, hms[1]);
			cal.set(Calendar.SECOND, hms[2]);
		}
		return cal.getTime();
	}

	/** "H:mm[:ss[.fff]]" 转成时分秒；空串为 0 点；读不出来时为 null */
	private static int[] parseTime(String time) {
		int[] hms = new int[] { 0, 0, 0 };
		if (time.length() == 0) {
			return hms;
		}
		int dot = time.indexOf('.');
		if (dot >= 0) {
			time = time.substring(0, dot);
		}
		String[] parts = time.split(":");
		if (parts.length < 2 || parts.length > 3) {
			return null;
		}
		try {
			for (int i = 0; i < parts.length; i++) {
				hms[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		if (hms[0] < 0 || hms[0] > 23 || hms[1] < 0 || hms[1] > 59 || hms[2] < 0 || hms[2] > 59) {
			return null;
		}
		return hms;
	}
}
