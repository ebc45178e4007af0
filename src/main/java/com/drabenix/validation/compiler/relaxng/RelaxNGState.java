/*
 * Holds the state that RELAX NG compilation shares across handlers: the symbol table being filled,
 * the current default namespace, and the prefix scopes kept in the parser's PrefixMapping. Schema
 * element names are matched through integer codes. LOCAL_NAMES lists the RELAX NG names once for
 * the whole class, and each instance maps the parser table's ids for the same names to those
 * codes, so mapElement is a single array lookup. resolve turns a possibly prefixed name from a
 * schema attribute into a QName of the parser table.
 */
package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.PrefixMapping;

@SuppressWarnings("unchecked")
public final class RelaxNGState {
  /**
   * Codes start at 1 so that 0 in m_nameMap can mean not a RELAX NG element; the chain runs from
   * ANY_NAME 1 up to ZERO_OR_MORE 28.
   */
  private static final int NAME_BASE = 1;
  public static final int ANY_NAME = NAME_BASE;
  public static final int ATTRIBUTE = ANY_NAME + 1;
  public static final int CHOICE = ATTRIBUTE + 1;
  public static final int DATA = CHOICE + 1;
  public static final int DEFINE = DATA + 1;
  public static final int DIV = DEFINE + 1;
  public static final int ELEMENT = DIV + 1;
  public static final int EMPTY = ELEMENT + 1;
  public static final int EXCEPT = EMPTY + 1;
  public static final int EXTERNAL_REF = EXCEPT + 1;
  public static final int GRAMMAR = EXTERNAL_REF + 1;
  public static final int GROUP = GRAMMAR + 1;
  public static final int INCLUDE = GROUP + 1;
  public static final int INTERLEAVE = INCLUDE + 1;
  public static final int LIST = INTERLEAVE + 1;
  public static final int MIXED = LIST + 1;
  public static final int NAME = MIXED + 1;
  public static final int NS_NAME = NAME + 1;
  public static final int NOT_ALLOWED = NS_NAME + 1;
  public static final int ONE_OR_MORE = NOT_ALLOWED + 1;
  public static final int OPTIONAL = ONE_OR_MORE + 1;
  public static final int PARAM = OPTIONAL + 1;
  public static final int PARENT_REF = PARAM + 1;
  public static final int REF = PARENT_REF + 1;
  public static final int START = REF + 1;
  public static final int TEXT = START + 1;
  public static final int VALUE = TEXT + 1;
  public static final int ZERO_OR_MORE = VALUE + 1;
  /**
   * Id within LOCAL_NAMES of the unqualified name attribute; getAttribute turns it into the parser
   * table's QName.
   */
  public static final int ATTRIBUTE_NAME;
  private final QNameTable m_nameTable;
  private final PrefixMapping m_prefixMapping;
  /**
   * Default namespace set by ns attributes; null means no namespace.
   */
  private CharArrayReference m_namespace;
  private final RelaxNGSymbolTable m_symbolTable;
  /**
   * Indexed by parser-table unique id; holds the element code for a RELAX NG name and 0 otherwise.
   */
  private final int[] m_nameMap;
  private static final QNameTable LOCAL_NAMES = new QNameTable();

