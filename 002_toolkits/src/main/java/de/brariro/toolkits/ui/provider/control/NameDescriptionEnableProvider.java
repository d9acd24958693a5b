/*
 * Defines a control provider whose fillThis adds name, description and enable controls through the
 * inherited fillNameDescriptionEnable. It then calls fillContent, the hook that subclasses
 * override to add more controls, since fillThis itself is final.
 */
package de.brariro.toolkits.ui.provider.control;

public class NameDescriptionEnableProvider extends AbstractControlProvider {

    private String enableLabel;

    public NameDescriptionEnableProvider(){
    }

    public NameDescriptionEnableProvider(String label) {
        super();
        this.enableLabel = label;
    }

    @Override
    public final boolean fillThis() {
        try {
            // Passes the configured label if one is set, otherwise Boolean true. A missing field
            // skips fillContent, yet fillThis still returns true.
            fillNameDescriptionEnable(true, enableLabel != null ? enableLabel : true);
            fillContent();
        } catch (SecurityException | NoSuchFieldException e) {
        }
        return true;
    }

    protected void fillContent() throws NoSuchFieldException, SecurityException {

    }


}
