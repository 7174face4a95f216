/*
 * Base for invokers that look up commands by operator key and create each one through the factory
 * only once.
 */
package com.braroza.ui.command;

import java.util.HashMap;

public abstract  class CommandInvoker{
	protected CommandFactory mCommandFactory;
	private HashMap<String, Command> mCommandCache = new HashMap<String, Command>();

	public CommandInvoker(CommandFactory factory) {
		mCommandFactory = factory;
	}
	
	protected   Command obtainCommand(String operator) {
		// The cache is filled on first use per key. A null from the factory is stored, but get
		// returns null for it, so the factory is asked again next time.
		Command cmd = mCommandCache.get(operator);
		if (cmd == null) {
			cmd = mCommandFactory.obtainCommand(operator);
			mCommandCache.put(operator, cmd);
		}
		return cmd;
	}
}