  static {
    // Names are added in the same order as the code constants, because mapLocalNames stores each
    // name's LOCAL_NAMES index as its code and mapElement's results are compared with those
    // constants.
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "anyName");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "attribute");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "choice");
    LOCAL_NAMES.get("http://relaxng.org/ns/structure/1.0", "data");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "define");
    LOCAL_NAMES.get("http://relaxng.org/ns/structure/1.0", "div");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "element");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "empty");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "except");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "externalRef");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "grammar");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "group");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "include");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "interleave");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "list");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "mixed");
    LOCAL_NAMES.get("http://relaxng.org/ns/structure/1.0", "name");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "nsName");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "notAllowed");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "oneOrMore");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "optional");
    LOCAL_NAMES.get("http://relaxng.org/ns/structure/1.0", "param");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "parentRef");
    LOCAL_NAMES.get("http://relaxng.org/ns/structure/1.0", "ref");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "start");
    LOCAL_NAMES.get("http://relaxng.org/ns/structure/1.0", "text");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "value");
    LOCAL_NAMES.get(
      "http://relaxng.org/ns/structure/1.0",
      "zeroOrMore");
    // Added after all element names, with no namespace.
    ATTRIBUTE_NAME =
      LOCAL_NAMES.get(null, "name").getUniqueId();
  }

  public RelaxNGState(ParserContext parserContext) {
    assert parserContext != null
      : "RelaxNGState(): parserContext is null.";
    m_nameTable = parserContext.getNameTable();
    m_prefixMapping = parserContext.getPrefixMapping();
    m_symbolTable = new RelaxNGSymbolTable(parserContext.getNameTable());
    m_nameMap = mapLocalNames();
  }

  public final RelaxNGSymbolTable getSymbolTable() {
    return (m_symbolTable);
  }

  public final CharArrayReference getNamespace() {
    return (m_namespace);
  }

  void setNamespace(CharArrayReference namespace) {
    m_namespace = namespace;
  }

  void scopeNamespace(
    CharArrayReference prefix,
    CharArrayReference namsepaceUri,
    int depth) {
    m_prefixMapping.put(this, prefix, namsepaceUri, depth);
  }

  void unwindNamespaces(int depth) {
    m_prefixMapping.unwind(this, depth);
  }

  public final QName resolve(
    ValidationContext validationContext,
    CharArrayReference qNameReference)
    throws TLException {
    assert qNameReference != null
    : "RelaxNGState::resolve(): name is null.";

    // Only a colon after the first character marks a prefix: x:foo splits into x and foo, while
    // :foo is looked up whole in the default namespace.
    int separatorIndex = qNameReference.indexOf(':');

    if (separatorIndex > 0) {
      CharArrayReference prefix = null;
      CharArrayReference localName = null;

      try {
        prefix = qNameReference.getSubSequence(0, separatorIndex);
        localName =
          qNameReference.getSubSequence(
            separatorIndex + 1,
            qNameReference.length());

        CharArrayReference namespaceUri =
          m_prefixMapping.get(this, prefix, Integer.MAX_VALUE);

        // If error returns instead of throwing, the local name is still looked up, with a null
        // namespace.
        if (namespaceUri == null) {
          validationContext.error(
            ValidationConstraint.invalidQnamePrefix(
              prefix.toString(),
              qNameReference.toString()));
        }

        return (m_nameTable.get(namespaceUri, localName));
      } finally {
        // Both sub-sequences are released on every exit, including when error throws.
        if (prefix != null) {
          prefix.release();
        }

        if (localName != null) {
          localName.release();
        }
      }
    } else {
      return (m_nameTable.get(m_namespace, qNameReference));
    }
  }

  /**
   * Returns a code from ANY_NAME to ZERO_OR_MORE for a RELAX NG element name, 0 for an id inside
   * the map that no such name holds, and -1 for an id outside it; getPatternHandler's default case
   * takes both 0 and -1.
   */
  public final int mapElement(QName localName) {
    assert localName != null
    : "RelaxNGState::mapElement(): element is null.";

    int elementId = localName.getUniqueId();
    // A non-zero entry must point back, through LOCAL_NAMES, to a name equal to the one asked for.
    assert (elementId < 0) || (elementId >= m_nameMap.length)
      || (m_nameMap[elementId] == 0)
      || LOCAL_NAMES.get(m_nameMap[elementId]).equals(localName)
      : "RelaxNGState::mapElement(): name mismatch -- "
      + localName
      + " != "
      + LOCAL_NAMES.get(m_nameMap[elementId]);

    return (((elementId >= 0) && (elementId < m_nameMap.length))
      ? m_nameMap[elementId]
      : -1);
  }

  /**
   * Returns the parser table's entry for the LOCAL_NAMES name with this id; for example,
   * getAttribute(ATTRIBUTE_NAME) gives the unqualified name attribute.
   */
  public final QName getAttribute(int id) {
    return (m_nameTable.add(LOCAL_NAMES.get(id)));
  }

  /**
   * First pass adds each name to the parser's table and sizes the array by the largest id it gets
   * there. The second pass stores each name's index under that table's id.
   */
  private int[] mapLocalNames() {
    int localNameCount = LOCAL_NAMES.size();
    int uniqueIdCount = 0;

    for (int index = NAME_BASE; index < localNameCount; index++) {
      QName localName = LOCAL_NAMES.get(index);
      int uniqueId = m_nameTable.add(localName).getUniqueId();

      if (uniqueId > uniqueIdCount) {
        uniqueIdCount = uniqueId;
      }
    }

    // Slots for ids that no RELAX NG name received stay 0; for example, a largest id of 67 gives
    // 68 slots.
    int[] map = new int[uniqueIdCount + 1];

    for (int index = NAME_BASE; index < localNameCount; index++) {
      // add is called again for the same name, so it must return the same id it gave in the first
      // pass.
      map[m_nameTable.add(LOCAL_NAMES.get(index)).getUniqueId()] =
        index;
    }

    return (map);
  }
}
