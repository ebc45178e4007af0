package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

/*****

The KeyPatternState tracks the matching of the selector and field
XPaths of one identity constraint within a key group.  Selector states
advance as elements are entered; once a selection is complete, field
states take over and deliver the key values to the verifier of the
identity constraint.

A selection match raises the match count.  While only one selection
is active, the plain verifier receives the keys.  When selections
recurse (the match count exceeds one), the verifier is replaced by an
AggregateVerifier that keeps the keys per selection depth.

*/
public class KeyPatternState {
  /**
   * The index of this key pattern state.
   */
  protected final int m_index;

  /**
   * The corresponding identity constraint.
   */
  protected final IdentityConstraint m_identityConstraint;

  /**
   * Its keyPattern.
   */
  protected final KeyPattern m_keyPattern;

  /**
   * Its verifier.  It can be replaced as recursion occurs.
   */
  private ComponentVerifier m_verifier;

  /**
   * Its keyGroup.
   */
  protected final KeyGroup m_keyGroup;

  /**
   * The number of active selection matches for this keyPatternState.
   */
  private int m_matchCount;

  /**
   * This BitVector is indexed by a key value index.  It is cleared
   * whenever a different keyCounter is passed in, and prevents the same
   * key field from being reported more than once for the same keyCounter.
   */
  private final BitVector m_redundant;
  
  /**
   * The current keyCounter value.
   */
  private int m_keyCounter;

  /**
   * State bit masks.  The position in the XPath, the selector or field
   * index, the selector flag and, for fields, the selection match count.
   */
  private static final int SELECTOR_MASK = 0x1000;
  /**
   * State layout: bits 0-5 hold the position in the XPath, bits 6-11 the selector or field index,
   * bit 12 the selector flag, and bits 13-15 the selection match count. Field states also carry
   * the attribute flag 0x40000000 copied from a step. Each index field holds 0 to 63, and the
   * match count 0 to 7. For example, selector 2 at position 3 is 3 | (2 << 6) | 0x1000 = 0x1083.
   */
  private static final int POSITION_MASK = 0x003f;
  private static final int INDEX_MASK    = 0x0fc0;
  private static final int SELECTION_MASK = 0xe000;
  private static final int SELECTION_SHIFT = 13;
  private static final int INDEX_SHIFT = 6;

  protected KeyPatternState(int index,
                            IdentityConstraint identityConstraint,
                            KeyPattern keyPattern,
                            ComponentVerifier verifier,
                            KeyGroup keyGroup) {
    assert(identityConstraint != null):
      "KeyPatternState(): identityConstraint is null.";
    assert(keyPattern != null):
      "KeyPatternState(): keyPattern is null.";
    assert(verifier != null):
      "KeyPatternState(): verifier is null.";
    assert(keyGroup != null):
      "KeyPatternState(): keyGroup is null.";

    m_index = index;
    m_identityConstraint = identityConstraint;
    m_keyPattern = keyPattern;
    // This starts as the plain verifier. checkVerifyRecursive replaces it the first time
    // selections recurse, and it is never set back.
    m_verifier = verifier;
    m_keyGroup = keyGroup;
    m_redundant = new BitVector();
  }

  public final int getIndex() {
    return m_index;
  }

  /**
   * markKey lowers the count when a selection ends. While the count is above one, keys are filed
   * per selection depth instead of going to the plain verifier.
   */
  public final void bumpMatchCount() {
    m_matchCount++;
  }

  public final KeyGroup getKeyGroup() {
    return m_keyGroup;
  }

  /**
   * Set the initial state for the KeyPatternState: one MatchState
   * for each selector.
   *
   * @return The list of initial MatchStates, with head appended.
   */

