package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IInformationGroup;

/**
 * The Interface IContextInstancer.
 *
 * @param <E> the information type
 * @param <F> the group type
 */
public interface IContextInstancer<E extends IInstancerInformation,F extends IInformationGroup> {

  /**
   * Gets the instancer for context.
   * 
   * @param context the context
   * @return the instancer
   */
  public IInstancer<E, F> forContext(Object context);

  
}
