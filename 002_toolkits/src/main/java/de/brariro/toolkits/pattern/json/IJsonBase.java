/*
 * Lets a type give its JSON form, with toJson() passing a null condition.
 */
package de.brariro.toolkits.pattern.json;

public interface IJsonBase {

    default Object toJson() {
        return toJson(null);
    }

    Object toJson(Object condition);

	public interface IConversionContext<S, T> {

		T replace(S source);

	}
	
}
