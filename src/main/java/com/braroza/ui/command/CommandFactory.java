/*
 * Maps string operator keys to Command instances, and subclasses decide which command each key
 * builds.
 */
package com.braroza.ui.command;

public abstract class CommandFactory {
	public static final String CMD_ACCEPT_REQUEST = "accpet_request";
	public static final String CMD_DELETE_MESSAGE = "delete_message";

	public abstract Command obtainCommand(String operator);

}
