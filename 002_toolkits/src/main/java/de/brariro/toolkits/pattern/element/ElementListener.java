package de.brariro.toolkits.pattern.element;

/**
 * Basic implementation of the {@link IElementListener} interface with empty implementation.
 * 
 * 
 */

public class ElementListener implements IElementListener {


    /*************************************************************************
     *
     * Public
     *
     ************************************************************************/


    @Override
    public void elementAboutToBeModified(ElementModifierEvent e) {
        // nothing to do
    }

    @Override
    public void elementModified(ElementModifierEvent e) {
        // nothing to do
    }

    @Override
    public void elementResetted(IElement element) {
        // nothing to do
    }

    @Override
    public void elementSaved(ElementSaveEvent e) {
        // nothing to do
    }

    @Override
    public void elementLoading(ElementLoadEvent e) {
        // nothing to do
    }

    @Override
    public void elementLoaded(ElementLoadEvent e) {
        // nothing to do
    }

    @Override
    public void elementBound(IElement element) {
        // nothing to do
    }

    @Override
    public void elementAboutToUnbind(IElement element, boolean forEdit) {
        // nothing to do
    }

    @Override
    public boolean isEditor(IElement element) {
        // By default the listener claims to be neither editor nor viewer.
        return false;
    }

    @Override
    public boolean isViewer() {
        return false;
    }

}
