package de.brariro.toolkits.core;

/**
 * This class provides method to check conditions or throws an {@link AssertionError}.
 */
public final class Assert {

    /**
     * Constructor.
     */
    private Assert() {
    }

    /**
     * If the object is <code>not null</code>, an the {@link AssertionError} is thrown.
     * 
     * @param obj
     */
    public static void isNull(Object obj) {

        // The one-argument forms delegate without any descriptive text of their own.
        isNull(obj, "");
    }

    /**
     * If the object is <code>not null</code>, an the {@link AssertionError} is thrown.
     * 
     * @param obj
     */
    public static void isNull(Object obj, String msg) {

        // These checks always run. Unlike the Java assert statement, they do not depend on the -ea
        // switch.
        if ( obj != null )
            throw new AssertionError(msg);
    }

    /**
     * If the object is <code>null</code>, an the {@link AssertionError} is thrown.
     * 
     * @param obj
     */
    public static void isNotNull(Object obj) {

        isNotNull(obj, "");
    }

    /**
     * If the object is <code>null</code>, an the {@link AssertionError} is thrown.
     * 
     * @param obj
     */
    public static void isNotNull(Object obj, String msg) {

        if ( obj == null )
            throw new AssertionError(msg);
    }

    /**
     * If the condition is <code>true</code>, an the {@link AssertionError} is thrown.
     * 
     * @param condition
     */
    public static void isFalse(boolean condition) {

        isFalse(condition, "");
    }

    /**
     * If the condition is <code>true</code>, an the {@link AssertionError} is thrown.
     * 
     * @param condition
     */
    public static void isFalse(boolean condition, String msg) {

        if ( condition )
            throw new AssertionError(msg);
    }

    /**
     * If the condition is <code>false</code>, an the {@link AssertionError} is thrown.
     * 
     * @param condition
     */
    public static void isTrue(boolean condition) {

        isTrue(condition, "");
    }

    /**
     * If the condition is <code>false</code>, an the {@link AssertionError} is thrown.
     * 
     * @param condition
     */
    public static void isTrue(boolean condition, String msg) {

        if ( !condition )
            throw new AssertionError(msg);
    }

    /**
     * Throw the {@link AssertionError}
     */
    public static void notGettingHere() {

        notGettingHere("");
    }

    /**
     * Throw the {@link AssertionError}
     */
    public static void notGettingHere(String msg) {

        // This always throws, but it is declared void, so callers still need a return or throw
        // after it to satisfy the compiler.
        throw new AssertionError(msg);
    }

    /**
     * If a condition is negative, an the {@link AssertionError} is thrown.
     * 
     * @param l
     */
    public static void isNotNegative(long l) {

        isNotNegative(l, "");
    }

    /**
     * If a condition is negative, an the {@link AssertionError} is thrown.
     * 
     * @param l
     */
    public static void isNotNegative(long l, String msg) {

        // Zero passes. Only values below zero fail.
        if ( l < 0 )
            throw new AssertionError(msg);
    }

}
