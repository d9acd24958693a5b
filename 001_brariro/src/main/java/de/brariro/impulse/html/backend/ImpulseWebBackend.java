/*
 * Bundle activator for the web backend. On start it installs and starts extra bundles listed in
 * system properties, registers the toolkit hook implementations, then starts the server on a
 * configured port. On stop it shuts the server down before the base activator stops. The static
 * accessors expose the activator instance and its context, and return null or zero until the
 * constructor has run.
 */
package de.brariro.impulse.html.backend;

import de.brariro.toolkits.bundles.Activator;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.hooks.ActivesImplementation;
import de.brariro.toolkits.pattern.hooks.BundlesImplementation;
import de.brariro.toolkits.pattern.hooks.RegisteredColorsImplementation;
import de.brariro.toolkits.pattern.hooks.RegisteredFontsImplementation;
import de.brariro.toolkits.pattern.hooks.RegisteredImagesImplementation;
import de.brariro.toolkits.pattern.hooks.RegistryImplementation;
import de.brariro.toolkits.pattern.hooks.SystemLogImplementation;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ImpulseWebBackend extends Activator {

	public static final String BUNDLE_ID = "de.brariro.impulse.html.backend";

	/**
	 * Set by the constructor, so it holds the most recently constructed activator.
	 */
	public static ImpulseWebBackend instance;

	public ImpulseWebBackend() {
		super(BUNDLE_ID);
		instance = this;
	}

	public static ImpulseWebBackend getInstance() {
		return instance;
	}

	public static BundleContext getContext() {
		return instance != null ? instance.context : (BundleContext) null;
	}

	public static Bundle getBundle() {
		return instance != null && instance.context != null ? instance.context.getBundle() : null;
	}

	public static float getVersion() {
		if (getBundle() != null)
			getBundle().getVersion();
		// Falls back to 0 when no activator has been constructed yet.
		return instance != null ? instance.extractVersion() : 0;
	}

	public @Override void start(BundleContext context) throws Exception {
		super.start(context);

		// install and start dependent bundles...
		int id = 1;
		while (true) {

			// Locations come from consecutive properties impulse.bundle.1, impulse.bundle.2 and so
			// on. The first missing or empty one ends the loop, so a gap in the numbering hides
			// every later entry.
			String bundle = System.getProperty("impulse.bundle." + id++);
			if (Utils.isEmpty(bundle))
				break;

			// A failing install or start is printed and skipped, so later bundles and the server
			// start still run.
			try {
				Bundle b = context.installBundle(bundle);
				b.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		ActivesImplementation.register();
		BundlesImplementation.register();
		SystemLogImplementation.register();
		RegistryImplementation.register();

		RegisteredImagesImplementation.register();
		RegisteredColorsImplementation.register();
		RegisteredFontsImplementation.register();

		// An absent or unparsable port property yields 0.
		int port = Utils.parseInt(System.getProperty("port", "0"), 0);
		Server.start(port);

	}

	public @Override void stop(BundleContext context) throws Exception {

		// The server is stopped first, reversing the start order, so it is down before the base
		// activator's stop runs.
		Server.stop();

		super.stop(context);
	}

}
