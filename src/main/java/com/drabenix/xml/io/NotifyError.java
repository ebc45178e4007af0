package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.log.Log;
import com.drabenix.util.log.Priority;

/**
 * Describes a notify error. This class contains the priority (Log related) information and the kind of (non-standard) exception.
 */
public class NotifyError {
    /** the priority */
    protected final Priority m_priority;
    /** the exception */
    protected final TLException m_exception;

    /**
     * Instantiates a NotifyError with the given parameters.
     * @param priority The priority, must not be <code>null</code>.
     * @param exception The exception, must not be <code>null</code>.
     */
    public NotifyError(Priority priority, TLException exception) {
        m_priority = priority;
        m_exception = exception;
    }

    /**
     * Get the priority
     * @return The priority.
     */
    public final Priority getPriority() { return m_priority; }
    /**
     * Get the exception.
     * @return The exception.
     */
    public final TLException getException() { return m_exception; }
    /**
     * Log this NotifyError with the given context and the given Log.
     * @param log The Log to write the error to, must not be <code>null</code>.
     * @param context The context to use for logging.
     */
    public final void log(Log log, String context) {
        assert log != null;
        // Priorities are matched with equals against the ErrorPriority constants in order; the
        // first match picks the log level.
        if (ErrorPriority.FATAL.equals(m_priority)) {
            log.fatal(context, m_exception);
        } else if (ErrorPriority.ERROR.equals(m_priority)) {
            log.error(context, m_exception);
        } else if (ErrorPriority.WARNING.equals(m_priority)) {
            log.warn(context, m_exception);
        } else if (ErrorPriority.DEBUG.equals(m_priority)) {
            log.debug(context, m_exception);
        } else if (ErrorPriority.INFO.equals(m_priority)) {
            log.info(context, m_exception);
        } else if (ErrorPriority.FATAL.equals(m_priority)) {
            log.error(context, m_exception);
        } else {
            // A priority matching no constant trips this assert; with assertions disabled nothing
            // is logged at all.
            assert false : "unknown priority";
        }
    }
}
