/*
 * Marker type for providers that adds nothing to the information contract.
 */
package de.brariro.toolkits.pattern.provider;

import de.brariro.toolkits.pattern.information.IInformation;

public interface IProvider extends IInformation {

}
