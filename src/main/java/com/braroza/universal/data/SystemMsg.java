/*
 * Holds a system message's type, id and read flag; no methods expose them.
 */
package com.braroza.universal.data;

public class SystemMsg
{
	private String msgType;

	private int msgId;

	private boolean isRead;
}
