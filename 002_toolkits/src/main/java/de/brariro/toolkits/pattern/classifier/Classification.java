/*
 * Holds one labelled class of cells, mapping each cell to the score it contributed and keeping
 * their running total as the classification's score. Static helpers extract labels, sort a list by
 * label, score or cell count, and trim a list to a maximum size after sorting by score.
 */
package de.brariro.toolkits.pattern.classifier;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Classification implements IClassification {

    public final static int SORT_SCORE = 0;
    public final static int SORT_LABEL = 1;
    public final static int SORT_CELLS = 2;

    protected String                 label;
    protected String                 description;
    protected double                 score;
    protected IClassifier            classifier;
    /**
     * Keyed by cell, so a cell appears at most once in getCells.
     */
    protected Map<ICell, Double>     cells = new HashMap<ICell, Double>();

    public Classification(IClassifier classifier, String label) {
        // A null label is replaced by "?", so getLabel never returns null.
        this.label = label != null ? label : "?";
        this.classifier = classifier;
    }

    public Classification(IClassifier classifier, String label, ICell cell) {
        this(classifier, label);
        // Seeds the classification with this cell at score 1, so the total starts at 1.
        addCell(cell, 1);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getDescription() {
        return description != null ? description : "";
    }

    @Override
    public double getScore() {
        return score;
    }

    @Override
    public boolean contains(ICell cell) {
        return cells.keySet().contains(cell);
    }

    @Override
    public Set<ICell> getCells() {
        // Returns the map's live key view, not a copy, so later addCell calls show up in it.
        return cells.keySet();
    }

    @Override
    public void addCell(ICell cell, double score) {
        cells.put(cell, score);
        this.score += score;
    }

    public static String[] getLabels(List<IClassification> classifications) {
        String[] result = new String[classifications.size()];
        for (int i = 0; i < classifications.size(); i++)
            result[i] = classifications.get(i).getLabel();
        return result;
    }

    /**
     * Sorts the list in place; the meaning of direction is left to Utils.compare.
     */
    public static void sort(List<IClassification> classifications, final int sortBy, final int direction) {
        Collections.sort(classifications, new Comparator<IClassification>() {
            public int compare(IClassification c1, IClassification c2) {
                if (sortBy == SORT_LABEL)
                    return Utils.compare(c1.getLabel(), c2.getLabel(), direction);
                else if (sortBy == SORT_SCORE)
                    return Utils.compare(c1.getScore(), c2.getScore(), direction);
                else if (sortBy == SORT_CELLS)
                    return Utils.compare(c1.getCells().size(), c2.getCells().size(), direction);
                return 1;
            }
        });

    }

    /**
     * Sorts by score with direction 1, then drops entries from the end until at most maxClasses
     * remain; for 30 entries and maxClasses 25 the last 5 go, and a maxClasses of 0 or less
     * empties the list.
     */
    public static void limit(List<IClassification> classifications, int maxClasses) {
        sort(classifications, Classification.SORT_SCORE, 1);
        while (classifications.size() > 0 && classifications.size() > maxClasses)
            classifications.remove(classifications.size() - 1);
    }

}
