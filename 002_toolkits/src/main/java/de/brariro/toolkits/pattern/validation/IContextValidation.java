/*
 * Validator contract taking a context, a value and int flags; Single yields one IValidationResult
 * and Multi yields a list of them.
 */
package de.brariro.toolkits.pattern.validation;

import java.util.List;

public interface IContextValidation<C, E, F> {

    public interface Single<C, T> extends IContextValidation<C, IValidationResult, T> {

    }

    public interface Multi<C, T> extends IContextValidation<C, List<IValidationResult>, T> {

    }

    E validate(C context, F value, int flags);

}
