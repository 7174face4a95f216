/*
 * Declares the custom message send and receive permission names as string constants.
 */
package com.braroza;

public final class Manifest {
	public static final class permission {
		public static final String SEND_MESSAGE = "com.braroza.permission.SEND_MESSAGE";
		public static final String RECEIVE_MESSAGE = "com.braroza.permission.RECEIVE_MESSAGE";
	}
}
