/*
 * Binds a group control to the controller: when a control is attached, the controller's label,
 * icon, description and help link are copied onto the group, and each update after that passes on
 * only the enabled state.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;
import de.brariro.toolkits.ui.tlk.controls.ITlkLabel;

/**
 * The Class GroupController.
 * 
 */
public class GroupController extends AbstractController<ITlkGroup> {

    /**
     * Instantiates a new ui management of {@link ITlkGroup}.
     * 
     * @param part
     *            the part
     * @param valueObject
     *            the value object
     */
    public GroupController(ITlkPart part, Object valueObject) {
        super(part, valueObject);
    }

    // ################################################
    // Control handling
    // ################################################

    @Override
    protected boolean isControlValid() {
	return control instanceof ITlkLabel;
    }

    @Override
    public void setControl(ITlkControl control, int hints) {
        // The superclass call comes first so that access can reach the newly attached control.
        // Label and image are filled in only when the group has none of its own, while tooltip and
        // help are overwritten whenever the controller holds a non-empty value.
        super.setControl(control, hints);
        access((group) -> {
	    if(Utils.isEmpty(group.getLabel()) && !Utils.isEmpty(getLabel()))group.setLabel(getLabel());
	    if(group.getImage()==null && !Utils.isEmpty(getIconId()))group.setImage(getIconId());
	    if(!Utils.isEmpty(getDescription()))group.setTooltip(getDescription(), 0);
	    if(!Utils.isEmpty(getHelpURL()))group.setHelp(getHelpURL(), 0);
        });
    }

    @Override
    public boolean applyFocus(boolean determine) {
	// Without a determined request the group declines focus and returns false; only determine=true
	// is handed on to the superclass.
	if(!determine)
	    return false;
	return super.applyFocus(determine);
    }

    // ################################################
    // Update handling
    // ################################################

    @Override
    public void doUpdateControl(IElementEvent event) {
        super.doUpdateControl(event);
        access((group) -> {
	    // Only the enabled state is refreshed here; label and image keep what was set when the
	    // control was attached.
	    group.setEnabled(enabled);
        });

    }
}
