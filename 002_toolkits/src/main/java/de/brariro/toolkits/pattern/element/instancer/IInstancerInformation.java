package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.information.IGroupedInformation;

/**
 * The Interface IInstancerInformation.
 */
public interface IInstancerInformation extends IGroupedInformation {

  /**
   * Gets the instancer.
   *
   * @return the instancer
   */
  public IInstancer<? extends IInstancerInformation, ?> getInstancer();

  /**
   * Gets the instancer id.
   *
   * @return the instancer id
   */
  public String getInstancerId();

}
