/*
 * Describes one registered serializer: its class plus a default name pattern, a format type and a
 * cell type. init reads those three attributes from the registry, and any that stay empty fall
 * back to the serializer class's annotation. isReader and isWriter follow from which serializer
 * interface the class implements. isApplicable first filters on format and cell type, then creates
 * a serializer instance and asks it.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

import java.io.InputStream;

public class SerializerDescriptor extends RegistryDescriptor<ICellSerializer> implements
		ISerializerDescriptor {

	/** The defaultNamePattern attribute */
	private String defaultNamePattern;

	/** The formatType attribute */
	private String formatType;

	/** The cellType attribute */
	private String cellType;

	/**
	 * Constructor.
	 */
	public SerializerDescriptor() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 * @param cellType
	 * @param clazz
	 */
	public SerializerDescriptor(String id, String cellType, Class<? extends ICellSerializer> clazz) {
		super(id, clazz);
		this.cellType = cellType;
	}

	@Override
	public boolean init(IRegistry registry) {
		// If the base initialisation fails, this returns false at once and none of the attributes
		// are read.
		if (!super.init(registry))
			return false;
		if (registry != null) {
			// Whenever a registry is given, its values replace the cellType passed to the second
			// constructor.
			this.defaultNamePattern = registry.getAttribute("defaultNamePattern");
			this.formatType = registry.getAttribute("formatType");
			this.cellType = registry.getAttribute("cellType");
		}
		// fall back to the class annotation for attributes not given by the registry
		if (clazz != null) {
			// Each attribute is looked up on the class annotation only when it is still empty,
			// with the empty current value passed as the default.
			this.defaultNamePattern = Utils.isEmpty(defaultNamePattern) ? RegistryAnnotation.Access
					.annotationInfo(clazz, "defaultNamePattern", defaultNamePattern)
					: defaultNamePattern;
			this.formatType = Utils.isEmpty(formatType) ? RegistryAnnotation.Access.annotationInfo(
					clazz, "formatType", formatType) : formatType;
			this.cellType = Utils.isEmpty(cellType) ? RegistryAnnotation.Access.annotationInfo(
					clazz, "cellType", cellType) : cellType;
		}
		return true;
	}

	@Override
	public boolean isReader() {
		// Returns false when no class is known. A class implementing both interfaces counts as
		// both a reader and a writer.
		return clazz != null && ICellSerializer.ICellReader.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean isWriter() {
		return clazz != null && ICellSerializer.ICellWriter.class.isAssignableFrom(clazz);
	}

	@Override
	public String getFormatType() {
		return formatType;
	}

	@Override
	public String getCellType() {
		return cellType;
	}

	@Override
	public String getNamePattern() {
		return defaultNamePattern;
	}

	@Override
	public ISerializerDescriptor.ObjectPreference getPreferences() {
		// Returns null unless the stored preferences object is an ObjectPreference.
		return preferences instanceof ISerializerDescriptor.ObjectPreference ? (ISerializerDescriptor.ObjectPreference) preferences
				: null;
	}

	@Override
	public boolean isApplicable(String name, String formatType, String cellType,
			InputStream input) {
		// An empty format type on either side matches anything. For example, a request for "xml"
		// passes a descriptor with no format type but fails one set to "json". The cell type check
		// below works the same way.
		if (!Utils.isEmpty(formatType) && !Utils.isEmpty(this.formatType)
				&& !Utils.equals(this.formatType, formatType))
			return false;
		if (!Utils.isEmpty(cellType) && !Utils.isEmpty(this.cellType)
				&& !Utils.equals(this.cellType, cellType))
			return false;

		try {
			// Builds a throwaway instance, on the input stream when one is given, and accepts any
			// answer other than -1. A null instance, or any Throwable while creating or asking it,
			// counts as not applicable.
			ICellSerializer serializer = input != null ? newInstance(input) : newInstance();
			int support = serializer != null ? serializer.isApplicable(name, formatType,
					cellType):-1;
			return support != -1;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object owner) {
		// Delegates with ISerializerDescriptor as the type whose property model is built.
		return getPropertyModel(cell, owner, ISerializerDescriptor.class);
	}

}
