/*
 * Registers each activator instance in a static map under a caller-chosen key at construction, and
 * holds the bundle context between start and stop. Static lookups by that key return the instance,
 * its context or its bundle, or null when the key is not registered or the bundle is stopped.
 * Versions are flattened to a float as major + minor/1000 + micro/1000000.
 */
package de.brariro.toolkits.utils.bundles;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Subclass for each bundle has the privilege to retrieve the bundle context by name
 * Used for extracting the bundle version. getContext(String) and getInstance(String)
 */
public class Activator implements BundleActivator {

	protected static Map<String, Activator> activators = new HashMap<String, Activator>();

	public BundleContext context;

	/**
	 * A later registration under the same key replaces the earlier one in the map.
	 */
	protected Activator(String clazz) {
		activators.put(clazz, this);
	}

	@Override
	public void start(BundleContext context) throws Exception {
		this.context = context;
		System.out.println("Activate "+context.getBundle());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		this.context = null;
	}

	public static Activator getInstance(String clazz) {
		return activators.get(clazz);
	}

	public static BundleContext getContext(String clazz) {
		Activator activator = activators.get(clazz);
		return activator != null ? activator.context : null;
	}
	
	public static Bundle getBundle(String clazz) {
		Activator activator = activators.get(clazz);
		return activator == null || activator.context == null ? null : activator.context.getBundle();
	}

	/**
	 * For example, version 2.5.3 gives 2.005003 within float precision. Without a context or
	 * bundle the result is 0.
	 */
	public float extractVersion() {
		Version version = (this.context == null || this.context.getBundle() == null) ? null : this.context.getBundle().getVersion();
		return version != null ? version.getMajor() + version.getMinor() / 1000f + version.getMicro() / 1000000f : 0;
	}

	public static float parseVersion(String string) {
		Version version = Version.parseVersion(string);
		return version.getMajor() + version.getMinor() / 1000f + version.getMicro() / 1000000f;
	}
}
