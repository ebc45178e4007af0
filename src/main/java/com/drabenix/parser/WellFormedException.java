/*
 * Builds well-formedness errors for the XML parser. A static table maps each error code string to
 * a LocaleMessages object that holds its English message template. Each static factory method
 * creates an exception for one code and stores the values for that template's numbered
 * placeholders. The table is filled once during class initialization and is only read afterwards:
 * isInternationalizable, isUserFacing and getUnformatedMessage each look it up with the code kept
 * in the inherited m_errorCode. Templates are returned with their placeholders intact and the
 * values are exposed separately through getArguments, so no substitution happens in this class.
 */
package com.drabenix.parser;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.XpException;

/**
 * Well-formedness errors raised by the XML parser, each with its
 * error code, message template and message arguments.
 */ 
public class WellFormedException extends XpException {
	// class data
	private static final java.util.Map<String, LocaleMessages> m_codeMap = new java.util.HashMap<String, LocaleMessages>();

	static {
		// Each entry takes the same three steps: create a LocaleMessages for the code, register it
		// under that same code string, then add the en_us template. The variable lm is reused for
		// every entry, and the code string is typed twice, so the constructor argument and the map
		// key must be kept identical when entries are added or edited.
		LocaleMessages lm = new LocaleMessages("xp-wellformed-00001", true, true);
		// Registering before the message is added is harmless because the map holds a reference to
		// this same object, so the template added on the next line is visible through any later
		// lookup.
		m_codeMap.put("xp-wellformed-00001", lm);
		// Only the en_us locale receives a template for any code in this block. Placeholders are
		// numbered in the same order as the values that the matching factory adds to its argument
		// list.
		lm.addMessage("en_us", "Illegal character [{0}] found in prolog of XML document,");
		lm = new LocaleMessages("xp-wellformed-00002", true, true);
		m_codeMap.put("xp-wellformed-00002", lm);
		lm.addMessage("en_us", "Attribute [{0}] is not legal in the XML declaration.");
		lm = new LocaleMessages("xp-wellformed-00003", true, true);
		m_codeMap.put("xp-wellformed-00003", lm);
		lm.addMessage("en_us", "The required 'version' attribute was not found in the XML declaration.");
		lm = new LocaleMessages("xp-wellformed-00004", true, true);
		m_codeMap.put("xp-wellformed-00004", lm);
		lm.addMessage("en_us", "Illegal character [{0}].");
		lm = new LocaleMessages("xp-wellformed-00005", true, true);
		m_codeMap.put("xp-wellformed-00005", lm);
		lm.addMessage("en_us", "Neither 'xml' nor 'XML' may appear in a processing instruction target [{0}].");
		lm = new LocaleMessages("xp-wellformed-00006", true, true);
		m_codeMap.put("xp-wellformed-00006", lm);
		lm.addMessage("en_us", "Illegal sequence '--' in comment.");
		lm = new LocaleMessages("xp-wellformed-00007", true, true);
		m_codeMap.put("xp-wellformed-00007", lm);
		lm.addMessage("en_us", "The DOCTYPE declaration cannot appear more than once in a single document.");
		lm = new LocaleMessages("xp-wellformed-00008", true, true);
		m_codeMap.put("xp-wellformed-00008", lm);
		lm.addMessage("en_us", "Document missing root element.");
		lm = new LocaleMessages("xp-wellformed-00009", true, true);
		m_codeMap.put("xp-wellformed-00009", lm);
		lm.addMessage("en_us", "Expecting comment, element or processing-instruction.");
		lm = new LocaleMessages("xp-wellformed-00010", true, true);
		m_codeMap.put("xp-wellformed-00010", lm);
		lm.addMessage("en_us", "Illegal character in name [{0}].");
		lm = new LocaleMessages("xp-wellformed-00011", true, true);
		m_codeMap.put("xp-wellformed-00011", lm);
		// Two placeholders: mismatchedElement adds the end tag name first and the start tag name
		// second, matching {0} and {1}.
		lm.addMessage("en_us", "End tag [{0}] did not match start tag [{1}].");
		lm = new LocaleMessages("xp-wellformed-00012", true, true);
		m_codeMap.put("xp-wellformed-00012", lm);
		lm.addMessage("en_us", "DOCTYPE name must match root element name.");
		lm = new LocaleMessages("xp-wellformed-00013", true, true);
		m_codeMap.put("xp-wellformed-00013", lm);
		lm.addMessage("en_us", "Unterminated CDATA section.");
		lm = new LocaleMessages("xp-wellformed-00014", true, true);
		m_codeMap.put("xp-wellformed-00014", lm);
		lm.addMessage("en_us", "Unexpected end of file.");
		lm = new LocaleMessages("xp-wellformed-00015", true, true);
		m_codeMap.put("xp-wellformed-00015", lm);
		lm.addMessage("en_us", "Non-unique attribute [{0}].");
		lm = new LocaleMessages("xp-wellformed-00016", true, true);
		m_codeMap.put("xp-wellformed-00016", lm);
		// This template starts with the same bracketed label that illegalCharacterEntity passes as
		// the rule to the constructor. The same pairing holds for codes 00032 and 00033.
		lm.addMessage("en_us", "[WFC: Legal Character]:Illegal character entity [{0}].");
		lm = new LocaleMessages("xp-wellformed-00017", true, true);
		m_codeMap.put("xp-wellformed-00017", lm);
		lm.addMessage("en_us", "Prefix [{0}] is not mapped to any namespace.");
		lm = new LocaleMessages("xp-wellformed-00018", true, true);
		m_codeMap.put("xp-wellformed-00018", lm);
		// {1} receives the int that attributeTooLarge takes as its length parameter, boxed as an
		// Integer.
		lm.addMessage("en_us", "The size of attribute [{0}] exceeds the size limitation of [{1}] characters.");
		lm = new LocaleMessages("xp-wellformed-00019", true, true);
		m_codeMap.put("xp-wellformed-00019", lm);
		lm.addMessage("en_us", "Unexpected sequence of characters [{0}].");
		lm = new LocaleMessages("xp-wellformed-00020", true, true);
		m_codeMap.put("xp-wellformed-00020", lm);
		lm.addMessage("en_us", "Entity [{0}] not terminated.");
		lm = new LocaleMessages("xp-wellformed-00021", true, true);
		m_codeMap.put("xp-wellformed-00021", lm);
		// {0} is the entity name and {1} the name shown after 'in'; entityDeclaredOriginator adds
		// them in that order.
		lm.addMessage("en_us", "Entity [{0}] in [{1}] must be declared in a document with standalone='yes'.");
		lm = new LocaleMessages("xp-wellformed-00022", true, true);
		m_codeMap.put("xp-wellformed-00022", lm);
		lm.addMessage("en_us", "Entity [{0}] must be declared.");
		lm = new LocaleMessages("xp-wellformed-00023", true, true);
		m_codeMap.put("xp-wellformed-00023", lm);
		lm.addMessage("en_us", "The '<' character may not appear in the value of attribute [{0}].");
		lm = new LocaleMessages("xp-wellformed-00024", true, true);
		m_codeMap.put("xp-wellformed-00024", lm);
		lm.addMessage("en_us", "Illegal value [{0}] for xsi:nil attribute.");
		lm = new LocaleMessages("xp-wellformed-00025", true, true);
		m_codeMap.put("xp-wellformed-00025", lm);
		lm.addMessage("en_us", "The namespace prefix [{0}] is not mapped to any namespace URI in xsi:type attribute.");
		lm = new LocaleMessages("xp-wellformed-00026", true, true);
		m_codeMap.put("xp-wellformed-00026", lm);
		lm.addMessage("en_us", "Document contains multiple root elements [{0}], [{1}].");
		lm = new LocaleMessages("xp-wellformed-00027", true, true);
		m_codeMap.put("xp-wellformed-00027", lm);
		lm.addMessage("en_us", "External resource identifier {0}] not recognized.");
		lm = new LocaleMessages("xp-wellformed-00028", true, true);
		m_codeMap.put("xp-wellformed-00028", lm);
		lm.addMessage("en_us", "The character sequence ']]>' may not appear in text content.");
		lm = new LocaleMessages("xp-wellformed-00029", true, true);
		m_codeMap.put("xp-wellformed-00029", lm);
		lm.addMessage("en_us", "[{0}] appears out of order in XML declaration. Version must precede encoding which must precede standalone.");
		lm = new LocaleMessages("xp-wellformed-00030", true, true);
		m_codeMap.put("xp-wellformed-00030", lm);
		lm.addMessage("en_us", "[{0}] is not matched.");
		lm = new LocaleMessages("xp-wellformed-00031", true, true);
		m_codeMap.put("xp-wellformed-00031", lm);
		lm.addMessage("en_us", "Standalone value [{0}] in XML declaration is invalid. Must be 'yes' or 'no'.");
		lm = new LocaleMessages("xp-wellformed-00032", true, true);
		m_codeMap.put("xp-wellformed-00032", lm);
		lm.addMessage("en_us", "[WFC: No External Entity References]:Attribute [{0}] may not contain an indirect reference to external entity [{1}].");
		lm = new LocaleMessages("xp-wellformed-00033", true, true);
		m_codeMap.put("xp-wellformed-00033", lm);
		lm.addMessage("en_us", "[WFC: No Recursion]:Entity [{0}] contains a recursive reference to itself.");
		lm = new LocaleMessages("xp-wellformed-00034", true, true);
		m_codeMap.put("xp-wellformed-00034", lm);
		lm.addMessage("en_us", "External entity [{0}] may not appear in attribute value.");
		lm = new LocaleMessages("xp-wellformed-00035", true, true);
		m_codeMap.put("xp-wellformed-00035", lm);
		lm.addMessage("en_us", "Entity [{0}] in attribute value was referenced before being declared.");
		lm = new LocaleMessages("xp-wellformed-00036", true, true);
		m_codeMap.put("xp-wellformed-00036", lm);
		lm.addMessage("en_us", "Unparsed entity [{0}] cannot appear in location [{1}].");
		lm = new LocaleMessages("xp-wellformed-00037", true, true);
		m_codeMap.put("xp-wellformed-00037", lm);
		lm.addMessage("en_us", "The required 'encoding' attribute was not found in the text declaration [{0}].");
		lm = new LocaleMessages("xp-wellformed-00038", true, true);
		m_codeMap.put("xp-wellformed-00038", lm);
		lm.addMessage("en_us", "System identifier [{0}] cannot contain a fragment identifier.");
		lm = new LocaleMessages("xp-wellformed-00039", true, true);
		m_codeMap.put("xp-wellformed-00039", lm);
		// Three placeholders, filled by noEnumeratedValues with the attribute name and then two
		// boxed ints for the line and the position.
		lm.addMessage("en_us", "Attribute definition [{0}] with enumerated type contained no enumerated values. Line [{1}], Position [{2}].");
		lm = new LocaleMessages("xp-wellformed-00040", true, true);
		m_codeMap.put("xp-wellformed-00040", lm);
		lm.addMessage("en_us", "Whitespace may not precede XML or Text declaration.");
		// Codes continue at 10001 instead of 00041. Every lookup uses the exact string, so the gap
		// in numbering has no effect on behaviour.
		lm = new LocaleMessages("xp-wellformed-10001", true, true);
		m_codeMap.put("xp-wellformed-10001", lm);
		lm.addMessage("en_us", "Notation name [{0}] already exists.");
		lm = new LocaleMessages("xp-wellformed-10002", true, true);
		m_codeMap.put("xp-wellformed-10002", lm);
		lm.addMessage("en_us", "The specified type [{0}] is not a valid DTD type.");
		lm = new LocaleMessages("xp-wellformed-10003", true, true);
		m_codeMap.put("xp-wellformed-10003", lm);
		lm.addMessage("en_us", "An element's content specification may not mix choice ('|') and sequence (',') operators.");
		lm = new LocaleMessages("xp-wellformed-10004", true, true);
		m_codeMap.put("xp-wellformed-10004", lm);
		lm.addMessage("en_us", "Notation [{0}] does not exist.");
		lm = new LocaleMessages("xp-wellformed-10005", true, true);
		m_codeMap.put("xp-wellformed-10005", lm);
		lm.addMessage("en_us", "Invalid entity.");
		lm = new LocaleMessages("xp-wellformed-10006", true, true);
		m_codeMap.put("xp-wellformed-10006", lm);
		lm.addMessage("en_us", "No entity named [{0}] was defined.");
		lm = new LocaleMessages("xp-wellformed-10007", true, true);
		m_codeMap.put("xp-wellformed-10007", lm);
		lm.addMessage("en_us", "An element with name [{0}] is already declared.");
		lm = new LocaleMessages("xp-wellformed-10008", true, true);
		m_codeMap.put("xp-wellformed-10008", lm);
		lm.addMessage("en_us", "Element [{0}] may not have more than one NOTATION attribute.");
		lm = new LocaleMessages("xp-wellformed-10009", true, true);
		m_codeMap.put("xp-wellformed-10009", lm);
		lm.addMessage("en_us", "Empty element [{0}] may not have a NOTATION attribute.");
		lm = new LocaleMessages("xp-wellformed-10010", true, true);
		m_codeMap.put("xp-wellformed-10010", lm);
		lm.addMessage("en_us", "Parameter entity [{0}] is not a legal name.");
		lm = new LocaleMessages("xp-wellformed-10011", true, true);
		m_codeMap.put("xp-wellformed-10011", lm);
		lm.addMessage("en_us", "Parameter entity [{0}] may not appear within markup declaration in an internal subset.");
		lm = new LocaleMessages("xp-wellformed-10012", true, true);
		m_codeMap.put("xp-wellformed-10012", lm);
		lm.addMessage("en_us", "The value [{0}] of general entity [{1}] did not match the [content] production.");
		lm = new LocaleMessages("xp-wellformed-10013", true, true);
		m_codeMap.put("xp-wellformed-10013", lm);
		lm.addMessage("en_us", "The fragment [{0}] is not allowed in the system identifier [{1}].");
		lm = new LocaleMessages("xp-wellformed-10014", true, true);
		m_codeMap.put("xp-wellformed-10014", lm);
		lm.addMessage("en_us", "Conditional section not allowed in internal DTD subset.");
		// This is the last code registered. The table ends up with 55 distinct keys: 00001 to
		// 00040, 10001 to 10014, and 20000.
		lm = new LocaleMessages("xp-wellformed-20000", true, true);
		m_codeMap.put("xp-wellformed-20000", lm);
		lm.addMessage("en_us", "Entity [{0}] redeclared.");
	} //static

