/*
 * Column definition that reads a display value out of an ICell according to its type. The type
 * selects the label, description, tags, cell type label, path, a named value, a disclosure result
 * or an evaluated expression. getRawValue returns the object and getFormatttedValue returns its
 * string form, with disclosures asked separately for formatted output. Disclosures and parsed
 * expressions are cached in inherited transient fields so later calls reuse them. The nested
 * Controls class builds the settings editor and shows the property input or the expression input
 * depending on the selected type.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.disclosure.IDisclosure;
import de.brariro.toolkits.pattern.expression.IBasicExpression;
import de.brariro.toolkits.pattern.general.ITagged;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.RadioSetController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.base.ValueController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public class AbstractCellColumnAttribute extends AbstractColumnAttribute {

    /**
     * These codes share the type field with TYPE_EXPRESSION, which is 0 in the parent, so the
     * eight codes from 0 to 7 are distinct.
     */
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_DESCRIPTION = 2;
    public static final int TYPE_TAGS = 3;
    public static final int TYPE_TYPE = 4;
    public static final int TYPE_PATH = 5;
    public static final int TYPE_VALUE = 6;
    public static final int TYPE_DISCLOSURE = 7;

    public AbstractCellColumnAttribute() {
        super();
    }

    public AbstractCellColumnAttribute(String name, String description, String defaultIconId, String tags, int type,
            String source, int visible, int alignment, boolean fixedFont, boolean wrap, boolean colorize,
            String filterOptions) {
        super(name, description, defaultIconId, tags, type, source, visible, alignment, fixedFont, wrap, colorize,
                filterOptions);
    }

    /**
     * A null cell gives null; every type except disclosure falls back to the string form of
     * getRawValue.
     */
    public String getFormatttedValue(ICell cell) {
        String value = null;
        if (cell != null)
            switch (type) {
            case TYPE_DISCLOSURE: {
                // The disclosure is looked up by source once and reused afterwards; getRawValue
                // fills and reads the same field.
                if (object == null)
                    object = Elements.disclosures.get(source);
                // Passes 1 as the second disclose argument, where getRawValue passes 0.
                value = object != null
                        ? Utils.toString(((IDisclosure) object).disclose(cell, 1, null, null))
                        : null;
            }
                break;
            default:
                value = Utils.toString(getRawValue(cell));
            }
        return value;
    }

    /**
     * Null cells and unknown types give null, and failures while parsing or evaluating an
     * expression also give null rather than an exception.
     */
    public Object getRawValue(ICell cell) {
        Object rawValue = null;
        if (cell != null)
            switch (type) {
            case TYPE_LABEL:
                rawValue = cell.getLabel();
                break;
            case TYPE_DESCRIPTION:
                rawValue = cell.getDescription();
                break;
            case TYPE_TAGS:
                // Cells without tag support report null instead of failing.
                rawValue = cell instanceof ITagged ? ((ITagged) cell).getTags() : null;
                break;
            case TYPE_TYPE: {
                // The cell's type id is resolved through Elements.cells to a descriptor whose
                // label is used; an unknown id gives null.
                CellDescriptor descriptor = Elements.cells.get(cell.getType());
                rawValue = descriptor != null ? descriptor.getLabel() : null;
            }
                break;
            case TYPE_PATH:
                rawValue = cell.getCellUri();
                break;
            case TYPE_VALUE:
                // Here source names the value to read from the cell, while for expressions it
                // holds the expression text.
                rawValue = cell.getValue(source);
                break;
            case TYPE_DISCLOSURE: {
                if (object == null)
                    object = Elements.disclosures.get(source);
                rawValue = object != null ? ((IDisclosure) object).disclose(cell, 0, null, null) : null;
            }
                break;
            case TYPE_EXPRESSION: {
                // re-parse only when the source changed
                if (expressionSource != source) {
                    try {
                        // Source is recorded before parsing, so a failing source is not retried
                        // and leaves no expression.
                        expression = new IBasicExpression.Builder("o").parse(expressionSource = source);
                    } catch (Throwable th) {
                        expression = null;
                    }
                }
                try {
                    // Evaluation runs against the cell itself on every call.
                    rawValue = expression != null ? expression.eval(cell) : null;
                } catch (Throwable th) {
                }
            }
            }
        return rawValue;

    }

    /**
     * A fresh provider is returned on each call, bound to this class.
     */
    public static ITlkControlProvider getControls() {
        return new Controls(AbstractCellColumnAttribute.class);
    }

    /**
     * Editor panel for a column's settings; it keeps the controllers it creates so the type
     * watcher can show or hide them later.
     */
    protected static class Controls extends AbstractControlProvider {

        IController visibleController;
        IController alignController;
        IController fixedFontController;
        IController wrapController;
        IController propertyController;
        IController expressionController;

        public Controls(Class<? extends ICell> clazz) {
            super(clazz);
        }

        @Override
        protected boolean fillThis() {
            fillNameDescriptionEnableIconGroupHelp(false, false, true, false, false, false, false);

            // The three labels are listed in the same order as VISIBLE_NO, VISIBLE_CONDITIONAL and
            // VISIBLE_YES.
            visibleController = tlk().addRadioSet(container(),
                    new RadioSetController(editor(), field("visible")), 3, cols(), 1,
                    new String[] { I18n.General_Hidden, I18n.General_Conditional, I18n.General_Visible }, null, null,
                    I18n.General_Visible);

            // The property field and the expression box below both edit source; the type watcher
            // shows at most one of them.
            propertyController = tlk().addText(container(),
                    new TextController(editor(), field("source")), cols(), 1,
                    I18n.General_Property);

            expressionController = tlk().addTextBox(container(),
                    new TextBoxController(editor(), field("source")),
                    tlk().ld(cols(), 4, 0, 4, 5), 34603009, I18n.General_Expression);

            // Labels follow the order of ALIGNMENT_LEFT, ALIGNMENT_CENTER and ALIGNMENT_RIGHT.
            alignController = tlk().addRadioSet(container(),
                    new RadioSetController(editor(), field("alignment")), 3, cols(), 1,
                    new String[] { I18n.General_Left, I18n.General_Center, I18n.General_Right }, null, null,
                    I18n.General_Alignment);

            // Both check boxes are created inside one wrapped group labelled Options, and their
            // controllers are kept for the type watcher.
            tlk().wrap(container(), null, 1, cols(), 1, (label, c) -> {

                fixedFontController = tlk().addCheck(c,
                        new CheckController(editor(), field("fixedFont")), 1, 0,
                        I18n.General_UseFixedSizeFont, null);

                wrapController = tlk().addCheck(c,
                        new CheckController(editor(), field("wrap")), 1, 0,
                        I18n.General_Wrap, null);

            }, I18n.General_Options);

            tlk().setDefaultOwner(null);

            // On each external update of the type field it recomputes which controls are shown;
            // alignment, fixed font and wrap stay visible for every type.
            tlk().addController(new ValueController(editor(), field("type")) {

                @Override
                protected void doUpdateExternal(IElementEvent event) {

                    boolean alignVisible = true;
                    boolean fixedFontVisible = true;
                    boolean wrapVisible = true;

                    boolean propertyVisible = false;
                    boolean expressionVisible = false;

                    // With no type value both inputs stay hidden; TYPE_EXPRESSION shows the
                    // expression box, TYPE_VALUE shows the property field, and any other type
                    // shows neither.
                    if (hasValue())
                        switch (getValueAsInt()) {
                        case TYPE_EXPRESSION:
                            expressionVisible = true;
                            break;
                        case TYPE_VALUE:
                            propertyVisible = true;
                            break;
                        }

                    tlk().showControl(alignVisible, alignController);
                    tlk().showControl(fixedFontVisible, fixedFontController);
                    tlk().showControl(wrapVisible, wrapController);

                    tlk().showControl(propertyVisible, propertyController);
                    tlk().showControl(expressionVisible, expressionController);

                    super.doUpdateExternal(event);
                }
            });
            return true;
        }
    }

}
