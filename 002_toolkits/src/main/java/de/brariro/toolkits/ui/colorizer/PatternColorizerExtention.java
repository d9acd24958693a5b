/*
 * Adds only a controller field to the inherited controller-extension behaviour.
 */
package de.brariro.toolkits.ui.colorizer;

import de.brariro.toolkits.ui.controller.abstrac.AbstractControllerExtention;
import de.brariro.toolkits.ui.controller.abstrac.IController;

public class PatternColorizerExtention extends AbstractControllerExtention{
	/**
	 * Package-private, so subclasses in this package can reach it.
	 */
	IController controller;
	
}
