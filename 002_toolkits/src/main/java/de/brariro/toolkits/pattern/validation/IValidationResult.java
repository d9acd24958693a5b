/*
 * Validation outcome packed into an int status: the low four bits carry severity, and a higher bit
 * marks an unchanged result. The default methods derive every check from these bits.
 */
package de.brariro.toolkits.pattern.validation;

import de.brariro.toolkits.core.Utils;

public interface IValidationResult {

    public static final int STATUS_OK = 0x0;
    public static final int STATUS_INFO = 0x1;
    public static final int STATUS_WARNING = 0x2;
    public static final int STATUS_ERROR = 0x4;

    public static final int STATUS_SEVERITY_MASK = 0xF;
    /**
     * A status of 0x100 gives severity 0, so isOk is true and hasChanged is false.
     */
    public static final int STATUS_UNCHANGED = 0x100;

    public static final int VALIDATE_CONVERTED = 0x100;

    public static final int VALIDATE_CHANGED = 0x200;

    int getStatus();

    default int getSeverity() {
        return getStatus() & STATUS_SEVERITY_MASK;
    }

    default String getSeverityLabel() {
        return Utils.severity(getSeverity());
    }

    String getDescription();

    /**
     * Only an exact error severity is invalid; info and warning still count as valid.
     */
    default boolean isValid() {
        return getSeverity() != STATUS_ERROR;
    }

    default boolean isOk() {
        return getSeverity() == 0;
    }

    default boolean isError() {
        return getSeverity() == STATUS_ERROR;
    }

    default boolean isWarning() {
        return getSeverity() == STATUS_WARNING;
    }

    default boolean isInfo() {
        return getSeverity() == STATUS_INFO;
    }

    default boolean hasChanged() {
        return (getStatus() & STATUS_UNCHANGED) == 0;
    }

}
