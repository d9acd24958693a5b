/*
 * Immutable IValidationResult built from a status and a description. It offers shared constants
 * and factory methods for each severity, plus helpers that pick the most severe of several results
 * and map a null result to OK.
 */
package de.brariro.toolkits.pattern.validation;

import java.util.List;

public class ValidationResult implements IValidationResult {

    private final int status;
    private final String description;

    /**
     * Shared instances can be returned from many places because both fields are final.
     */
    public static final ValidationResult OK = new ValidationResult(STATUS_OK, null);
    public static final ValidationResult UNCHANGED = new ValidationResult(STATUS_UNCHANGED, null);

    public static final ValidationResult UNKNOWN_ERROR = new ValidationResult(STATUS_ERROR, "Unknown error");

    public static final ValidationResult NUMBER_FORMAT_ERROR = new ValidationResult(STATUS_ERROR, "Invalid number format");
    public static final ValidationResult BOOLEAN_FORMAT_ERROR = new ValidationResult(STATUS_ERROR, "Invalid boolean format");

    /**
     * Creates a status.
     *
     * @param status      the severity status
     * @param description the status description
     */
    public ValidationResult(int status, String description) {
       
        this.status = status;
        this.description = description;
    }

    /**
     * With no values the message ends in "()"; with the single value 3 it ends in "(3 -)".
     */
    public static ValidationResult outOfRangeError(Number... range) {
        return new ValidationResult(STATUS_ERROR, "Number out of range:"
                + ((range == null || range.length < 1) ? "(" : "(" + range[0] + " -")
                + ((range == null || range.length < 2) ? ")" : "- " + range[1] + ")"));
    }

    public static ValidationResult error(String description) {
        return new ValidationResult(STATUS_ERROR, description);
    }

    /**
     * The description is the throwable's localized message, which may be null.
     */
    public static ValidationResult error(Throwable throwable) {
        return new ValidationResult(STATUS_ERROR, throwable.getLocalizedMessage());
    }

    public static ValidationResult info(String description) {
        return new ValidationResult(STATUS_INFO, description);
    }

    public static ValidationResult warning(String description) {
        return new ValidationResult(STATUS_WARNING, description);
    }

    /**
     * Returns the most severe status of the given vararg array.
     *
     * @param statusArray vararg array with status objects
     * @return the most severe status
     */
    public static IValidationResult mostSevere(IValidationResult... statusArray) {
        // Results are compared on their severity bits only, and on a tie the earlier one is kept.
        // For info, error and warning the error is returned; an empty array gives null.
        IValidationResult item = null;
        for (IValidationResult status : statusArray) {
            // A leading null is replaced by the next non-null entry, and later nulls are skipped.
            if (item == null) {
                item = status;
            } else {
                if (status != null && (status.getStatus() & STATUS_SEVERITY_MASK) > (item.getStatus() & STATUS_SEVERITY_MASK))
                    item = status;
            }
        }
        return item;
    }

    /**
     * Returns the most severe status of the given list.
     *
     * @param statusArray list with status objects
     * @return the most severe status
     */
    public static IValidationResult mostSevere(List<? extends IValidationResult> statusArray) {
        // Same selection as the array form, applied to a list.
        IValidationResult item = null;
        for (IValidationResult status : statusArray) {
            if (item == null)
                item = status;
            else {
                if (status != null && (status.getStatus() & STATUS_SEVERITY_MASK) > (item.getStatus() & STATUS_SEVERITY_MASK))
                    item = status;
            }
        }
        return item;
    }

    /**
     * Pairs with mostSevere so that an empty input reads as OK instead of null.
     */
    public static IValidationResult validOnNull(IValidationResult status) {
        return status == null ? ValidationResult.OK : status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
