package de.brariro.toolkits.ui.part.editor;

import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

/**
 * 
 * Editor of a document's cell with the controls of the first cell type its descriptor names.
 * 
 */
public class CellEditorPart extends AbstractEditorPart {

    /**
     * The Constructor.
     * 
     * @param session
     * @param style
     */
    public CellEditorPart(ITlkPartContainer.ITlkPartSession session, int style) {
        super(session, style);
    }

    /**
     * No cell type is asked for, so the document is read as the cell its content holds.
     */
    @Override
    protected String getCellType() {
        return null;
    }

    @Override
    protected void createControls(Object container) {
        String[] cellTypes = session.getDescriptor().getCellTypes();
        // Only the first cell type counts. If the descriptor names none, or no controls are found
        // for that type, the container is left without controls.
        ITlkControlProvider controls = cellTypes.length > 0 ? Dialogs.getControls(cellTypes[0]) : null;
        if (controls != null) tlk().addControls(container, controls, cols(), cols(), 0);
    }
}
