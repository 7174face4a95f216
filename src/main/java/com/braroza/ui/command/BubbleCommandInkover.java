/*
 * Gives bubble views typed methods that fetch the cached command for a key from the factory and
 * run it with one argument.
 */
package com.braroza.ui.command;

import com.braroza.universal.data.ChatMessage;

public class BubbleCommandInkover extends CommandInvoker {
	public BubbleCommandInkover(CommandFactory factory) {
		super(factory);
	}

	public void acceptRequest(ChatMessage msg) {
		Command acceptRequest = super
				.obtainCommand(CommandFactory.CMD_ACCEPT_REQUEST);
		acceptRequest.execute(msg);
	}

	public void deleteMessage(long messageId) {
		Command deleteCmd = super
				.obtainCommand(CommandFactory.CMD_DELETE_MESSAGE);
		// The long is autoboxed, so the command receives a Long in params[0].
		deleteCmd.execute(messageId);
	}
}
