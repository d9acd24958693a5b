/*
 * Keeps a registry of images by id: built-in icon ids from Toemicon, RemixIcons and Codicon,
 * entries declared in the registry with an "image" attribute, and bundle entries added on demand.
 * An id of the form platform:/plugin/<bundle>/<entry> is registered the first time a lookup misses
 * it, and the references map lets one id stand for another before any lookup. Images are tagged
 * with information groups chosen by substrings of their id, and entries added as user images are
 * listed in userIds.
 */
package de.brariro.toolkits.pattern.hooks;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.InformationGroup;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.pattern.registry.images.Codicon;
import de.brariro.toolkits.pattern.registry.images.IRegisteredImages;
import de.brariro.toolkits.pattern.registry.images.IRegistryImage;
import de.brariro.toolkits.pattern.registry.images.RemixIcons;
import de.brariro.toolkits.pattern.registry.images.Toemicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegisteredImagesImplementation extends RegisteredObjects<IRegistryImage> implements IRegisteredImages {

	/**
	 * Alias map from one id to another; only one step is followed, so an alias of an alias is not
	 * resolved further.
	 */
	public Map<String, String> references = new HashMap<String, String>();
	public List<String> userIds = new ArrayList<String>();
	/**
	 * Keys are substrings matched against icon ids; the linked map keeps the groups in the order
	 * added here.
	 */
	protected static Map<String, IInformationGroup> imageGroups = new LinkedHashMap<String, IInformationGroup>();

	static {
		imageGroups.put("ri-", new InformationGroup("remix", new String[] { "remix" }));
		imageGroups.put("codicon-", new InformationGroup("codicon", new String[] { "codicon" }));
		imageGroups.put("ti-", new InformationGroup("toem", new String[] { "toem" }));
		imageGroups.put("-line", new InformationGroup("line", new String[] { "line" }));
		imageGroups.put("-fill", new InformationGroup("fill", new String[] { "fill" }));
		imageGroups.put("-signal-", new InformationGroup("signal", new String[] { "signal" }));
	}

	public RegisteredImagesImplementation() {
		this(true);
	}

	public RegisteredImagesImplementation(boolean autoStart) {
		super("de.brariro.toolkits.general.images", autoStart, false);
		// Built-in icons are stored with their id as the entry and no bundle, and are marked as
		// user images.
		for (String id : Toemicon.all) {
			addIdentifier(id, id, true);
		}
		for (String id : RemixIcons.all) {
			addIdentifier(id, id, true);
		}
		for (String id : Codicon.all) {
			addIdentifier(id, id, true);
		}
	}

	/**
	 * An id added twice as a user image appears twice.
	 */
	public String[] getAllUserIds() {
		return userIds.toArray(new String[userIds.size()]);
	}

	/**
	 * @see de.brariro.toolkits.pattern.registry.images.IRegisteredImages#addEntry(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void addEntry(String id, String bundleId, String entry, boolean b) {
		add(new RegistryImage(id, bundleId, entry, b));

	}

	public void addIdentifier(String id, String resource, boolean b) {
		add(new RegistryImage(id, resource, b));

	}

	public void addReference(String who, String other) {
		references.put(who, other);
	}

	/*
	 * @Overridded
	 */
	@Override
	public IRegistryImage createObject(IRegistry registry) {
		return new RegistryImage();
	}

	/*
	 * @Overridded
	 */
	public Object getSharedImage(String id) {
		if (!containsId(id))
			checkPlatformURI(id);
		if (containsId(id))
			return get(id).getSharedImage();
		return null;
	}

	/*
	 * @Overridded
	 */
	public Object createImage(String id) {
		if (!containsId(id))
			checkPlatformURI(id);
		if (containsId(id))
			return get(id).createImage();
		return null;
	}

	/*
	 * @Overridded
	 */
	/*
	 * @Overridded
	 */
	@Override
	public IRegistryImage get(String id) {
		if (references.containsKey(id))
			id = references.get(id);
		if (!containsId(id))
			checkPlatformURI(id);
		return super.get(id);
	}

	/*
	 * @Overridded
	 */
	@Override
	public final boolean containsId(String id) {
		// A missing platform:/plugin/ id is registered before the final check, so this query can
		// add an entry and then report true.
		if (references.containsKey(id))
			id = references.get(id);
		if (!super.containsId(id))
			checkPlatformURI(id);
		return super.containsId(id);
	}

	/*
	 * @Overridded
	 */
	@Override
	public String getPlatformURI(String id) {
		if (!containsId(id))
			checkPlatformURI(id);
		if (containsId(id))
			return get(id).getPlatformURI();
		return null;
	}

	private void checkPlatformURI(String id) {
		String start = "platform:/plugin/";
		int index = 0;
		if (id != null && id.startsWith(start)) {
			// Example: "platform:/plugin/a.b/icons/x.png" gives bundle "a.b" and entry
			// "icons/x.png"; an id with no slash after the bundle name adds nothing.
			index = id.indexOf("/", start.length());
			if (index != -1) {
				String bundleId = id.substring(start.length(), index);
				String entry = id.substring(index + 1);
				if (entry != null && bundleId != null)
					addEntry(id, bundleId, entry, false);
			}
		}
	}

	public static void register() {
		Hooks.set(IRegisteredImages.class, RegisteredImagesImplementation.class);
	}

	public class RegistryImage extends AbstractRegistryObject implements IRegistryImage {

		private String bundleId;

		private String entry;

		private boolean user;

		public RegistryImage(String id, String bundleId, String entry, boolean user) {
			super(id);
			this.bundleId = bundleId;
			this.entry = entry;
			this.user = user;
			// This inner class appends to the enclosing registry's userIds.
			if (user)
				userIds.add(id);
		}

		public RegistryImage(String id, String entry, boolean user) {
			super(id);
			this.entry = entry;
			this.user = user;
			if (user)
				userIds.add(id);
			// Example: "ri-home-line" contains "ri-" and "-line", so it joins the remix and line
			// groups.
			for (String key : imageGroups.keySet()) {
				if (id.contains(key))
					addGroup(imageGroups.get(key));
			}
		}

		public RegistryImage() {
			super();
		}

		/*
		 * @Overridded
		 */
		public String getLabel() {
			return id;
		}

		/*
		 * @Overridded
		 */
		public String getIconId() {
			return id;
		}

		@Override
		public boolean init(IRegistry registry) {
			boolean b = super.init(registry);
			this.entry = registry.getAttribute("image");
			// The bundle is kept only if the declaring bundle has the entry; otherwise bundleId
			// stays null and isEntry reports false.
			if (Bundles.hasBundleEntry(registry.getDeclaringBundleId(), entry))
				this.bundleId = registry.getDeclaringBundleId();
			return b;
		}

		/*
		 * @Overridded
		 */
		public boolean isUser() {
			return user;
		}

		/*
		 * @Overridded
		 */
		public boolean isEntry() {
			return bundleId != null;
		}

		/*
		 * @Overridded
		 */
		public String getBundleId() {
			return bundleId;
		}

		/*
		 * @Overridded
		 */
		@Override
		public String getEntry() {
			return entry;
		}

		/*
		 * @Overridded
		 */
		public boolean isEmpty() {
			return Utils.isEmpty(bundleId);
		}

		/*
		 * @Overridded
		 */
		@Override
		public Object getSharedImage() {
			return null;
		}

		/*
		 * @Overridded
		 */
		@Override
		public Object createImage() {
			return null;
		}

		/*
		 * @Overridded
		 */
		@Override
		public byte[] getData() {
			try {
				// Null without a bundle or entry, and also when reading fails for any reason.
				if (bundleId == null || entry == null)
					return null;
				return Bundles.getBundleEntryAsByteArray(bundleId, entry);
			} catch (Throwable e) {
			}
			return null;
		}

		/*
		 * @Overridded
		 */
		@Override
		public int getDataType() {
			// A bundle entry ending in "svg" gives 8, any other bundle entry 5, an entry with no
			// bundle 1, and no entry -1.
			if (bundleId != null && entry != null) {
				if (entry.endsWith("svg"))
					return 8;
				else 
					return 5;
			}
			else if (entry != null)
				return 1;

			return -1;
		}

		/*
		 * @Overridded
		 */
		@Override
		public String getPlatformURI() {
			// Builds the same platform:/plugin/ form that checkPlatformURI takes apart.
			return bundleId != null && entry != null ? "platform:/plugin/" + bundleId + "/" + entry : null;
		}

	}

}
