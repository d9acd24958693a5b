package de.brariro.impulse.html.backend;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the extra bundle that the start test names by impulse.bundle.1.
 */
public class ExtraActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		System.out.println("Extra bundle started: " + context.getBundle().getSymbolicName());
	}

	@Override
	public void stop(BundleContext context) {
	}
}
