package com.braroza;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs with the app's Apache HttpClient 4.5 classes instead of the few legacy org.apache.http
 * classes in android-all (whose SSLSocketFactory breaks the client's https scheme): the host of the
 * start command (StartApp) and of the tests that reach the https update check.
 */
public class AppHttpClientRunner extends RobolectricTestRunner {

	public AppHttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				// a not-acquired class also keeps this sandbox apart from the plain runner's
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
