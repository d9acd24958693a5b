/*
 * Core exception for cell failures, with codes for failed XML reading and writing; the constructor
 * without a cause is package-private.
 */
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.CoreException;

public class CellException extends CoreException {

    private static final long serialVersionUID = 1L;

    public static final int XML_READER_FAILED = 1;
    public static final int XML_WRITER_FAILED = 2;

    CellException(int code, String msg) {
        super(code, msg);
    }

    public CellException(int code, String msg, Throwable t) {
        super(code, msg, t);
    }
}
