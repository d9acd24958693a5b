package de.brariro.impulse.samples.axis;

/**
 * Domain axis of a chart (Axes.CHART); rows on chart axes may be combined.
 */
public class ChartDomainAxis extends DomainAxis {

	public ChartDomainAxis(String domainClass) {
		// The type is fixed to CHART; only the domain class varies.
		super(Axes.CHART, domainClass);
	}

}
