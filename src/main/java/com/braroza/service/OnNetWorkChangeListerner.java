/*
 * Callback for switching between Wi-Fi, mobile and no network.
 */
package com.braroza.service;

public interface OnNetWorkChangeListerner {
	public void onWiFiNet();
	public void onMobNet();
	public void onNoNet();
}
