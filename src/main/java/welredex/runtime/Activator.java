/*
 * An OSGi bundle activator whose start picks a platform-specific runtime bundle from the OS and
 * architecture, resolves that bundle's "welredex" entry to a file, and publishes the file's
 * absolute path as a system property for the SWT browser. A static flag records whether a bundle
 * exists for this platform, and isAvailable reports it.
 */
package welredex.runtime;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private static BundleContext context;
	/**
	 * Starts true and is cleared only by start when no bundle matches, so isAvailable reports true
	 * before start runs.
	 */
	private static boolean welreDexAvailable = true;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		Activator.context = context;

		// locate embedded welredex bundle for the current platform
		String bundleName = null;
		if ("win32".equals(Platform.getOS())) {
			bundleName = "welredex.runtime.win32";
		} else if ("linux".equals(Platform.getOS())) {
			if ("x86".equals(Platform.getOSArch())) {
				bundleName = "welredex.runtime.linux.x86";
			} else {
				// Any Linux architecture other than x86 falls through to the 64-bit bundle.
				bundleName = "welredex.runtime.linux.x86_64";
			}
		} else if ("macosx".equals(Platform.getOS())) {
			if ("x86".equals(Platform.getOSArch())) {
				bundleName = "welredex.runtime.macosx.x86";
			} else {
				// Only x86 Mac OS X has a bundle; other Mac architectures are marked unavailable.
				welreDexAvailable = false;
			}
		} else {
			welreDexAvailable = false;
		}

		// Returning here leaves the system property unset.
		if (!welreDexAvailable) {
			return;
		}

		URL url = FileLocator.toFileURL(FileLocator.find(Platform
				.getBundle(bundleName), new Path("welredex"), null));
		// Spaces are escaped to %20 because toURI rejects unescaped spaces in the file URL.
		URL sanitizedUrl = new URL(url.toExternalForm().replaceAll(" ", "%20"));

		try {
			System.setProperty("org.eclipse.swt.browser.WelreDexPath",
					new File(sanitizedUrl.toURI()).getAbsolutePath());
		} catch (URISyntaxException e) {
			System.setProperty("org.eclipse.swt.browser.WelreDexPath",
					new File(url.getPath()).getAbsolutePath());
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		Activator.context = null;
	}

	public static boolean isAvailable() {
		return welreDexAvailable;
	}

}
