/*
 * Groups the callbacks that concrete commands delegate to, one per operation, so callers supply
 * the actual behaviour.
 */
package com.braroza.ui.command;

import com.braroza.universal.data.ChatMessage;

public abstract class CommandInterfaces {
	public interface AcceptRequest {
		public void acceptRequest(ChatMessage msg);
	}

	public interface DeleteMessage {
		public void deleteMessage(long messageId);
	}
}
