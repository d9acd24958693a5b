/*
 * Each query looks up the descriptor anew through descriptor(), so it follows whatever registry
 * object the cell holds at the moment of the call; the nested Annotation gives the cell type TYPE
 * and its label to CellAnnotation.
 */
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;

/**
 * Preference cell of a registered part. The part queries are passed to the synced registry object
 * when it is an ITlkPartDescriptor; otherwise they answer false or null.
 */
@CellAnnotation(annotation = SingletonPartPreference.Annotation.class)
public class SingletonPartPreference extends AbstractSingletonDescriptorPreference<ITlkPart> implements ITlkPartDescriptor.ObjectPreference
{

  public static final String TYPE = "part.builtin";

  /**
   * Casts the inherited registryObject only when it is a descriptor; a null or other object gives
   * null, which every query below checks first.
   */
  private ITlkPartDescriptor descriptor()
  {
    return registryObject instanceof ITlkPartDescriptor ? (ITlkPartDescriptor) registryObject : null;
  }

  @Override
  public boolean isDialog()
  {
    return descriptor() != null && descriptor().isDialog();
  }

  @Override
  public String[] getCellTypes()
  {
    return descriptor() != null ? descriptor().getCellTypes() : null;
  }

  @Override
  public String getMenuId()
  {
    return descriptor() != null ? descriptor().getMenuId() : null;
  }

  @Override
  public String getToolbarId()
  {
    return descriptor() != null ? descriptor().getToolbarId() : null;
  }

  @Override
  public String[] getContextIds()
  {
    return descriptor() != null ? descriptor().getContextIds() : null;
  }

  @Override
  public int getMultiplicity()
  {
    // Without a descriptor the multiplicity is 0, the one numeric fallback among the queries.
    return descriptor() != null ? descriptor().getMultiplicity() : 0;
  }

  @Override
  public boolean isView()
  {
    return descriptor() != null && descriptor().isView();
  }

  @Override
  public boolean isEditor()
  {
    return descriptor() != null && descriptor().isEditor();
  }

  /**
   * Referenced by the CellAnnotation on the class; its id reuses TYPE and its label is the toolkit
   * text General_Parts.
   */
  static class Annotation
  {
    public static final String id = TYPE;
    public static final String label = I18n.General_Parts;
  }

}
