/*
 * Holds a key's label, priority and section map as given to the constructor, and answers IKey
 * lookups from that map. The constructor keeps the caller's map by reference, so later changes to
 * it show through.
 */
package de.brariro.toolkits.utils.keys;

import java.util.Map;

public class LoadedKey implements IKey {
    
    private String label;
    private Map<String,String> sections ;
    private int priority;
    private boolean valid = false;
    
    public LoadedKey (String label, Map<String,String> sections,  int priority) {
        this.label = label;
        this.sections = sections;
        this.priority = priority;
    }

    @Override
    public boolean contains( String sectionName) {
        // A missing section gives false here and null from get.
        return sections.containsKey(sectionName);
    }

    @Override
    public String get( String sectionName) {
        return sections.get(sectionName);
    }


    @Override
    public int getPriority() {
        return priority;
    }

    public void setInValid() {
        this.valid = false;
    }

    @Override
    public boolean isValid() {
        return valid;
    }
    
    
    

    @Override
    public String getLabel() {
        return label;
    }


}
