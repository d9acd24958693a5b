/*
 * Defines the contract for a provider that builds controls for a toolkit part. The init methods,
 * append and connect all return the provider, so configuration can be chained before connect binds
 * it to a part and a TLK. fill places the controls into a composite, and the remaining methods let
 * the part report opening, closing, element events, changes and focus back to the provider.
 */
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;

import java.util.List;

public interface ITlkControlProvider extends IInformation, ICommandHandler {

    ITlkControlProvider append(ITlkControlProvider provider);

    ITlkControlProvider initCellClass(Class<? extends ICell> classToProvide);

    ITlkControlProvider initHintPrefix(String hintPrefix);

    ITlkControlProvider initOption(String key, Object value);

    ITlkControlProvider initPropertyModel(IPropertyModel model);

    ITlkControlProvider initLayout(Object columns, Object layout);

    ITlkControlProvider initContainer(Object container);

    ITlkControlProvider initOwner(Object owner);

    ITlkControlProvider connect(ITlkPart source, TLK tlk);

    /**
     * Receives the target composite plus the start object, anchor and insertion index that
     * determine where the new controls are placed.
     */
    void fill(ITlkComposite tlcomp, Object start, Object anchor, int index);

    void collectElementsToListen(List<IElement> resultList);

    void partOpened();

    void partClosing(boolean success);

    void update(IElementEvent event);

    void changed(Object source, boolean result);

    boolean applyFocus();

    int calcDialogStyle(int tlkStyle);

}
