/*
 * Single-method callback with a no-argument onback for back-button handling.
 */
package com.zalletia.utils;

/**
 * 回退按钮监听
 */
public interface OnbackInterface {
	abstract public void onback();
}
