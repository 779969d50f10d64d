/*
 * Callback receiving an account name and its data map, returning a boolean to the caller.
 */
package com.obdelia.com.listener;

import java.util.HashMap;

/**
 * 第三方登录回调
 */
public interface OnLoginListener {
	boolean onSignin(String account, HashMap<String, Object> data);
}
