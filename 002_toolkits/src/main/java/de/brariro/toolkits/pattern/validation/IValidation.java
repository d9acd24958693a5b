/*
 * Validator contract on a value and int flags without a context; Single yields one result and
 * Multi yields a list.
 */
package de.brariro.toolkits.pattern.validation;

import java.util.List;

public interface IValidation<E,F> {

    public interface Single<T> extends IValidation<IValidationResult, T> {
        
    }

    public interface Multi<T> extends IValidation<List<IValidationResult>, T> {
        
    }

    E validate(F value, int flags);

}
