/*
 * Adapts a cell through a script. The property model offers the descriptor's script parameters, or
 * four fixed ones, together with script settings. The static context hook publishes the class to
 * scripts as thiz, and each instance binds itself under the same symbol when its scripting is
 * initialised. During run, the superclass result gets a new cell of the descriptor's cell type,
 * and the mode decides which cell is stored as base or whether nothing is returned.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.general.GeneralToolkit;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.ScriptProperties;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;

public class ScriptedCellAdaptor extends AbstractCellAdaptor {

  public ScriptedCellAdaptor() {
    super();
  }

  public ScriptedCellAdaptor(final ICellAdaptorDescriptor descriptor, final String id, final String idFragment, final String[][] idAttributes) {
    super(descriptor, id, idFragment, idAttributes, getPropertyModel(descriptor, null));

  }

  /**
   * Builds the model for the requested type, and a null type takes both branches. Configuration or
   * Applicant types get the descriptor's scripted model, or the placeholder properties p0 to p3
   * when the descriptor yields none. The Preference type gets the script settings model. Any other
   * type gives an empty model.
   */
  public static IPropertyModel getPropertyModel(final IRegistryObject descriptor, final Object registryObjectType) {
    final PropertyModel result = new PropertyModel();
    if (registryObjectType == IRegistryObject.Configuration.class || registryObjectType == IRegistryObject.Applicant.class || registryObjectType == null) {
      final IPropertyModel scriptPropertyModel = IRegistryDescriptor.ScriptedObject.getScriptedPropertyModel(descriptor, registryObjectType);
      if (scriptPropertyModel != null)
        result.add(scriptPropertyModel);
      else
        result.add("p0", "", null, null, new String[] { "P0" }).add("p1", "", null, null, new String[] { "P1" }).add("p2", "", null, null, new String[] { "P2" }).add("p3", "", null, null, new String[] { "P3" });
    }
    if (registryObjectType == IRegistryObject.Preference.class || registryObjectType == null)
      result.add(ScriptProperties.getPropertyModel());
    return result;
  }

  // --------------------------------------------------------------------------
  // Script context
  // --------------------------------------------------------------------------

  public static void provideToScriptContext(final IScriptContextProvider.IScriptContextInterface context) {
    // Adds the class itself as thiz and the toolkit class loader after the superclass symbols;
    // initScripting later binds the instance under the same name.
    AbstractCellAdaptor.provideToScriptContext(context);
    context.addSymbol("thiz", ScriptedCellAdaptor.class);
    context.setLoader(GeneralToolkit.getClassLoader());
  }

  @Override
  public void initScripting(final IScripting.IScriptInitInterface init, final boolean includeParents) {
    super.initScripting(init, includeParents);
    init.setSymbol("thiz", this);
  }

  // --------------------------------------------------------------------------
  // Run
  // --------------------------------------------------------------------------

  @Override
  public ICover run(final IProgress progress, final ICell cell, final int mode) {
    final ICover result = super.run(progress, cell, mode);
    ICellAdaptorDescriptor descr = (ICellAdaptorDescriptor) getDescriptor();
    // With no descriptor, null is passed as the cell type.
    ICell base = Elements.cells.newInstance(descr != null ? descr.getCellType() : null);
    result.setCell(base);
    // Mode 0 keeps the new cell as base and mode 2 keeps the cell passed in. Mode 1 returns null
    // after the new cell has been set on the result. Any other mode leaves base as it was and
    // returns the result.
    if (mode == 0) {
      this.base = base;
    } else if (mode == 2)
      this.base = cell;
    else if (mode == 1)
      return null;
    return result;

  }

  /**
   * Runs the adaptor's script with the given progress when assertScripting yields one, and
   * otherwise returns without doing anything.
   */
  protected void parse(final IProgress progress, final InputStream stream) throws ParseException {
    IScripting scr = assertScripting();
    if (scr != null)
      scr.run(progress);

  }
}
