/*
 * Describes one registered implementation class and how to build and query it. init takes the
 * class and an optional multiton cell class from a registry entry, then fills each still-empty
 * attribute from the class's CellAnnotation when the class is an ICell, or from its
 * RegistryAnnotation otherwise; only the latter path also fills the certificate and can read a
 * multiton. newInstance builds objects through the no-argument constructor. supports and
 * getPropertyModel go through invokeClassMethod with the static signatures listed in the class
 * comment, using false or null as the fallback result.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

/**
 * Descriptor providing attributes and methods to describe a class implementation
 * emphasized by an {@link IRegisteredObjects}. The methods should be
 * implemented in inheriting classes as static methods with these signatures:
 * <ul>
 * <li>{@code public static IPropertyModel getPropertyModel(IRegistryObject<T>, Object);}</li>
 * <li>{@code public static boolean supports(Object, Object);}</li>
 * </ul>
 * 
 * @see IRegisteredObjects
 * 
 * @param <E>
 *            Class type of the registered object
 * 
 */
public class RegistryDescriptor<E> extends AbstractRegistryObject implements IRegistryDescriptor<E> {

	/**
	 * Object class.
	 */
	protected Class<? extends E> clazz;

	/**
	 * Multiton class.
	 */
	protected Class<? extends ICell> multiton;

	/**
	 * Empty default constructor.
	 */
	public RegistryDescriptor() {
		super();
	}

	/**
	 * Constructor with only id.
	 * 
	 * @param id
	 */
	public RegistryDescriptor(String id) {
		super(id);
	}

	/**
	 * When init later receives a non-null registry, clazz is overwritten with whatever the "class"
	 * entry gives, so this value only lasts through init(null).
	 */
	public RegistryDescriptor(String id, Class<? extends E> clazz) {
		super(id);
		this.clazz = clazz;
	}

	@Override
	public boolean init(IRegistry registry) {
		super.init(registry);

		if (registry != null) {
			// clazz is always replaced from the registry, while multiton keeps a value set earlier
			// and reads the "multiton" entry only when it is still null.
			clazz = (Class<? extends E>) registry.getClass("class");
			multiton = multiton == null ? (Class<? extends ICell>) registry.getClass("multiton") : multiton;
		}

		// Bundle id and application name are used only to turn the annotation's help value into a
		// full help URL through IInformation.helpURL.
		String pluginId = Bundles.getBundleId(clazz);
		String applicationName = Bundles.getApplicationName();

		// Annotations
		if (clazz != null)
			if (ICell.class.isAssignableFrom(clazz)) {
				// Each attribute comes from the annotation only when it is still empty, so values
				// from the constructor or the base init win. For example, an id "a" given to the
				// constructor stays "a" even if the annotation declares "b".
				id = Utils.isEmpty(id) ? CellAnnotation.Access.getId(clazz) : id;
				label = Utils.isEmpty(label) ? CellAnnotation.Access.getLabel(clazz) : label;
				description = Utils.isEmpty(description) ? CellAnnotation.Access.getDescription(clazz) : description;
				iconId = Utils.isEmpty(iconId) ? CellAnnotation.Access.getIconId(clazz) : iconId;
				helpURL = Utils.isEmpty(helpURL) ? IInformation.helpURL(CellAnnotation.Access.getHelpURL(clazz), applicationName, pluginId) : helpURL;

				registryXml = Utils.isEmpty(registryXml) ? CellAnnotation.Access.annotationInfo(clazz, "preferences", registryXml) : registryXml;

			} else {
				id = Utils.isEmpty(id) ? RegistryAnnotation.Access.getId(clazz) : id;
				label = Utils.isEmpty(label) ? RegistryAnnotation.Access.getLabel(clazz) : label;
				description = Utils.isEmpty(description) ? RegistryAnnotation.Access.getDescription(clazz) : description;
				iconId = Utils.isEmpty(iconId) ? RegistryAnnotation.Access.getIconId(clazz) : iconId;
				helpURL = Utils.isEmpty(helpURL) ? IInformation.helpURL(RegistryAnnotation.Access.getHelpURL(clazz), applicationName, pluginId) : helpURL; 

				certificate = Utils.isEmpty(certificate) ? RegistryAnnotation.Access.getCertificate(clazz) : certificate;

				// RegistryAnnotation.Access.annotationInfo reads a public static field named
				// "preferences" from the class given in annotation(). Without such a class or
				// field, the current registryXml is kept.
				registryXml = Utils.isEmpty(registryXml) ? RegistryAnnotation.Access.annotationInfo(clazz, "preferences", registryXml) : registryXml;
				multiton = multiton == null ? RegistryAnnotation.Access.annotationInfo(clazz, "multiton", (Class) null) : multiton;
			}

		// Only logs a warning. A missing label does not change the result, so init can still
		// return true.
		if (clazz == null || Utils.isEmpty(id) || Utils.isEmpty(label))
			SystemLog.warning("Unknown registered class:", id, label, registry != null ? registry.getAttribute("class") : "");

		// Registers the multiton cell type with Elements so it can be used as a cell type.
		if (multiton != null)
			Elements.addAdditionalCell(multiton);
		return !Utils.isEmpty(id) && clazz != null;
	}

	@Override
	public E newInstance() {
		try {
			// Needs a no-argument constructor. Any failure, including a null clazz, is logged and
			// turned into a null result.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			SystemLog.error(e);
		}
		return null;
	}

	@Override
	public Class<? extends E> getClazz() {
		return clazz;
	}

	@Override
	public boolean supports(Object choice, Object value) {
		return invokeClassMethod("supports", new Class[] { Object.class, Object.class }, new Object[] { choice, value }, false);
	}

	@Override
	public IPropertyModel getPropertyModel(ICell cell, Object contextType) {
		return getPropertyModel(cell, contextType, IRegistryObject.class);
	}

	protected IPropertyModel getPropertyModel(ICell cell, Object contextType, Class<? extends IRegistryObject> iregister) {
		// The checks run in order. A Preference cell maps to Preference for the "properties"
		// context and to NativeBuild for "nativeBuild". Otherwise a Configuration cell maps to
		// Configuration, then an Applicant cell to Applicant, and anything else to null. A cell
		// that is both Preference and Configuration gets Configuration only when neither context
		// matches.
		Class<?> contextClass = cell instanceof IRegistryObject.Preference && ICell.IS_PROPERTYMODEL_CONTEXT(contextType, "properties")
				? IRegistryObject.Preference.class
				: cell instanceof IRegistryObject.Preference && ICell.IS_PROPERTYMODEL_CONTEXT(contextType, "nativeBuild")
						? IRegistryObject.NativeBuild.class
						: cell instanceof IRegistryObject.Configuration
								? IRegistryObject.Configuration.class
								: cell instanceof IRegistryObject.Applicant ? IRegistryObject.Applicant.class : null;

		// The static method receives this descriptor and the chosen context class, not the cell
		// itself.
		return invokeClassMethod("getPropertyModel", new Class[] { iregister, Object.class }, new Object[] { this, contextClass }, null);
	}
}