  public final MatchState start(MatchState head) {
    MatchState markState;

    // States are prepended, so the result lists the last selector first and head last; with three
    // selectors the order is 2, 1, 0, head. All start at position 0. A state for selector 0 is
    // made even when the selector count is zero.
    int selectorCount = m_keyPattern.m_selectorCount;

    int first = 0
      | (0 << INDEX_SHIFT)
      | SELECTOR_MASK;
    markState = new MatchState(this, first, head);

    for (int ii = 1; ii < selectorCount; ii++) {
      first = 0
        | (ii << INDEX_SHIFT)
        | SELECTOR_MASK;
      markState = new MatchState(this, first, markState);
      // Don't set m_isSelection here.
    }

    return markState;
  }

  /**
   * Advance the states of selectors (matching the selection) and then
   * advance the field states (when the selection is made).
   *
   * @param validationContext
   * @param ii The matchState to advance.
   * @param thisName The name of the element just entered.
   * @param thisType The element's TypeAnnotation.
   * @param thisDepth The depth of the element.
   *
   * @return The list of new MatchStates.
   */
  public final MatchState element(ValidationContext validationContext,
                                  int ii,
                                  QName thisName,
                                  TypeAnnotation thisType,
                                  int thisDepth)
    throws ValidationException {
    assert(validationContext != null):
      "KeyPatternState::element(): validationContext is null.";
    assert(thisName != null):
      "KeyPatternState::element(): name is null.";
    assert(thisType != null):
      "KeyPatternState::element(): type is null.";
    
    boolean elementMatch = false;
    MatchState markState = null;
    // A set selector flag means the selection is still being matched; otherwise ii is a field
    // state.
    if ((ii & SELECTOR_MASK) == SELECTOR_MASK) {
      // Selection matching.
      int index = (ii & POSITION_MASK) + 1;
      int which = (ii & INDEX_MASK) >> INDEX_SHIFT;
      assert((which >= 0) &&
             (which < m_keyPattern.m_selector.length)):
        "KeyPatternState::element(): selection out of range.";
      int[] selector = m_keyPattern.m_selector[which];
      assert(selector != null):
        "KeyPatternState::element(): selector is null.";
      assert(index < selector.length):
        "KeyPatternState::element(): position too far!";
      int item = selector[index];
      if (item == 0) {
        // Selection is on any element.
        elementMatch = true;
      } else if (item == Integer.MAX_VALUE) {
        // Optional .// ".//" is coded as ".//|child"
        // so we must check three state choices:
        // - read the next state and match on it
        // - read both and match on the child
        // - retry .// without reading anything.
        assert(index < selector[0]):
          "KeyPatternState::element(): can't have a leading .// without another symbol.";
        // keep the retry state
        markState = new MatchState(this, ii, markState);
        // The retry state above keeps ii unchanged, so .// can absorb this element and still try
        // the same step on a deeper one. When the step after .// matches, both steps are passed:
        // once here and once more below.
        item = selector[index + 1];
        if ((item == 0) || (item == thisName.getUniqueId())) {
          index++;
          ii++;
          elementMatch = true;
        } else if ((item & 0x20000000) != 0) {
          // A namespace step: the low 28 bits index m_namespaces.
          int namespaceIndex = item & 0xfffffff;
          CharArrayReference namespace = m_keyPattern.m_namespaces[namespaceIndex];
          if (namespace.equals(thisName.getNamespaceURI())) {
            index++;
            ii++;
            elementMatch = true;
          }
        }
      } else if ((item & 0x20000000) != 0) {
        // Match a namespace.
        int namespaceIndex = item & 0xfffffff;
        // Bit 0x20000000 flags a namespace step; the low 28 bits index m_namespaces.
        CharArrayReference namespace = m_keyPattern.m_namespaces[namespaceIndex];
        elementMatch = namespace.equals(thisName.getNamespaceURI());
      } else {
        // Match an element type.
        elementMatch = thisName.getUniqueId() == item;
      }

      if (elementMatch) {

        ii++;

        // selector[0] is the step count, so an index equal to it means the last selector step just
        // matched.
        if (index == selector[0]) {
          // Selection complete: create a state for every field.

          // Only the first field state marks the selection.
          boolean markFirst = true;

          // Only the first field state carries the selection flag, so the list holds one selection
          // marker per completed selection, whatever the field count. The matched selector state
          // is not added again.
          for (int jj = 0; jj < m_keyPattern.m_fieldCount; jj++) {
            int[] field = m_keyPattern.m_fields[jj];
            boolean markBasic = false;

            int field0 = field[0];
            // A field with no steps selects the selected element itself. Its state becomes a key
            // state at once, but only when the type check passes.
            if (field0 == 0) {
              // The field selects the current element itself,
              // so its type must be simple.
              SchemaComponent schemaType = thisType.getSchemaType();
              SchemaComponent baseType = schemaType.getBase();
              int schemaClass = schemaType.getClassId();
              int baseClass = (baseType != null) ? baseType.getClassId() : -1;

              // Reject a complex type not based on a simple type,
              // or a type based on a complex type.
              if (((schemaClass == ComplexType.CLASS)&&
                   (baseClass != SimpleType.CLASS)) ||
                  (baseClass == ComplexType.CLASS)) {
                validationContext.error(ValidationConstraint.keyFieldNotSimple(
                              m_identityConstraint.getField(jj).toString(), 
                              m_identityConstraint.getName().toString(),
                              thisType.getSchemaType().toString()));
              } else {
                markBasic = true;      
              }
            }

            // Field state: field index, attribute flag of the field
            // and the selection match count.
            int which2 = 0
              | (jj << INDEX_SHIFT)
              | (field[1] & 0x40000000)
              | (m_matchCount << SELECTION_SHIFT);

            // The match count stored here is read back as markDepth in attribute and elementValue
            // to file the key under this selection. Example: field 1 with a count of 2 gives (1 <<
            // 6) | (2 << 13) = 0x4040, plus 0x40000000 for an attribute field.
            markState = new MatchState(this,
                                       markFirst,
                                       markBasic,
                                       which2,
                                       markState);
            markFirst = false;
          }
          
          return markState;
        } else {

          // selection continuing.
          markState = new MatchState(this, ii, markState);
        }
      }

    } else {
      // Field matching.

      int index = (ii & POSITION_MASK) + 1;
      int which = (ii & INDEX_MASK) >> INDEX_SHIFT;
      int[] field = m_keyPattern.m_fields[which];

      {
        // Match the element name.
        int item = field[index];
        if (item == 0) {
          // Select any element.
          elementMatch = true;
        } else if (item == Integer.MAX_VALUE) {
          // Optional .// ".//" is coded as ".//|child"
          // so we must check three state choices:
          // - read the next state and match on it
          // - read both and match on the child
          // - retry .// without reading anything.
          assert(index < field[0]):
            "KeyPatternState::element(): can't have a leading .// without another symbol.";
          // keep the retry state, before ii passes the .// step
          markState = new MatchState(this, ii, markState);
          int item2 = field[index + 1];
          if ((item2 == 0) || (item2 == thisName.getUniqueId())) {
            // We read the next state and match on it.
            index++;
            ii++;
            elementMatch = true;
          } else if ((item2 & 0x60000000) == 0x20000000) {
            // Match a namespace.
            int namespaceIndex = item2 & 0xfffffff;
            CharArrayReference namespace = m_keyPattern.m_namespaces[namespaceIndex];
            if (namespace.equals(thisName.getNamespaceURI())) {
              index++;
              ii++;
              elementMatch = true;
            }
          }
        } else if ((item & 0x20000000) != 0) {
          // Match a namespace.
          int namespaceIndex = item & 0xfffffff;
          CharArrayReference namespace = m_keyPattern.m_namespaces[namespaceIndex];
          elementMatch = namespace.equals(thisName.getNamespaceURI());
        } else {
          // Match an element type.
          elementMatch = thisName.getUniqueId() == item;
        }
      }

      if (elementMatch) {
        
        ii++;

        // field[0] is the step count; reaching it means the element named by the field has been
        // entered.
        if (index == field[0]) {
          // Field complete: the element must have simple content.

          SchemaComponent schemaType = thisType.getSchemaType();
          SchemaComponent baseType = schemaType.getBase();
          int schemaClass = schemaType.getClassId();
          int baseClass = (baseType != null) ? baseType.getClassId() : -1;

          // Reject a complex type, or a type based on a complex type,
          // without simple content.
          if (((schemaClass == ComplexType.CLASS)&&
               (!((ComplexType) schemaType).isSimpleContent())) ||
              ((baseClass == ComplexType.CLASS)&&
               (!((ComplexType) schemaType.getBase()).isSimpleContent()))) {
            validationContext.error(ValidationConstraint.keyFieldNotSimple(
                                  m_identityConstraint.getField(which).toString(), 
                                  m_identityConstraint.getName().toString(),
                                  thisType.getSchemaType().toString()));
          } else {   

            // Key state: field index, attribute flag of the field
            // and the selection match count.
            int rest = 0
              | (which << INDEX_SHIFT)
              | (field[1] & 0x40000000)
              | (m_matchCount << SELECTION_SHIFT);
            // This is a key state at position 0, not a selection marker. elementValue reads only
            // its field index and depth.
            markState = new MatchState(this,
                                       false,
                                       true,
                                       rest,
                                       markState);
            return markState;
          }
        }

        // Field continues.
        int leaf = (field[index + 1] & 0x40000000);
        // The next step's attribute flag marks this state as waiting for an attribute, which the
        // attribute method then matches.
        markState = new MatchState(this, ii | leaf, markState);
      }
    }
    return markState;
  }

