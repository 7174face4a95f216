/*
 * Callback contract that receives a user id and token as a session.
 */
package com.braroza.openapi;

public interface Login {
	void session(String uid, String token);
}
