/*
 * Controller for composite controls whose children of type O are handled one by one. accessEach
 * visits only children that pass isSetControlValid, and setControl wires the composite's focus
 * changes to focusGained and focusLost.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

public abstract class AbstractSetController<T extends ITlkControl, O extends ITlkControl> extends AbstractController<T> {

	protected static final String LOCKED_PREFIX = "🔒 ";

	public AbstractSetController(ITlkPart editor, Object sourceData) {
		super(editor, sourceData);
	}

	protected boolean isSetControlValid(ITlkControl control) {
		// Accepts any non-null control, since instanceof is false for null; subclasses narrow it
		// to the child type O.
		return control instanceof ITlkControl;
	}

	@Override
	public void setControl(ITlkControl control, int decoration) {
		super.setControl(control, decoration);
		if (control instanceof ITlkComposite) {
			access(control, (c) -> {
				// A true flag maps to focusGained and false to focusLost.
				c.onFocusChanged((com, flag) -> {
					if (flag)
						focusGained(com);
					else
						focusLost(com);
				});
			});
		}
	}

	@SuppressWarnings("unchecked")
	final protected void accessEach(ITlkComposite.IAccessEachWithResultVoid<O> run) {
		// Does nothing unless the control is valid and a composite.
		if (isControlValid() && control instanceof ITlkComposite) {
			((ITlkComposite) control).accessEach((c) -> {
				return isSetControlValid(c);
			}, run);
		}
	}

}
