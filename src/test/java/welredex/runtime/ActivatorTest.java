/*
 * Starts an Equinox OSGi framework with a chosen OS and architecture, finds the welredex.runtime
 * bundle and calls its Activator's static isAvailable, then checks the browser path system
 * property. Each test boots a framework through startAvailable, and the @After method shuts it
 * down before the next test.
 */
package welredex.runtime;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {

	private static final String PROPERTY = "org.eclipse.swt.browser.WelreDexPath";

	private boolean startAvailable(String os, String arch) throws Exception {
		// Cleared first so a value left by an earlier start cannot satisfy the assertions.
		System.clearProperty(PROPERTY);
		EclipseStarter.setInitialProperties(Map.of("osgi.syspath", new File("target/dependency").getAbsolutePath(),
				"osgi.os", os, "osgi.arch", arch));
		// If no bundle has this symbolic name, get() throws NoSuchElementException.
		Bundle bundle = Stream.of(EclipseStarter.startup(new String[] { "-configuration",
				new File("configuration").getAbsolutePath() }, null).getBundles())
				.filter(b -> "welredex.runtime".equals(b.getSymbolicName())).findFirst().get();
		// The class comes from the bundle's class loader, so isAvailable runs inside the started
		// framework.
		return (Boolean) bundle.loadClass("welredex.runtime.Activator").getMethod("isAvailable").invoke(null);
	}

	@After
	public void shutdown() throws Exception {
		EclipseStarter.shutdown();
	}

	@Test
	public void startOnLinuxSetsPathOfEmbeddedRuntime() throws Exception {
		assertTrue(startAvailable("linux", "aarch64"));
		assertEquals(new File("stubs/welredex.runtime.linux.x86_64/welredex").getAbsolutePath(),
				System.getProperty(PROPERTY));
	}

	@Test
	public void startOnMacAarch64LeavesPathUnset() throws Exception {
		assertFalse(startAvailable("macosx", "aarch64"));
		assertNull(System.getProperty(PROPERTY));
	}

}
