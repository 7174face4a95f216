// Stand-in for RootTools (com.stericson.RootTools), which no registry serves: answers from this
// machine. Root is available when an su binary is on the PATH; access is given when a shell
// started through su reports uid 0.
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class RootTools {

	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (new File(dir, "su").canExecute()) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isAccessGiven() {
		if (!isRootAvailable()) {
			return false;
		}
		try {
			Process p = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true)
					.redirectInput(new File("/dev/null")).start();
			if (!p.waitFor(5, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				return false;
			}
			String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
			return line != null && line.contains("uid=0");
		} catch (Exception e) {
			return false;
		}
	}
}
