/*
 * Runs once per process before any activity. It copies the Mode and ZoneMid properties and the
 * device id into the shared HandInfo singleton, then creates the WieghtUtils and CommonUtils
 * instances with the application context.
 */
package com.dorsara.www;

import android.app.Application;
import android.provider.Settings;

import com.dorsara.www.tools.CommonUtils;
import com.dorsara.www.tools.PropertiesUtils;
import com.dorsara.www.tools.WieghtUtils;

/**
 * 应用启动时从 assets/config.properties 读出运行模式和专区，并记下设备号。
 */
public class DorsaraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PropertiesUtils pu = PropertiesUtils.newInstance(this);
		HandInfo handinfo = HandInfo.getInstance();
		handinfo.setMode(pu.getProperty("Mode"));
		handinfo.setZoneMid(pu.getProperty("ZoneMid"));
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID is stored as "0", so later readers of getIMEI never get null from
		// this path.
		handinfo.setIMEI(deviceId == null ? "0" : deviceId);
		// 先建好两个单例，无参的 getInstanceWieght()/newInstance() 在任何界面之前也可用
		WieghtUtils.getInstanceWieght(this);
		CommonUtils.newInstance(this);
	}
}
