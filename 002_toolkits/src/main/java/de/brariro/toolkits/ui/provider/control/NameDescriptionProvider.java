/*
 * Defines a control provider that adds two text controls, bound to the public fields "name" and
 * "description" of the provided class, and then calls the overridable fillContent hook for extra
 * controls.
 */
package de.brariro.toolkits.ui.provider.control;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.ui.controller.base.TextController;

public class NameDescriptionProvider extends AbstractControlProvider {

    @Override
    public final boolean fillThis() {
        try {
                // getField finds only public fields, so a missing "name" throws
                // NoSuchFieldException, which skips the description control and fillContent while
                // fillThis still returns true.
                this.tlk().addText(container(), new TextController(this.editor(), clazz().getField("name")), this.tlk().ld(cols() - 1, 4, 200),  1048577, I18n.General_Name);
                this.tlk().addText(container(), new TextController(this.editor(), clazz().getField("description")), cols() - 1,  1048577, I18n.General_Description);
                fillContent();
        } catch (SecurityException | NoSuchFieldException e) {
        }
            return true;
    }

    protected void fillContent() throws NoSuchFieldException, SecurityException {

    }

}
