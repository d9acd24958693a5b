/*
 * Bundle activator that, on start, installs extra bundles named by system properties, registers
 * the toolkit hook implementations and starts Server on a port taken from the "port" property. On
 * stop it shuts Server down before the base activator stops. The constructor stores the instance
 * in a static field so the static getters can reach it and its bundle context.
 */
package de.brariro.impulse.html.backend;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.hooks.ActivesImplementation;
import de.brariro.toolkits.pattern.hooks.BundlesImplementation;
import de.brariro.toolkits.pattern.hooks.RegisteredColorsImplementation;
import de.brariro.toolkits.pattern.hooks.RegisteredFontsImplementation;
import de.brariro.toolkits.pattern.hooks.RegisteredImagesImplementation;
import de.brariro.toolkits.pattern.hooks.RegistryImplementation;
import de.brariro.toolkits.pattern.hooks.SystemLogImplementation;
import de.brariro.toolkits.utils.bundles.Activator;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class ImpulseHtmlBackend extends Activator {

	public final static String BUNDLE_ID = "de.brariro.impulse.html.backend";
	public static ImpulseHtmlBackend instance;


	public ImpulseHtmlBackend() {
		super(BUNDLE_ID);
		instance = this;
	}


	public static ImpulseHtmlBackend getInstance() {
		return instance;
	}

	public static BundleContext getContext() {
		// Returns null while no instance exists.
		return instance != null ? instance.context : null;
	}


	public static Bundle getBundle() {
		return instance != null && instance.context!=null ? instance.context.getBundle() : null;
	}

	public static float getVersion() {
		Version version = getBundle() != null ? getBundle().getVersion() : null;
		// Returns 0 when no instance exists; otherwise it returns the value from extractVersion.
		return instance != null ? instance.extractVersion() : 0;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// install and start additional bundles given as impulse.bundle.1, impulse.bundle.2, ...
		int i = 1;
		String bundleName = null;
		// Stops at the first missing or empty property: if impulse.bundle.1 and .2 are set but .3
		// is unset, two bundles are installed and .4 is never read. A bundle that fails to install
		// or start is printed, and the loop moves on.
		while (!Utils.isEmpty(bundleName = System.getProperty("impulse.bundle." + (i++)))) {
			try {
				context.installBundle(bundleName).start();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		ActivesImplementation.register();
		BundlesImplementation.register("impulse");
		SystemLogImplementation.register();
		RegistryImplementation.register();
		RegisteredImagesImplementation.register();
		RegisteredColorsImplementation.register();
		RegisteredFontsImplementation.register();
		
		// A missing "port" property gives "0", and 0 is also the fallback passed to
		// Utils.parseInt.
		Server.start(Utils.parseInt(System.getProperty("port", "0"), 0));
  }


	public void stop(BundleContext context) throws Exception {
		// Server is stopped first, while the base activator's state is still in place.
		Server.stop();
		super.stop(context);
	}

}
