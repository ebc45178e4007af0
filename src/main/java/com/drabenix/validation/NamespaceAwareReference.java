package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharacterClasses;
import com.drabenix.xml.parser.PrefixMapping;
import com.drabenix.xml.types.AbstractQualifiedType;
import com.drabenix.xml.types.TypedValue;

/**
 * Extension of CharArraySequence which knows about namespaces.  The
 * intended use is to avoid performing name comparisions between names
 * which are not candidate qualified name values and names which are
 * qualified names.  In other words, it avoids some of the overhead of
 * performing qualified name comparision.
 */
public class NamespaceAwareReference extends CharArraySequence {

	/**
	 * Flag indicating whether the sequence can take the form of a QName.
	 */
	private boolean m_isPotentiallyQualified;

	/**
	 * The namespace associated with the prefix of the sequence.
	 */
	private CharArrayReference m_namespace;
	
	/**
	 * Constructor.
	 * 
	 * @param reference			The characters of the sequence
	 * @param isQualified		Whether the value may be a qualified name
	 * @param namespace			Namespace associated with the prefix, if any
	 */
	private NamespaceAwareReference(CharArrayReference reference, boolean isQualified,
							 CharArrayReference namespace) {
		// invoke superclass constructor
		super(reference.getArray(), reference.getOffset(), reference.getLength());
		m_isPotentiallyQualified = isQualified;
		m_namespace = namespace;
	}

	/**
	 * @see com.drabenix.util.CharArraySequence#copy(boolean)
	 */
	public CharArrayReference copy(boolean deep) {
		// The copy keeps the qualification flag and shares the same namespace reference.
		return new NamespaceAwareReference(super.copy(deep), m_isPotentiallyQualified, m_namespace);
	}

	/**
	 * Static factory method for this object.
	 * 
	 * @param context			Context in which the operation is executed.
	 * @param namespaceContext	Object responsible for returning namespace
	 * 							information from a prefix reference.
	 * @param value				The value of the sequence
	 * @return					A newly instantiated sequence
	 */
	public static NamespaceAwareReference create(final Object context, final PrefixMapping namespaceContext, final CharArrayReference value) {
		// parsing state: 64 = start character class, 128 = following character class
		int state = 64;
		// Becomes false at the first character outside the expected class, and the scan then
		// stops.
		boolean qualifiable = true;

		// get length
		int length = value.length();
		
		// Parse string to see if it's a qualified sequence.
		CharArrayReference prefix = CharArrayReference.NULL_REFERENCE;
		char c;
		CharArrayReference namespace = null;
		
		int i = 0;
		// An empty value skips the loop and stays qualifiable with a null namespace.
		while (qualifiable && i < length) {
			c = value.charAt(i);
			
			// A colon at index 0 is not a prefix separator and goes to the class check. The first
			// later colon takes everything before it as the prefix; a further colon fails the class
			// check. The state is reset so the local part must again begin with a start character.
			if (i > 0 && c == ':' && prefix == CharArrayReference.NULL_REFERENCE) {
				prefix = value.getSubSequence(0, i);
				namespace = namespaceContext.get(context, prefix, Integer.MAX_VALUE);
				state = 64;
			}
			else if (CharacterClasses.isOfType(c, (short) state)) {
				state = 128;
			}
			else {
				qualifiable = false;
				namespace = null;
			}
			
			i++;
		}
		
		// The prefix is needed only for the lookup above.
		prefix.release();
		
		return new NamespaceAwareReference(value, qualifiable, namespace);
	}

	/**
	 * Indicates whether the sequence could represent a QName.
	 * 
	 * @return					True if the sequence could represent a qualified
	 * 							name, false otherwise
	 */
	public final boolean isPotentiallyQualified() {
		return m_isPotentiallyQualified;
	}

	/**
	 * Obtains the namespace associated with the sequence.
	 * 
	 * @return					The namespace associated with the sequence
	 */
	public final CharArrayReference getNamespace() {
		return m_namespace;
	}

	/**
	 * Sets the proper namespace on a TypedValue that will be compared
	 * with this reference.
	 * @param value The value used in comparision.
	 */
	public final void update(final TypedValue value) {
		// Sequences that cannot be qualified leave the value's namespace as it is.
		if (isPotentiallyQualified()) {
			
			int typeId = value.getTypeId();
			// Only qualified value types (ids 46 and 44) carry a namespace.
			if (typeId == 46 || typeId == 44) {
				((AbstractQualifiedType)value).setNamespaceURI(m_namespace);
			}
		}
	}
}
