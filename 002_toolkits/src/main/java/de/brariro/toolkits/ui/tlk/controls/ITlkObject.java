/*
 * Base of toolkit objects: a style value, disposal and typed access callbacks. Each access variant
 * hands an object to a callback. The variants with a leading default argument return a value of
 * that argument's type.
 */
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.pattern.general.ITransientData;

/**
 * The general object interface.
 */
public interface ITlkObject extends ITransientData {

	/**
	 * Name of the Data content entry, the only one in Contents.
	 */
	public static final String Data 		 = "Data";
	public final static String[] Contents =  {Data};
	
	public int getStyle();
	public void dispose();
	public boolean isDisposed();
	public <T extends ITlkObject> void  access(IAccessWithResultVoid<T> iAccessWithResultVoid);
	public <T extends ITlkObject> boolean  access(boolean defaultValue, IAccessWithResultBoolean<T> iAccessWithResultBoolean);
	public <T extends ITlkObject> long  access(long defaultValue, IAccessWithResultLong<T> iAccessWithResultLong);
	public <T extends ITlkObject> int  access(int defaultValue, IAccessWithResultInteger<T> iAccessWithResultInteger);
	public <T extends ITlkObject, S> S  access(S defaultValue, IAccessWithResultObject<T, S> iAccessWithResultObject);

	
	public <T extends ITlkObject> void  access(T object, IAccessWithResultVoid<T> iAccessWithResultVoid);
	public <T> void  notify(T object, INotify<T> iNotify);

	/**
	 * The callback types differ only in return type, one per access overload.
	 */
	static interface IAccessWithResultVoid<T extends ITlkObject>{
		public void call(T object);
	}
	
	static interface IAccessWithResultBoolean<T extends ITlkObject>{
		public boolean call(T object);
	}

	static interface IAccessWithResultLong<T extends ITlkObject>{
		public long call(T object);
	}

	static interface IAccessWithResultInteger<T extends ITlkObject>{
		public int call(T object);
	}
	
	static interface IAccessWithResultObject<T extends ITlkObject, S>{
		public S call(T object);
	}
	
	/**
	 * INotify is not bound to ITlkObject, so notify accepts any object type.
	 */
	static interface INotify<T>{
		public void call(T object);
	}
	
}