  /**
   * Advance the field states (ending in an attribute key).
   *
   * @param validationContext
   * @param keyCounter The counter used to reset the redundancy check
   * for a new element.
   * @param ii The matchState to advance.
   * @param thisName The name of the attribute.
   * @param thisValue The attribute's typed value.
   */
  public final void attribute(ValidationContext validationContext,
                              int keyCounter,
                              int ii,
                              QName thisName,
                              TypedValue thisValue)
    throws ValidationException {
    assert(validationContext != null):
      "KeyPatternState::attribute(): validationContext is null.";
    assert(thisName != null):
      "KeyPatternState::attribute(): name is null.";
    assert(thisValue != null):
      "KeyPatternState::attribute(): value is null.";

    assert((ii & SELECTOR_MASK) == 0):
      "KeyPatternState::attribute(): attributes not allowed in selectors.";
    assert((ii & 0x40000000) == 0x40000000):
      "KeyPatternState::attribute(): not even an attribute test!";

    // keyCounter changes for each new element, so the redundancy bits only suppress repeats within
    // one element.
    if (this.m_keyCounter != keyCounter) {
      // Reset the redundancy check for the new element.
      m_keyCounter = keyCounter;
      m_redundant.clear();
    }

    // Perform the comparison.
    int index = ii & POSITION_MASK;
    int which = (ii & INDEX_MASK) >> INDEX_SHIFT;
    // Here the position is the count of matched steps, so the attribute step sits at index + 1.
    // markDepth is the selection count recorded when the field state was made.
    int markDepth = (ii & SELECTION_MASK) >> SELECTION_SHIFT;

    // The attribute step follows the current position, or the .// there, whose code also carries
    // the attribute flag; drop the flag.
    int step = index + 1;
    if (m_keyPattern.m_fields[which][step] == KeyPattern.LEADING_ANY) step++;
    int field = m_keyPattern.m_fields[which][step] & 0xbfffffff;
    boolean match = false;

    // Zero, once the attribute flag is cleared, matches any attribute name.
    if (field == 0) {
      // Select any attribute.
      match = true;
    } else if ((field & 0x20000000) != 0) {
      // Match a namespace.
      int namespaceIndex = field & 0xfffffff;
      CharArrayReference namespace = m_keyPattern.m_namespaces[namespaceIndex];
      match = namespace.equals(thisName.getNamespaceURI());
    } else {
      // Match an attribute type.
      match = thisName.getUniqueId() == field;
    }

    if (match) { // got it!
      assert(m_matchCount > 0):
        "KeyPatternState::attribute(): can't key without a selection match.";
      int keyIndex = m_keyPattern.getKeyIndex(which);
      // With recursive selections the key goes to the AggregateVerifier under the recorded depth;
      // otherwise it goes straight to the plain verifier. Attribute keys never consult the
      // redundancy bits.
      if (m_matchCount > 1) {
        checkVerifyRecursive().key(validationContext,
                                   markDepth,
                                   keyIndex,
                                   thisValue);
      } else {
        m_verifier.key(validationContext, keyIndex, thisValue);
      }
    }
  }

