package de.brariro.toolkits.core;

/**
 * A CoreException is an exception think wrapping a message and a cause.
 * 
 */

public class CoreException extends Exception {
    
    public static final long serialVersionUID = 1L;
    /**
     * The wrapped throwable is kept only in this field and is not passed to the superclass, so
     * getCause() returns null.
     */
    public Throwable        causedBy;
    /**
     * A value of -1 means no numeric cause code was given.
     */
    public int              cause             = -1;
    
    /**
     * 
     * @param message
     */
    public CoreException(String message) {
        super(message);
    }
    
    /**
     * 
     * @param message
     * @param causedBy
     */
    public CoreException(String message, Throwable causedBy) {
        super(message);
        this.causedBy = causedBy;
    }
    
    /**
     * 
     * @param causedBy
     */
    public CoreException(Throwable causedBy) {
        // A null causedBy throws NullPointerException here.
        super(causedBy.getMessage());
        this.causedBy = causedBy;
    }
    
    /**
     * 
     * @param cause
     * @param message
     */
    public CoreException(int cause, String message) {
        super(message);
        this.cause = cause;
    }
    
    /**
     * 
     * @param cause
     * @param message
     * @param causedBy
     */
    public CoreException(int cause, String message, Throwable causedBy) {
        super(message);
        this.cause = cause;
        this.causedBy = causedBy;
    }
    
    /**
     * 
     * @param cause
     * @param causedBy
     */
    public CoreException(int cause, Throwable causedBy) {
        // A null causedBy throws NullPointerException here.
        super(causedBy.getMessage());
        this.cause = cause;
        this.causedBy = causedBy;
    }
}
