package de.brariro.toolkits.pattern.general;

/**
 * Defines a transient data object. 
 *
 */
public interface ITransientData {

	/**
	 * Get the current attached transient data. 
	 *
	 * @return the transient data fetched from storage
	 */
	public Object getData();

	/**
	 * Get the current attached transient data. By the type of the data the data type id is provided.
	 * Fetches the data from store.
	 *
	 * @param dataTypeId the data type id
	 * @return the transient data fetched from storage
	 */
	public Object getData(String dataTypeId);

	/**
	 * Sets the current attached transient data. By the type of the data the data type id is determined.
	 * Store the data in a storage.
	 * 
	 * The transient data is not registered in any adapter implementation.
	 * Best practise is to manage it in the parent. After setting the data, the parent data is not dirty.
	 * 
	 * @param data the new transient data to store
	 */
	public void setData(Object data);

	/**
	 * Sets the current attached transient data. By the type of the data the data type id is determined.
	 * Store the data in a storage.
	 * 
	 * The transient data is not registered in any adapter implementation.
	 * Best practise is to manage it in the parent. After setting the data, the parent data is not dirty.
	 * 
	 * @param dataTypeId the data type id
	 * @param data the new transient data to store
	 */
	public void setData(String dataTypeId, Object data);

	/**
	 * Get the current attached transient data. 
	 *
	 * @param <T> the generic type
	 * @param type the transient data type
	 * @return the transient data fetched from storage
	 */
	default <T>T getData(Class<T> type){
		Object o = getData();
		// A null type returns the data unchecked. A null result means either no data or data of
		// another type.
		if(o!=null && (type==null || type.isInstance(o))) return (T) o;
		return null;
	}

	/**
	 * Get the current attached transient data. By the type of the data the data type id is provided.
	 * Fetches the data from store.
	 *
	 * @param <T> the generic type
	 * @param dataTypeId the data type id
	 * @param type the transient data type
	 * @return the transient data fetched from storage
	 */
	default <T>T getData(String dataTypeId,Class<T> type){
		Object o = getData(dataTypeId);
		// Same rule as the untyped lookup, applied to the data stored under dataTypeId.
		if(o!=null && (type==null || type.isInstance(o))) return (T) o;
		return null;
	}
	
}
