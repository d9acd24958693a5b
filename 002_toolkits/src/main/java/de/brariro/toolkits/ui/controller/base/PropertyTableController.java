/*
 * Shows an IPropertyModel as a two-column table: column 0 holds each property's label and column 1
 * its value or selected option. When a model is set, convert pushes the controller's raw value
 * into the model with setTotal and displays the model, and revert hands back model.total(). Cell
 * edits go through setDataValue, which writes into the row's IProperty and, on commit, sends
 * valueObject back through setValue. Paste matches clipboard CSV rows to properties by label,
 * delete resets the selected properties, and defaults resets the whole model.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.IPropertyModel.IProperty;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkObject;
import de.brariro.toolkits.ui.tlk.controls.ITlkTable;
import de.brariro.toolkits.utils.text.CsvText;
import de.brariro.toolkits.utils.text.MultilineText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * The PropertyTableController implements a specialized table for IPropertyModels.
 *
 */
public class PropertyTableController extends AbstractTableController<IPropertyModel, IProperty> {

	/**
	 * When non-null, this model is the object shown by the table and the target of every convert;
	 * without it only values that already are an IPropertyModel are displayed.
	 */
	IPropertyModel model;

	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 */
	public PropertyTableController(ITlkPart part, Object source) {
		super(part, source);
	}
	
	/**
	 * @param part The part.
	 * @param source The source property (source owner or property name).
	 * @param model The property model. 
	 */
	public PropertyTableController(ITlkPart part, Object source, IPropertyModel model) {
		this(part, source);
		setModel(model);
	}
	
	/**
	 * Recomputes converted from the current value, because convert depends on model and the old
	 * converted result would otherwise stay in the table. Returns this for chaining.
	 */
	public PropertyTableController setModel(IPropertyModel model) {
		this.model = model;
		this.converted = convert(value);
		return this;
	}

	/**
	 * Row-structure commands are hidden by tag; rows come from the model's property list.
	 */
	@Override
	protected String[] getContextMenuHideTags() {
		return new String[] { "add", "insert", "clone", "edit", "rename", "updown" };
	}

	@Override
	protected Object convert(Object value) {
		// With a model, any value, null included, is stored into the model and the model itself is
		// returned; without one, only an IPropertyModel passes and anything else becomes null.
		if (model != null) {
			model.setTotal(value);
			return model;
		} else if (value instanceof IPropertyModel)
			return value;
		return null;
	}
	
	protected Object revert(Object value) {
		// Unwraps to total() only when a model is set and the value is a model; every other value
		// passes through unchanged.
		return (model == null || !(value instanceof IPropertyModel)) ? value : ((IPropertyModel) value).total();
	}

	protected IPropertyModel getValueObject() {
		if (converted instanceof IPropertyModel) {
			return (IPropertyModel) converted;
		}
		return null;
	}

	@Override
	protected List<IProperty> getAllRowObjects(IPropertyModel tableObject) {
		if (tableObject instanceof IPropertyModel) {
			// Copies the model's properties into a new list, so the row list is separate from the
			// model's own collection.
			return new ArrayList<>(tableObject.getAll());
		} else
			return Collections.EMPTY_LIST;
	}

	protected IValidationResult validateData(int column, int row, Object value) {
		// Only column 1 is validated; the value is turned into text and checked with
		// validateOption for properties with options, otherwise with validate. Missing rows and
		// other columns give null.
		IProperty model = getRowObject(row);

		if (model == null)
			return null;

		if (column == 1) {
			return model.hasOptions() ? model.validateOption(Utils.toString(value), 0) : model.validate(Utils.toString(value), 0);
		}
		return null;
	}

	/**
	 * Only the value column offers choices, built from the property's option labels.
	 */
	protected ITlkControl.Options.Option[] fetchDataOptions(int column, int row, String text, boolean fetchall) {
		IProperty model = getRowObject(row);
		if (model == null)
			return null;
		if (column == 1) {
			if (column == 1) {
				return ITlkControl.Options.Option.valueOf(model.getOptionLabels());
			}
		}
		return null;
	}

	/**
	 * Paste and delete call this with column and row -1 and commit true: no cell is written since
	 * the column is not 1, and only the commit runs, once after the batch.
	 */
	protected void setDataValue(int column, int row, Object value, boolean commit) {
		IProperty model = getRowObject(row);
		// Properties with options take the text through setOption, the rest through setVal.
		if (model != null) {
			if (column == 1) {
				if (model.hasOptions()) {
					model.setOption(Utils.toString(value));
				} else {
					model.setVal(Utils.toString(value));
				}
			}
		}

		// Commit sends the whole value object back with setValue, so the bound property sees the
		// edit.
		if (commit && valueObject != null) {
			setValue(valueObject, true, true, false, true);
		}
	}

	protected void applyDataTooltip(int row, int column) {
		IProperty model = getRowObject(row);
		if (model == null)
			return;
		// Column 0 shows the description; column 1 shows the validation result, with the
		// description added only when the severity is non-zero.
		if (column == 0) {
			applyTooltip(model.getDescription(), 0, null, 16);
		} else if (column == 1) {
			String cellvalue = null;
			// While this cell is being edited, the typed value is validated instead of the stored
			// one, so the tooltip follows the input.
			if (editing && row == editRowIndex && column == editColumnIndex) {
				cellvalue = editNewValue != null ? String.valueOf(editNewValue) : null;
			} else
				cellvalue = model.getVal();
			IValidationResult result = model.hasOptions() ? model.validateOption(cellvalue, 0) : model.validate(cellvalue, 0);
			applyTooltip(result != null ? result.getDescription() : null, result != null ? result.getSeverity() : 0, result != null && result.getSeverity() != 0 ? model.getDescription() : null,
					16);
		}
	}

