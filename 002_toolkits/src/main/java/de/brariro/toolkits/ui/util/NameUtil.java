/*
 * Checks and produces names that do not clash with a parent's existing children or with each
 * other. uniqueNames first collects the parent's current child names. For each element it then
 * tries the element's own name and, on a clash, numbered variants. Each accepted name is added to
 * that set, so later elements in the same batch avoid it too.
 */
package de.brariro.toolkits.ui.util;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NameUtil {

	/**
	 * Returns false for an unbound element, or when any name is already a child of the element or
	 * repeats earlier in the list. An empty list with a bound element gives true.
	 */
	public static boolean hasUniqueNames(IElement element, List<? extends IElement> elements) {
		if (!element.isBound()) {
			return false;
		}
		List<String> done = new ArrayList<String>();
		for (IElement el : elements) {
			String name = el.getName();
			if (!element.hasChild(name) && !done.contains(name)) {
				done.add(name);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first entry of uniqueNames for the list that Elements.getElements builds from
	 * the element.
	 */
	public static String uniqueName(IElement parent, IElement element) {
		return uniqueNames(parent, Elements.getElements(element))[0];
	}

	public static String[] uniqueNames(IElement parent, List<? extends IElement> elements) {
		String res[] = new String[elements.size()];

		// With an unbound parent every entry of the result stays null.
		if (!parent.isBound()) {
			return res;
		}

		Set<String> done = new HashSet<String>();
		for (IElement child : parent.getChildren()) {
			done.add(child.getName());
		}
		for (int i = 0; i < elements.size(); i++) {
			IElement element = elements.get(i);
			String name = element.getName(), n2 = name, ext = "";

			// For documents the extension is set aside so the number goes before it, e.g. a
			// clashing "a.txt" becomes "a(1).txt".
			if (element.isDocument() && n2.lastIndexOf('.') >= 0) {
				n2 = name.substring(0, name.lastIndexOf('.'));
				ext = name.substring(name.lastIndexOf('.'));
			}
			int no = 0;
			String iniName = n2;
			// An existing "(n)" suffix is stripped and numbering continues from n, e.g. a clashing
			// "a(2)" yields "a(3)". A "(" at position 0 is not treated as a suffix, and an
			// unparsable n counts as 0.
			if (iniName.endsWith(")")) {
				int sp = iniName.lastIndexOf("("), ep = iniName.length() - 1;
				if (sp > 0) {
					no = Utils.parseInt(iniName.substring(sp + 1, ep), 0);
					iniName = n2.substring(0, sp);
				}
			}

			boolean hasNo = false, dup = false;
			// Starts from the original name, then keeps incrementing the number while the
			// candidate is already taken.
			while (hasNo || (res[i] == null && !dup)) {
				if (res[i] == null)
					res[i] = name;
				hasNo = done.contains(res[i]);
				if (hasNo) {
					res[i] = iniName + "(" + (++no) + ")" + ext;
				}
			}
			if (res[i] != null) {
				done.add(res[i]);
			}
		}
		return res;
	}
}