  /**
   * Advance the field states (ending in an element key).
   *
   * @param validationContext
   * @param keyCounter The counter used to reset the redundancy check
   * for a new element.
   * @param ii The matchState to advance.
   * @param thisValue The parsed simple content.
   */
  public final void elementValue(ValidationContext validationContext,
                                 int keyCounter,
                                 int ii,
                                 TypedValue thisValue)
    throws ValidationException {
    assert(validationContext != null):
      "KeyPatternState::elementValue(): validationContext is null.";
    assert(thisValue != null):
      "KeyPatternState::elementValue(): value is null.";

    if (this.m_keyCounter != keyCounter) {
      // Reset the redundancy check for the new element.
      m_keyCounter = keyCounter;
      m_redundant.clear();
    }

    // Perform the comparison.
    int which = (ii & INDEX_MASK) >> INDEX_SHIFT;
    int keyIndex = m_keyPattern.getKeyIndex(which);

    int markDepth = (ii & SELECTION_MASK) >> SELECTION_SHIFT;
    assert(m_matchCount > 0):
      "KeyPatternState::elementValue(): can't key without a selection.";
    // Only the single-selection path uses the redundancy bits. A repeated key index before
    // keyCounter changes is dropped silently rather than reported as a second value.
    if (m_matchCount > 1) {
      checkVerifyRecursive().key(validationContext,
                                 markDepth,
                                 keyIndex,
                                 thisValue);
    } else {
      if (!m_redundant.test(keyIndex)) {
        // Report each key field only once per keyCounter.
        m_redundant.set(keyIndex);
        m_verifier.key(validationContext, keyIndex, thisValue);
      }
    }
  }

