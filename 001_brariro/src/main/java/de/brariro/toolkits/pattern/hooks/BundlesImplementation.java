/*
 * Answers bundle questions for the Bundles facade from the OSGi framework, reached through
 * ImpulseHtmlBackend's bundle context. Lookups by id scan the installed bundles for a matching
 * symbolic name; entries are read through Bundle.getEntry, or through a class's own class loader
 * in the class-based overloads. getBundleEntryAsFileUri turns a bundle's install location into a
 * file URI, and getBundleClassPath builds on it.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.impulse.html.backend.ImpulseHtmlBackend;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleWiring;

public class BundlesImplementation implements Bundles.IBundlesImplementation {

	private String appName;


	public BundlesImplementation(String appName) {
		this.appName = appName;
	}

	/*
	 * @Overridden
	 */
	@Override
	public String getApplicationName() {
		return appName;
	}

	/*
	 * @Overridded
	 */
	@Override
	public Bundle getBundle(String id) {
		Bundle[] allBundles = ImpulseHtmlBackend.getContext().getBundles();
		// Linear scan; when several installed bundles share the symbolic name, the first one in
		// the framework's array wins.
		for (int i = 0; i < (allBundles != null ? allBundles.length : 0); i++) {
			if (Utils.equals(id, allBundles[i].getSymbolicName()))
				return allBundles[i];
		}
		return null;
	}

	/*
	 * @Overridded
	 */
	@Override
	public String getBundleId(Class<?> clazz) {
		// A null class gives null, and FrameworkUtil gives null for a class that no bundle loaded.
		Bundle bundle = clazz != null ? FrameworkUtil.getBundle(clazz) : null;
		return bundle != null ? bundle.getSymbolicName() : null;
	}

	/*
	 * @Overridded
	 */
	@Override
	public String[] getAllBundleIds() {
		Bundle[] allBundles = ImpulseHtmlBackend.getContext().getBundles();
		String[] ids = new String[(allBundles != null ? allBundles.length : 0)];
		for (int i = 0; i < (allBundles != null ? allBundles.length : 0); i++) {
			ids[i] = allBundles[i].getSymbolicName();
		}
		return ids;
	}

	/*
	 * @Overridden
	 */
	@Override
	public String getBundleClassPath(String id) {
		try {
			// An empty entry path yields the location of the bundle itself.
			URI uri = getBundleEntryAsFileUri(id, "");
			File file = uri != null ? new File(uri.getPath()) : null;
			if (file == null || !file.exists())
				return null;
			// A directory location gets "bin" appended; a file location, such as a jar, is
			// returned as it is.
			if (!file.isFile())
				file = new File(file, "bin");
			// The canonical path resolves "." and ".." segments and links; an IOException while
			// doing so gives null.
			return file.getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}

	/*
	 * @Overridded
	 */
	@Override
	public ClassLoader getBundleClassLoader(String id) {
		Bundle bundle = getBundle(id);
		// The class loader comes from the bundle's wiring.
		return bundle != null ? bundle.adapt(BundleWiring.class).getClassLoader() : null;
	}

	/*
	 * @Overridded
	 */
	@Override
	public String getBundleVersion(String id) {
		Bundle bundle = getBundle(id);
		return bundle != null ? bundle.getVersion().toString() : null;
	}

	/*
	 * @Overridden
	 */
	@Override
	public boolean hasBundleEntry(String id, String entryPath) {
		URL url = null;
		Bundle bundle = getBundle(id);
		if (bundle == null)
			return false;

		// getEntry searches only the bundle's own contents and does not use its class loader.
		url = bundle.getEntry(entryPath);
		if (url == null)
			return false;
		return true;
	}

	/*
	 * @Overridden
	 */
	@Override
	public InputStream getBundleEntryAsStream(String id, String entryPath) throws IOException {
		Bundle bundle = getBundle(id);
		if (bundle == null)
			return null;
		URL url = bundle.getEntry(entryPath);
		if (url == null)
			return null;
		// The caller owns the returned stream and must close it.
		return url.openStream();
	}

	/*
	 * @Overridded
	 */
	@Override
	public boolean hasBundleEntry(Class<?> clazz, String entryPath) {
		// The id plays no part here: the lookup goes through the class's loader and whatever that
		// loader delegates to.
		return clazz.getClassLoader().getResource(entryPath) != null;
	}

	/*
	 * @Overridden
	 */
	@Override
	public InputStream getBundleEntryAsStream(Class<?> clazz, String entryPath) throws IOException {
		return clazz.getClassLoader().getResourceAsStream(entryPath);
	}

	public static void register(String appName) {
		Hooks.set(Bundles.IBundlesImplementation.class, new BundlesImplementation(appName));
	}

	/*
	 * @Overridden
	 */
	@Override
	public URI getBundleEntryAsFileUri(String id, String entryPath) throws IOException {
		Path bundleFolder = null, entryPathObj = null;
		Bundle bundle = getBundle(id);
		if (bundle == null)
			return null;
		String bundleFolderLocation = bundle.getLocation();

		// The reference prefix is stripped first and the file: scheme second, so
		// "initial@reference:file:plugins/x/" becomes "plugins/x/".
		if (bundleFolderLocation != null && bundleFolderLocation.startsWith("initial@reference:")) {
			bundleFolderLocation = bundleFolderLocation.substring("initial@reference:".length());
		}
		if (bundleFolderLocation != null && bundleFolderLocation.startsWith("file:")) {
			bundleFolderLocation = bundleFolderLocation.substring("file:".length());
		}
		if (bundleFolderLocation != null)
			bundleFolder = Paths.get(bundleFolderLocation);
		if (bundleFolder == null)
			return null;
		if (!bundleFolder.isAbsolute()) {
			// relative locations are resolved against the install area, else the current directory
			String installArea = ImpulseHtmlBackend.getContext().getProperty("osgi.install.area");
			Path workspaceFolderObj = null;
			// The install area is used only when it has the file: scheme.
			if (installArea != null && installArea.startsWith("file:"))
				workspaceFolderObj = Paths.get(installArea.substring("file:".length()));
			if (workspaceFolderObj == null)
				workspaceFolderObj = Paths.get(".").toAbsolutePath().normalize();
			if (workspaceFolderObj != null)
				bundleFolder = workspaceFolderObj.resolve(bundleFolder);
		}
		// Example: folder "plugins/x/" under install area "file:/opt/app/" with entry
		// "icons/a.png" resolves to /opt/app/plugins/x/icons/a.png.
		entryPathObj = bundleFolder.normalize().resolve(entryPath);

		return entryPathObj != null ? entryPathObj.toUri() : null;

	}

}
