/*
 * Scripted descriptor object that keeps one descriptor set, built from a descriptor, name,
 * property table and model. Property-model lookup and script-context registration are passed on to
 * the static helpers of the descriptor interfaces.
 */
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;

public class AbstractDescriptedObject implements IRegistryDescriptor.ScriptedObject {
  private IRegistryDescriptor.DescriptedObject.DescriptorSet descriptorSet;

  /**
   * Leaves the descriptor set null, so getDescriptorSet returns null for objects made this way.
   */
  public AbstractDescriptedObject() {

  }

  public AbstractDescriptedObject(IRegistryDescriptor descriptor, String name, String[][] descriptorProperties, IPropertyModel model) {
    descriptorSet = new IRegistryDescriptor.DescriptedObject.DescriptorSet(descriptor, name, descriptorProperties, model);
  }

  @Override
  public IRegistryDescriptor.DescriptedObject.DescriptorSet getDescriptorSet() {
    return descriptorSet;
  }

  public static IPropertyModel getPropertyModel(IRegistryObject object, Object context) {
    return IRegistryDescriptor.DescriptedObject.getPropertyModel(object, context);
  }

  public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface contextInterface) {
    IRegistryDescriptor.ScriptedObject.provideToScriptContext(contextInterface);
  }

}
