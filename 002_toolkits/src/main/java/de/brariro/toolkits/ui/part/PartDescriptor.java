/*
 * Reads a part's settings from its registry attributes in init, then fills any still missing value
 * from the class annotation through RegistryAnnotation, so a registry attribute wins over the
 * annotation. The kind flags check the part class with isAssignableFrom and are false when no
 * class is set.
 */
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;
import de.brariro.toolkits.ui.part.dialog.ITlkDialog;
import de.brariro.toolkits.ui.part.editor.ITlkEditor;
import de.brariro.toolkits.ui.part.view.ITlkView;

public class PartDescriptor extends RegistryDescriptor<ITlkPart> implements ITlkPartDescriptor
{

  private String cellTypes[];
  private String menuId;
  private String toolbarId;
  /**
   * Kept as a comma-separated string; getContextIds splits it again on each call.
   */
  private String contextIds;
  private Integer multiplicity;

  @Override
  public boolean init(IRegistry registry)
  {
    if (!super.init(registry))
      return false;

    if (registry != null)
    {
      String cts = registry.getAttribute("cellTypes");
      // Splits on commas without trimming, so "a, b" gives ["a", " b"]. A missing attribute gives
      // an empty array, not null, and an empty array is later filled from the annotation when a
      // class is present.
      cellTypes = cts != null ? cts.split(",") : new String[]{};

      menuId = registry.hasAttribute("menuId") ? registry.getAttribute("menuId") : null;
      toolbarId = registry.hasAttribute("toolbarId") ? registry.getAttribute("toolbarId") : null;
      contextIds = registry.hasAttribute("contextIds") ? registry.getAttribute("contextIds") : null;
      // A missing attribute yields 0, which the class branch below treats as unset.
      multiplicity = registry.hasAttribute("multiplicity") ? Utils.parseInt(registry.getAttribute("multiplicity"), 0) : 0;
    }

    if (clazz != null)
    {

      // For example, with cellTypes="a,b" the annotation is not read, but a missing attribute
      // gives an empty array and the annotation value is used instead.
      cellTypes = cellTypes == null || cellTypes.length == 0 ? RegistryAnnotation.Access.annotationInfo(clazz, "cellTypes", cellTypes) : cellTypes;
      menuId = menuId == null ? RegistryAnnotation.Access.annotationInfo(clazz, "menuId", menuId) : menuId;
      toolbarId = toolbarId == null ? RegistryAnnotation.Access.annotationInfo(clazz, "toolbarId", toolbarId) : toolbarId;
      contextIds = contextIds == null ? RegistryAnnotation.Access.annotationInfo(clazz, "contextIds", contextIds) : contextIds;
      multiplicity = multiplicity == null || multiplicity == 0 ? RegistryAnnotation.Access.annotationInfo(clazz, "multiplicity", multiplicity) : multiplicity;
    }

    return true;
  }

  @Override
  public boolean isDialog()
  {
    return clazz != null && ITlkDialog.class.isAssignableFrom(clazz);
  }

  @Override
  public String[] getCellTypes()
  {
    return cellTypes;
  }

  @Override
  public String getMenuId()
  {
    return menuId;
  }

  @Override
  public String getToolbarId()
  {
    return toolbarId;
  }

  @Override
  public String[] getContextIds()
  {
    // For example, "x,y" gives ["x", "y"], and null gives an empty array.
    return contextIds != null ? contextIds.split(",") : new String[]{};
  }

  @Override
  public int getMultiplicity()
  {
    return multiplicity;
  }

  @Override
  public boolean isView()
  {
    return clazz != null && ITlkView.class.isAssignableFrom(clazz);
  }

  @Override
  public boolean isEditor()
  {
    return clazz != null && ITlkEditor.class.isAssignableFrom(clazz);
  }

}
