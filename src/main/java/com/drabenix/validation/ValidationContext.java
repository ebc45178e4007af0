/*
 * Gathers the per-document state that a validation pass shares: error and fatal-error counters, a
 * lazily created ID key group, a typed-value cache, entity and notation tables, and flags for
 * standalone, DTD-based and ID-validation modes. Reports go through the wrapped parser context's
 * addMessage, and its answer decides whether processing continues. When it refuses, or when
 * forced-exception mode is on, the reporting methods throw the exception back to the caller.
 * Errors may also be pushed to an optional output sequence. postValidate checks the ID group once
 * a document ends, and flush clears document-level state so the context can be reused.
 */
package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.ExecutionStack;
import com.drabenix.util.exception.ExceptionContext;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.key.IDKeyGroup;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

import java.util.HashMap;
import java.util.Map;

public class ValidationContext
implements ExceptionContext {

    /**
     * Every message, prefix mapping and option lookup is delegated here; the constructors assert
     * it is non-null.
     */
    protected final ParserContext m_parserContext;
    
    protected KeyGroup m_idGroup;

    private TypedValue[] m_typedValues;

    private Map<CharArrayReference,Entity> m_entities;

    private boolean m_forceExceptions;

    /**
     * Counts messages offered at levels 1 and 2 through addMessage, whether or not they were
     * accepted; flush resets it to zero.
     */
    private int m_errorCount;
    
    /**
     * Counts reports that made an error method throw because the parser context refused them or
     * the output sequence failed; flush leaves it unchanged.
     */
    private int m_fatalErrors;

    private boolean m_isIDValidationEnabled;

    private final OutputSequence m_outputSequence;

    private Map<QName,Notation> m_notations;

    private final ValidationDocument m_validationDocument;

    private boolean m_isStandalone;

    private boolean m_isDTDBased;

    public ValidationContext(final ParserContext context) {
        this(context, null, null);
    }

    public ValidationContext(final ParserContext context, final ValidationDocument validationDocument) {
        this(context, null, validationDocument);
    }
    
    /**
     * The output sequence and the validation document may both be null; ID validation starts
     * enabled and every other flag starts false.
     */
    public ValidationContext(final ParserContext parserContext, final OutputSequence outputSequence, final ValidationDocument validationDocument) {
        assert parserContext != null : "ValidationContext(): parserContext is null.";
        m_parserContext = parserContext;
        m_typedValues = null;
        m_outputSequence = outputSequence;
        m_validationDocument = validationDocument;
        m_isIDValidationEnabled = true;
    }

    /**
     * Only levels 1 and 2 raise the error count, while 4, 8 and 16 pass through uncounted. The
     * boolean is the parser context's answer, and the reporting methods throw when it is false.
     */
    public final boolean addMessage(final int level, final TLMessageEnabled message) {
        // levels 2 and 1 are errors and fatal errors
        if (level == 2 || level == 1) {
            ++m_errorCount;
        }
        return m_parserContext.addMessage(level, message);
    }
    
    public final ParserContext getParserContext() {
        return m_parserContext;
    }

    public final int getErrorCount() {
        return m_errorCount;
    }

    public final PrefixMapping getInScopePrefixes() {
        return m_parserContext.getPrefixMapping();
    }

    public final QNameTable getNameTable() {
        return m_parserContext.getNameTable();
    }
    
    /**
     * Created on first request, so postValidate and flush do nothing to it until some caller has
     * asked for the group.
     */
    public final KeyGroup getIDGroup() {
        if (m_idGroup == null) {
            m_idGroup = new IDKeyGroup();
        }
        return m_idGroup;
    }

    /**
     * Holds one instance per data type index, created on first request and handed out again on
     * later calls, so callers share it. The array length comes from DataTypes.NAMES, which bounds
     * the valid indexes.
     */
    public TypedValue getTypedValue(final int dataType) {
        if (m_typedValues == null) {
            m_typedValues = new TypedValue[DataTypes.NAMES.length];
        }
        assert dataType >= 0 && dataType < m_typedValues.length : "ValidationContext::getTypedValue(): dataType out of bounds.";
        if (m_typedValues[dataType] == null) {
            m_typedValues[dataType] = TypedValueFactory.typedValueFor(dataType);
        }
        return m_typedValues[dataType];
    }

    public final void addEntity(final Entity entity) {
        assert entity != null : "ValidationContext::addEntity(): entity is null.";
        if (m_entities == null) {
            m_entities = new HashMap<CharArrayReference,Entity>();
        }
        // Keyed by the entity's own name, so a second entity with an equal name replaces the
        // first.
        m_entities.put(entity.getName(), entity);
    }

    public final Entity getEntity(final CharArrayReference name) {
        assert name != null : "ValidationContext::getEntity(): name is null.";
        if (m_entities != null) {
            return m_entities.get(name);
        }
        return null;
    }

    /**
     * The validation document's notation wins; notations registered through addNotation are
     * consulted only when it has none or is absent.
     */
    public final Notation getNotation(final QName name) {
        Notation notation = null;
        if (m_validationDocument != null) {
            notation = m_validationDocument.getNotation(name);
        }
        if (notation == null && m_notations != null) {
            notation = m_notations.get(name);
        }
        return notation;
    }

    /**
     * Notations, the fatal-error count, forced mode, the DTD flag and the ID-validation flag all
     * survive a flush.
     */
    public final void flush() {
        if (m_idGroup != null) {
            m_idGroup.flush();
        }
        if (m_entities != null) {
            m_entities.clear();
        }
        m_errorCount = 0;
        m_isStandalone = false;
    }

    /**
     * Goes straight to the parser context at level 4, so warnings never touch the error count.
     */
    public final void warning(final TLException exception) throws TLException {
        if (!m_parserContext.addMessage(4, exception)) {
            throw exception;
        }
    }

    /**
     * Example: without forced mode, a refusal at level 2 counts one fatal error; if the output
     * sequence then also throws, the guard below keeps the count at one rather than two. In forced
     * mode the output sequence is skipped entirely.
     */
    public final void error(final ValidationException exception) throws ValidationException {
        exception.promote();
        boolean checkRaised = checkRaised(exception);
        if (m_outputSequence != null && !m_forceExceptions) {
            try {
                m_outputSequence.notify(ErrorPriority.ERROR, exception);
            }
            catch (final TLException tle) {
                if (!checkRaised) {
                    ++m_fatalErrors;
                }
                checkRaised = true;
            }
        }
        if (checkRaised) {
            throw exception;
        }
    }

    /**
     * Runs the same sequence as error, including level 2 and ERROR priority.
     */
    public final void fatal(final ValidationException exception) throws ValidationException {
        exception.promote();
        boolean checkRaised = checkRaised(exception);
        if (m_outputSequence != null && !m_forceExceptions) {
            try {
                m_outputSequence.notify(ErrorPriority.ERROR, exception);
            }
            catch (final TLException tle) {
                if (!checkRaised) {
                    ++m_fatalErrors;
                }
                checkRaised = true;
            }
        }
        if (checkRaised) {
            throw exception;
        }
    }

    public final void fatal(final TLException exception) throws TLException {
        exception.promote();
        boolean checkRaised = checkRaised(exception);
        if (m_outputSequence != null && !m_forceExceptions) {
            try {
                m_outputSequence.notify(ErrorPriority.ERROR, exception);
            }
            catch (final TLException tle) {
                if (!checkRaised) {
                    ++m_fatalErrors;
                }
                checkRaised = true;
            }
        }
        if (checkRaised) {
            throw exception;
        }
    }

    public final void error(final TLException exception) throws TLException {
        exception.promote();
        boolean checkRaised = checkRaised(exception);
        if (m_outputSequence != null && !m_forceExceptions) {
            try {
                m_outputSequence.notify(ErrorPriority.ERROR, exception);
            }
            catch (final TLException tle) {
                if (!checkRaised) {
                    ++m_fatalErrors;
                }
                checkRaised = true;
            }
        }
        if (checkRaised) {
            throw exception;
        }
    }

    public final void info(final TLException exception) throws TLException {
        if (!addMessage(8, exception)) {
            throw exception;
        }
    }

    public final void debug(final TLException exception) throws TLException {
        if (!addMessage(16, exception)) {
            throw exception;
        }
    }

    /**
     * Returns the previous setting so a caller can restore it after a section that needs
     * exceptions thrown.
     */
    public final boolean forceExceptions(final boolean force) {
        final boolean prev = m_forceExceptions;
        m_forceExceptions = force;
        return prev;
    }

    /**
     * Only an ID group that was actually created is verified; failures surface as
     * ValidationException.
     */
    public final void postValidate() throws ValidationException {
        if (m_idGroup != null) {
            m_idGroup.verify(this);
        }
    }

    public final int getFatalErrorCount() {
        return m_fatalErrors;
    }

    public final void enableIDValidation(final boolean enable) {
        m_isIDValidationEnabled = enable;
    }

    public final boolean isIDValidationEnabled() {
        return m_isIDValidationEnabled;
    }

    public final void addNotation(final Notation notation) {
        assert notation != null : "ValidationContext::addNotation(): notation is null.";
        if (m_notations == null) {
            m_notations = new HashMap<QName,Notation>();
        }
        m_notations.put(notation.getName(), notation);
    }

    public final void mapNamespace(final CharArrayReference prefix, final CharArrayReference uri, final int depth) {
        assert uri != null : "ValidationContext::mapNamespace(): namespace is null.";
        // The URI and any non-null prefix are copied with copy(true) before storing, and the
        // mapping is recorded at depth - 1, while scopeNamespaces unwinds at the depth it is
        // given.
        m_parserContext.getPrefixMapping().put(
            this,
            prefix != null ? prefix.copy(true) : null,
            uri.copy(true),
            depth - 1);
    }

    public final void scopeNamespaces(final int depth) {
        m_parserContext.getPrefixMapping().unwind(this, depth);
    }

    public final ValidationDocument getValidationDocument() {
        return m_validationDocument;
    }

    public final void markStandalone(boolean standalone) {
        m_isStandalone = standalone;
    }

    public final boolean isStandalone() {
        return m_isStandalone;
    }

    public final void markIsDTDBased(final boolean isDTDBased) {
        m_isDTDBased = isDTDBased;
    }

    public final boolean isDTDBased() {
        return m_isDTDBased;
    }

    /**
     * Returns true when the caller must throw. Forced mode always raises, attaching the parser's
     * execution stack when there is one. Otherwise the message is offered at level 2 through
     * addMessage, which counts it, and a refusal raises.
     * A refusal increments m_fatalErrors; a forced raise is the caller's to catch and is not counted.
     */
    private boolean checkRaised(final TLException exception) {
        boolean raised = false;
        if (m_forceExceptions) {
            final ExecutionStack stack = m_parserContext.getExecutionStack();
            if (stack != null) {
                exception.setStackTrace(stack);
            }
            raised = true;
        }
        else if (!addMessage(2, exception)) {
            ++m_fatalErrors;
            raised = true;
        }
        return raised;
    }
    
}
