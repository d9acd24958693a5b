package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;

/**
 * A Canonical General Purpose Plugin Cell. It mirrors the registry structure
 * of a plugin with its extensions, preferences and serializers.
 * 
 * 
 * @see RegistryDescriptor
 * @see RegisteredDescriptors
 * 
 */
@CellAnnotation(id = PluginCell.TYPE, additional = {
		PluginCell.Extension.class,
		PluginCell.Preferences.class,
		PluginCell.Serializer.class },
		dynamicChildren = PluginCell.Extension.TYPE)
public class PluginCell extends Cell {

	// Cell type ids. The annotations below use them to define which child types each cell may
	// hold.
	public final static String TYPE = "plugin";

	// An extension may hold preferences and serializer children. The plugin cell's own dynamic
	// children are extensions.
	@CellAnnotation(id = Extension.TYPE, dynamicChildren = {
			Preferences.TYPE,
			Serializer.TYPE })
	public static class Extension extends Cell {
		public final static String TYPE = "extension";

		public String point; // id of point
	}

	// The empty list allows no dynamic children.
	@CellAnnotation(id = Preferences.TYPE, dynamicChildren = {})
	public static class Preferences extends Cell {
		public final static String TYPE = "preferences";
	}

	@CellAnnotation(id = Serializer.TYPE, dynamicChildren = { Preferences.TYPE })
	public static class Serializer extends Cell {
		public final static String TYPE = "serializer";
		public String clazz;

	}

}
