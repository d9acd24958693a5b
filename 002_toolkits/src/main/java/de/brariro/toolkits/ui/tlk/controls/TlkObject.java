/*
 * Base object that holds a style, a disposed flag and a data store, and runs caller callbacks
 * through access methods. Data lives in one array: slot 0 holds the unkeyed value and later slots
 * hold key/value pairs. Each access overload runs its callback only while isNativeValid holds and
 * raises accessing around the call. accessFinsished is a subclass hook that runs after every
 * access that completes normally.
 */
package de.brariro.toolkits.ui.tlk.controls;

/**
 * The Class TlkObject.
 */
public class TlkObject implements ITlkObject {
	
	private boolean disposed;
	private Object[] data;
	protected int style;
	protected int accessing;
	
	public TlkObject(int style) {
		super();
		this.style = style;
	}
	
	/**
	 * Valid while not disposed, or while any access callback is still running, so code nested
	 * inside an access keeps working after dispose is called.
	 */
	protected boolean isNativeValid() {
		return accessing>0|| !isDisposed();
	}

	public int getStyle() {
		return this.style;
	}

	public void dispose() {
		this.disposed = true;
	}

	public boolean isDisposed() {
		return this.disposed;
	}
	
	public Object getData() {
		return data!=null?data[0]:null;
	}

	/**
	 * Scans the key slots 1, 3, 5 and so on; key must not be null because equals is called on it.
	 * Cleared slots hold null and never match.
	 */
	public Object getData(String key) {
		if(data!=null) for (int i = 1; i < data.length; i = i + 2) {
			if (key.equals(data[i]))
				return data[i + 1];
		}
		return null;
	}

	public void setData(Object value) {
		if(data==null) data = new Object[1];
		this.data[0] = value;
	}

	/**
	 * Clearing a key nulls both its slots and leaves a hole, which the next new key fills before
	 * the array grows by two. Example: [d,"a",1,"b",2] with "a" cleared becomes
	 * [d,null,null,"b",2], and then setting "c" to 3 reuses slots 1 and 2.
	 */
	public void setData(String key, Object value) {
		if(data!=null) {
			for (int i = 1; i < data.length; i = i + 2) {
				if (key.equals(data[i])) {
					data[i + 1] = value;
					if (value == null)
						data[i] = null;
					return;
				}
			}
			if (value != null) {
				for (int i = 1; i < data.length; i = i + 2) {
					if (data[i] == null) {
						data[i + 1] = value;
						data[i] = key;
						return;
					}
				}
				Object newData[] = new Object[data.length + 2];
				System.arraycopy(data, 0, newData, 0, data.length);
				newData[data.length] = key;
				newData[data.length + 1] = value;
				data = newData;
			}
		}
		else {
			// With no array yet, the key is stored even when value is null.
			data = new Object[3];
			data[1] = key;
			data[2] = value;
		}
	}
	
	@SuppressWarnings ("unchecked")
	@Override public final <T extends ITlkObject> void access(IAccessWithResultVoid<T> action) {
		if (isNativeValid()) { 
			try {
				accessing++;
				action.call((T)this);
			} finally {
				accessing--;
			}
		}
		accessFinsished();
	}
	@SuppressWarnings ("unchecked")
	@Override public final <T extends ITlkObject> boolean access(boolean defaultValue, IAccessWithResultBoolean<T> iawrb) {
		boolean result = defaultValue;
		if (isNativeValid()) {
			try {
				accessing++;
				result = iawrb.call((T)this);
			} finally {
				accessing--;
			}
		}
		accessFinsished();
		return result;
	}
	@SuppressWarnings ("unchecked")
	@Override public final <T extends ITlkObject> long access(long defaultValue, IAccessWithResultLong<T> iawrl) {
		long result = defaultValue;
		if (isNativeValid()) {
			try {
				accessing++;
				result = iawrl.call((T)this);
			} finally {
				accessing--;
			}
		}
		accessFinsished();
		return result;
	}

	@SuppressWarnings ("unchecked")
	@Override public final <T extends ITlkObject> int access(int defaultValue, ITlkObject.IAccessWithResultInteger<T> integer) {
		int result = defaultValue;
		if (isNativeValid()) {
			try {
				accessing++;
				result = integer.call((T)this);
			} finally {
				accessing--;
			}
		}
		accessFinsished();
		return result;
	}

	@SuppressWarnings ("unchecked")
	@Override public final <T extends ITlkObject,S> S access(S defaultValue, IAccessWithResultObject <T,S> object) {
		Object result = defaultValue;
		try {
			accessing++; // must be valid even in case of disposed
			if (isNativeValid()) {
				result = (Object) object.call((T)this);
			}
		} finally {
			accessing--;
		}
		accessFinsished();
		return (S) result;
	}
	
	/**
	 * Passes the given object to the callback instead of this, under the same validity and counter
	 * rules.
	 */
	@Override public <T extends ITlkObject> void access(T object, IAccessWithResultVoid <T> iawrv) {
		if (isNativeValid()) {
			try {
				accessing++;
                iawrv.call(object);
			} finally {
				accessing--;
			}
		}
		accessFinsished();
	}

	protected void accessFinsished() {
		/* OVERWRITE IF NECESSARY */
	}

	/**
	 * Unlike access, this neither raises the counter nor calls accessFinsished. The callback is
	 * skipped when the argument is null or the object is no longer valid.
	 */
	@Override public final <T> void notify(T clazz, INotify <T> iatnb) {
		if (clazz!=null&&isNativeValid()) {
			iatnb.call(clazz);
		}
	}


	

}
