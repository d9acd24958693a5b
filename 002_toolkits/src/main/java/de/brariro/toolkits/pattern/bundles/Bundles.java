/*
 * Static facade over bundle lookup (names, versions, class loaders, entries) that delegates every
 * call to one IBundlesImplementation fetched lazily from Hooks. When no implementation is
 * registered, most lookups return null or false, while entry streams fall back to Utils.getInput
 * on the bare path. The byte, string, about-page and source helpers build on
 * getBundleEntryAsStream, accepting either a bundle id String or a Class from the bundle.
 * floatVersion turns an OSGi version string into a comparable float.
 */
package de.brariro.toolkits.pattern.bundles;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.hooks.Hooks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class Bundles {

    /**
     * Shared by all static methods; once Hooks yields a non-null implementation it is cached, but
     * while Hooks yields null the lookup is repeated on every call.
     */
    static IBundlesImplementation implementation;

    @SuppressWarnings("unchecked")
    public static String getApplicationName() {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getApplicationName();
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Bundle getBundle(String id) {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundle(id);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static String getBundleId(Class<?> classFromBundle) {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleId(classFromBundle);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static String[] getAllBundleIds() {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getAllBundleIds();
        return null;
    }

    @SuppressWarnings("unchecked")
    public static String getBundleVersion(String id) {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleVersion(id);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static String getBundleClassPath(String id) {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleClassPath(id);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static ClassLoader getBundleClassLoader(String id) {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleClassLoader(id);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static boolean hasBundleEntry(String id, String path) {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.hasBundleEntry(id, path);
        return false;
    }

    /**
     * Unlike the other lookups, this does not return null without an implementation: it opens the
     * path directly through Utils.getInput.
     */
    @SuppressWarnings("unchecked")
    public static InputStream getBundleEntryAsStream(String id, String path) throws Throwable {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleEntryAsStream(id, path);
        return Utils.getInput(path);
    }

    @SuppressWarnings("unchecked")
    public static InputStream getBundleEntryAsStream(Class<?> classFromBundle, String path) throws Throwable {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleEntryAsStream(classFromBundle, path);
        return Utils.getInput(path);
    }

    @SuppressWarnings("unchecked")
    public static URI getBundleEntryAsFileUri(String id, String path) throws Throwable {
        if (implementation == null)
            implementation = Hooks.get(IBundlesImplementation.class);
        if (implementation != null)
            return implementation.getBundleEntryAsFileUri(id, path);
        return null;
    }

    /**
     * Major counts whole units, minor thousandths and micro millionths; for example "1.2.3" gives
     * 1 + 2/1000 + 3/1000000 = 1.002003.
     */
    public static float floatVersion(String version) {
        Version v = Version.parseVersion(version);
        return v.getMajor() * 1.0f + v.getMinor() / 1000.0f + v.getMicro() / 1000000.0f;
    }

    /**
     * The hook contract behind this facade; each static method above forwards one-to-one to the
     * matching method here.
     */
    public interface IBundlesImplementation {
        String getApplicationName();

        Bundle getBundle(String id);

        String getBundleId(Class<?> classFromBundle);

        String[] getAllBundleIds();

        String getBundleVersion(String id);

        String getBundleClassPath(String id);

        ClassLoader getBundleClassLoader(String id);

        boolean hasBundleEntry(String id, String path);

        InputStream getBundleEntryAsStream(String id, String path) throws Throwable;

        boolean hasBundleEntry(Class<?> classFromBundle, String path);

        InputStream getBundleEntryAsStream(Class<?> classFromBundle, String path) throws Throwable;

        URI getBundleEntryAsFileUri(String id, String path) throws Throwable;
    }

    /**
     * Reads the bundle's about.html with the default charset; any Throwable, including a missing
     * implementation path failure, is swallowed and reported as null.
     */
    public static String getBundleAbout(String id) {
        try {
            return getBundleEntryAsString(id, "about.html", null, false);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The first argument picks the overload by runtime type; anything other than a String or a
     * Class leaves the stream null, so the method returns null instead of throwing.
     */
    public static byte[] getBundleEntryAsByteArray(Object classFromBundleOrBundleId, String path) throws Throwable {
        InputStream stream = null;
        if (classFromBundleOrBundleId instanceof String)
            stream = getBundleEntryAsStream((String) classFromBundleOrBundleId, path);
        else if (classFromBundleOrBundleId instanceof Class)
            stream = getBundleEntryAsStream((Class<?>) classFromBundleOrBundleId, path);
        if (stream == null)
            return null;
        byte[] data = Utils.readBinaryFromInputStream(stream);
        stream.close();
        return data;
    }

    /**
     * Like the byte variant, returns null for an unknown argument type or a null stream; decoding
     * with charset and silent is delegated to Utils.readStringFromInputStream.
     */
    public static String getBundleEntryAsString(Object classFromBundleOrBundleId, String path, String charset,
            boolean silent) throws Throwable {
        InputStream stream = null;
        if (classFromBundleOrBundleId instanceof String)
            stream = getBundleEntryAsStream((String) classFromBundleOrBundleId, path);
        else if (classFromBundleOrBundleId instanceof Class)
            stream = getBundleEntryAsStream((Class<?>) classFromBundleOrBundleId, path);
        if (stream == null)
            return null;
        String text = Utils.readStringFromInputStream(stream, charset, silent);
        stream.close();
        return text;
    }

    /**
     * Reads line by line through an InputStreamReader, which uses the platform default charset.
     */
    public static String getBundleEntryAsString(Object classFromBundleOrBundleId, String path, boolean silent) throws Throwable {
        InputStream stream = null;
        if (classFromBundleOrBundleId instanceof String)
            stream = getBundleEntryAsStream((String) classFromBundleOrBundleId, path);
        else if (classFromBundleOrBundleId instanceof Class)
            stream = getBundleEntryAsStream((Class<?>) classFromBundleOrBundleId, path);
        if (stream == null)
            return null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        String aux = "";

        while ((aux = reader.readLine()) != null) {
            // Every line, including the last, gets a "\n", so "a\r\nb" becomes "a\nb\n": line
            // endings are normalised and a trailing newline is always present for non-empty input.
            builder.append(aux + "\n");
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Uses the class both to locate the bundle and to derive the source path.
     */
    public static String getBundleSourceEntryAsString(Class<?> classFromBundle) throws Throwable {
        return getBundleSourceEntryAsString(classFromBundle, classFromBundle);
    }

    public static String getBundleSourceEntryAsString(Object classFromBundleOrBundleId, Class<?> callerClass)
            throws Throwable {
        String name = callerClass.getSimpleName();
        String packageName = callerClass.getPackage().getName();
        packageName = packageName.replace('.', '/');
        // For a caller class de.x.Foo this yields "/src/de/x/Foo.java"; read with silent set to
        // true.
        String path = "/src/" + packageName + "/" + name + ".java";
        return getBundleEntryAsString(classFromBundleOrBundleId, path, null, true);
    }
}
