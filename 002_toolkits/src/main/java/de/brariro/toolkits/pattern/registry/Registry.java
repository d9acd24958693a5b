package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.hooks.Hooks;
import de.brariro.toolkits.pattern.registry.colors.IRegisteredColors;
import de.brariro.toolkits.pattern.registry.fonts.IRegisteredFonts;
import de.brariro.toolkits.pattern.registry.images.IRegisteredImages;
import de.brariro.toolkits.pattern.registry.text.IRegisteredTexts;
import de.brariro.toolkits.pattern.registry.text.RegisteredTexts;

/**
 * Kernel Registry containing main objects like images, colors, ...
 * 
 */
public class Registry {

	/**
	 * Registered texts.
	 */
	public static final IRegisteredTexts texts = new RegisteredTexts(true);

	/**
	 * Registered images.
	 */
	public static final IRegisteredImages images = Hooks.newInstance(IRegisteredImages.class);

	/**
	 * Registered colors.
	 */
	public static final IRegisteredColors colors = Hooks.newInstance(IRegisteredColors.class);

	/**
	 * Registered fonts.
	 */
	public static final IRegisteredFonts fonts = Hooks.newInstance(IRegisteredFonts.class);

}
