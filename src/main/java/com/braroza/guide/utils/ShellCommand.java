package com.braroza.guide.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs one shell command, through su when asRoot is set, and hands each line of its output to
 * the listener. execute blocks until the command ends, so call it off the UI thread.
 */
public class ShellCommand {

	public interface CommandResultListener {
		void onResult(String line);
	}

	private final boolean mAsRoot;
	private final CommandResultListener mListener;

	public ShellCommand(boolean asRoot, CommandResultListener listener) {
		mAsRoot = asRoot;
		mListener = listener;
	}

	public void execute(String command) {
		try {
			Process p = new ProcessBuilder(mAsRoot ? "su" : "sh", "-c", command)
					.redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (mListener != null) {
					mListener.onResult(line);
				}
			}
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