	/**
	 * Uses the result passed in instead of validating again, and only for column 1.
	 */
	protected void applyDataTooltipOnChange(int row, int column, IValidationResult result) {
		IProperty model = getRowObject(row);
		if (model == null)
			return;
		if (column == 1) {
			applyTooltip(result != null ? result.getDescription() : null, result != null ? result.getSeverity() : 0, result != null && result.getSeverity() != 0 ? model.getDescription() : null,
					32);
		}
	}

	protected int getColumnFormat(int column, String propId) {
		return 0;
	}

	/**
	 * Multiline text is shown as "..." so a single-line cell never shows a partial value.
	 */
	protected Object getDataValue(int row, IProperty model, int column, String propId) {
		Object value = null;

		if (model != null) {
			if (column == 0) {
				value = model.getLabel();
			} else if (column == 1) {
				value = model.hasOptions() ? model.getOption() : model.getVal();
				if (value instanceof String && MultilineText.hasMultilines((String) value))
					value = "...";
			}
		}
		return value;

	}

	/**
	 * Builds a bit mask per cell. Example: a value column whose validation gives severity 1 gets
	 * 0x400000 | (1 << 18) = 0x440000 added; 0x10000 is added only when the style lacks 0x2000 and
	 * the value is not multiline.
	 */
	protected int getCellFormat(int row, IProperty model, int column, String propId) {
		int format = 0;
		if (model != null) {
			if (column == 0) {
				format |= !Utils.isEmpty(model.getDescription()) ? 0x400000 : 0;
			}
			if (column == 1) {
				boolean ml = MultilineText.hasMultilines(model.getVal());
				format |= (getStyle() & 0x2000) == 0 && !ml ? 0x10000 : 0;
				if (model.getType() == Boolean.class) {
					format |= 0x4000;
				}
				if (model.getOptionLabels() != null) {
					format |= 0x20000;
				}
				// Validates the stored value, not any value still being edited.
				IValidationResult val = model.hasOptions() ? model.validateOption(model.getVal(), 0) : model.validate(model.getVal(), 0);
				if (val != null && val.getSeverity() != 0) {
					format |= 0x400000 | (val.getSeverity() << 18);
				}
			}
		}
		return format;
	}

	/**
	 * Phases other than 0 and 1 return null; phase 1 returns true without changing anything; phase
	 * 0 pastes. False comes back when there is no clipboard text or no selection.
	 */
	protected Object doEditPaste(String command, String kind, int phase, Object data) {
		if (!allowModification(IController.Commands.Paste, command, kind, null) || !enabled)
			return null;

		return access(null, (ITlkObject.IAccessWithResultObject<ITlkTable, Boolean>) y -> {
			if (phase != 0 && phase != 1)
				return null;
			if (phase == 0) {
				if (!Ide.hasCbText())
					return false;
				CsvText ct = new CsvText(Ide.getCbText());
				ITlkTable.TableSelection selection = y.getSelection();
				if (selection == null)
					return false;
				// Each selected property takes column 1 of the first CSV row whose column 0 equals
				// its label. Example: clipboard rows (Host, a) and (Port, 80) with the Port row
				// selected set that property to "80"; unselected rows stay as they are.
				selection.forEachRow((i, row) -> {
					IProperty prop = getRowObject(row);
					if (prop != null) {
						for (int j = 0; j < ct.rows(); j++) {
							if (Utils.equals(ct.getAt(j, 0), prop.getLabel())) {
								prop.setVal(ct.getAt(j, 1));
								break;
							}
						}
					} else
						return;
				}, MAX_SELECTED_ROWS);
				// One commit after all rows, not one per property.
				setDataValue(-1, -1, null, true);
			}
			return true;
		});
	}

	/**
	 * Same phase handling as paste; phase 0 resets each selected property, then commits once.
	 */
	protected Object doEditDelete(String command, String kind, int phase, Object data) {
		if (!allowModification(IController.Commands.Delete, command, kind, null) || !enabled)
			return null;

		return access(null, (ITlkObject.IAccessWithResultObject<ITlkTable, Boolean>) y -> {
			if (phase != 0 && phase != 1)
				return null;
			if (phase == 0) {
				ITlkTable.TableSelection selection = y.getSelection();
				if (selection == null)
					return false;
				selection.forEachRow((i, row) -> {
					IProperty prop = getRowObject(row);
					if (prop != null) {
						prop.reset();
					}
				}, MAX_SELECTED_ROWS);
				setDataValue(-1, -1, null, true);
			}
			return true;
		});
	}

	/**
	 * Works on the whole model instead of the table selection. Phase 0 resets it and stores its
	 * total via setValue; phases 0 and 1 return false when no model is shown.
	 */
	protected Object doDefaults(String command, String kind, int phase, Object data) {
		if (!allowModification(IController.Commands.Defaults, command, kind, null) || !enabled)
			return null;

		if (phase == 0 || phase == 1) {
			if (converted instanceof IPropertyModel) {
				if (phase == 0) {
					((IPropertyModel) converted).reset();
					setValue(((IPropertyModel) converted).total(), true, false, false, true);
				}
				return true;
			} else
				return false;
		}
		return null;
	}

}
