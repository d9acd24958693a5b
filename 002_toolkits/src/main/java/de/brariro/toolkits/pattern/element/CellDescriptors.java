/*
 * Registry of all cell descriptors under one extension point, loaded through the generic
 * registered-descriptor base. After each descriptor loads, the classes it lists as additional are
 * loaded too, recursively. The other methods answer questions about cell types by id: which class
 * belongs to a type, and whether one type may hold another. For the second, they combine the
 * parent's child lists with the child's parent lists.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.List;

public class CellDescriptors extends AbstractRegisteredDescriptors<CellDescriptor, ICell> {

    public CellDescriptors() {
        super("de.brariro.toolkits.general.cell", CellDescriptor.class, true, false);
    }

    @Override
    public CellDescriptor loadObject(IRegistry registry) {
        // Additional classes are loaded after the descriptor itself, so they register even though
        // their descriptors are not returned here.
        CellDescriptor descriptor = super.loadObject(registry);
        if (descriptor != null && descriptor.getAdditional() != null) {
            for (Class<? extends ICell> additional : descriptor.getAdditional()) {
                loadAdditional(additional);
            }
        }
        return descriptor;
    }

    /**
     * Wraps the class in a descriptor without an id and hands it to the base. The result lists
     * this descriptor followed, depth first, by everything its additional classes pull in; it is
     * empty when the base returns null.
     */
    public List<CellDescriptor> loadAdditional(Class<? extends ICell> clazz) {
        List<CellDescriptor> descriptors = new ArrayList<CellDescriptor>();
        CellDescriptor descriptor = super.loadAdditional(new CellDescriptor(null, clazz));
        if (descriptor != null) {
            descriptors.add(descriptor);
            if (descriptor != null && descriptor.getAdditional() != null) {
                for (Class<? extends ICell> additional : descriptor.getAdditional()) {
                    descriptors.addAll(loadAdditional(additional));
                }
            }
        }
        return descriptors;
    }

    public String[] getAllTypes() {
        return getAllIds();
    }

    /**
     * Compares classes by identity, so a subclass does not match; returns the first matching id,
     * or null.
     */
    public String getType(Class<? extends ICell> clazz) {
        for (CellDescriptor d : getAll()) {
            if (d.getClazz() == clazz)
                return d.getId();
        }
        return null;
    }

    public boolean isValid(String type, Class<? extends ICell> clazz) {
        return containsId(type) && getClazz(type) == clazz;
    }

    /**
     * Unlike isValid, accepts a registered class that is clazz or a subtype of it.
     */
    public boolean isValidSuper(String type, Class<? extends ICell> clazz) {
        return containsId(type) && clazz.isAssignableFrom(getClazz(type));
    }

    /**
     * True when the type declares children of its own or any descriptor names it in staticChildOf;
     * a dynamicChildOf entry pointing at it is not counted. An unknown type can still return true
     * through the second loop.
     */
    public boolean canHaveChildren(String type) {
        if (containsId(type)) {
            if (get(type).getDynamicChildren().size() > 0 || get(type).getStaticChildren().size() > 0)
                return true;
        }
        for (String t : getAllIds()) {
            for (String s : get(t).getStaticChildOf()) {
                if (type.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Either side may declare the relation: parent "a" with staticChildren {"b"}, or child "b"
     * with staticChildOf {"a"}, both give true for ("a","b"). No wildcard applies here.
     */
    public boolean canBeStaticallyAdded(String type, String otherType) {
        if (containsId(type)) {
            for (String t : get(type).getStaticChildren()) {
                if (t.equals(otherType))
                    return true;
            }
        }
        if (containsId(otherType)) {
            for (String s : get(otherType).getStaticChildOf()) {
                if (s.equals(type))
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests every registered id as a candidate child, in the order getAllIds gives them.
     */
    public String[] getDynamicChildren(String type) {
        List<String> result = new ArrayList<String>();
        for (String t : getAllIds()) {
            if (canBeDynamicallyAdded(type, t))
                result.add(t);
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Like the static check, except that "any" on either side matches. A parent whose
     * dynamicChildren contains "any" accepts every type, and a child whose dynamicChildOf contains
     * "any" fits under every parent, even an unregistered one.
     */
    public boolean canBeDynamicallyAdded(String type, String otherType) {
        if (containsId(type)) {
            for (String t : get(type).getDynamicChildren()) {
                if (t.equals(otherType))
                    return true;
                if (t.equals("any"))
                    return true;
            }
        }
        if (containsId(otherType)) {
            for (String s : get(otherType).getDynamicChildOf()) {
                if (s.equals(type))
                    return true;
                if (s.equals("any"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Removal is allowed exactly when adding is.
     */
    public boolean canBeDynamicallyRemoved(String type, String otherType) {
        return canBeDynamicallyAdded(type, otherType);
    }

    public ITlkControlProvider getControls(String type) {
        CellDescriptor descriptor = get(type);
        if (descriptor != null)
            return descriptor.getControls();
        return null;
    }

    /**
     * Maps the class to its id through the base and creates an instance from that descriptor; the
     * cast is unchecked.
     */
    public <T extends ICell> T create(Class<T> clazz) {
        return (T) newInstance(getId(clazz));
    }
}
