package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.samples.axis.IValueAxis;
import de.brariro.toolkits.pattern.json.IJsonBase;

/**
 * Plans of how rows are painted.
 */
public interface IPlan {

	/**
	 * What a row paints; it may carry a value axis and a message.
	 */
	public interface IPaintPlan {

		boolean isEmpty();

		boolean hasValueAxis();

		IValueAxis getValueAxis();

		boolean hasMessage();

		String getMessage();

	}

	/**
	 * Makes the next paint plan of a row from its current one; it is sent to the client as JSON.
	 */
	public interface IPaintPlanProvision extends IJsonBase {

		IPaintPlan preparePlan(IPaintPlan current);

	}

}