  /**
   * Ends the current selection: verifies the collected key sequence
   * and registers it with the key group.
   */
  public final void markKey(ValidationContext validationContext) throws ValidationException {
    // Verifies the innermost open selection at depth m_matchCount - 1. The count is lowered only
    // afterwards, so the depth is read before the decrement.
    if (m_matchCount > 1) {
      checkVerifyRecursive().verify(validationContext,
                                           m_matchCount - 1,
                                           m_keyGroup);
    } else {
      // After a replacement this is the AggregateVerifier, so a count of one also goes through it.
      m_verifier.verify(validationContext, m_keyGroup);
      // Cleared so that the next selection starts with no values.
      m_verifier.clear();
    }
    m_matchCount--;
  }

  /**
   * This method is called when an enclosing KeyGroup is done.
   * At this point we have all the keys and the keyrefs and need
   * to map keyrefs to keys to ensure referential integrity.
   */
  public final void verify(ValidationContext validationContext) throws ValidationException {
    // A keyref's state shares the group of the key it refers to, which the key's state verifies.
    if (m_identityConstraint.isKeyConstraint()) m_keyGroup.verify(validationContext);
  }

  /**
   * Returns the number of active selection matches.
   */
  public final int getMatchCount() {
    return m_matchCount;
  }

  /**
   * KeyVerifiers return false here, so the first recursion wraps the current verifier together
   * with its collected values; later calls return the same wrapper. The cast relies on a
   * recursion-capable verifier implementing RecursiveComponentVerifier.
   */
  private RecursiveComponentVerifier checkVerifyRecursive() {
    if (!m_verifier.isRecursiveCapable()) {
      m_verifier = new AggregateVerifier(m_identityConstraint, m_verifier);
    }
    return (RecursiveComponentVerifier) m_verifier;
  }
}
