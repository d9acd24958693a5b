/*
 * Column settings cell in which type and source pick what is shown, while visible, alignment,
 * fixedFont and wrap control how it is shown. filterOptions and a stored hint hold filter choices.
 * Helpers turn these settings into an icon id, table format bits, a header tooltip and an ordered
 * option map. Transient fields hold runtime caches that subclasses fill.
 */
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.utils.text.HtmlText;
import de.brariro.toolkits.utils.text.MultilineText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbstractColumnAttribute extends IconEnableDescriptionCell {

    public static final int TYPE_EXPRESSION = 0;

    public static final int TYPE_MASK = 0xFF;

    public int type;

    public String source;

    public String condition;

    public String defaultIconId;

    public static final int VISIBLE_NO = 0;
    public static final int VISIBLE_CONDITIONAL = 1;
    public static final int VISIBLE_YES = 2;

    /**
     * Holds one of VISIBLE_NO, VISIBLE_CONDITIONAL or VISIBLE_YES; isVisible is true only for the
     * last.
     */
    public int visible;

    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    public int alignment = ALIGNMENT_LEFT;

    public boolean fixedFont = false;

    public boolean wrap = false;

    public boolean colorize = false;

    public String filterOptions;

    /**
     * Runtime caches left out of Java serialization: subclasses fill object lazily, and expression
     * holds a parsed expression while expressionSource holds the text it came from.
     */
    transient Object object;

    protected transient IExpression expression;
    protected transient String expressionSource;

    public AbstractColumnAttribute() {
        super();
    }

    public AbstractColumnAttribute(String name, String description, String defaultIconId, String tags, int type,
            String source, int visible, int alignment, boolean fixedFont, boolean wrap, boolean colorize,
            String filterOptions) {
        super();

        // The name goes through setName, while description and tags are assigned directly as
        // inherited fields.
        this.setName(name);
        this.description = description;
        this.defaultIconId = defaultIconId;

        this.tags = tags;
        this.type = type;
        this.source = source;
        this.visible = visible;
        this.alignment = alignment;

        this.fixedFont = fixedFont;
        this.wrap = wrap;

        this.colorize = colorize;
        this.filterOptions = filterOptions;
    }

    @Override
    public String getIconId() {
        // Uses the explicit icon first, then the default icon, then the inherited one.
        return iconId != null ? iconId : defaultIconId != null ? defaultIconId : super.getIconId();
    }

    public boolean isVisible() {
        return this.visible == VISIBLE_YES;
    }

    public boolean isConditionallyVisible() {
        return this.visible == VISIBLE_CONDITIONAL;
    }

    public boolean isExpression() {
        return type == TYPE_EXPRESSION;
    }

    /**
     * Center with wrap gives 2 | 0x20 = 0x22; an alignment outside 0 to 2 sets no alignment bits.
     */
    public int getTableFormat() {
        int format = 0;
        // alignment flags: 1 = left, 2 = center, 3 = right
        if (alignment == ALIGNMENT_LEFT)
            format |= 1;
        else if (alignment == ALIGNMENT_CENTER)
            format |= 2;
        else if (alignment == ALIGNMENT_RIGHT)
            format |= 3;

        if (fixedFont)
            format |= 0x10;

        if (wrap)
            format |= 0x20;

        return format;
    }

    public String getHeaderTooltip() {
        String tooltip = null;
        // Starts from null and appends the name and description lines joined by HTML breaks.
        tooltip = HtmlText.combineTextBR(tooltip, HtmlText.defText(I18n.General_Name, getName()));
        tooltip = HtmlText.combineTextBR(tooltip, HtmlText.defText(I18n.General_Description, getDescription()));
        return tooltip;
    }

    /**
     * History is stored as one hint string under "options" and rewritten on each call.
     */
    public void notifyUsedFilterOption(String option) {
        String history = getHint("options");
        List<String> historyItems = new ArrayList<>(MultilineText.arciiToList(history));
        if (historyItems == null)
            historyItems = new ArrayList<>();

        // most recently used first, at most 10 entries
        historyItems.remove(option);
        // With history [a, b, c] and option b, removal and insertion give [b, a, c]; when eleven
        // entries result, the last one is dropped.
        historyItems.add(0, option);
        while (historyItems.size() > 10)
            historyItems.remove(historyItems.size() - 1);
        setHint("options", MultilineText.toAscii(historyItems));
    }

    /**
     * History entries that are not among the fixed options come first with a history icon, then
     * every fixed option follows with a user icon, and the linked map keeps that order. History
     * [x, y] with fixed [y, z] gives x, y, z, with only x marked as history.
     */
    public Map<String, ITlkControl.Options.Option> fetchFilterOptions() {
        Map<String, ITlkControl.Options.Option> options = new LinkedHashMap<>();

        List<String> historyItems = MultilineText.arciiToList(getHint("options"));
        List<String> fixedItems = MultilineText.arciiToList(MultilineText.toAscii(filterOptions));
        for (String s : historyItems)
            if (!fixedItems.contains(s))
                options.put(s, new ITlkControl.Options.Option(s, null, "ri-history-line", 0));

        for (String s : fixedItems)
            options.put(s, new ITlkControl.Options.Option(s, null, "ri-user-line", 0));

        return options;
    }

}
