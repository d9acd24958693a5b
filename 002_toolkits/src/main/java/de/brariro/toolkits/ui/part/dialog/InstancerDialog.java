/*
 * Element dialog whose controls come from the instancer for the given instance type, and which
 * keeps the instancer's label for that type.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

/**
 * A dialog based on instancer.
 * 
 *
 */
public class InstancerDialog extends ControlProviderElementDialog {

	String label;

	public InstancerDialog(ITlkPartContainer container, IInstancer<?, ?> instancer, String instanceType, int style) {
		super(container, instancer.getControls(instanceType), style);
		this.label = instancer.getLabel(instanceType);
	}
	

	
	

}
