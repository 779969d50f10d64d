/*
 * Single-method callback delivering one result of type T.
 */
package com.obdelia.com.singlebook;

/**
 * 异步任务的结果回调
 */
public interface DataCallBack<T> {
	void callBack(T data);
}
