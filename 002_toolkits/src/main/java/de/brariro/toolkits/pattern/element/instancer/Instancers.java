package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.element.CellDescriptor;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Instancers extends RegisteredObjects<IInstancer<?,?>>  {

	/**
	 * Instantiates a new instancers.
	 */
	public Instancers() {
		super("de.brariro.toolkits.general.instancer",false,false);
		loadObjects();
	}

	
	/**
	 * Instantiates each instancer class of the descriptor through its no-argument constructor and
	 * registers it only if init succeeds without a registry.
	 */
	public void loadAdditional(CellDescriptor type) {
		if (type.getInstancer()!=null) { 
			for( @SuppressWarnings({ "rawtypes" }) Class clazz : type.getInstancer()) {
				IInstancer<?, ?> instancer = null;
				// Classes that cannot be instantiated or accessed are skipped without notice.
				try {
					instancer = (IInstancer<?, ?>) clazz.newInstance();
					if (instancer.init(null)) add(instancer);
				} catch (InstantiationException | IllegalAccessException e) {}
			}
		}
	}

	
	/**
	 * GetObject.
	 * 
	 * @param id
	 *            the id
	 * @param context 
	 *            the context
	 * @return the base instancer
	 */
	public IInstancer<?, ?> get(String id, Object context) { 
		IInstancer<?, ?> inst = get(id);
		// A context instancer is replaced by its variant for the context; other instancers are
		// returned unchanged.
		return inst instanceof IContextInstancer ? ((IContextInstancer) inst).forContext(context) : inst;
	}
	
	/**
	 * Returns the first instancer with the given cell type.
	 *
	 * @param type the type
	 * @return the instancer
	 */
	public IInstancer<?,?> getWithType(String type) {
		// The first match in registration order wins; a null type never matches.
		for (IInstancer<?, ?> instancer : getAll()) if (instancer.getCellType() != null && instancer.getCellType().equals(type)) return instancer;
		return null;
	}
	
	/**
	 * Returns all instancers with the given cell type.
	 *
	 * @param type the type
	 * @return the collection
	 */
	public Collection<IInstancer<?,?>> getAllWithType(String type) {
		List<IInstancer<?,?>> instancers = new ArrayList<IInstancer<?,?>>();
		for (IInstancer<?, ?> instancer : getAll())
			if (instancer.getCellType() != null && instancer.getCellType().equals(type))
				instancers.add(instancer);
		return instancers;
	}


    /**
     * Returns all instancers with one of the given cell types.
     *
     * @param types the types
     * @return the collection
     */
    public List<IInstancer<?,?>> getAllWithTypes(String[] types) {
        List<IInstancer<?,?>> instancers = new ArrayList<IInstancer<?,?>>();
        // Results follow the order of the types array; one type may add several instancers, and a
        // repeated type adds its instancers again.
        for (String type : types)LOOP:for (IInstancer<?, ?> instancer : getAll())
            if (instancer.getCellType() != null && instancer.getCellType().equals(type)) {instancers.add(instancer);continue LOOP;}
        return instancers;
    }

	/**
	 * Gets the instancer.
	 *
	 * @param type the type
	 * @param context the context
	 * @return the instancer
	 */
	public IInstancer<?,?> getWithType(String type,  Object context) {
		// Only the first matching instancer is resolved for the context.
		for (IInstancer<?, ?> instancer : getAll())
			if (instancer.getCellType() != null && instancer.getCellType().equals(type))
				return instancer instanceof IContextInstancer ? ((IContextInstancer) instancer).forContext(context) : instancer;
		return null;
	}

	/**
	 * Returns all instancers with the given cell type, resolved for the context.
	 *
	 * @param type the type
	 * @param context the context
	 * @return the collection
	 */
	public Collection<IInstancer<?,?>> getAllWithType(String type, Object context) {
		List<IInstancer<?,?>> instancers = new ArrayList<IInstancer<?,?>>();
		for (IInstancer<?, ?> instancer : getAll())
			if (instancer.getCellType() != null && instancer.getCellType().equals(type))
				instancers.add(instancer instanceof IContextInstancer ? ((IContextInstancer) instancer).forContext(context) : instancer);
		return instancers;
	}
	/**
	 * Returns all instancers with one of the given cell types, resolved for the context.
	 *
	 * @param types the types
	 * @param context the context
	 * @return the collection
	 */
	public List<IInstancer<?,?>> getAllWithTypes(String[] types, Object context) {
		List<IInstancer<?,?>> instancers = new ArrayList<IInstancer<?,?>>();
		for (String type : types)LOOP:
		 for (IInstancer<?, ?> instancer : getAll())
			if (instancer.getCellType() != null && instancer.getCellType().equals(type)) {
				instancers.add(instancer instanceof IContextInstancer ? ((IContextInstancer) instancer).forContext(context) : instancer);
				continue LOOP;
			}
		return instancers;
	}

	
	
}
