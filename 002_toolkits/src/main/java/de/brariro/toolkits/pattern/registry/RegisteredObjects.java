package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.hooks.Hooks;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.license.ILicenseCell;
import de.brariro.toolkits.pattern.license.ILicensorCert;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.utils.keys.IKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A Database for {@link IRegistryObject}.
 * <p>
 * During init (cf. {@link #loadObjects()}) the {@link IRegistryObject}s are
 * created from the registry entries.
 * <p>
 * Registered {@link IRegistryObject}s can be configured by
 * {@link IRegistryObject.Configuration configurations} (cf.
 * {@link #getConfiguration(String, String)}).
 * 
 * @see IRegistryObject.Configuration
 * 
 * @param <E> Type of objects
 */
public class RegisteredObjects<E extends IRegistryObject> extends GroupedInformations<E, IInformationGroup> implements IRegisteredObjects<E> {

	/**
	 * Null or empty means every registry entry is loaded as an object.
	 */
	protected Set<String> objectTags = null;
	protected boolean loaded = false;
	protected ICell preferences;
	protected boolean shadowMode;
	protected String registryXml;
	private boolean requiresLicense;
	private ILicenseCell activeLicense;

	/**
	 * With load set, the registry is read from inside the constructor, before any subclass fields
	 * are initialised.
	 */
	public RegisteredObjects(String id, boolean load, boolean requiresLicense, String... objectTags) {
		super();
		this.id = id;
		this.objectTags = objectTags != null ? new HashSet<>(Arrays.asList(objectTags)) : null;
		this.requiresLicense = requiresLicense;
		if (load)
			loadObjects();
	}

	public RegisteredObjects(String id, boolean load, boolean requiresLicense) {
		this(id, load, requiresLicense, (String[]) null);
	}

	/**
	 * Tries to load all {@link IRegistryObject objects} whose tags are in the
	 * object tags (all if no tags are given). The xml of the other entries is
	 * collected.
	 */
	public void loadObjects() {
		// Without an IRegistry hook, nothing is loaded and loaded stays false.
		IRegistry rs = Hooks.newInstance(IRegistry.class);
		if (rs == null)
			return;
		rs.init(id);
		for (IRegistry entry : rs.getChildren()) {
			if (Utils.isEmpty(objectTags) || objectTags.contains(entry.getTag()))
				loadObject(entry);
		}
		// Runs after all objects exist, because putxml looks objects up by id. Only entries
		// excluded by the tags reach this loop, so with no tags nothing is collected.
		for (IRegistry entry : rs.getChildren())
			if (!Utils.isEmpty(objectTags) && !objectTags.contains(entry.getTag())) {
				// The child XML of a preferences entry is appended to the object named by its id
				// attribute. Any other entry's XML goes to this collection's own registryXml.
				if (Utils.equals(entry.getTag(), "preferences")) {
					String xml = "";
					for (IRegistry rs1 : entry.getChildren())
						xml += rs1.getAsXml();
					putxml(entry.getAttribute("id"), xml);
				} else
					putxml(null, entry.getAsXml());
			}
		loaded = true;
	}

	/**
	 * XML for an unknown id, or for an object that is not an AbstractRegistryObject, is dropped.
	 */
	private void putxml(String id, String xml) {
		if (xml != null) {
			if (!Utils.isEmpty(id)) {
				IRegistryObject x = get(id);
				if (x instanceof AbstractRegistryObject) {
					((AbstractRegistryObject) x).registryXml = (((AbstractRegistryObject) x).registryXml != null ? ((AbstractRegistryObject) x).registryXml : "") + xml;
				}
			} else
				registryXml = (registryXml != null ? registryXml : "") + xml;
		}
	}

	/**
	 * Loads a single registration. Extracts the class object from the entry and
	 * invoke the {@link IRegistryObject.Init init} if an object supports the init
	 * interface.
	 * 
	 * @param e The registration object
	 * @return the loaded object, or null if the object does not support init or
	 *         init fails.
	 */
	public E loadObject(IRegistry e) {
		E ro = createObject(e);

		// Objects that do not implement Init are never added and give null. An exception thrown by
		// init is logged and also gives null.
		if (ro instanceof IRegistryObject.Init) {
			try {
				if (!(((IRegistryObject.Init) ro).init(e))) {
					SystemLog.warning("Could not be loaded:" + this);
					return null;
				}
				super.add(ro);
				return ro;
			} catch (Throwable t) {
				SystemLog.error(t);
			}
		}
		return null;
	}

	/**
	 * Loads an additional {@link IRegistryObject.Init init service}.
	 * 
	 * @param ro Registration object to add
	 * @return If object does not support {@link IRegistryObject.Init}, it returns
	 *         null, otherwise the added object.
	 */
	public E loadAdditional(E ro) {
		if (ro instanceof IRegistryObject.Init) {
			try {
				// Additional objects have no registry entry, so init receives null.
				if (!(((IRegistryObject.Init) ro).init(null))) {
					SystemLog.warning("Could not be loaded:" + this);
					return null;
				}
				super.add(ro);
				return ro;
			} catch (Throwable t) {
				SystemLog.error(t);
			}
		}
		return null;
	}

	/**
	 * Creates an object from a registry entry
	 * 
	 * @param re the registry entry
	 * @return the instance of the entry's class, or a plain registry object if
	 *         no class is given
	 */
	public E createObject(IRegistry re) {
		E ro = null;
		// A non-empty class attribute is instantiated. Otherwise a plain AbstractRegistryObject
		// stands in.
		String aclass = re.getAttribute("class");
		if (!Utils.isEmpty(re.getAttribute("class")))
			ro = (E) re.createInstance("class");
		else
			ro = (E) new AbstractRegistryObject();

		if (ro == null) {
			int i = 6;
		}

		return ro;
	}

	/**
	 * In shadow mode add and clear leave the loaded objects untouched, even when no preferences
	 * cell is set.
	 */
	@Override
	public GroupedInformations<E, IInformationGroup> add(E io) {
		return shadowMode ? this : super.add(io);
	}

	@Override
	public void clear() {
		if (!shadowMode)
			super.clear();
	}

	/**
	 * In shadow mode with a preferences cell, these views show the cell's children instead of the
	 * loaded objects.
	 */
	@Override
	public int size() {
		return preferences != null && shadowMode ? (preferences.getNoOfChildren()) : super.size();
	}

	@Override
	public boolean isEmpty() {
		return preferences != null && shadowMode ? !preferences.hasChildren() : super.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return preferences != null && shadowMode ? preferences.getChildren().stream().map(cell -> (E) cell).iterator() : super.iterator();
	}

	@Override
	public E get(String key) {
		return (E) (preferences != null && shadowMode ? preferences.getChild(key) : super.get(key));
	}

	@Override
	public final Collection<E> getAll() {
		return preferences != null && shadowMode ? preferences.getChildren().stream().map(cell -> (E) cell).collect(Collectors.toList()) : super.getAll();
	}

	@Override
	public final String[] getAllIds() {
		return preferences != null && shadowMode ? preferences.getChildNames().toArray(new String[preferences.getNoOfChildren()]) : super.getAllIds();
	}

	@Override
	public boolean containsId(String key) {
		return preferences != null && shadowMode ? preferences.getChild(key) != null : super.containsId(key);
	}

	/**
	 * These accessors always bypass shadow mode and show the loaded objects.
	 */
	@Override
	public final Collection<E> getAllObjects() {
		return super.getAll();
	}

	@Override
	public final String[] getAllObjectsIds() {
		return super.getAllIds();
	}

	@Override
	public Iterator<E> objectIterator() {
		return super.iterator();
	}

	@Override
	public E getObject(String key) {
		return super.get(key);
	}

	/**
	 * Enabled state is read through get, so in shadow mode it comes from the preference cells.
	 */
	@Override
	public final String[] getAllEnabledIds() {
		List<String> rv = new ArrayList<String>();
		for (String id : getAllIds())
			if (get(id).isEnabled())
				rv.add(id);
		return rv.toArray(new String[rv.size()]);
	}

	@Override
	public final Collection<E> getAllEnabled() {
		return get(getAllEnabledIds());
	}

	@Override
	public final Collection<E> getAllWithBaseId(String baseId) {
		List<E> rv = new ArrayList<>();
		// Plain prefix match on the id, so a baseId of "a" also matches "ab".
		for (E sf : getAll())
			if (sf.getId().startsWith(baseId))
				rv.add(sf);
		return rv;

	}

	@Override
	public ICell getPreferences() {
		return preferences;
	}

	@Override
	public IRegistryObject.Preference getPreferences(String key) {
		IRegistryObject o = get(key);
		if (o != null)
			return o.getPreferences();
		return null;
	}

	@Override
	public IRegistryObject.Configuration getConfiguration(String key, String name) {
		IRegistryObject o = get(key);
		if (o != null)
			return o.getConfiguration(name);
		return null;
	}

	@Override
	public IRegistryObject.Configuration getConfiguration(String uri) {
		// The URI fragment names the configuration, and the rest names the object.
		IRegistryObject.Preference p = getPreferences(IElement.purgeFragment(uri));
		if (p != null)
			return p.getConfiguration(IElement.getFragment(uri));
		return null;
	}

	public List<IRegistryObject.Configuration> getAllConfigurations(String key) {
		IRegistryObject o = get(key);
		if (o != null) {
			if (o.getPreferences() != null)
				return o.getPreferences().getChildren(IRegistryObject.Configuration.class);
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public IRegistryObject.RegistryCell getRegistryCell(String uri) {
		IRegistryObject.Preference p = getPreferences(IElement.purgeFragment(uri));
		if (p != null) {
			// Falls back to the preference when the fragment names no configuration.
			IRegistryObject.Configuration c = p.getConfiguration(IElement.getFragment(uri));
			return c != null ? c : p;
		}
		return null;
	}

	public void setPreferences(ICell preferenc) {
		preferences = preferenc;
	}

	public boolean isShadowMode() {
		return shadowMode;
	}

	public void setShadowMode(boolean shadowMode) {
		this.shadowMode = shadowMode;
	}

	public void preferenceModified(IElementEvent event) {
		for (E ro : getAll())
			ro.preferenceModified(event);
	}

	/**
	 * Does nothing unless a license is required. Each object gets FALSE when the license is
	 * missing, invalid or not accepted. It also gets FALSE when its certificate cannot be
	 * decrypted. Otherwise it gets the result of checkCertificate.
	 */
	public void checkLicense(ILicenseCell cell) {
		if (requiresLicense) {
			activeLicense = cell;
			IKey.KeyProvider kp = IKey.providers.get(ILicensorCert.class);
			Object active;
			for (E ro : getAll()) {
				// Autoboxing a boolean yields the shared Boolean.TRUE instance, so the identity
				// test below is reliable.
				active = cell != null && (cell.isValid() && cell.isAccepted());
				if (active == Boolean.TRUE) {
					String cert = ro.getCertificate();
					IKey key = kp != null ? kp.decrypt(cert) : null;
					active = key != null ? cell.checkCertificate(ro.getCertificationId(), key) : Boolean.FALSE;
				}
				ro.setLicensed(active);
			}
		}

	}

}
