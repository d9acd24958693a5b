package de.brariro.toolkits.pattern.element;

import java.lang.reflect.Field;

/**
 * Describes an change of an {@link IElement} or {@link ICell} during it apply.
 * 
 * 
 * 
 */
public class ElementModifierEvent implements IElementEvent {

    /*************************************************************************
     *
     * Static
     *
     ************************************************************************/

    /** Type: modifier was applied */
    public static final int APPLIED = 1;
    /** Type: modifier was extend */
    public static final int EXTENDED = 2;
    /** Type: modifier is done */
    public static final int DONE = 3;
    /** Type: modifier will be redone */
    public static final int REDONE = 4;
    /** Type: modifier will be undone */
    public static final int UNDONE = 5;

    /*************************************************************************
     *
     * Public
     *
     ************************************************************************/

    /**
     * Constructor.
     * 
     * @param modifier
     *            The changed {@link IElementModifier}.
     * @param eventType
     *            The type of this {@link ElementModifierEvent}.
     */
    public ElementModifierEvent(IElementModifier modifier, int eventType) {
        this.eventType = eventType;
        this.modifier = modifier;
        // By default views are told to update and the event is not cancelled.
        suggestUpdate = true;
        cancel = false;
    }

    /**
     * Constructor.
     * 
     * @param modifier
     *            The changed {@link IElementModifier}.
     * @param eventType
     *            The type of this {@link ElementModifierEvent}.
     * @param suggestUpdate
     *            The flag indicates that an update for user view is suggested.
     */
    public ElementModifierEvent(IElementModifier modifier, int eventType, boolean suggestUpdate) {
        this(modifier, eventType);
        this.suggestUpdate = suggestUpdate;
    }

    /**
     * Minimal constructor.
     * 
     * @param eventType
     *            The type of this {@link ElementModifierEvent}.
     */
    public ElementModifierEvent(int eventType) {
        this(null, eventType);
    }

    /**
     * Access the event type.
     * 
     * @see #APPLIED
     * @see #DONE
     * @see #EXTENDED
     * @return The event type.
     */
    public int getEventType() {
        return eventType;
    }

    public boolean isTypeApplied() {
        return eventType == APPLIED;
    }

    public boolean isTypeExtended() {
        return eventType == EXTENDED;
    }

    public boolean isTypeDone() {
        return eventType == DONE;
    }

    public boolean isTypeReDone() {
        return eventType == REDONE;
    }

    public boolean isTypeUnDone() {
        return eventType == UNDONE;
    }

    /**
     * States if the user view should be updated in order to the changes. Within save operations of for instance {@link ElementFieldModifier}s may be not
     * necessary to update the views.
     * 
     * @return The suggest update flag.
     */
    public boolean suggestUpdate() {
        return suggestUpdate;
    }

    public boolean hasModifier() {
        return modifier != null;
    }

    /**
     * Access the {@link IElementModifier} type. Returns 0 if no modifier.
     * 
     * @return The modifier type.
     */
    public int getModifierType() {
        // Events without a modifier report type 0, which no modifier uses here: hierarchy is 1,
        // field 4 and name 8.
        return hasModifier() ? getModifier().getType() : 0;
    }

    public IElementModifier getModifier() {
        return modifier;
    }

    public boolean hasWorkingModifier() {
        return hasModifier() ? getModifier().isWorking() : false;
    }

    public boolean hasCellModifier() {
        return hasModifier() ? getModifier().isCellType() : false;
    }

    public boolean hasFieldModifier() {
        return hasModifier() ? getModifier().isFieldType() : false;
    }

    public boolean hasHierarchyModifier() {
        return hasModifier() ? getModifier().isHierarchyType() : false;
    }

    ;

    public boolean hasNameModifier() {
        return hasModifier() ? getModifier().isNameType() : false;
    }

    ;

    /**
     * Access the modified {@link IElement} of this {@link IElementModifier}.
     * 
     * @return The modified {@link IElement}.
     */
    @Override
    public IElement getElement() {
        return hasModifier() ? getModifier().getElement() : null;
    }

    public boolean hasCell() {
        return hasModifier() ? getModifier().hasCell() : false;
    }

    /**
     * Access the modified {@link ICell} of this {@link IElementModifier}.
     * 
     * @return The modified {@link ICell}.
     */
    public ICell getCell() {
        return hasModifier() ? getModifier().getCell() : null;
    }

    /**
     * Access the changed field.
     * 
     * @return The changed {@link Field} or null.
     */
    public Field getField() {
        // Only field modifiers carry a field; every other modifier yields null.
        return (hasModifier() && getModifier() instanceof ElementFieldModifier) ? ((ElementFieldModifier) getModifier()).getField() : null;
    }

    /**
     * Access the changed field name.
     * 
     * @return The changed field name or null.
     */
    public String getFieldName() {
        Field field = getField();
        return field != null ? field.getName() : null;
    }

    /*************************************************************************
     *
     * Protected
     *
     ************************************************************************/

    /** Contains since constructing the event performed in the {@link IElement} */
    protected int eventType;
    /** Contains since constructing the changed {@link IElementModifier} */
    protected IElementModifier modifier;
    /** Contains since constructing the suggest update flag */
    protected boolean suggestUpdate;
    /** Contains since constructing the cancel flag */
    protected boolean cancel;

}
