/*
 * Exception that carries either a code and message, or a validation result whose description
 * becomes the message.
 */
package de.brariro.toolkits.pattern.validation;

import de.brariro.toolkits.core.CoreException;

public class ValidationException extends CoreException {

    private static final long serialVersionUID = 1L;

    private IValidationResult validationResult;

    public ValidationException(int code, String message) {
        super(code, message);
    }

    /**
     * Uses code 0; the other constructor leaves the result null.
     */
    public ValidationException(IValidationResult status) {
        super(0, status.getDescription());
        this.validationResult = status;
    }

    public IValidationResult getValidationResult() {
        return validationResult;
    }

}
