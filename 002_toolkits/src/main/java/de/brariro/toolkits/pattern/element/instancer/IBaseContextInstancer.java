package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

/**
 * The Interface IBaseContextInstancer.
 */
public interface IBaseContextInstancer extends IContextInstancer<IInstancerInformation, IInformationGroup> {
  
}
