/*
 * Adapts a CommandInterfaces.DeleteMessage callback to Command, taking the message id from the
 * first parameter.
 */
package com.braroza.ui.command;

public class DeleteMessageCommand implements Command {
	private CommandInterfaces.DeleteMessage mDeleteMessage;

	public DeleteMessageCommand(CommandInterfaces.DeleteMessage task) {
		mDeleteMessage = task;
	}

	@Override
	public void execute(Object... params) {
		if (mDeleteMessage == null || params == null || params.length <= 0) {
			return;
		}
		// The first parameter must be a Long. Another type throws ClassCastException, and a null
		// element throws NullPointerException.
		mDeleteMessage.deleteMessage(((Long)params[0]).longValue());
	}
}
