package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementListener;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.general.IDisposable;
import de.brariro.toolkits.pattern.general.ITransientData;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public interface ITlkPart extends IElementListener, IInformation, IDisposable, ITransientData
{

  /**
   * Interface fields are static, so this one map is shared by all parts and read by getPart.
   */
  HashMap<String, ITlkPart> parts = new HashMap<>();

  default boolean isValid()
  {
    return false;
  }

  /**
   * @return the partSession
   */
  ITlkPartContainer.ITlkPartSession getSession();



  /**
   * Only non-null values are copied, so a null attribute in the source keeps the part's current
   * value.
   */
  default void setInformation(IInformation publishOptions)
  {
    if (publishOptions.getId() != null)
      setId(publishOptions.getId());
    if (publishOptions.getLabel() != null)
      setLabel(publishOptions.getLabel());
    if (publishOptions.getDescription() != null)
      setDescription(publishOptions.getDescription());
    if (publishOptions.getIconId() != null)
      setIconId(publishOptions.getIconId());
    if (publishOptions.getHelpURL() != null)
      setHelpURL(publishOptions.getHelpURL());
  }

  void setId(String id);

  void setLabel(String label);

  void setDescription(String description);

  void setIconId(String iconId);

  void setHelpURL(String helpURL);

  /**
   * @return the part container this part is used by
   */
  public ITlkPartContainer getPartContainer();

  /**
   * @return the part containing this part
   */
  public ITlkPart getContainer();

  <T> T getContainer(Class<T> clazz);

  /**
   * @return the preferences of the session, or null without session
   */
  default ITlkPartDescriptor.Preference getPreferences()
  {
    ITlkPartContainer.ITlkPartSession partSession = getSession();
    return partSession != null ? partSession.getPreferences() : null;
  }

  /**
   * @return the configuration for the given cell type, or null without session
   */
  default IRegistryObject.Configuration getConfiguration(String cellType)
  {
    ITlkPartContainer.ITlkPartSession partSession = getSession();
    return partSession != null ? partSession.getConfiguration(cellType) : null;
  }

  /**
   * @return the cell type of the configuration
   */
  public String getConfigurationCellType();

  /**
   * @return the active configuration
   */
  public IRegistryObject.Configuration getActiveConfiguration();

  /**
   * @return the managed document element list, or empty, if not available
   */
  default List<IElement> getElements()
  {
    // This list is immutable and raw-typed, so callers must not add to it.
    return Collections.EMPTY_LIST;
  }

  /**
   * @return the managed document element, or null if not available
   */
  public IElement getElement();

  default <T extends ICell> List<T> getCells(Class<T> clazz)
  {
    // Uses getElements(), so with the default empty list the result is empty, whereas getCell
    // works on getElement().
    return Elements.getCells(getElements(), clazz);
  }

  /**
   * @return the managed cell of the given type
   */
  default <T extends ICell> T getCell(Class<T> clazz)
  {
    return Elements.getCell(getElement(), clazz);
  }

  default IDocument getDocument()
  {
    // getElement() is called up to three times and has to return the same element each time.
    return getElement() != null && getElement().isDocument() ? getElement().asDocument() : null;
  }

  /**
   * Returns the element used to display the content; may differ from the set element.
   */
  public IElement getActiveElement();

  /**
   * Makes the control with the given id visible
   */
  void makeVisible(String id, boolean skipEditor);

  /**
   * Make changes in elements bound to this part, or to the given modifiers
   */
  void apply(String actionId, String contributorId, String parameter,
             String registryId, boolean processing, IApplyListener applyListener, IElementModifier... elementModifiers);

  boolean aboutToChangeValue(IController controller, Object info);

  void valueChanged(IController controller, boolean modified);

  void validationChanged(IController controller, IValidationResult validationResult);

  void hintChanged(IController controller, String text, String hint);

  void selectionChanged(IController controller);

  default void controlsChanged()
  {
  }

  default void activationChanged(ITlkPart partEditor, boolean activated)
  {

  }

  default void visibilityChanged(boolean visible)
  {

  }

  default String[] getBindingContext()
  {
    return new String[0];
  }

  default void setBindingContext(String[] bindingContext)
  {
  }


  /**
   * Asks a question; the default implementation does not ask and returns false.
   */
  default boolean ask(String question, Object hint, IAskListener askListener)
  {
    return false;
  }

  interface IApplyListener
  {
    /**
     * Informs, that the command has been applied
     *
     * @param elementModifiers, the modifiers after the call
     */
    void applied(IElementModifier[] elementModifiers);

    /**
     * Modifiers without a cell are skipped. A null array throws NullPointerException in the loop.
     */
    static List<ICell> getCells(IElementModifier[] elementModifiers)
    {
      List<ICell> result = new ArrayList<>();
      for (IElementModifier elementModifier : elementModifiers)
        if (elementModifier.hasCell())
          result.add(elementModifier.getCell());
      return result;
    }

    /**
     * Results are collected in modifier order, and duplicates are kept.
     */
    static List<ICell> getCellResults(IElementModifier[] elementModifiers)
    {
      List<ICell> result = new ArrayList<>();
      for (IElementModifier elementModifier : elementModifiers)
        result.addAll(elementModifier.getCellResults());
      return result;
    }

    static List<IElement> getResults(IElementModifier[] elementModifiers)
    {
      List<IElement> result = new ArrayList<>();
      for (IElementModifier elementModifier : elementModifiers)
        result.addAll(elementModifier.getResults());
      return result;
    }
  }

  /**
   * Notified with the answer to a question.
   */
  interface IAskListener
  {

    void notify(String confirmation);

  }

  public static ITlkPart getPart(String id)
  {
    // Returns null for ids that are not in the shared map.
    return parts.get(id);
  }

}
