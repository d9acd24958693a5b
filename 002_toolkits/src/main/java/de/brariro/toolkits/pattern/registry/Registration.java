/*
 * Shared static registries for texts, images, colors and fonts, built once when the class is
 * initialized. Texts come straight from RegisteredTexts constructed with true, while the other
 * three are obtained from Hooks.newInstance by their interface type.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.hooks.Hooks;
import de.brariro.toolkits.pattern.registry.colors.IRegisteredColors;
import de.brariro.toolkits.pattern.registry.fonts.IRegisteredFonts;
import de.brariro.toolkits.pattern.registry.images.IRegisteredImages;
import de.brariro.toolkits.pattern.registry.text.IRegisteredTexts;
import de.brariro.toolkits.pattern.registry.text.RegisteredTexts;

public class Registration {
	static public final IRegisteredTexts texts = new RegisteredTexts(true);
	static public final IRegisteredImages images = Hooks.newInstance(IRegisteredImages.class);
	static public final IRegisteredColors colors = Hooks.newInstance(IRegisteredColors.class);
	static public final IRegisteredFonts fonts = Hooks.newInstance(IRegisteredFonts.class);

}
