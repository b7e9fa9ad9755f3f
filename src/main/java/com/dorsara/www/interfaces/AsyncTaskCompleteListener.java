/*
 * Callback for finished requests; token tells the listener which of its requests the result
 * answers.
 */
package com.dorsara.www.interfaces;

/**
 * 网络请求完成的回调，在主线程调用；result 为 null 表示请求失败。
 */
public interface AsyncTaskCompleteListener<T> {
	void onTaskComplete(T result, String token);
}
