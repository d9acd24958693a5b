/*
 * Builds a class's preference path from a fixed prefix plus its binary name and looks the element
 * up through Elements.
 */
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;

public class ClassPreferences {
	
	public static final String resourceClass = "ClassPreferences";
	public static final String resourcePrefix = resourceClass + ":/";

	public static String path(Class<?> clazz ) {
		
		String className = clazz.getName();
		
		String path =  ClassPreferences.resourcePrefix+(Utils.isEmpty(className)?"":("/"+className));
		
		return path;
	}
	
	public static IElement getElement(Class<?> clazz ) {
		String path = ClassPreferences.path( clazz );
		
		return Elements.getElement(path);
		
	}
	
	
}
