/*
 * One-method callback through which a fragment passes a Bundle to its host activity.
 */
package com.dorsara.www.interfaces;

import android.os.Bundle;

/**
 * fragment 通知宿主 activity 更新按钮状态。
 */
public interface FragmentCallBack {
	void xianHuoCallBack(Bundle bundle);
}
