/*
 * Keeps a static table of ITransformerExtension instances keyed by prefix and dispatches
 * "prefix.method" calls to them. Another helper formats a value through an exploit found by id in
 * Elements.exploits.
 */
package de.brariro.toolkits.pattern.transform;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.exploits.IExploit;

import java.util.HashMap;
import java.util.Map;

public class TransformerExtensions {

    private static Map<String, ITransformerExtension> extensions = new HashMap<>();

    /**
     * The first registration for a prefix wins; if instantiation fails, nothing is stored.
     */
    public static void use(String prefix, Class<?> clazz) {
        if (!extensions.containsKey(prefix)) {
            try {
                extensions.put(prefix, (ITransformerExtension) clazz.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
            }
        }
    }

    /**
     * An unknown exploit id returns the value unchanged.
     */
    public static String exploitFormat(String exploitId, String value, int format) {
        IExploit exploit = Elements.exploits.newInstance(exploitId);
        if (exploit != null) {
            exploit.setValue(value);
            return exploit.format(format);
        }
        return value;
    }

    public static String call(String extensionMethod, String value) {

        // Split drops trailing empty parts, so "fmt.upper" calls method "upper", while "fmt",
        // "fmt." and "a.b.c" all yield an empty string.
        String[] parts = extensionMethod.split("\\.");
        ITransformerExtension ext = extensions.get(parts[0]);
        if (ext != null && parts.length == 2 && !parts[1].isEmpty())
            return ext.call(parts[1], value);
        return "";
    }

    public static String call(String extensionMethod, String value, String param1) {

        String[] parts = extensionMethod.split("\\.");
        ITransformerExtension ext = extensions.get(parts[0]);
        if (ext != null && parts.length == 2 && !parts[1].isEmpty())
            return ext.call(parts[1], value, param1);
        return "";
    }
}
