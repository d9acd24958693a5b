package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

/**
 * The Interface IBaseSourcedInstancer.
 */
public interface IBaseSourcedInstancer extends ISourcedInstancer<IInstancerInformation, IInformationGroup> {
  
}
