/*
 * Controls an expandable section whose open state is kept as a hint under one key. Expand events
 * from the control store the new state, doUpdateHints reads it back and falls back to the default
 * given at construction, and doUpdateControl copies the enabled flag onto the control. setControl
 * also fills in the label, image, tooltip and help from the controller's own values.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;

public class ExpandableController extends AbstractController<ITlkExpandable> {

	/* *************************************************************************
	 * Fields
	 * ************************************************************************* */

	protected boolean defaultValue;

	/**
	 * Hint key shared by checkSelected, which writes the state, and doUpdateHints, which reads it.
	 */
	private static String HINT_KEY = "Expandable";

	/* *************************************************************************
	 * Constructors
	 * ************************************************************************* */

	public ExpandableController(ITlkPart part, Object source, boolean defaultValue) {
		super(part, source);
		this.defaultValue = defaultValue;
	}

	/* *************************************************************************
	 * Methods
	 * ************************************************************************* */

	@Override
	protected boolean isControlValid() {
		return control instanceof ITlkExpandable;
	}

	@Override
	public void setControl(ITlkControl control, int index) {
		super.setControl(control, index);
		access((ITlkExpandable t) -> {

			t.onSelection((boolean expandState) -> {
				checkSelected(expandState);
			});

			// The label and image are filled in only when the control has none, whereas the
			// tooltip and help are set whenever the controller has a value for them.
			if (Utils.isEmpty(t.getLabel()) && !Utils.isEmpty(getLabel())) {
				t.setLabel(getLabel());
			}
			if (t.getImage() == null && !Utils.isEmpty(getIconId())) {
				t.setImage(getIconId());
			}
			if (!Utils.isEmpty(getDescription())) {
				t.setTooltip(getDescription(), 0);
			}
			if (!Utils.isEmpty(getHelpURL())) {
				t.setHelp(getHelpURL(), 0);
			}

		});

	}

	public void setExpanded(boolean expanded) {
		access((ITlkExpandable t) -> {
			t.select(expanded);
		});
	}

	@Override
	public boolean doUpdateHints() {
		super.doUpdateHints();
		access((ITlkExpandable t) -> {
			boolean es = defaultValue;
			// The hint is compared to "true" ignoring case, so any other stored text collapses the
			// section; when there is no hint, defaultValue applies.
			if (hasHint(HINT_KEY)) {
				es = getHint(HINT_KEY).equalsIgnoreCase(Boolean.TRUE.toString());
			}
			t.select(es);
		});
		// Always returns true, whatever the superclass returned.
		return true;
	}

	/* *************************************************************************
	 * Methods: Driven
	 * ************************************************************************* */

	/**
	 * Update the control, should be called from
	 * {@link #doUpdateControl(IElementEvent)} of a sub class.
	 */
	@Override
	public void doUpdateControl(IElementEvent event) {
		super.doUpdateControl(event);
		access((ITlkExpandable t) -> {
			t.setEnabled(enabled);
		});
	}

	public final void checkSelected(boolean checked) {
		// Stores "true" or "false", which doUpdateHints later restores into the control.
		setHint(HINT_KEY, String.valueOf(checked));
	}
}
