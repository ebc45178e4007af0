/*
 * Drives a table-based state machine over the element events it receives as its own output
 * sequence, and calls subclass actions that build a value for each element. storeElement only
 * pushes an Element record; the transition and the start actions run later, in closeElements, when
 * the next event arrives, so attributes gathered in between are visible to startElementAction.
 * closeElements also pops finished elements, runs the end actions and restores the parent's states
 * from the stack. A subclass may call retarget to forward a subtree's events to another
 * OutputSequence, with depths rebased to zero, until an event at or above the break depth
 * completes that target.
 */
package com.drabenix.xml.parser.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.MappedNamespace;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypeContext;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xml.types.XSDate;
import com.drabenix.xml.types.XSDateTime;
import com.drabenix.xml.types.XSDayTimeDuration;
import com.drabenix.xml.types.XSTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Subclasses supply the tables through getStateMachine and getStartStates, and supply the
 * behaviour through the abstract action methods; parser events arrive here because the
 * constructors set m_outputSequence to this object.
 */
public abstract class SemtexParser extends XMLParser 
implements OutputSequence, TypeContext {
	/** Intermediate storage area for attribute information. */
	protected Attributes m_localAttributes;

	/** Used to track the location of the parser with a parse tree. */
	protected int m_currentDepth;

	/** Element stateStack */
	private final Stack<Element> m_stateStack;

	/** the current state */
	private int m_parent;

	/** the current symbol */
	private int m_child;

	/** the base state machine */
	private final int[][] m_machine;

	/** Map of start symbol to state. */
	private final int[] m_startStates;

	/** Bit vector which tracks valid transitions from the super root. */
	private final BitVector m_rootSymbols;

	/** Cache of the element's computed value. */
	private Object m_currentElement;

	/**
	 * Depth that maps to zero in forwarded events; forwarded depth is the incoming depth minus
	 * this value.
	 */
	private int m_targetDepth;

	/**
	 * When non-null, events are forwarded here instead of driving the state machine, and
	 * m_currentDepth stays at the depth where retarget was called.
	 */
	private OutputSequence m_target;

	/**
	 * An incoming event at this depth or shallower completes and clears m_target in closeElements.
	 */
	private int m_breakDepth;

	/**
	 * Kept so setParserContext can put this table back into m_qNameTable after the superclass
	 * call.
	 */
	protected final QNameTable m_localNameTable;

	private final UnsyncStringBuffer m_buffer;

	/**
	 * Owner token for the prefix mappings this parser stores, so unwind and retarget only touch
	 * mappings added through this object.
	 */
	protected final Object m_identity;

	private static final int INVALID = -1;

	/**
	 * True while the top Element has been pushed but its transition and start actions have not yet
	 * run.
	 */
	private boolean m_closeLastElement;

	/**
	 * True only for the duration of doParse, including when it throws.
	 */
	protected boolean m_inParse;

	public SemtexParser() {
		// The cast selects the InputStream constructor, since a plain null would be ambiguous
		// between the InputStream and Reader overloads.
		this((InputStream) null);
	}

	public SemtexParser(ParserContext parserContext) {
		this((InputStream) null, parserContext);
	}

	public SemtexParser(InputStream in) {
		this(in, new DefaultParserContext());
	}

	public SemtexParser(InputStream in, ParserContext parserContext) {
		// The null first argument is the output sequence, which the next line replaces with this
		// parser.
		super(null, in, parserContext);
		m_outputSequence = this;
		m_qNameTable = new QNameTable();
		m_localNameTable = m_qNameTable;

		m_localAttributes = new Attributes();
		// A depth of -1 means no element is open; closeElements returns early in that case.
		m_currentDepth = -1;

		m_child = 0;
		// INVALID marks that no root element has been entered, so transition tests the root
		// symbols first.
		m_parent = INVALID;

		m_currentElement = null;

		m_stateStack = new Stack();

		// Both tables are fetched while this constructor runs, before any subclass field
		// initializers, so the subclass implementations must not rely on their own instance
		// fields.
		m_machine = getStateMachine();

		m_startStates = getStartStates();

		// construct/fill the root bit vector.
		m_rootSymbols = new BitVector();
		// m_startStates holds pairs: an even index holds a symbol id and the following odd index
		// holds its start state; only the symbols go into the bit vector.
		for (int i = 0; i < m_startStates.length; i += 2) {
			m_rootSymbols.set(m_startStates[i]);
		}

		m_identity = new Object();

		m_buffer = new UnsyncStringBuffer();

		// Hook runs last, after every field here is set, but still before subclass constructors
		// and field initializers have run.
		setup();
	}

	public SemtexParser(Reader reader) {
		this(reader, new DefaultParserContext());
	}

	public SemtexParser(Reader reader, ParserContext parserContext) {
		// Same initialisation as the InputStream constructor, so any change there must be made
		// here as well.
		super(null, reader, parserContext);
		m_outputSequence = this;
		m_qNameTable = new QNameTable();
		m_localNameTable = m_qNameTable;

		m_localAttributes = new Attributes();
		m_currentDepth = -1;

		m_child = 0;
		m_parent = INVALID;

		m_currentElement = null;

		m_stateStack = new Stack();

		m_machine = getStateMachine();

		m_startStates = getStartStates();

		// construct/fill the root bit vector.
		m_rootSymbols = new BitVector();
		for (int i = 0; i < m_startStates.length; i += 2) {
			m_rootSymbols.set(m_startStates[i]);
		}

		m_identity = new Object();

		m_buffer = new UnsyncStringBuffer();

		setup();
	}

	// 1) Store/name components
	public BufferAllocator getBufferAllocator() {
		return getParserContext().getBufferAllocator();
	}

	public XSDate getCurrentDate(XSDate result) {
		result.attach(Calendar.getInstance());
		return result;
	}

	public XSTime getCurrentTime(XSTime result) {
		result.attach(Calendar.getInstance());
		return result;
	}

	public XSDateTime getCurrentDateTime(XSDateTime result) {
		result.attach(Calendar.getInstance());
		return result;
	}

	public XSDayTimeDuration getCurrentTimezone(XSDayTimeDuration result) {
		// getRawOffset gives the zone's standard offset in milliseconds, without any daylight
		// saving adjustment.
		result.attachLong(TimeZone.getDefault().getRawOffset());
		return result;
	}

	public CharArrayReference resolve(CharArrayReference prefix)
			throws TLException {
		return getParserContext().getPrefixMapping().resolve(prefix);
	}

	public int getSignificantDigits() throws TLException {
		// Fixed precision that is reported whatever the input.
		return 20;
	}

	// 2) State Machines
	@Override
	protected void doParse() throws IOException, TLException {
		m_inParse = true;
		try {
			// The finally block clears m_inParse even when parsing throws, so the flag never stays
			// set after a failed parse.
			super.doParse();
		} finally {
			m_inParse = false;
		}
	}

	@Override
	public void setParserContext(ParserContext parserContext) {
		super.setParserContext(parserContext);
		// Restores this parser's own name table whatever the superclass call assigned to
		// m_qNameTable.
		m_qNameTable = m_localNameTable;
	}

	public void validate(ValidationDocument document) {
		// From here on, parser events go to the validating sequence, which is built with this
		// parser, instead of directly to this object.
		ValidatingOutputSequence dos = new ValidatingOutputSequence(document,
				this);
		dos.remapNames(true);
		m_outputSequence = dos;
	}

	protected abstract void setup();

	protected abstract int[] getStartStates();

	protected abstract int[][] getStateMachine();

	public void notify(Priority level, TLException tlex) throws TLException {

	}

	// 3) Storage
	public final QNameTable getNameTable() {
		return m_qNameTable;
	}

	public void identify(CharArrayReference id, PropertyAccessor context)
			throws TLException {

	}

	public void identifyNode(UniqueId nodeValue) throws TLException {

	}

	/*
	 * 4) Document
	 */
	public void storeDocument(CharArrayReference docId) throws TLException {
		if (m_target != null) {
			m_target.storeDocument(docId);
		}
	}

	public void storeDocument(CharArrayReference docId,
			PropertyAccessor context) throws TLException {
		if (m_target != null) {
			m_target.storeDocument(docId, context);
		}
	}

	/*
	 * 5) End Document. Unwind entire stack.
	 */
	@Override
	public void endDocument() throws TLException {
		// After a failed parse the stack is left as it was, and no end actions run for the open
		// elements.
		if (m_parseWasSuccessful) {
			closeElements(0);
		}
	}

	/*
	 * 6) ElementStart: Attempt transition into element.
	 */
	public void storeElement(int nodeId, CharArrayReference prefix,
			QName name, int depth, ElementAnnotation annotation,
			boolean isLastPart) throws TLException {

		//
		// close opened elements.
		//
		closeElements(depth);

		// Swaps in the instance held by m_qNameTable when the table's entry for this unique id is
		// a different object, so the stacked Element carries this table's QName.
		if (name != m_qNameTable.get(name.getUniqueId())) {
			name = m_qNameTable.add(name);
		}

		if (m_target != null) {
			// While retargeted, the element is only forwarded; nothing is pushed and
			// m_currentDepth is not updated.
			m_target.storeElement(nodeId, prefix, name, depth - m_targetDepth,
					annotation, isLastPart);
		} else {
			// The start actions are deferred to the next closeElements call, once the element's
			// attributes have arrived.
			m_closeLastElement = true;

			// update current depth.
			m_currentDepth = depth;

			// clear intermediate storage area for attributes
			m_localAttributes.clear();

			// push
			m_stateStack.push(new Element(nodeId, name, prefix, null,
					isLastPart));
		}
	}

	public void storeElement(int nodeId, CharArrayReference prefix,
			QName name, int depth, ElementAnnotation annotation,
			Attributes attributes, boolean isLastPart) throws TLException {
		// The element is pushed first, so that replaying the attributes into this sequence fills
		// the freshly cleared m_localAttributes for it.
		this.storeElement(nodeId, prefix, name, depth, annotation, isLastPart);
		attributes.store(this, nodeId);
	}

	/*
	 * 7) ElementEnd.
	 */
	protected void closeElements(int depth) throws TLException {
		try {
			// The pending element is started before anything is popped, so it gets its transition
			// even if the very next event already closes it.
			if (m_closeLastElement && m_target == null) {
				// Peek the ParentElement & hisValue & also the last element
				// which was not previously closed.
				Element currentElement = m_stateStack.peek();
				// Stack.peek(1) is the element below the top, that is, the parent of the pending
				// element; it is null when the pending element is the root.
				Element lastElement = m_stateStack.getSize() > 1 ? m_stateStack
						.peek(1)
						: null;

				Object parentValue = lastElement != null ? lastElement.m_value
						: null;

				//
				// Find transition in machine.
				// If there's an illegal transition and the element, which
				// the current element was added to as a child, was not opened
				// as a wildcard, then we have an illegal transition.
				// In other cases, such as a wildcard element occuring as the
				// first child to a wildcard parent, or the current element
				// being a defined element, there need not be a transition.
				//
				int variant = transition(currentElement.m_name);

				if (variant != INVALID) {
					startElement(currentElement, variant, parentValue);
				} else {
					// An unknown child of a wildcard parent becomes a wildcard itself, and no
					// error is raised.
					if (lastElement != null && lastElement.m_isWildcard) {
						currentElement.m_isWildcard = true;
					} else {
						// The default illegalTransition throws a RuntimeException, which the catch
						// below wraps in a TLException after marking the parse as failed.
						illegalTransition((lastElement != null) ? lastElement.m_name
								: null, currentElement.m_name);
					}
				}
				// The top Element stores m_currentElement, which startElementAction set when the
				// transition was valid.
				m_stateStack.peek().m_value = m_currentElement;

				m_closeLastElement = false; // done with current element.
				// m_target can be non-null here only if a start action called retarget; an event
				// deeper than the break depth is a child and must be forwarded, so nothing is
				// popped.
				if (m_target != null && m_breakDepth < depth) {
					return;
				}
			}

			// No element has been opened yet, so there is nothing to close.
			if (m_currentDepth == -1) {
				return;
			}

			// Completing/closing a stage.
			if (m_target != null && m_breakDepth >= depth) {
				m_target.setComplete();
				m_target = null;

				Element currentElement = m_stateStack.pop();
				Element parentElement = m_stateStack.peek();

				//
				// Perform exit processing.
				//
				if (m_child != INVALID) { // skipped when the transition was illegal.
					endElement(currentElement, parentElement);
				}

				if (parentElement != null) {
					// Restores the parent's symbol and variant, so the next transition and the
					// next endElement use the parent's states.
					m_parent = parentElement.m_parentState;
					m_child = parentElement.m_childState;
				}

				m_currentDepth--;
			}

			// Pops every element at the incoming depth or deeper; e.g. with depths 0, 1 and 2 open
			// and a new event at depth 1, it closes 2 and then 1, leaving m_currentDepth at 0.
			while (!m_stateStack.isEmpty() && depth <= m_currentDepth) {
				Element currentElement = m_stateStack.pop();
				Element parentElement = m_stateStack.peek();

				//
				// Perform exit processing.
				//
				if (m_child != INVALID) { // skipped when the transition was illegal.
					endElement(currentElement, parentElement);
				}

				if (parentElement != null) {
					m_parent = parentElement.m_parentState;
					m_child = parentElement.m_childState;
				}

				m_currentDepth--;
			}
		} catch (TLException tle) {
			// Marks the parse as failed, so endDocument and setComplete skip their final
			// unwinding.
			m_parseWasSuccessful = false;
			throw tle;
		} catch (Exception ex) {
			m_parseWasSuccessful = false;
			throw new TLException(ex); // bubble up as TLException
		} finally {
			// An empty stack resets the machine, so the next element is again checked against the
			// root symbols.
			if (m_stateStack.isEmpty()) {
				m_parent = INVALID;
				m_child = 0;
			}

			// Unwind prefix table.
			getPrefixMapping().unwind(m_identity, depth + 1);
		}
	}

	public void retarget(OutputSequence target) throws TLException {
		retarget(target, false);
	}

	public void retarget(OutputSequence target, boolean relativeNamespaces)
			throws TLException {
		retarget(target, relativeNamespaces, false);
	}

	public void retarget(OutputSequence target, boolean relativeNamespaces,
			boolean self) throws TLException {
		m_target = target;
		// Example: at depth 2 without self, the target depth is 3, so a child at depth 3 is
		// forwarded as depth 0; with self, the current element itself becomes depth 0.
		m_targetDepth = m_currentDepth + (self ? 0 : 1);
		m_breakDepth = m_currentDepth;

		if (m_target != null) {

			if (relativeNamespaces) {
				// Replays the prefix mappings this parser stored as namespace nodes at depth 0, so
				// the target sees the declarations that are in scope.
				for (Iterator i = m_prefixMapping.iterator(); i.hasNext();) {
					MappedNamespace namespace = (MappedNamespace) i.next();

					if (namespace.isIdentity(m_identity)) {
						m_target.storeNamespace(++m_counter, namespace
								.getPrefix(), namespace.getNamespaceURI(), 0,
								null, true);
					}
				}
			}

			if (self) {
				Element element = m_stateStack.peek();
				// Re-emits the already stacked element and its collected attributes to the target;
				// m_counter is advanced for the element and set to the value returned by
				// Attributes.store.
				m_target.storeElement(++m_counter, element.m_prefix,
						element.m_name, 0, null, element.m_isTerminal);
				m_counter = m_localAttributes.store(m_target, m_counter,
						-m_currentDepth);
			}
		}
	}

	public void storeComment(int nodeId, CharArrayReference comment, int depth,
			boolean isLastPart) throws TLException {
		closeElements(depth);
		if (m_target != null) {
			m_target.storeComment(nodeId, comment, depth - m_targetDepth,
					isLastPart);
		}
	}

	public void storeNamespace(int nodeId, CharArrayReference prefix,
			CharArrayReference ns, int depth, AttributeMarkup pattern,
			boolean isLastPart) throws TLException {
		if (m_target != null) {
			m_target.storeNamespace(nodeId, prefix, ns, depth - m_targetDepth,
					pattern, isLastPart);
		} else {
			// Records the mapping at one level below the current depth, owned by m_identity so
			// that closeElements can unwind it.
			getPrefixMapping().put(m_identity,
					(prefix != null) ? prefix.copy(true) : null, ns.copy(true),
					m_currentDepth + 1);
		}

	}

	public final void storeXMLDeclaration(int nodeId, CharArrayReference version,
			CharArrayReference encoding, CharArrayReference stand,
			CharArrayReference xml) {

	}

	public void storePI(int nodeId, CharArrayReference prefix,
			CharArrayReference name, int depth, CharArrayReference data,
			boolean isLastPart) throws TLException {
		closeElements(depth);
		if (m_target != null) {
			m_target.storePI(nodeId, prefix, name, depth - m_targetDepth, data,
					isLastPart);
		}
	}

	public final void storeDocTypeDeclaration(int nodeId, CharArrayReference root,
			CharArrayReference publicId, CharArrayReference systemId,
			DocTypeMarkup markup, boolean isLastPart) {

	}

	public void storeCData(int nodeId, CharArrayReference data, int depth,
			boolean isLastPart) throws TLException {
		closeElements(depth);
		if (m_target != null) {
			m_target.storeCData(nodeId, data, depth - m_targetDepth,
					isLastPart);
		} else {
			try {
				// Text reaches textAction only when the current element has a valid variant;
				// m_child is that variant, and the parent and element values come from the top two
				// stack entries.
				if (m_child != INVALID) {
					Element currentStartElement = m_stateStack.peek(0);
					Element parentStartElement = m_stateStack.peek(1);

					textAction(data.getArray(), data.getOffset(),
							data.getLength(), isLastPart, m_child,
							parentStartElement != null ? parentStartElement.m_value
									: null,
							(currentStartElement != null) ? currentStartElement.m_value
									: null);
				}
			} catch (TLException tlex) {
				throw tlex;
			} catch (Exception ex) {
				throw new TLException(ex);
			}
		}
	}

	public void storeBinary(int nodeId, CharArrayReference data,
			byte[] binaryData, int offset, int length, int depth,
			boolean isLastPart) throws TLException {
		closeElements(depth);
		if (m_target != null) {
			m_target.storeBinary(nodeId, data, binaryData, offset, length,
					depth - m_targetDepth, isLastPart);
		}
	}

	public void storeText(int nodeId, CharArrayReference data, int depth,
			boolean isLastPart) throws TLException {
		closeElements(depth);
		if (m_target != null) {
			m_target.storeText(nodeId, data, depth - m_targetDepth, isLastPart);
		} else {

			try {
				// Same path as storeCData: text inside an element whose transition was illegal is
				// dropped.
				if (m_child != INVALID) {					
					Element currentStartElement = m_stateStack.peek(0);
					Element parentStartElement = m_stateStack.peek(1);

					textAction(data.getArray(), data.getOffset(),
							data.getLength(), isLastPart, m_child,
							parentStartElement != null ? parentStartElement.m_value
									: null,
							(currentStartElement != null) ? currentStartElement.m_value
									: null);
				}
			} catch (TLException tlex) {
				throw tlex;
			} catch (Exception ex) {
				throw new TLException(ex);
			}

		}

	}

	public final void storeWhiteSpace(int nodeId, CharArrayReference data,
			int depth, boolean isLastPart) throws TLException {
		// White space only closes elements and is forwarded; it never reaches textAction.
		closeElements(depth);
		if (m_target != null) {
			m_target.storeWhiteSpace(nodeId, data, depth - m_targetDepth,
					isLastPart);
		}
	}

	public final void storeTypedValue(TypedValue value) {

	}

	public void setComplete() throws TLException {
		// Closing at depth 0 pops every open element, as endDocument does, and then releases the
		// collected attributes.
		if (m_parseWasSuccessful) {
			closeElements(0);
		}
		m_localAttributes.clear();
	}

	// returns the transition and saves the symbol.
	private int transition(QName symbol) {
		assert symbol != null : 
            "SemtexParser::transition(): name is null.";

		boolean isWildcard = false;

		int variant = INVALID;

		int currentSymbol = symbol.getUniqueId();

		// special case for check root symbols from no parents.
		if (m_parent == INVALID && !m_rootSymbols.test(currentSymbol)) {
			m_stateStack.peek().m_parentState = INVALID;
			return variant;
		}

		// A root symbol takes its start state even when nested, before any lookup in the machine
		// row.
		if (m_rootSymbols.test(currentSymbol)) {
			variant = findStartState(currentSymbol);
		} else if (m_parent >= 0 && m_parent < m_machine.length) {
			// The row is picked by m_parent, which holds the previous symbol's unique id, and the
			// column by the new symbol's id.
			int[] dimension = m_machine[m_parent];

			if (currentSymbol >= 0 && currentSymbol < dimension.length) {
				variant = dimension[currentSymbol];
			} else {
				// A symbol id outside the row is treated as a wildcard and takes the row's entry
				// at index 1, or INVALID when the row is empty.
				isWildcard = true;
				variant = (dimension.length > 0) ? dimension[1] : INVALID;
			}

		} else {
			variant = INVALID;
		}

		// Example: with m_parent 5 and m_machine[5][7] equal to 4, symbol 7 yields variant 4, and
		// m_parent becomes 7 for this element's children.
		m_parent = currentSymbol;
		m_child = variant;

		// update
		Element current = m_stateStack.peek();
		// Stored on the Element so closeElements can restore these states when a child of this
		// element is popped.
		current.m_parentState = m_parent;
		current.m_childState = m_child;
		current.m_isWildcard = isWildcard;

		return variant;
	}

	protected void preStartElementAction(QName name, CharArrayReference prefix,
			Attributes attributes, boolean isLastPart, int variant,
			Object parentValue) throws Exception {

	}

	protected abstract Object startElementAction(QName name,
			CharArrayReference prefix, Attributes attributes,
			boolean isLastPart, int variant, Object parentValue)
			throws Exception;

	protected void postStartElementAction(QName name,
			CharArrayReference prefix, Attributes attributes,
			boolean isLastPart, int variant, Object parentValue)
			throws Exception {

	}

	protected void preEndElementAction(CharArrayReference prefix, QName name,
			int variant, Object parentValue, Object elementValue)
			throws Exception {

	}

	protected abstract void endElementAction(CharArrayReference prefix,
			QName name, int variant, Object parentValue, Object elementValue)
			throws Exception;

	protected void postEndElementAction(CharArrayReference prefix, QName name,
			int variant, Object parentValue, Object elementValue)
			throws Exception {

	}

	protected abstract void textAction(char[] data, int offset, int length,
			boolean isLastPart, int variant, Object parentValue,
			Object elementValue) throws Exception;

	protected void illegalTransition(QName parent, QName child)
			throws Exception {
		// Default reaction to a missing transition; subclasses may override it to tolerate unknown
		// elements.
		throw new RuntimeException("No transition defined between " + parent
				+ " and " + child + ".");
	}

	protected void startElement(Element startElement, int variant,
			Object parentValue) throws Exception {
		preStartElementAction(startElement.m_name, startElement.m_prefix,
				m_localAttributes, startElement.m_isTerminal, variant,
				parentValue);

		// The returned value becomes the element's m_value and is passed as parentValue to its
		// children's actions.
		m_currentElement = startElementAction(startElement.m_name,
				startElement.m_prefix, m_localAttributes,
				startElement.m_isTerminal, variant, parentValue);

		postStartElementAction(startElement.m_name, startElement.m_prefix,
				m_localAttributes, startElement.m_isTerminal, variant,
				parentValue);
	}

	protected void endElement(Element endElement, Element parentElement)
			throws Exception {

		// m_child still holds the closing element's variant here, because closeElements restores
		// the parent's states only after this call.
		preEndElementAction(endElement.m_prefix, endElement.m_name, m_child,
				parentElement != null ? parentElement.m_value : null,
				endElement.m_value);

		endElementAction(endElement.m_prefix, endElement.m_name, m_child,
				parentElement != null ? parentElement.m_value : null,
				endElement.m_value);

		postEndElementAction(endElement.m_prefix, endElement.m_name, m_child,
				parentElement != null ? parentElement.m_value : null,
				endElement.m_value);
	}

	/**
	 * accessor for parent element's name. Could be null if it's current
	 * Element's name has been illegal and the parser is unwinding the stack.
	 */
	protected final QName getParentElementName() {
		QName name = null;

		if (!m_stateStack.isEmpty()) {
			// During end actions the closing element has already been popped, so this returns its
			// parent's name; during start actions it returns the element being started.
			name = (m_stateStack.peek()).m_name;
		}

		return name;
	}

	//
	// look for the state which resides in the same place in the array as
	// the specified symbol param
	//
	private int findStartState(int symbol) {

		int state = INVALID;
		// Linear scan over the symbol/state pairs; it stops at the first matching pair whose state
		// is not negative, and returns INVALID when no pair matches.
		for (int size = 0; state < 0 && size < m_startStates.length; size += 2) {
			if (m_startStates[size] == symbol) {
				state = m_startStates[size + 1];
			}
		}

		return state;
	}

	@Override
	protected void cleanup() {
		super.cleanup();

		// Clears the collected attributes so they do not keep their data reachable after parsing.
		m_localAttributes.clear(); // get rid of strong references
	}

	/*
	 * Element is a data class which associates parent state, child state, and
	 * other data with an element storage event.
	 */
	protected static final class Element {
		/**
		 * Symbol id that transition stored as m_parent, or INVALID when a non-root element opens
		 * without a parent.
		 */
		protected int m_parentState;

		/**
		 * Variant chosen by transition; it is restored into m_child when a child of this element
		 * closes.
		 */
		protected int m_childState;

		protected int m_nodeId;

		protected CharArrayReference m_prefix;

		protected QName m_name;

		/**
		 * Set from the isLastPart flag of the element event and passed to the start actions.
		 */
		protected boolean m_isTerminal;

		/**
		 * Value returned by startElementAction; it is handed to end actions and to text and child
		 * actions.
		 */
		protected Object m_value;

		/**
		 * Set when the symbol fell outside its parent's machine row, or when it had no transition
		 * under a wildcard parent.
		 */
		protected boolean m_isWildcard;

		public Element(int nodeId, QName name, CharArrayReference prefix,
				Object value, boolean isTerminal) {
			m_nodeId = nodeId;
			m_prefix = prefix;
			m_name = name;
			m_value = value;
			m_isTerminal = isTerminal;
		}

		@Override
		public String toString() {
			return "element " + m_name + " --> " + m_value;
		}
	}

}
