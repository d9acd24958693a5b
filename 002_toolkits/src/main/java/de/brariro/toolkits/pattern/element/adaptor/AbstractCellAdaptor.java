/*
 * Base adaptor cell that reuses the producer's construction and turns failures into error messages
 * on the cell, so a caller can hand any throwable to one method.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.producer.AbstractCellProducer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.utils.serializer.ParseException;

public class AbstractCellAdaptor extends AbstractCellProducer implements ICellAdaptor {

	public AbstractCellAdaptor(ICellAdaptorDescriptor descriptor, String id, String idFragment, String[][] idAttributes, IPropertyModel propertyModel) {
		super(descriptor,id,idFragment,idAttributes,propertyModel);
	}

	public AbstractCellAdaptor() {
		super();

	}
	

	/**
	 * A parse exception first gets a message with its position and snippet as label and value
	 * pairs. Then every throwable, parse exceptions included, also gets the generic adaptor
	 * message below.
	 */
	@Override
	public void addMessage(Throwable e) {
		// severity 4: error
		if (e instanceof ParseException) {
			addMessage("Parse Exception",4, null, e, "Position",""+((ParseException)e).position ,"Text",((ParseException)e).snippet
					);
		}
		if (e instanceof AdaptorException)
			addMessage("Adaptor Exception",4, null, e);
		else
			addMessage("Adaptor Exception",4, null, e);
	}

}
