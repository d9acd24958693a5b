/*
 * Extends the dialog-based instancer with ready-made lists of instancer informations and groups. A
 * new instancer can copy both lists from a base instancer. init then appends one information built
 * from this instancer's default id, label, description, icon and help URL, and adds the default
 * group followed by the groups from getGroups(). getAll and getAllGroups hand out these lists, so
 * callers see anything added later.
 */
package de.brariro.toolkits.ui.instancer;

import de.brariro.toolkits.pattern.element.instancer.BaseInstancerInformation;
import de.brariro.toolkits.pattern.element.instancer.IBaseInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.IRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Instancer implementation for most use cases<br>
 * <ul>
 * <li>list of {@link IInstancerInformation} filled in init</li>
 * <li>combined groups set filled in init</li>
 * </ul>
 */
public abstract class AbstractDefaultInstancer extends AbstractDialogInstancer<IInstancerInformation, IInformationGroup> implements IBaseInstancer {

  protected List<IInstancerInformation> informations = new ArrayList<IInstancerInformation>();

  protected List<IInformationGroup> groups = new ArrayList<IInformationGroup>();

  public AbstractDefaultInstancer() {
    super();
  }

  public AbstractDefaultInstancer(AbstractDefaultInstancer base) {
    super(base);

    // A null base leaves both lists empty; otherwise the entries are copied into this instance's
    // own lists rather than shared.
    if (base != null) {
      informations.addAll(base.informations);
      groups.addAll(base.groups);
    }
  }

  @Override
  public void init(IRegistry registry) {
    // Runs the parent init first; calling init again, or on a copy of an already initialized base,
    // appends a second information and repeats the default group.
    super.init(registry);
    informations.add(new BaseInstancerInformation(this, getGroups(), getDefaultId(), getLabel(), getDescription(), getIconId(), getHelpURL()));
    groups.add(DEFAULT_GROUP);
    groups.addAll(getGroups());
  }

  protected IInformationGroup getDefaultGroup() {
    return DEFAULT_GROUP;
  }

  /**
   * Override for type related controls
   */
  @Override
  public String getCellType() {
    return null;
  }

  @Override
  public Collection<IInstancerInformation> getAll() {
    // Returns the list itself rather than a copy, so changes made by callers affect this
    // instancer.
    return informations;
  }

  @Override
  public List<IInformationGroup> getAllGroups() {
    return groups;
  }

}
