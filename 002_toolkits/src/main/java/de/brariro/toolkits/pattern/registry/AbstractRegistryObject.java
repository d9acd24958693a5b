/*
 * Base registry object whose id, label, description, icon, help URL, certificate and groups come
 * from three sources in falling priority: values already set, attributes of its registry node,
 * then the class annotation read through RegistryAnnotation.Access. The group catalogue is a
 * static map shared by every instance and loaded once, on the first init call. Enabled state,
 * properties and configuration come from a SingletonPreference that is set separately; without
 * one, the object counts as enabled.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.ITagged;
import de.brariro.toolkits.pattern.hooks.Hooks;
import de.brariro.toolkits.pattern.information.GroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.InformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.util.HashMap;
import java.util.Map;

public class AbstractRegistryObject extends GroupedInformation implements IRegistryObject, IRegistryObject.Init, ITagged.InformationTag {

  /**
   * Maps a group id to its group; it is filled lazily by the first init call and shared across all
   * instances, and an id missing from it is ignored when groups are assigned.
   */
  protected static Map<String, IInformationGroup> registeredGroups;

  protected IRegistry registry;

  protected boolean defaultEnabled;

  protected SingletonPreference preferences;

  /**
   * Concatenated XML of the node's children, where preferences children are flattened to their own
   * children.
   */
  protected String registryXml;

  protected String certificate;

  protected Object licensed;

  public AbstractRegistryObject(String id) {
    super(IGroupedInformations.DEFAULT_GROUP, id);
  }

  public AbstractRegistryObject() {
    super(IGroupedInformations.DEFAULT_GROUP, null);
  }

  public AbstractRegistryObject(IRegistry registry) {
    super(IGroupedInformations.DEFAULT_GROUP, null);
    init(registry);
  }

  /**
   * Copies the registry, the default flag and the preference reference; registryXml, certificate
   * and licensed start empty.
   */
  public AbstractRegistryObject(AbstractRegistryObject registryObject) {
    super(registryObject);
    if (registryObject != null) {
      this.registry = registryObject.registry;
      this.defaultEnabled = registryObject.defaultEnabled;
      this.preferences = registryObject.preferences;
    }
  }

  @Override
  public boolean init(IRegistry registry) {
    String declaringBundleId = Bundles.getBundleId(getClass());
    String applicationName = Bundles.getApplicationName();
    // Only the first init from any instance loads the catalogue; if Hooks yields no registry, the
    // map stays empty from then on.
    if (registeredGroups == null) {
      registeredGroups = new HashMap<>();
      IRegistry registry2 = Hooks.newInstance(IRegistry.class);
      if (registry2 != null) {
        registry2.init("de.brariro.toolkits.pattern.group");
        for (IRegistry child : registry2.getChildren()) {
          String fixedId = child.getAttribute("id");
          String label = child.getAttribute("label");
          String description = child.getAttribute("description");
          String iconId = child.getAttribute("iconId");
          String helpURL = IInformation.helpURL(child.getAttribute("helpUrl"), applicationName, declaringBundleId);
          registeredGroups.put(fixedId, new InformationGroup(fixedId, label, iconId, description, helpURL));
        }
      }
    }
    this.registry = registry;
    String groups = null;
    if (registry != null) {
      // Each field is taken from the node only while it is still empty, so values set before init
      // win; the annotation pass below fills whatever remains.
      this.id = Utils.isEmpty(this.id) ? registry.getAttribute("id") : this.id;
      this.label = Utils.isEmpty(this.label) ? registry.getAttribute("label") : this.label;
      this.description = Utils.isEmpty(this.description) ? registry.getAttribute("description") : this.description;
      this.iconId = Utils.isEmpty(this.iconId) ? registry.getAttribute("iconId") : this.iconId;
      this.helpURL = Utils.isEmpty(this.helpURL) ? IInformation.helpURL(registry.getAttribute("helpUrl"), applicationName, declaringBundleId) : this.helpURL;
      this.certificate = Utils.isEmpty(this.certificate) ? registry.getAttribute("certificate") : this.certificate;
      groups = registry.getAttribute("groups");
      // The object is enabled unless the attribute is exactly the text false; a missing or
      // different value, such as FALSE, keeps it true.
      this.defaultEnabled = true;
      if (Boolean.FALSE.toString().equals(registry.getAttribute("enabled"))) {
        this.defaultEnabled = false;
      }
      for (IRegistry child : registry.getChildren()) {
        // A preferences child adds its children's XML without its own element, while other
        // children add their whole XML unless it is null. With children preferences(a,b) and c,
        // the result is a, b, c in that order.
        if (Utils.equals(child.getTag(), "preferences")) {
          String preferences = "";
          for (IRegistry grandchild : child.getChildren()) {
            preferences += grandchild.getAsXml();
          }
          this.registryXml = (this.registryXml != null ? this.registryXml : "") + preferences;
        } else {
          String asXml = child.getAsXml();
          this.registryXml = asXml != null ? (this.registryXml != null ? this.registryXml : "") + asXml : this.registryXml;
        }
      }
    }
    this.id = Utils.isEmpty(this.id) ? RegistryAnnotation.Access.getId(getClass()) : this.id;
    this.label = Utils.isEmpty(this.label) ? RegistryAnnotation.Access.getLabel(getClass()) : this.label;
    this.description = Utils.isEmpty(this.description) ? RegistryAnnotation.Access.getDescription(getClass()) : this.description;
    this.iconId = Utils.isEmpty(this.iconId) ? RegistryAnnotation.Access.getIconId(getClass()) : this.iconId;
    this.helpURL = Utils.isEmpty(this.helpURL) ? IInformation.helpURL(RegistryAnnotation.Access.getHelpURL(getClass()), applicationName, declaringBundleId) : this.helpURL;
    this.certificate = Utils.isEmpty(this.certificate) ? RegistryAnnotation.Access.getCertificate(getClass()) : this.certificate;
    // Groups from the node come first, and the annotation's list is used only when the node gave
    // none. The list is split on commas, so a,b with only a registered adds group a alone.
    groups = Utils.isEmpty(groups) ? RegistryAnnotation.Access.getGroups(getClass()) : groups;
    if (!Utils.isEmpty(groups)) {
      for (String id : Utils.decommarize(groups)) {
        if (id != null) {
          if (registeredGroups.containsKey(id)){
            addGroup(registeredGroups.get(id));
          }
        }
      }
    }
    // Succeeds only when some source supplied a non-empty id.
    return !Utils.isEmpty(this.id);
  }

  @Override
  public SingletonPreference getPreferences() {
    return this.preferences;
  }

  public void setPreferences(SingletonPreference preferences) {
    this.preferences = preferences;
  }

  @Override
  public boolean isEnabled() {
    // Without preferences the object counts as enabled; otherwise the enabled preference decides.
    return preferences != null ? preferences.getValueAsBoolean("enabled") : true;
  }

  @Override
  public boolean supports(Object object, Object context) {
    return false;
  }

  @Override
  public IPropertyModel getPropertyModel(ICell cell, Object context) {
    return null;
  }

  /**
   * Returns null when no preferences are set.
   */
  protected String[][] getProperties() {
    Preference pref = getPreferences();
    return pref != null ? pref.getProperties() : null;
  }

  protected String[][] getConfigurationProperties(String id) {
    Configuration configuration = getConfiguration(id);
    return configuration != null ? configuration.getProperties() : null;
  }

  @Override
  public String getCertificate() {
    return certificate;
  }

  @Override
  public void setLicensed(Object licensed) {
    this.licensed = licensed;
  }

  @Override
  public Object isLicensed() {
    return licensed;
  }

}
