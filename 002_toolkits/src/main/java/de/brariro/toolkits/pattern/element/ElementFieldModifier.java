package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.ArrayUtils;
import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.pattern.element.exploits.AbstractFieldExploit;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The implementation of the {@link IElementModifier} to modify a field of an {@link IElement} or {@link ICell}.
 * The field command itself will be listened to the {@link ElementModifierEvent}.
 * <p>
 * The modification command may have the qualifiers {@link #MODIFICATION_REPLACE}, {@link #MODIFICATION_ADD}, {@link #MODIFICATION_REMOVE} or
 * {@link #MODIFICATION_SET} depending on the field type.
 * 
 * 
 * @see ElementModifierEvent
 */
public class ElementFieldModifier extends AbstractElementCellModifier {

    /*************************************************************************
     *
     * Public
     *
     ************************************************************************/

    /** Modification modus just to set the field */
    public static final String MODIFICATION_REPLACE = null;
    /** Modification modus just to add a value to a field of type list */
    public static final String MODIFICATION_ADD = "add";
    /** Modification modus just to remove a value from a field of type list */
    public static final String MODIFICATION_REMOVE = "remove";
    /** Modification modus just to set a value to a field of type list */
    public static final String MODIFICATION_SET = "set";

    /** Contains since constructing the field that was changed */
    protected Field field;
    /** Contains since constructing the  modification modus since constructing */
    protected String modification;
    /** Contains since constructing the before state value */
    protected Object before;
    /** Contains since constructing the after state value */
    protected Object after;



    /*************************************************************************
     *
     * Protected
     *
     ************************************************************************/

    /** Contains the value modified to */
    protected Object value;

    /**
     * Civil constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param field
     *            The changed {@link Field} or its name.
     * @param modification
     *            The modification modus. Allowed values are {@link #MODIFICATION_REPLACE},
     *            {@link #MODIFICATION_ADD}, {@link #MODIFICATION_SET} or {@link #MODIFICATION_REMOVE}.
     */
    protected ElementFieldModifier(IElement element, Object field, String modification) {
        // The element must be a cell; every get and set below goes through the cell, not the
        // element.
        super(element);
        Assert.isTrue(element.isCell());
        this.cell = element.asCell();
        // Type code 4 is what getModifierType reports for field modifiers.
        this.type = 4;
        if (field instanceof Field)
            this.field = (Field) field;
        else if (field instanceof String)
            try {
                // Only public fields are found by name, including inherited ones. A lookup failure
                // is swallowed and leaves the field null.
                this.field = this.cell.getClass().getField((String) field);
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            }
        // Modes are compared by reference below, so callers must pass these constants, not equal
        // strings built elsewhere.
        this.modification = modification;
        // The before value is captured at construction, so undo restores the state from the moment
        // the modifier was created, not from when it was applied.
        before = get(this.cell, this.field, null);
        // Until prepareAfter runs, after equals before, so an early redo writes the unchanged
        // value back.
        after = before;
    }

    /**
     * Civil constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param field
     *            The changed {@link Field} or its name.
     * @param modification
     *            The modification modus. Allowed values are {@link #MODIFICATION_REPLACE},
     *            {@link #MODIFICATION_ADD}, {@link #MODIFICATION_SET} or {@link #MODIFICATION_REMOVE}.
     * @param value
     *            The changed value.
     */
    public ElementFieldModifier(IElement element, Object field, String modification, int value) {
        this(element, field, modification);
        // The int is boxed because the value is stored as a plain object.
        this.value = new Integer(value);
    }

    /**
     * Civil constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param field
     *            The changed {@link Field} or its name.
     * @param modification
     *            The modification modus. Allowed values are {@link #MODIFICATION_REPLACE},
     *            {@link #MODIFICATION_ADD}, {@link #MODIFICATION_SET} or {@link #MODIFICATION_REMOVE}.
     * @param value
     *            The changed value.
     */
    public ElementFieldModifier(IElement element, Object field, String modification, boolean value) {
        this(element, field, modification);
        this.value = new Boolean(value);
    }

    /**
     * Civil constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param field
     *            The changed {@link Field} or its name.
     * @param modification
     *            The modification modus. Allowed values are {@link #MODIFICATION_REPLACE},
     *            {@link #MODIFICATION_ADD}, {@link #MODIFICATION_SET} or {@link #MODIFICATION_REMOVE}.
     * @param value
     *            The changed value.
     * @param extensible
     *            The extensible flag.
     */
    public ElementFieldModifier(IElement element, Object field, String modification, Object value, boolean extensible) {
        this(element, field, modification);
        this.value = value;
        this.extensible = extensible;
    }

    /**
     * Civil constructor.
     * 
     * @param element
     *            The underlying {@link IElement}.
     * @param exploit
     *            The {@link AbstractFieldExploit} containing field to modify.
     * @param extensible
     *            The extensible flag.
     */
    public ElementFieldModifier(IElement element, AbstractFieldExploit exploit, boolean extensible) {
        // An exploit always replaces the field whole; its own field is used, not a name.
        this(element, exploit.getField(), MODIFICATION_REPLACE);
        // The exploit itself is kept as the value, and its current content is read only in close.
        value = exploit;
        this.extensible = extensible;
    }

    /**
     * Extends the modifier with a new value and applies it.
     */
    public void extend(Object value, boolean suggestUpdate) {
        if (!canExtend())
            return;
        // The new value replaces the previous one and is not merged with it. The after value is
        // still derived from the before value captured at construction.
        this.value = value;
        if (prepareAfter()) {
            set(cell, field, null, after);
            extended(suggestUpdate);
        }
    }

    /**
     * Sets the after definition after extend.
     */
    private boolean prepareAfter() {
        // An extensible exploit is not applied here; close writes its final value instead.
        if (value instanceof AbstractFieldExploit && extensible)
            return false;
        // This is a reference comparison with null, so REPLACE matches only when the mode is null.
        if (modification == MODIFICATION_REPLACE) {
            after = value;
            return true;
        } else if (field.getType() == String[].class && value instanceof String) {
            if (modification == MODIFICATION_ADD) {
                // The list is rebuilt from before and not from the current field, so repeated
                // extends each start from the original state. For example, before {a}: ADD b gives
                // {a,b}, and a later extend with ADD c gives {a,c}.
                List<String> list = ArrayUtils.stringLinkedList((String[]) before);
                list.add((String) value);
                after = ArrayUtils.stringArray(list);
                return true;
            } else if (modification == MODIFICATION_SET) {
                List<String> list = ArrayUtils.stringLinkedList((String[]) before);
                // SET adds the value only if it is absent, so the list never gains a duplicate
                // through this mode.
                if (!list.contains((String) value))
                    list.add((String) value);
                after = ArrayUtils.stringArray(list);
                return true;
            } else if (modification == MODIFICATION_REMOVE) {
                List<String> list = ArrayUtils.stringLinkedList((String[]) before);
                // REMOVE drops every equal entry, not just the first one.
                while (list.contains((String) value))
                    list.remove((String) value);
                after = ArrayUtils.stringArray(list);
                return true;
            }
        } else if (field.getType() == String[][].class && value instanceof String[]) {
            if (modification == MODIFICATION_ADD) {
                List<String[]> list = ArrayUtils.stringArrayLinkedList((String[][]) before);
                list.add((String[]) value);
                after = ArrayUtils.stringArrayArray(list);
                return true;
            } else if (modification == MODIFICATION_SET) {
                List<String[]> list = ArrayUtils.stringArrayLinkedList((String[][]) before);
                // Arrays compare by identity in contains, so SET and REMOVE only match the same
                // String[] instance, not one with equal content.
                if (!list.contains((String[]) value))
                    list.add((String[]) value);
                after = ArrayUtils.stringArrayArray(list);
                return true;
            } else if (modification == MODIFICATION_REMOVE) {
                List<String[]> list = ArrayUtils.stringArrayLinkedList((String[][]) before);
                while (list.contains((String[]) value))
                    list.remove((String[]) value);
                after = ArrayUtils.stringArrayArray(list);
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        // This runs only when the modifier is not done, so the exploit's value is read and written
        // once at close.
        if (!isDone() && value instanceof AbstractFieldExploit) { // causes that the after is set before the next edit
                                                                  // starts, otherwise always linked to latest field
            after = ((AbstractFieldExploit) value).value();
            set(cell, field, null, after);
        }
        super.close();
    }

    @Override
    protected void doItConcrete() {
        if (prepareAfter())
            set(cell, field, null, after);
    }

    @Override
    protected void undoConcrete() {
        set(cell, field, null, before);
    }

    @Override
    public boolean canUndo() {
        // Undo is refused once the cell is unbound from its tree.
        return super.canUndo() && cell != null && cell.isBound();
    }

    @Override
    protected void redoConcrete() {
        set(cell, field, null, after);
    }

    @Override
    public boolean canRedo() {
        return super.canRedo() && cell != null && cell.isBound();
    }

    ;

    /**
     * Getter.
     * 
     * @return The after applied value.
     */
    public Object getAfter() {
        return after;
    }

    /**
     * Getter.
     * 
     * @return The before value.
     */
    public Object getBefore() {
        return before;
    }

    /**
     * Getter.
     * 
     * @return The changed {@link Field}.
     */
    public Field getField() {
        return field;
    }

    /**
     * Getter.
     * 
     * @return The modification modus instance.
     */
    public String getModification() {
        return modification;
    }


};
