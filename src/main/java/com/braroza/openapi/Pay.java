/*
 * Callback contract for a payment outcome, keyed by pay code, with a failure message.
 */
package com.braroza.openapi;

public interface Pay {

	void onPaySuccess(String paycode);

	void onPayFail(String paycode, String message);

}
