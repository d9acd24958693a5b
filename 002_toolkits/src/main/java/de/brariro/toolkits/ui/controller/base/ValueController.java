/*
 * Plain controller for custom controls that adds only a constructor passing the part and model to
 * AbstractController.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Controller for custom controls. 
 */
public class ValueController extends AbstractController {

    
    public ValueController(ITlkPart part, Object model) {
        super(part,model);
    }
}
