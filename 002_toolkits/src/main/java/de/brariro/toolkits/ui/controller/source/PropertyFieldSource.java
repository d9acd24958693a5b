/*
 * Bridges a reflected field and the property-model form used by editors. getValue wraps the field
 * value of a single cell in a model, or builds one model per cell and merges them through
 * PropertyModel.createCommon. changeValue takes an edited model, overlays it on each cell's own
 * model, and hands the results to the editor as field modifiers. The modifiers list persists
 * between calls.
 */
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.element.ElementFieldModifier;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementModifier;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The property source model based on a field of a class.
 */
public class PropertyFieldSource extends FieldSource
{

	/**
	 * Instantiates a new property field source.
	 * 
	 * @param field
	 *            the field
	 */
	public PropertyFieldSource(Field field) {
		super(null, field);
	}

	/**
	 * Creates the model.
	 * 
	 * @return the model
	 */
	protected IPropertyModel createModel()
	{
		// Subclasses can override this hook; both getValue and changeValue accept a null result.
		return new PropertyModel();
	}

	@Override
	public Object getValue()
	{

		if(hasField())
		{
			if(hasSingleCell())
			{
				IPropertyModel model = createModel();
				if(model != null)
					model.setTotal(getCell().getValue(field));
				return model;
			}
			else if(hasCells())
			{
				List<IPropertyModel> models = new ArrayList<IPropertyModel>();
				for(ICell cell : getCells())
				{
					IPropertyModel model = createModel();
					// A null model skips the cell.
					if(model == null)
						continue;
					model.setTotal(cell.getValue(field));
					models.add(model);
				}
				// Cells that produced no model are simply absent from this list before merging.
				return PropertyModel.createCommon(models);
			}
		}

		return null;
	}

	@Override
	public void changeValue(Object value, boolean finalize)
	{
		try
		{
			if(!(value instanceof IPropertyModel))
				return;
			if(getEditor() != null && hasField())
			{
				// Pending modifiers from an earlier edit are finalized first; if the list is still
				// set afterwards, no new batch is built.
				if(modifiers != null)
				{
					finalizeChange(0);
				}

				if(modifiers == null)
				{

					List<ICell> cells = getCells();
					modifiers = new ArrayList<ElementFieldModifier>();
					if(cells != null)
						for(ICell cell : cells)
						{
							IPropertyModel model = createModel();
							if(model == null)
								continue;
							model.setTotal(cell.getValue(field));
							IPropertyModel common = (IPropertyModel) value;
							// Overlays the edited model on this cell's current value, so each
							// modifier carries a per-cell total.
							model.setAllCommon(common);
							Object lvalue = model.total();
							modifiers.add(new ElementFieldModifier(cell, getField(), null, lvalue, false));
						}

					// All cell modifiers go to the editor in one apply call, undoable if the
					// controller allows it.
					getEditor().apply(null, null, null, null, getController().isUndoable(), null, modifiers.toArray(new IElementModifier[modifiers.size()]));
				}
			}
			finalizeChange(0);
		}
		catch(Exception e)
		{
			// Errors are logged rather than thrown to the caller.
			SystemLog.log(e);
		}
	}

}
