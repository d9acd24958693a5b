package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

/**
 * The Interface IBaseInstancer.
 */
public interface IBaseInstancer extends IInstancer<IInstancerInformation, IInformationGroup> {
  
}
