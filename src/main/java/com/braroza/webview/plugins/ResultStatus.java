/*
 * Pairs each result status with the page callback function name it selects.
 */
package com.braroza.webview.plugins;

public enum ResultStatus {
	/**
	 * 成功時的回調函數名
	 */
	SUCCES("succCallback"),
	/**
	 * 失敗時的回調函數名
	 */
	ERROR("errorCallback");
	public String val;

	private ResultStatus(String val) {
		this.val = val;
	}

}
