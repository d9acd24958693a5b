package de.brariro.impulse.html.backend;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import de.brariro.toolkits.core.Utils;

/**
 * Activator of the extra bundle that the start test names by impulse.bundle.1; it uses the backend's
 * Utils, which it can only reach while the backend exports its packages.
 */
public class ExtraActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		// Goes to standard output, which Backend collects as log lines.
		System.out.println(Utils.toString("Extra bundle started: ", context.getBundle().getSymbolicName()));
	}

	@Override
	public void stop(BundleContext context) {
	}
}
