package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkTextBox;

/**
 * The TextBoxController manages a multiline text control.
 *
 */
public class TextBoxController extends AbstractTextController<ITlkTextBox> {

	/**
	 * @param part The part.
	 * @param source The source.
	 */
	public TextBoxController(ITlkPart part, Object source) {
		super(part, source);
	}

	protected boolean isControlValid() {
		return control instanceof ITlkTextBox;
	}

	public void setControl(ITlkControl control, int grp) {
		super.setControl(control, grp);
		access(c -> {
		});
	}

	@Override
	protected void setContextMenus() {
		tlk().addMenu(control, this, "de.brariro.toolkits.popupmenu.text", null);
	}
}
