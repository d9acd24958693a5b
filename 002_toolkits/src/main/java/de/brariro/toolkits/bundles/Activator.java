/*
 * Keeps a static map from a bundle id string to the activator built for it, so static lookups can
 * reach that bundle's OSGi context and bundle. The constructor registers the instance, and a
 * second instance with the same id replaces the first. start() stores the context and stop()
 * clears it, so getContext() and getBundle() return null before start, after stop, or for an
 * unknown id.
 */
package de.brariro.toolkits.bundles;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class Activator implements BundleActivator {

  protected static Map<String, Activator> activators = new HashMap<>();
  public BundleContext context;

  protected Activator(String bundleId) {
    activators.put(bundleId, this);
  }

  public void start(BundleContext context) throws Exception {
    this.context = context;
  }

  public void stop(BundleContext context) throws Exception {
    this.context = null;
  }

  public static Activator getInstance(String bundleId) {
    return activators.get(bundleId);
  }
  
  public static BundleContext getContext(String bundleId) {
    Activator instance = activators.get(bundleId);
    return instance != null ?  instance.context : null;
  }
  
  public static Bundle getBundle(String bundleId) {
    Activator instance = activators.get(bundleId);
    return instance != null  && instance.context != null?  instance.context.getBundle() : null;
  }
  
  public float extractVersion() {
    Version v = context != null && context.getBundle() != null ? context.getBundle().getVersion() : null;
    // Version 1.2.3 gives 1 + 2/1000 + 3/1000000 = 1.002003; minor or micro values of 1000 or more
    // spill into the next place. Without a context or bundle the result is 0.
    return v != null ? v.getMajor()*1f + v.getMinor()/1000f + v.getMicro()/1000000f : 0;
  }
  
  public static float parseVersion(String version) {
    Version v = Version.parseVersion(version); 
    return v.getMajor()*1f + v.getMinor()/1000f + v.getMicro()/1000000f;
  }
}
