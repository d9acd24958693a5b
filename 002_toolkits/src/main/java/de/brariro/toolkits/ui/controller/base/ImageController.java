/*
 * Shows an image derived from the controller's converted value in an image control, with scaling,
 * alignment and colour adaptation set up front through chained init calls. Each update reapplies
 * those settings and then resolves the value into image data. A nested subclass replaces the value
 * with an image id chosen from the licence state of the cell and refreshes on every event.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.information.Information;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.images.IRegistryImage;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkImage;

/**
 * The Class ImageController.
 * 
 */
public class ImageController extends AbstractController<ITlkImage> {

    /**
     * The Class LockImageController.
     * 
     */
    public static class LockImageController extends ImageController {

        /**
         * Instantiates a new lock image controller.
         * 
         * @param part
         *            the part
         * @param valueObject
         *            the value object
         */
        public LockImageController(ITlkPart part, Object valueObject) {
            super(part, valueObject);
        }

        /**
         * Returning true from both checks makes this controller react to every element event, so
         * the lock image follows licence changes that do not touch the bound value.
         */
        @Override
        public boolean isAffected(IElementEvent event) {
            return true;
        }

        @Override
        public boolean needsUpdate(IElementEvent event) {
            return true;
        }

        @Override
        protected Object value() {
            // The licence state maps to an image id: null gives no image, Boolean.FALSE the locked
            // id, Boolean.TRUE the unlocked id, and any other non-null result the third id. A cell
            // that is not a registry object gives null.
            ICell element = getCell();
            if (element instanceof IRegistryObject) {
                Object locked = ((IRegistryObject) element).isLicensed();
                if (locked == null)
                    return null;
                if (locked == Boolean.FALSE)
                    return "de-toem-toolkits-tlk-css-general-locked-image";
                if (locked == Boolean.TRUE)
                    return "de-toem-toolkits-tlk-css-general-unlocked-image";
                return "de-toem-toolkits-tlk-css-general-limitted-image";
            }
            return null;
        }
    }

    private boolean scale;
    private boolean keepAspect;
    /**
     * Both alignments start at 16777216 and go to the control unchanged unless initAlign replaces
     * them.
     */
    private int horizontalAlign = 16777216, verticalAlign = 16777216;
    private int adaptColors = 0;

    /**
     * Instantiates a new ui managment for {@link ITlkImage}.
     * 
     * @param part
     *            the part
     * @param valueObject
     *            the value object
     */
    public ImageController(ITlkPart part, Object valueObject) {
        super(part, valueObject);
    }

    /**
     * Each init method only stores its settings and returns this, so calls can be chained after
     * construction.
     */
    public ImageController initScale(boolean scale, boolean keepAspect) {
        this.scale = scale;
        this.keepAspect = keepAspect;
        return this;
    }

    public ImageController initAlign(int horiziontal, int vertical) {
        this.horizontalAlign = horiziontal;
        this.verticalAlign = vertical;
        return this;
    }

    public ImageController initAdaptColors(int adaptControl) {
        this.adaptColors = adaptControl;
        return this;
    }

    // ################################################
    // Control handling
    // ################################################

    @Override
    protected boolean isControlValid() {
        return control instanceof ITlkImage;
    }

    @Override
    public void setControl(ITlkControl control, int hints) {
        super.setControl(control, hints);
        access((image) -> {
        });
    }

    @Override
    public boolean applyFocus(boolean determine) {
        if (!determine)
            return false;
        return super.applyFocus(determine);
    }

    // ################################################
    // Update handling
    // ################################################

   

    @Override
    public void doUpdateControl(IElementEvent event) {
        super.doUpdateControl(event);

        access((image) -> {

    	// Scale, alignment and colour settings are reapplied on every update, so values changed
    	// through the init methods after attachment take effect at the next update.
    	image.setScale(scale, keepAspect);
    	image.setAlign(horizontalAlign, verticalAlign);
    	image.setAdaptColors(adaptColors);

    	Object data = null;
    	int style = 0;
    	// The order of checks matters: an object that is an IElement yields its icon id even if it
    	// also matches a later type. If nothing matches, data stays null and setImage receives
    	// null, which replaces the image shown before.
    	if (converted instanceof IElement) {
    	    data = ((IElement) converted).getIconId();
    	} else if (converted instanceof IRegistryImage) {
    	    data = ((IRegistryImage) converted).getSharedImage();
    	} else if (converted instanceof Information) {
    	    data = ((Information) converted).getIconId();
    	} else if (tlk.isImage(converted)) {
    	    data = converted;
    	}

    	image.setImage(data);
    	image.setEnabled(enabled);
    	
        });
    }
}
