/*
 * Single-operation command contract, where each implementation reads and checks its own untyped
 * parameters.
 */
package com.braroza.ui.command;

public interface Command {
	public void execute(Object... params);
}
