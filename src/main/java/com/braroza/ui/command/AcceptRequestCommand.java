/*
 * Adapts a CommandInterfaces.AcceptRequest callback to Command, so an invoker can pass a
 * ChatMessage through execute.
 */
package com.braroza.ui.command;

import com.braroza.universal.data.ChatMessage;

public class AcceptRequestCommand implements Command {
	private CommandInterfaces.AcceptRequest mAcceptRequest;

	public AcceptRequestCommand(CommandInterfaces.AcceptRequest acpTask) {
		mAcceptRequest = acpTask;
	}

	@Override
	public void execute(Object... msgs) {
		// Calls with no arguments, no callback, or a first argument that is not a ChatMessage are
		// ignored without error, and extra arguments are dropped.
		if (msgs == null || msgs.length == 0 || mAcceptRequest == null
				|| !(msgs[0] instanceof ChatMessage)) {
			return;
		}
		mAcceptRequest.acceptRequest((ChatMessage) msgs[0]);
	}

}
