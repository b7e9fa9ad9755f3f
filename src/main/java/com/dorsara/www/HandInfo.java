/*
 * Holds process-wide device facts in one lazily created singleton. DorsaraApplication.onCreate
 * fills every field, so a read made before that runs returns null.
 */
package com.dorsara.www;

/**
 * 本机信息：运行模式、所属专区和设备号。应用启动时由 DorsaraApplication 填入。
 */
public class HandInfo {
	private static HandInfo instance;
	/** 0 开发、1 测试、其它为正式（决定接口地址） */
	private String mode;
	/** 本应用所属专区的 mid */
	private String zoneMid;
	/** 设备号（ANDROID_ID） */
	private String IMEI;

	private HandInfo() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot create two
	 * instances.
	 */
	public static synchronized HandInfo getInstance() {
		if (instance == null) {
			instance = new HandInfo();
		}
		return instance;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getZoneMid() {
		return zoneMid;
	}

	public void setZoneMid(String zoneMid) {
		this.zoneMid = zoneMid;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}
}
