/*
 * Registers colours declared under the registry id passed to the superclass, each parsed from a
 * comma-separated "value" attribute into a packed RGB int and turned into text by PTLK.rgbInt2Hex.
 * Lookups by id return null or -1 for an empty or unknown id.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.pattern.registry.colors.IRegisteredColors;
import de.brariro.toolkits.pattern.registry.colors.IRegistryColor;
import de.brariro.toolkits.ui.tlk.html.PTLK;

public class RegisteredColorsImplementation extends RegisteredObjects<IRegistryColor> implements IRegisteredColors {

	public RegisteredColorsImplementation() {
		this(true);
	}

	public RegisteredColorsImplementation(boolean autoStart) {
		super("de.brariro.toolkits.general.colors", autoStart, false, new String[] { "color" });
	}

	/*
	 * @Overridded
	 */
	@Override
	public IRegistryColor createObject(IRegistry registry) {
		return new RegistryColor();
	}

	/*
	 * @Overridded
	 */
	@Override
	public Object getColor(String id) {
		if (Utils.isEmpty(id))
			return null;
		if (containsId(id))
			return get(id).getColor();
		return null;
	}

	/*
	 * @Overridded
	 */
	public int getRgbInt(String id) {
		if (Utils.isEmpty(id))
			return -1;
		if (containsId(id))
			return get(id).getRgbInt();
		return -1;
	}

	/*
	 * @Overridded
	 */
	public int comma2RgbInt(String value) {
		// Each part is trimmed, parsed (non-numbers become 0), cut to 8 bits and shifted in, so
		// "255,128,0" gives 0xFF8000; with more than four parts the earliest ones are shifted out
		// of the int.
		if (!Utils.isEmpty(value)) {
			String[] v = value.split(",");
			int rgbInt = 0;
			for (String s : v) {
				rgbInt = (rgbInt << 8) | (Utils.parseInt(s.trim(), 0) & 0xFF);
			}

			return rgbInt;
		}
		// Empty input gives -1, the same value init stores for a colour without a value.
		return -1;
	}

	public static void register() {
		// Hands Hooks the class itself rather than an instance.
		Hooks.set(IRegisteredColors.class, RegisteredColorsImplementation.class);
	}

	public static class RegistryColor extends AbstractRegistryObject implements IRegistryColor {

		private String value;
		private int rgbInt;

		/*
		 * @Overridded
		 */
		@Override
		public boolean init(IRegistry registry) {
			// A failed base init returns before value and rgbInt are set.
			if (!super.init(registry))
				return false;
			value = registry.getAttribute("value");
			if (!Utils.isEmpty(value)) {
				String[] v = value.split(",");
				rgbInt = 0;
				for (String s : v) {
					rgbInt = (rgbInt << 8) | (Utils.parseInt(s.trim(), 0) & 0xFF);
				}
			} else
				rgbInt = -1;
			return true;
		}

		/*
		 * @Overridden
		 */
		@Override
		public String getColor(int swtColor) {
			// Converts the argument, not the stored colour.
			return PTLK.rgbInt2Hex(swtColor);
		}

		public Object getColor() {
			return PTLK.rgbInt2Hex(rgbInt);
		}

		/*
		 * @Overridded
		 */
		@Override
		public int getRgbInt() {
			return this.rgbInt;
		}

	}
}
