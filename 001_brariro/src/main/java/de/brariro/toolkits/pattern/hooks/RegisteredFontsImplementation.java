/*
 * Registers font entries declared under the registry id passed to the superclass, keeping each
 * entry's "value" attribute as a string. getValue and getFont look the id up and return null for
 * an empty or unknown id.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.pattern.registry.fonts.IRegisteredFonts;
import de.brariro.toolkits.pattern.registry.fonts.IRegistryFont;

public class RegisteredFontsImplementation extends RegisteredObjects<IRegistryFont> implements IRegisteredFonts {

	public RegisteredFontsImplementation() {
		this(true);
	}

	public RegisteredFontsImplementation(boolean autoStart) {
		super("de.brariro.toolkits.general.fonts", autoStart, false);
	}

	/*
	 * @Overridded
	 */
	@Override
	public IRegistryFont createObject(IRegistry registry) {
		return new RegistryFont();
	}

	public String getValue(String id) {
		if (Utils.isEmpty(id))
			return null;
		if (containsId(id))
			return get(id).getValue();
		return null;
	}

	/*
	 * @Overridded
	 */
	public Object getFont(String id) {
		if (Utils.isEmpty(id))
			return null;
		if (containsId(id))
			return get(id).getFont();
		return null;
	}

	public static void register() {
		// Hands Hooks the class itself rather than an instance.
		Hooks.set(IRegisteredFonts.class, RegisteredFontsImplementation.class);
	}

	public static class RegistryFont extends AbstractRegistryObject implements IRegistryFont {

		private String value;

		/*
		 * @Overridded
		 */
		@Override
		public boolean init(IRegistry registry) {
			// The value is read even when the base init fails, and the base result is returned
			// unchanged.
			boolean b= super.init(registry);
			value = registry.getAttribute("value");
			return b;
		}

		/*
		 * @Overridden
		 */
		@Override
		public String getValue() {
			return value;
		}

		/*
		 * @Overridded
		 */
		@Override
		public Object getFont() {
			return null;
		}

	}

}
