package de.brariro.toolkits.pattern.element;

/**
 * Description of an load event. The event contains a element and the flags of the loading process.
 * 
 * 
 */
public class ElementLoadEvent implements IElementEvent {

    /*************************************************************************
     *
     * Static
     *
     ************************************************************************/

    /** This flag value signalize that the event target was changed */
    public static final int FLAG_CHANGE = -1;
    /** This flag value signalize that the event target has loaded */
    public static final int FLAG_LOADED = 0X40000000;
    /**
     * This flag value signalize that the loaded target has post loaded.
     **/
    public static final int FLAG_POSTLOAD = 0X80000000;

    /*************************************************************************
     *
     * Public
     *
     ************************************************************************/

    /**
     * Constructor.
     * 
     * @param element
     *            The loaded element.
     * @param flags
     *            The load flags.
     */
    public ElementLoadEvent(IElement element, int flags) {
        this.element = element;
        this.flags = flags;
    }

    /**
     * Constructor.
     * 
     * @param flags
     *            The load flags.
     */
    public ElementLoadEvent(int flags) {
        this(null, flags);
    }

    public int getChange() {
        // The load bits are masked out, so only the change bits are returned.
        return ~(FLAG_LOADED | FLAG_POSTLOAD) & flags;
    }

    public boolean isLoaded() {
        return (flags & FLAG_LOADED) != 0;
    }

    public boolean isPostLoad() {
        // FLAG_POSTLOAD is the sign bit, so the flags of a post-load event are negative as an int.
        return (flags & FLAG_POSTLOAD) != 0;
    }

    @Override
    public IElement getElement() {
        return this.element;
    }
    /*************************************************************************
     *
     * Protected
     *
     ************************************************************************/

    /** The loaded element */
    protected IElement element;

    /** The load flags */
    protected int flags;

};