	// instance data
	private Object[] m_arguments;
	
	// class methods
	public static WellFormedException illegalCharacterInProlog(char ch) {
		// Every factory has this shape: construct with a fixed code and a rule, collect the
		// template values in a list, and store list.toArray() in m_arguments before returning. The
		// array length therefore equals the number of values added. The rule is null in all
		// factories except the three that pass a WFC label.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00001", null);
		java.util.List<Character> argList = new java.util.ArrayList<Character>();
		// The char is boxed so it can sit in an Object array. A prolog character such as '&'
		// becomes the single element that fills {0}.
		argList.add(new Character(ch));
		// toArray copies the list into a new Object[] of exactly its size, and the list itself is
		// then dropped.
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalXMLDeclarationAttribute(String attributeName) {
		// attributeName is stored as given, null included, since ArrayList accepts null elements.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00002", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(attributeName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException versionNotFound() {
		// No values are added, yet toArray still yields a zero-length array, so getArguments
		// returns an empty array rather than null for codes without placeholders.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00003", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalCharacter(char ch) {
		// Same as illegalCharacterInProlog except for the code: 00004's template does not mention
		// the prolog.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00004", null);
		java.util.List<Character> argList = new java.util.ArrayList<Character>();
		argList.add(new Character(ch));
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalPITarget(String target) {
		// This method performs no test of its own on target; it only records the whole target name
		// for {0}.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00005", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(target);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalComment() {
		// No argument, because the 00006 template names the '--' sequence itself.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00006", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException docTypeAlreadyDeclared() {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00007", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException expectingRootElement() {
		// No argument; the 00008 message is fixed text.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00008", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalNode() {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00009", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalName(String name) {
		// The full offending name is stored, not just the bad character, since the template
		// brackets the whole name.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00010", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException mismatchedElement(String endName, String startName) {
		// endName goes first, so end tag 'b' closing start tag 'a' reads 'End tag [b] did not
		// match start tag [a].' Swapping the call arguments would swap the names in the message.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00011", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(endName);
		argList.add(startName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalRootElement() {
		// No arguments, so the 00012 message does not say which DOCTYPE name and root name
		// differed.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00012", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException unterminatedCDATASection() {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00013", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException unexpectedEndOfFile() {
		// No argument; the 00014 message carries no position.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00014", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException uniqueAttribute(String name) {
		// Stores the repeated attribute name for the 00015 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00015", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalCharacterEntity(String name) {
		// Passes the label '[WFC: Legal Character]' as the rule to the superclass instead of null.
		// The same label also begins the 00016 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00016", "[WFC: Legal Character]");
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalNamespacePrefix(String prefix) {
		// The unmapped prefix alone fills {0}; no namespace URI is recorded.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00017", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(prefix);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException attributeTooLarge(String name, int length) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00018", null);
		// Declared as List<Object> because it mixes a String and an Integer. A length of 4096
		// would be stored as Integer 4096 at index 1, filling {1}.
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		argList.add(name);
		argList.add(new Integer(length));
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalSequence(String seq) {
		// seq is the character run quoted in the 00019 message.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00019", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(seq);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalEntity(String name) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00020", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException entityDeclaredOriginator(String illegalName, String legalName) {
		// illegalName fills {0} and legalName fills {1}, following the order of the 00021
		// template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00021", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(illegalName);
		argList.add(legalName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException entityDeclared(String name) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00022", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException noLAngleInAttributeValue(String name) {
		// Records only the attribute name; the template itself names the '<' character.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00023", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalXSINilValue(String value) {
		// The rejected xsi:nil value fills {0} of the 00024 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00024", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(value);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalXSITypePrefix(String prefix) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00025", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(prefix);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException singleRootNode(String root1, String root2) {
		// root1 and root2 fill the two bracketed names in the order given.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00026", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(root1);
		argList.add(root2);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException unrecognizedResource(String systemId) {
		// systemId fills the single placeholder of the 00027 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00027", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(systemId);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException invalidTextContent() {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00028", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException incorrectDeclarationOrder(String declaration) {
		// declaration names the item that appeared out of order; the 00029 template spells out the
		// required order.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00029", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(declaration);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException unmatchedElement(String element) {
		// element is the name reported as not matched in the 00030 message.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00030", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(element);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException invalidStandaloneValue(String value) {
		// value is the rejected standalone text, for example 'maybe', shown inside brackets.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00031", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(value);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException attributeValueExternalEntityIndirect(String attribute, String entity) {
		// attribute fills {0} and entity fills {1}. The rule label is passed as in
		// illegalCharacterEntity and matches the start of the 00032 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00032", "[WFC: No External Entity References]");
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(attribute);
		argList.add(entity);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException recursiveEntity(String name) {
		// Passes the '[WFC: No Recursion]' label as the rule, matching the start of the 00033
		// template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00033", "[WFC: No Recursion]");
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException externalEntityInAttribute(String name) {
		// Same single-name shape as entityReferencedBeforeDeclared, but with code 00034.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00034", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException entityReferencedBeforeDeclared(String name) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00035", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalUnparsedEntity(String name, String content) {
		// name fills {0} and content fills {1}, the location slot of the 00036 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00036", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		argList.add(content);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException encodingNotFound(String textDecl) {
		// textDecl is shown in brackets after the missing-encoding message.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00037", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(textDecl);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException fragmentInSystemIdentifier(String systemId) {
		// systemId is recorded whole, fragment included, for {0}.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00038", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(systemId);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException noEnumeratedValues(String name, int line, int offset) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-00039", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		argList.add(name);
		argList.add(new Integer(line));
		argList.add(new Integer(offset));
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException whitespaceBeforeTextDecl() {
		// No argument; the 00040 message is fixed text.
		WellFormedException wfe = new WellFormedException("xp-wellformed-00040", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException duplicateNotation(String name) {
		// Stores the notation name that was declared a second time.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10001", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(name);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException illegalType(String type) {
		// type is the rejected type text, shown in brackets by the 10002 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10002", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(type);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException mixedChoiceAndSequence() {
		// No argument; the 10003 template names both operators itself.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10003", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException notationDoesNotExist(String nName) {
		// nName is the notation name that was looked up and not found.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10004", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(nName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException invalidEntity() {
		// No argument, so the 10005 message names no entity.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10005", null);
		java.util.List<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException nonExistentEntity(String eName) {
		// eName is the entity name reported as undefined.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10006", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(eName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException duplicateElement(String localName) {
		// localName fills {0} of the 10007 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10007", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(localName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException multipleNotationAttributes(String localName) {
		// The element's local name is the only value recorded; the attribute names are not.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10008", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(localName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException noNotationOnEmptyElement(String localName) {
		// Same shape as multipleNotationAttributes, but with code 10009.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10009", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(localName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException invalidParameterEntityName(String eName) {
		// eName is the parameter entity text reported as not a legal name.
		WellFormedException wfe = new WellFormedException("xp-wellformed-10010", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(eName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException parameterEntityInInternalSubset(String eName) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-10011", null);
		// The list is declared as a Collection here rather than a List. toArray is defined on
		// Collection, so the stored array is built just as in the List-based factories.
		java.util.Collection<String> argList = new java.util.ArrayList<String>();
		argList.add(eName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException entityContentMismatch(String value, String eName) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-10012", null);
		// value comes before the entity name, because the 10012 template places the value in {0}
		// and the entity in {1}.
		java.util.Collection<String> argList = new java.util.ArrayList<String>();
		argList.add(value);
		argList.add(eName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException fragmentIdentifierNotAllowed(String value, String systemId) {
		WellFormedException wfe = new WellFormedException("xp-wellformed-10013", null);
		// value fills {0}, the fragment slot, and systemId fills {1}.
		java.util.Collection<String> argList = new java.util.ArrayList<String>();
		argList.add(value);
		argList.add(systemId);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException conditionInInternalSubset() {
		WellFormedException wfe = new WellFormedException("xp-wellformed-10014", null);
		// No argument; this still produces a zero-length array, like the other argument-free
		// factories.
		java.util.Collection<Object> argList = new java.util.ArrayList<Object>();
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	public static WellFormedException entityRedeclared(String eName) {
		// eName fills {0} of the 20000 template.
		WellFormedException wfe = new WellFormedException("xp-wellformed-20000", null);
		java.util.List<String> argList = new java.util.ArrayList<String>();
		argList.add(eName);
		wfe.m_arguments = argList.toArray();
		return wfe;
	}

	// instance methods
    public Object[] getArguments() {
        // Returns the stored array itself, not a copy, so changes to its elements are seen by this
        // exception. It is null only when the exception was built through a constructor and
        // setArguments was never called.
        return m_arguments;
    }

    public boolean isInternationalizable() {
        // A code missing from the table can occur when a constructor is called directly with an
        // arbitrary string. Such a code is treated as internationalizable.
        if (m_codeMap.get(m_errorCode) == null) {
            return true;
        }
        return (m_codeMap.get(m_errorCode).isInternationalizable());
    }

    public boolean isUserFacing() {
        // The inherited disable check takes priority over the table: once it reports true, no
        // lookup is made and false is returned.
        if (userFacingHasBeenDisabled()) {
            return false;
        }
        // Unknown codes default to user-facing, as they do in isInternationalizable.
        if (m_codeMap.get(m_errorCode) == null) {
            return true;
        }
        return (m_codeMap.get(m_errorCode).isUserFacing());
    }

	public String getUnformatedMessage(String locale) {
        // The code is looked up once for the null test and again for the message. The map is not
        // changed after class initialization, so both lookups see the same entry.
        if (m_codeMap.get(m_errorCode) == null) {
            // For an unregistered code this returns text that names the code, instead of throwing
            // or returning null.
            return "!!! No Message found for error code: " + m_errorCode + ". " + "(tlerror.jar may be out of sync)";
        }
        // The locale string is passed through unchanged. Only en_us templates are registered, so
        // the result for any other locale depends on LocaleMessages.getMessage.
        return (m_codeMap.get(m_errorCode).getMessage(locale));
	}

    public void setArguments(Object[] arguments) {
        // Replaces the array reference without copying it or checking its length against the
        // template's placeholders.
        m_arguments = arguments;
    }

    /**
     * Constructor for WellFormedException.
     * @param code
     * @param rule
     */
    public WellFormedException(String code, String rule) {
        // m_arguments is left null here. The factories set it right after construction, while
        // direct callers must use setArguments to get a non-null array.
        super(code, rule);
    }

    /**
     * Constructor for WellFormedException.
     * @param code
     * @param rule
     * @param cause
     */
    public WellFormedException(String code, String rule, Throwable cause) {
        // Same as the two-argument constructor, but it also hands cause to the superclass. None of
        // the factories in this class use this constructor.
        super(code, rule, cause);
    }

    /**
     * Fixed serialization version. Changing it makes previously serialized instances fail to
     * deserialize. m_arguments is not transient, so it is serialized along with the exception.
     */
    private static final long serialVersionUID = 1272417354L;


}
