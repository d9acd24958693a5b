/*
 * Static lookups that map cell types and elements to dialog ids and build dialogs from the shared
 * Elements.parts and Elements.cells registries. Dialog ids come from getForCellType, which the
 * element and cell variants feed, and newInstance turns an id or a provider class into a dialog.
 */
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.part.PartDescriptors;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.util.List;

/**
 * Factory and static accessor for dialogs and cell-editors.
 * 
 */
public class Dialogs extends PartDescriptors {

	/**
	 * Registered dialog parts that list the type are checked first, and the first match returns
	 * its part id. Only then does a registered cell descriptor for the type return the type
	 * itself. With neither, the result is null.
	 */
	public static String getForCellType(String type) {
		
		for (ITlkPartDescriptor d : Elements.parts) {
			if (d != null && d.isDialog() && d.getCellTypes() != null) {
				for (String t : d.getCellTypes()) {
					if (t.equals(type)) return d.getId();
				}
			}
		}

		CellDescriptor cd = Elements.cells.get(type);
		if (cd != null) return type;
		
		return null;
	}

	public static String getForElements(List<? extends IElement> elements) {
		String cellType = null;
		// Every element must be a cell of one type: [cell A, cell A] looks up A, while [A, B] or a
		// null or non-cell element returns null.
		for (IElement element : elements) {
			if(cellType == null && element!=null && element.isCell()) cellType = element.asCell().getType();
			else if(element!=null && element.isCell() && cellType.equals(element.asCell().getType())) continue;
			else return null;
		}
		return getForCellType(cellType);
	}

	public static String getForElement(IElement element) {
		return element!=null && element.isCell()?getForCellType(element.asCell().getType()):null;
	}
	
	public static String getForCell(ICell cell) {
		return cell!=null?getForCellType(cell.getType()):null;
	}
	
	public static ITlkDialog newInstance(String cellType, ITlkPartContainer container, int style) {
		// Parts are looked up directly by the cell type key; a missing or non-dialog part returns
		// null.
		ITlkPartDescriptor descriptor = Elements.parts.get(cellType);
		CellDescriptor cellDescriptor = Elements.cells.get(cellType);

		if (descriptor == null)
			return null;
		if (!descriptor.isDialog())
			return null;

		ITlkDialog result = (ITlkDialog) descriptor.newInstance(container, style);

		// The cell descriptor, when registered, is attached as the dialog's information.
		if (cellDescriptor != null)
			result.setInformation(cellDescriptor);

		return result;
	}

	
	/**
	 * Builds the provider with its no-argument constructor and wraps it with style -1, which
	 * selects the default. The style parameter is not forwarded, and any failure returns null.
	 */
	public static ITlkDialog newInstance(Class<ITlkControlProvider> providerClass, ITlkPartContainer container, int style) {
		try {
			ITlkControlProvider provider = providerClass.newInstance();
			if(provider == null)return null;
			ITlkDialog dialog = new ControlProviderElementDialog(container, provider, -1);
			if(dialog == null)return null;
			dialog.setInformation(provider);
			return dialog;
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static ITlkControlProvider getControls(String cellType) {
		Elements.parts.get(cellType);
		CellDescriptor cellDescriptor = Elements.cells.get(cellType);
		// Controls come from the cell descriptor; null when the type has none.
		if (cellDescriptor !=null )return cellDescriptor.getControls();
		return null;
	}

}
