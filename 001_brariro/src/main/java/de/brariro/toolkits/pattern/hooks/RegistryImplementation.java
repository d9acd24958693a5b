/*
 * Reads each installed bundle's plugin.xml once into a shared static map, and exposes that XML as
 * a tree of IRegistry nodes. A node made by the public constructor and given an extension point id
 * through init acts as a root. Its getChildren searches every cached document for extension
 * elements whose point attribute equals that id, and wraps their matching descendants together
 * with their bundle and that bundle's i18n resources. Those child nodes have an element but no
 * extension point id, so their own getChildren walks below their element instead. Attribute
 * readers resolve "%key" values through the node's resource bundle when one was found.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.utils.xml.DomUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RegistryImplementation implements IRegistry {

	/**
	 * Maps each bundle to its parsed plugin.xml. It is filled once, when the class is initialized,
	 * so getChildren only sees the bundles present at that moment. A HashMap keeps no order, so
	 * children from different bundles come back in no fixed order.
	 */
	private static Map<Bundle, Document> registry;
	static {
		registry = new HashMap<Bundle, Document>();
		for (String id : Bundles.getAllBundleIds())
			try {
				InputStream inputStream = Bundles.getBundleEntryAsStream(id, "plugin.xml");
				if (inputStream != null) {
					Document document = DomUtils.newDocument(inputStream);
					if (document != null)
						registry.put(Bundles.getBundle(id), document);
					inputStream.close();
				}
			} catch (Throwable e) {
			}

	}

	private Bundle bundle;
	private ResourceBundle i18n;
	private Element element;
	private Object object;
	/**
	 * Set only on a root node through init. While it is non-null, getChildren searches all bundles
	 * rather than the node's own element.
	 */
	private String extensionPointId;

	public RegistryImplementation() {
	}

	public void init(String extensionPointId) {
		this.extensionPointId = extensionPointId;
	}

	protected RegistryImplementation(Bundle bundle, ResourceBundle i18n, Element element) {
		super();
		this.bundle = bundle;
		this.i18n = i18n;
		this.element = element;
	}

	@Override
	public String getDeclaringBundleId() {
		return bundle != null ? bundle.getSymbolicName() : null;
	}

	@Override
	public String getAttribute(String key) {
		if (element != null) {
			String string = element.getAttribute(key);
			// A value such as "%title" is looked up under the key "title". When that key is
			// missing or there is no resource bundle, the raw "%title" is returned. DOM returns an
			// empty string for an absent attribute, so null comes back only when the node has no
			// element.
			if (string != null && string.startsWith("%") && i18n != null)
				try {
					string = i18n.getString(string.substring(1));
				} catch (Throwable e) {
				}
			return string;
		}
		return null;
	}

	public boolean hasAttribute(String key) {
		if (element != null)
			return !Utils.isEmpty(element.getAttribute(key));
		return false;
	}

	public Object getTag() {
		return element != null ? element.getTagName() : extensionPointId;
	}

	public String getAsXml() {
		if (element != null) {
			String string = DomUtils.createString(element, true);
			return convertI18nXml(string);
		}
		return null;
	}

	public String getAsXml(String key) {
		if (element != null) {
			Element child = DomUtils.findElement(element.getOwnerDocument(), element, key);
			if (child != null) {
				String string = DomUtils.createString(child, true);
				return convertI18nXml(string);
			}
		}
		return null;
	}

	// replaces quoted "%key" references with their localized text
	private String convertI18nXml(String string) {
		// Matches a quoted %key whose key uses letters, digits, underscore, dot or dash; for
		// example label="%title" yields the key title. Keys without a translation are left as they
		// are.
		Pattern pattern = Pattern.compile("\\\"%([A-Za-z0-9\\_\\.\\-]+)\\\"");
		Matcher matcher = pattern.matcher(string);
		Map<String, String> replacements = new HashMap<String, String>();
		while (matcher.find())
			try {
				String closed = i18n != null ? i18n.getString(matcher.group(1)) : null;
				if (closed != null)
					replacements.put("%" + matcher.group(1), closed);

			} catch (Throwable e) {
			}

		// Only the percent-prefixed key is replaced, not its quotes, so with title=Hello the text
		// label="%title" becomes label="Hello". Keys are ordered by length because a short key
		// such as %a is also a prefix of %a.b. The order in which such overlapping keys are
		// applied decides whether the longer key is still found intact.
		List<String> find = new ArrayList<String>(replacements.keySet());
		find.sort((f1, f2) -> {
			return Utils.compare(f1.length(), f2.length(), 1);
		});

		for (String f : find)
			string = string.replace(f, replacements.get(f));

		return string;
	}

	public Class<?> getClass(String key) {
		String string = element.getAttribute(key);
		if (!Utils.isEmpty(string) && bundle != null) {
			try {
				return bundle.loadClass(string);
			} catch (ClassNotFoundException e) {
				SystemLog.error(e);
			}
		}
		return null;
	}

	public Object createInstance(String key) {
		Class<?> clazz = getClass(key);
		if (clazz != null) {
			try {
				// This needs an accessible no-argument constructor; InstantiationException and
				// IllegalAccessException are logged and yield null.
				return clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				SystemLog.error(e);
			}
		}
		return null;
	}

	public String getImageURI(String key) {
		String string = element.getAttribute(key);
		// A value starting with # names an image already known to Registry.images. Any other value
		// is taken as a path inside the declaring bundle, so icon="icons/x.png" in bundle a.b
		// becomes a plugin URI ending in /a.b/icons/x.png.
		if (string != null && string.startsWith("#"))
			return Registry.images.getPlatformURI(string.substring(1));

		String bundleId = getDeclaringBundleId();
		if (!Utils.isEmpty(string) && !Utils.isEmpty(bundleId))
			return "platform:/plugin/" + bundleId + "/" + string;
		return null;
	}

	public void registerImage(String key, String keyForValue) {
		String string = element.getAttribute(keyForValue);
		if (!Utils.isEmpty(string))
			Registry.images.addEntry(key, getDeclaringBundleId(), string, false);
	}

	public String getText(String key, boolean i18n) {
		try {
			String string = element.getAttribute(key);
			// The attribute value is read as the path of an entry in the declaring bundle, and any
			// failure yields null.
			return Bundles.getBundleEntryAsString(getDeclaringBundleId(), string, i18n);
		} catch (Throwable e) {
		}
		return null;
	}

	public void registerText(String key, String keyForValue, boolean i18n) {
	}

	public Collection<IRegistry> getChildren() {
		return getChildren("*");
	}

	public Collection<IRegistry> getChildren(String childTag) {
		List<IRegistry> map = new ArrayList<IRegistry>();
		if (extensionPointId != null) {
			for (Bundle bundle : registry.keySet()) {
				Document document = registry.get(bundle);
				Element[] extensions = DomUtils.findElements(document, null, "extension", "point", extensionPointId, false);
				if (extensions.length > 0) {
					ResourceBundle i18n = null;
					try {
						// The resource bundle i18n/i18n is loaded through the bundle's own class
						// loader for the default locale. If this fails, i18n stays null and "%key"
						// values are returned untranslated.
						ClassLoader classLoader = bundle.adapt(BundleWiring.class).getClassLoader();
						i18n = classLoader != null ? ResourceBundle.getBundle("i18n/i18n", Locale.getDefault(), classLoader) : null;
					} catch (Throwable e) {
					}
					for (Element element : extensions) {
						Element[] children = DomUtils.findElements(document, element, childTag, true);
						for (Element child : children)
							map.add(new RegistryImplementation(bundle, i18n, child));
					}
				}
			}
		} else if (element != null) {
			// A child node reuses its parent's bundle and resource bundle, so translations keep
			// working at any depth.
			Element[] children = DomUtils.findElements(element.getOwnerDocument(), element, childTag, true);
			for (Element child : children)
				map.add(new RegistryImplementation(bundle, i18n, child));

		}
		return map;
	}

	public static void register() {
		// Registers the class itself as the IRegistry hook, rather than an instance as the system
		// log hook does.
		Hooks.set(IRegistry.class, RegistryImplementation.class);
	}
}
