/*
 * Registry descriptor for a cell class. init reads the class's CellAnnotation to fill four sets of
 * parent and child type ids and the instancer and additional class lists, and registers the icon
 * under the descriptor id. The add methods can extend the sets and ignore empty ids;
 * CellDescriptors queries these sets to decide which cell types may nest. getControls reaches a
 * static method on the cell class by reflection, and newInstance names each new cell after the
 * descriptor label.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CellDescriptor extends RegistryDescriptor<ICell> implements IInformationGroup {

    /**
     * Set only by init from the annotation; stays null when the class has no annotation or no
     * value resolves.
     */
    private Class<? extends IInstancer>[] instancer;
    private Class<? extends ICell>[] additional;
    /**
     * Sets, so repeated ids from the annotation and from the add methods collapse. Each
     * constructor creates them empty, so the add methods work before init.
     */
    private Set<String> staticChildren, dynamicChildren;
    private Set<String> staticChildOf, dynamicChildOf;

    public CellDescriptor() {
        this.staticChildren = new HashSet<String>();
        this.dynamicChildren = new HashSet<String>();
        this.staticChildOf = new HashSet<String>();
        this.dynamicChildOf = new HashSet<String>();
    }

    public CellDescriptor(String id) {
        super(id);
        this.staticChildren = new HashSet<String>();
        this.dynamicChildren = new HashSet<String>();
        this.staticChildOf = new HashSet<String>();
        this.dynamicChildOf = new HashSet<String>();
    }

    public CellDescriptor(String id, Class<? extends ICell> clazz) {
        super(id, clazz);
        this.staticChildren = new HashSet<String>();
        this.dynamicChildren = new HashSet<String>();
        this.staticChildOf = new HashSet<String>();
        this.dynamicChildOf = new HashSet<String>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean init(IRegistry registry) {
        if (!super.init(registry)) {
            return false;
        }
        if (clazz != null) {
            CellAnnotation annotation = clazz.getAnnotation(CellAnnotation.class);
            if (annotation != null) {
                staticChildren.addAll(Arrays.asList(annotation.staticChildren()));
                dynamicChildren.addAll(Arrays.asList(annotation.dynamicChildren()));
                staticChildOf.addAll(Arrays.asList(annotation.staticChildOf()));
                dynamicChildOf.addAll(Arrays.asList(annotation.dynamicChildOf()));
                instancer = CellAnnotation.Access.getInstancer(annotation);
                additional = CellAnnotation.Access.getAdditional(annotation);
            }
        }
        if (!Utils.isEmpty(iconId)) {
            Registry.images.addIdentifier(id, iconId, false);
        }
        return true;
    }

    /**
     * Returns the live set, so changes made by the caller alter this descriptor.
     */
    public Collection<String> getStaticChildren() {
        return staticChildren;
    }

    public Collection<String> getDynamicChildren() {
        return dynamicChildren;
    }

    public Collection<String> getStaticChildOf() {
        return staticChildOf;
    }

    public Collection<String> getDynamicChildOf() {
        return dynamicChildOf;
    }

    public void addStaticChild(String id) {
        if (!Utils.isEmpty(id)) {
            staticChildren.add(id);
        }
    }

    public void addDynamicChild(String id) {
        if (!Utils.isEmpty(id)) {
            dynamicChildren.add(id);
        }
    }

    public void addStaticChildOf(String id) {
        if (!Utils.isEmpty(id)) {
            staticChildOf.add(id);
        }
    }

    public void addDynamicChildOf(String id) {
        if (!Utils.isEmpty(id)) {
            dynamicChildOf.add(id);
        }
    }

    public Class<? extends IInstancer>[] getInstancer() {
        return instancer;
    }

    public Class<? extends ICell>[] getAdditional() {
        return additional;
    }

    /**
     * Looks up a public no-argument getControls on the cell class and invokes it without an
     * instance, so it must be static. A missing method, a failing reflective call or an unset
     * class yields null.
     */
    public ITlkControlProvider getControls() {
        @SuppressWarnings("rawtypes")
        Class[] types = null;
        try {
            Method method = clazz != null ? clazz.getMethod("getControls", types) : null;
            if (method == null) {
                return null;
            }
            return (ITlkControlProvider) method.invoke(null, (Object[]) null);
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * The label becomes the cell's name only when the superclass produced an instance.
     */
    public ICell newInstance() {
        ICell cell = super.newInstance();
        if (cell != null) {
            cell.setName(getLabel());
        }
        return cell;
    }
}
