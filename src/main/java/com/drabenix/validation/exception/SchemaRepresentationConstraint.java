/*
 * Builds exceptions that report schema-representation violations found while reading an XML
 * Schema. Each one pairs an error code and a clause label with positional message arguments.
 * Static factory methods create an instance through one of the two constructors, collect their
 * parameters in a temporary list and store them as the private argument array, so a caller
 * normally uses a factory rather than a constructor. A static map, filled once when the class
 * loads, ties each code to an English message template whose {n} placeholders line up with index n
 * of that array. The methods at the end look up that map by the inherited error code and fall back
 * to fixed defaults when a code has no entry.
 */
package com.drabenix.validation.exception;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ValidationException, which supplies the m_errorCode field and the
 * userFacingHasBeenDisabled check used by the lookup methods at the end. The code chosen by a
 * factory is the key that joins an instance to its entry in m_codeMap.
 */
public class SchemaRepresentationConstraint extends ValidationException {
  /**
   * Shared by all instances and keyed by code string. It is declared above the static block, and
   * static initializers run in textual order, so it already holds a HashMap when that block calls
   * put. If this declaration were moved below the block, those put calls would throw
   * NullPointerException. After class loading the shown code only reads from it.
   */
  private static final Map<String, LocaleMessages> m_codeMap = new HashMap<>();

  /**
   * Holds the values for the message placeholders, in placeholder order. It stays null when a
   * constructor is called directly and nothing later calls setArguments. Every factory sets it, so
   * an instance obtained from a factory always has a non-null array here.
   */
  private Object[] m_arguments;

  /**
   * Fixed serialization id. The argument array is an instance field, so it is serialized with the
   * exception, while the static code map is not serialized.
   */
  private static final long serialVersionUID = -310349133L;

  /**
   * Leaves m_arguments null. Passes the code and clause straight to the parent constructor, and
   * several factories pass null as the clause.
   */
  public SchemaRepresentationConstraint(String errorCode, String clause) {
    super(errorCode, clause);
  }

  /**
   * Same as the two-argument form, but also hands cause to the parent so the underlying failure
   * stays attached. The import, include and pattern factories use this form when they wrap a
   * lower-level exception.
   */
  public SchemaRepresentationConstraint(String errorCode, String clause, Throwable cause) {
    super(errorCode, clause, cause);
  }

  /**
   * Code 00000, clause src-attribute.1. The one parameter becomes index 0 and appears in the
   * template as [{0}]. A null name is still stored, because ArrayList accepts null elements.
   * ArrayList.toArray returns a new Object[] sized to the list, here of length 1, so the instance
   * does not share the list. Every factory below follows the same steps: construct, fill the list,
   * store toArray(), return.
   */
  public static SchemaRepresentationConstraint attributeDefaultAndFixed(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00000", "src-attribute.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00001, clause src-attribute.2. The attribute name at index 0 prefixes the template as
   * [{0}].
   */
  public static SchemaRepresentationConstraint attributeDefaultAndUse(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00001", "src-attribute.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * The overload that takes a name uses code 00002, whose template begins with [{0}]. The
   * no-argument overload uses code 00003 instead, so the overload a caller picks decides both the
   * code and whether a name appears in the message.
   */
  public static SchemaRepresentationConstraint attributeNameAndRef(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00002", "src-attribute.3");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * For when no name is available. The code 00003 template has no placeholder, and the argument
   * array is empty (length 0) rather than null, so getArguments still returns a usable array.
   */
  public static SchemaRepresentationConstraint attributeNameAndRef() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00003", "src-attribute.3.1");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00004, clause src-attribute.3.2. One argument, the name, fills [{0}] in front of the list
   * of things that must be absent.
   */
  public static SchemaRepresentationConstraint attributeRef(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00004", "src-attribute.3.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00005. The clause is plain src-attribute with no sub-number, which matches the prefix of
   * its template.
   */
  public static SchemaRepresentationConstraint attributeType(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00005", "src-attribute");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00006, clause src-attribute_group.3. The parameter is called attributeName, but its
   * template presents it as the group taking part in the circular reference.
   */
  public static SchemaRepresentationConstraint srcAttributeGroup(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00006", "src-attribute_group.3");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00007 with a null clause. Its template has no clause prefix and places the name inside
   * the sentence, as in Global <attributeGroup> [{0}].
   */
  public static SchemaRepresentationConstraint globalAttributeGroupRef(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00007", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint localAttributeGroupName(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00008", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint srcCt1(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00009", "src-ct");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00011, clause src-element.1. This is the element counterpart of attributeDefaultAndFixed
   * and is built the same way with one argument.
   */
  public static SchemaRepresentationConstraint elementDefaultAndFixed(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00011", "src-element.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00012, clause src-element.2.1. The no-argument overload below uses code 00015 with the
   * same clause, so only the code and the argument count tell the two apart.
   */
  public static SchemaRepresentationConstraint elementNameAndRef(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00012", "src-element.2.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint elementRef(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00013", "src-element.2.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00014, clause src-element.3. The name fills [{0}].
   */
  public static SchemaRepresentationConstraint elementType(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00014", "src-element.3");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00015. Like attributeNameAndRef(), it stores an empty array, and its template has no
   * placeholder to fill.
   */
  public static SchemaRepresentationConstraint elementNameAndRef() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00015", "src-element.2.1");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00016, clause src-expredef.1. The template refers to <simpleType> or <complexType> inside
   * <redefine>.
   */
  public static SchemaRepresentationConstraint typeNameInRefdefine(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00016", "src-expredef.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00017, clause src-expredef.2. The <group> and <attributeGroup> counterpart of the
   * previous factory.
   */
  public static SchemaRepresentationConstraint groupNameInRefdefine(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00017", "src-expredef.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00018, clause src-import.1.1. Takes no parameters, so the template is complete without
   * substitution and the array has length 0.
   */
  public static SchemaRepresentationConstraint importNamespaceMatch() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00018", "src-import.1.1");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint importNoNamespace() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00019", "src-import.1.2");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00020, clause src-import.3.1. Again there are no arguments, so the message does not name
   * the namespaces involved.
   */
  public static SchemaRepresentationConstraint importNamespaceMismatch() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00020", "src-import.3.1");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00021, clause src-import.3.2. Stores an empty argument array.
   */
  public static SchemaRepresentationConstraint importNoNamespaceMismatch() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00021", "src-import.3.2");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00022. It keeps cause for chaining and stores the location at index 0. Codes 00022, 00023
   * and 00024 all use clause src-import.2.2, so only the code separates these three import
   * failures.
   */
  public static SchemaRepresentationConstraint importNotSchema(Exception cause, String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00022", "src-import.2.2", cause);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00023. Two arguments in a fixed order: attributeName at index 0 fills [{0}] and
   * schemaErrors at index 1 fills [{1}]. For example, ("a.xsd", "bad type") gives the template The
   * schema at [a.xsd] had errors [bad type] once both are substituted.
   */
  public static SchemaRepresentationConstraint importInvalidSchema(Exception cause, String attributeName, String schemaErrors) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00023", "src-import.2.2", cause);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(schemaErrors);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00024 with no cause, unlike the other two src-import.2.2 factories. location is index 0
   * and systemID is index 1, matching [{0}] and [{1}] in the template.
   */
  public static SchemaRepresentationConstraint importSchemaError(String location, String systemID) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00024", "src-import.2.2");
    List<String> args = new ArrayList<>();
    args.add(location);
    args.add(systemID);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00025, clause src-include.1.1. It keeps cause and stores one location argument.
   */
  public static SchemaRepresentationConstraint includeNotSchema(Exception cause, String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00025", "src-include.1.1", cause);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00026, clause src-include.1.2. Unlike the import counterpart, its template has only
   * [{0}], so no error text is passed.
   */
  public static SchemaRepresentationConstraint includeInvalidSchema(Exception cause, String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00026", "src-include.1.2", cause);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00027 shares clause src-include.1.1 with code 00025. Its template reports an access error
   * rather than an invalid document.
   */
  public static SchemaRepresentationConstraint includeSchemaError(Exception cause, String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00027", "src-include.1.1", cause);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint includeNamespaceMismatch(String attributeName, String targetNamespace, String schemaTargetNamespace) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00028", "src-include.2.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(targetNamespace);
    args.add(schemaTargetNamespace);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00029. Takes no parameters and stores an empty array.
   */
  public static SchemaRepresentationConstraint srcListItemTypeOrSimpleType1() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00029", "src-list-itemType-or-simpleType");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00030. Takes no parameters and stores an empty array. Its template states the rule for
   * multiple <enumeration> children.
   */
  public static SchemaRepresentationConstraint srcMultipleEnumerations() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00030", "src-multiple-enumerations");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00031, clause src-qname. The unresolved name fills [{0}].
   */
  public static SchemaRepresentationConstraint srcQName(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00031", "src-qname");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00032, clause src-redefine.2.1. The redefine factories take no cause, unlike the import
   * and include factories.
   */
  public static SchemaRepresentationConstraint redefineNotSchema(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00032", "src-redefine.2.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00033, clause src-redefine.2.2. It reports that the referenced schema contains errors,
   * and the reference fills [{0}].
   */
  public static SchemaRepresentationConstraint redefineInvalidSchema(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00033", "src-redefine.2.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00034 shares clause src-redefine.2.1 with code 00032. Its template reports an access
   * failure instead of a document that is not a schema.
   */
  public static SchemaRepresentationConstraint redefineSchemaError(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00034", "src-redefine.2.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint invalidRedefine() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00035", "src-redefine.1");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00036, clause src-redefine.3.1. The single argument names the reference whose target
   * namespace differs.
   */
  public static SchemaRepresentationConstraint redefineNamespaceMismatch(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00036", "src-redefine.3.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00037, clause src-redefine.5. The argument fills [{0}] in front of the long restriction
   * and extension rule.
   */
  public static SchemaRepresentationConstraint redefineTypeError(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00037", "src-redefine.5");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00038, clause src-redefine.7.1. The argument is the attribute group being redefined.
   */
  public static SchemaRepresentationConstraint redefineAttributeGroup(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00038", "src-redefine.7.1");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00039, clause src-resolve. Related to srcQName but uses its own code and clause.
   */
  public static SchemaRepresentationConstraint srcResolve(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00039", "src-resolve");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00040. Takes no parameters and stores an empty array.
   */
  public static SchemaRepresentationConstraint srcRestrictionBaseOrSimpleType() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00040", "src-restriction-base-or-simpleType");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00041, clause src-simple-type.2. The argument fills [{0}] for the <restriction>
   * alternative.
   */
  public static SchemaRepresentationConstraint srcSimpleType1(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00041", "src-simple-type.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00042, clause src-simple-type.3. Takes no parameters, so the <list> template is used as
   * it stands.
   */
  public static SchemaRepresentationConstraint listBaseType() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00042", "src-simple-type.3");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00043, clause src-simple-type.4. The argument names the <simpleType> whose union is
   * circular.
   */
  public static SchemaRepresentationConstraint srcSimpleType3(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00043", "src-simple-type.4");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00044, clause src-single-facet-value. The argument fills [{0}].
   */
  public static SchemaRepresentationConstraint srcSingleFaceValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00044", "src-single-facet-value");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00045. Takes no parameters and stores an empty array.
   */
  public static SchemaRepresentationConstraint unionEmpty() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00045", "src-union-memberTypes-or-simpleTypes");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Codes 00046 through 00055 follow one pattern: null clause, one argument naming the type that
   * contains the facet, and a template with no clause prefix, such as <enumeration> in [{0}].
   */
  public static SchemaRepresentationConstraint enumerationMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00046", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00047, the <length> case of the missing-value group.
   */
  public static SchemaRepresentationConstraint lengthMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00047", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00048, the <maxExclusive> case of the missing-value group.
   */
  public static SchemaRepresentationConstraint maxExclusiveMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00048", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00049, the <minExclusive> case of the missing-value group.
   */
  public static SchemaRepresentationConstraint minExclusiveMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00049", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00050, the <maxInclusive> case.
   */
  public static SchemaRepresentationConstraint maxInclusiveMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00050", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00051, the <minInclusive> case.
   */
  public static SchemaRepresentationConstraint minInclusiveMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00051", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00052, the <minLength> case.
   */
  public static SchemaRepresentationConstraint minLengthMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00052", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00053, the <maxLength> case.
   */
  public static SchemaRepresentationConstraint maxLengthMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00053", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00054, the <pattern> case.
   */
  public static SchemaRepresentationConstraint patternMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00054", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00055, the <fractionDigits> case and the last of the missing-value group.
   */
  public static SchemaRepresentationConstraint fractionDigitsMissingValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00055", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00056. The template prints the value first as [{1}], even though it is the second
   * argument. Placeholder indices, not their order in the text, decide where each value goes. For
   * example, ("myType", "-2") reads Value [-2] for <fractionDigits> in [myType].
   */
  public static SchemaRepresentationConstraint fractionDigitsInvalidValue(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00056", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00057. Three arguments: attributeName fills [{0}] as the containing type, attributeName2
   * fills [{1}] as the facet, and expectedValue fills [{2}], which the template calls the invalid
   * boolean value.
   */
  public static SchemaRepresentationConstraint fixedValueInvalid(String attributeName, String attributeName2, String expectedValue) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00057", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(attributeName2);
    args.add(expectedValue);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00058. Unlike the other missing-value factories it takes no container name, so its
   * template has no placeholder and the array has length 0.
   */
  public static SchemaRepresentationConstraint totalDigitsMissingValue() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00058", null);
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00059. The single value at index 0 is the rejected totalDigits text.
   */
  public static SchemaRepresentationConstraint totalDigitsInvalidValue(String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00059", null);
    List<String> args = new ArrayList<>();
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00060. The container name is index 0 and the rejected value is index 1, printed as [{0}]
   * and [{1}].
   */
  public static SchemaRepresentationConstraint lengthInvalidValue(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00060", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00061. Codes 00061 to 00064 each take one argument, which their templates print as the
   * rejected value [{0}] for the named facet. No container name is included.
   */
  public static SchemaRepresentationConstraint maxInclusiveInvalidValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00061", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00062, the <maxExclusive> case of the invalid-value group.
   */
  public static SchemaRepresentationConstraint maxExclusiveInvalidValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00062", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00063, the <minInclusive> case.
   */
  public static SchemaRepresentationConstraint minInclusiveInvalidValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00063", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00064, the <minExclusive> case.
   */
  public static SchemaRepresentationConstraint minExclusiveInvalidValue(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00064", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00065 passes a null clause to the three-argument constructor so that cause is kept. The
   * template shows the pattern text [{1}] before the container [{0}].
   */
  public static SchemaRepresentationConstraint invalidPattern(Exception cause, String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00065", null, cause);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00066. Its template begins with src-maxLength:, even though the clause passed here is
   * null. The rejected value is index 1.
   */
  public static SchemaRepresentationConstraint maxLengthInvalidValue(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00066", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00067, the <minLength> counterpart of maxLengthInvalidValue, with the same argument
   * order.
   */
  public static SchemaRepresentationConstraint minLengthInvalidValue(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00067", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * The only factory with a non-String argument, which is why the list is List<Object>. The int
   * loc is autoboxed, so (name, 5, "x") stores [name, Integer 5, "x"], and the template prints
   * them as [{0}], [{1}] and [{2}].
   */
  public static SchemaRepresentationConstraint boundsValueInvalid(String attributeName, int loc, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00068", null);
    List<Object> args = new ArrayList<>();
    args.add(attributeName);
    args.add((loc));
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00069. The container is index 0 and the rejected whiteSpace value is index 1.
   */
  public static SchemaRepresentationConstraint whitespaceInvalid(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00069", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00070, clause src-notation. Takes no parameters, because the notation has no name to
   * report.
   */
  public static SchemaRepresentationConstraint notationMissingName() {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00070", "src-notation");
    List<String> args = new ArrayList<>();
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00071 shares clause src-notation with code 00070. Here the notation's name is available
   * and fills [{0}].
   */
  public static SchemaRepresentationConstraint notationIdentifier(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00071", "src-notation");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00072. The template puts the item found, [{1}], before the context it appeared in, [{0}].
   */
  public static SchemaRepresentationConstraint unknownTransition(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00072", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00073, clause src-attribute.5. Codes 00073, 00074, 00075 and 00086 all use this clause,
   * so callers and handlers must rely on the code to tell them apart.
   */
  public static SchemaRepresentationConstraint invalidAttributeName(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00073", "src-attribute.5");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00074. The argument names the attribute whose namespace is rejected by the template.
   */
  public static SchemaRepresentationConstraint invalidAttributeNamespace(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00074", "src-attribute.5");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  public static SchemaRepresentationConstraint attributeNameOrRefInvalid(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00075", "src-attribute.5");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00076, clause src-identity-constraint. attributeName is index 0, printed as the
   * constraint kind [{0}], and str is index 1, printed as the enclosing [{1}].
   */
  public static SchemaRepresentationConstraint identityConstraintMissingName(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00076", "src-identity-constraint");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00077. Three arguments, matched in order to the constraint kind [{0}], the rejected name
   * [{1}] and the enclosing element [{2}].
   */
  public static SchemaRepresentationConstraint identityConstraintInvalidName(String attributeName, String str, String str1) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00077", "src-identity-constraint");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    args.add(str1);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00078. The keyref name is index 0 and its container is index 1.
   */
  public static SchemaRepresentationConstraint keyrefConstraintMissingRefer(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00078", "src-identity-constraint");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00079. The template shows the referred key [{0}], then the keyref [{1}], then the
   * container [{2}], so the arguments must be passed in that order.
   */
  public static SchemaRepresentationConstraint keyrefConstraintInvalidRefer(String attributeName, String str, String str1) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00079", "src-identity-constraint");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    args.add(str1);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00080. The argument names the constraint whose selector has no XPath.
   */
  public static SchemaRepresentationConstraint selectorMissingXPath(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00080", "src-identity-constraint");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00081. This is the field counterpart of selectorMissingXPath, with the same one-argument
   * shape.
   */
  public static SchemaRepresentationConstraint fieldMissingXPath(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00081", "src-identity-constraint");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00082 with a null clause. The ID value is index 0 and the element is index 1.
   */
  public static SchemaRepresentationConstraint schemaIdInvalid(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00082", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00083. It is shaped like schemaIdInvalid, but its template reports a duplicate ID in the
   * schema.
   */
  public static SchemaRepresentationConstraint schemaIdDuplicate(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00083", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00084. The argument is the identity constraint name that is already in use.
   */
  public static SchemaRepresentationConstraint identityConstraintDuplicateName(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00084", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00085, clause src-element.4. This template writes {0} and {1} without the square brackets
   * that most others use, so the values appear unbracketed.
   */
  public static SchemaRepresentationConstraint elementTypeInvalid(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00085", "src-element.4");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00086 also uses unbracketed {0} and {1}. It shares clause src-attribute.5 with codes
   * 00073 to 00075.
   */
  public static SchemaRepresentationConstraint attributeTypeInvalid(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00086", "src-attribute.5");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00087 with a null clause. The argument is the complex type name, printed without
   * brackets.
   */
  public static SchemaRepresentationConstraint complexTypeNameInvalid(String attributeName) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00087", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00088. The attribute is index 0 and the element it may not appear on is index 1.
   */
  public static SchemaRepresentationConstraint attributeProhibited(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00088", null);
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00089, clause src-ct.2. The derived type is index 0 and its rejected base is index 1.
   */
  public static SchemaRepresentationConstraint simpleContentRestrictionInvalid(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00089", "src-ct.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Code 00090 shares clause src-ct.2 with code 00089. Its template lists different acceptable
   * bases for extension.
   */
  public static SchemaRepresentationConstraint simpleContentExtensionInvalid(String attributeName, String str) {
    SchemaRepresentationConstraint instance = new SchemaRepresentationConstraint("validation-src-00090", "src-ct.2");
    List<String> args = new ArrayList<>();
    args.add(attributeName);
    args.add(str);
    instance.m_arguments = args.toArray();
    return instance;
  }

  /**
   * Returns the stored array itself, not a copy, so a caller that changes its elements changes
   * what this instance reports. The result is null only when a constructor was used and
   * setArguments was never called. It has length 0 for the no-argument factories.
   */
  public Object[] getArguments() {
    return m_arguments;
  }

  static {
    // Runs once when the class loads. Each code is put in the map before its English text is
    // added. That still works because the map holds a reference to the same LocaleMessages object,
    // so the later addMessage reaches the stored entry. Each LocaleMessages is created with the
    // same code that is used as its map key, and all entries pass the same two boolean flags.
    LocaleMessages message = new LocaleMessages("validation-src-00000", true, true);
    m_codeMap.put("validation-src-00000", message);
    // Every text in this block is registered under the locale key en_us. Placeholder {n} refers to
    // index n of the array stored by the factory with the same code.
    message.addMessage("en_us", "src-attribute.1:[{0}]: @default and @fixed cannot both be present.");
    message = new LocaleMessages("validation-src-00001", true, true);
    m_codeMap.put("validation-src-00001", message);
    message.addMessage("en_us", "src-attribute.2:[{0}]: If @default and @use are both present, @use must have the actual value optional.");
    message = new LocaleMessages("validation-src-00002", true, true);
    m_codeMap.put("validation-src-00002", message);
    message.addMessage("en_us", "src-attribute.3:[{0}]: One of @ref or @name must be present, but not both.");
    message = new LocaleMessages("validation-src-00003", true, true);
    m_codeMap.put("validation-src-00003", message);
    // The template for code 00003 has no placeholder, which matches the empty array stored by the
    // no-argument overload.
    message.addMessage("en_us", "src-attribute.3.1:One of @ref or @name must be present, but not both.");
    message = new LocaleMessages("validation-src-00004", true, true);
    m_codeMap.put("validation-src-00004", message);
    message.addMessage("en_us", "src-attribute.3.2:[{0}]: If @ref is present, then all of <simpleType>, @form and @type must be absent.");
    message = new LocaleMessages("validation-src-00005", true, true);
    m_codeMap.put("validation-src-00005", message);
    message.addMessage("en_us", "src-attribute:[{0}]: @type and <simpleType> cannot both be present.");
    message = new LocaleMessages("validation-src-00006", true, true);
    m_codeMap.put("validation-src-00006", message);
    message.addMessage("en_us", "src-attribute_group.3:[{0}]: Circular group reference is disallowed outside <redefine>.");
    message = new LocaleMessages("validation-src-00007", true, true);
    m_codeMap.put("validation-src-00007", message);
    message.addMessage("en_us", "Global <attributeGroup> [{0}] must have a @name attribute and cannot have a @ref attribute.");
    message = new LocaleMessages("validation-src-00008", true, true);
    m_codeMap.put("validation-src-00008", message);
    message.addMessage("en_us", "Local <attributeGroup> [{0}] must have a @ref attribute and cannot have a @name attribute.");
    message = new LocaleMessages("validation-src-00009", true, true);
    m_codeMap.put("validation-src-00009", message);
    message.addMessage("en_us", "src-ct:[{0}]: The @base of <complexContent> must be a complex type.");
    message = new LocaleMessages("validation-src-00011", true, true);
    m_codeMap.put("validation-src-00011", message);
    message.addMessage("en_us", "src-element.1:[{0}]: @default and @fixed must not both be present.");
    message = new LocaleMessages("validation-src-00012", true, true);
    m_codeMap.put("validation-src-00012", message);
    message.addMessage("en_us", "src-element.2.1:[{0}]: One of @ref or @name must be present, but not both.");
    message = new LocaleMessages("validation-src-00013", true, true);
    m_codeMap.put("validation-src-00013", message);
    message.addMessage("en_us", "src-element.2.2:[{0}]: If @ref is present, then all of <complexType>, <simpleType>, <key>, <keyref>, <unique>, @nillable, @default, @fixed, @form, @block and @type must be absent, i.e. only @minOccurs, @maxOccurs, @id are allowed in addition to @ref, along with <annotation>.");
    message = new LocaleMessages("validation-src-00014", true, true);
    m_codeMap.put("validation-src-00014", message);
    message.addMessage("en_us", "src-element.3:[{0}]: @type and either <simpleType> or <complexType> are mutually exclusive.");
    message = new LocaleMessages("validation-src-00015", true, true);
    m_codeMap.put("validation-src-00015", message);
    // As with code 00003, this template for the no-argument overload omits the [{0}] prefix used
    // by code 00012.
    message.addMessage("en_us", "src-element.2.1:One of @ref or @name must be present, but not both.");
    message = new LocaleMessages("validation-src-00016", true, true);
    m_codeMap.put("validation-src-00016", message);
    message.addMessage("en_us", "src-expredef.1:[{0}]: <simpleType> or <complexType> used in a <redefine> must have @name corresponding to an existing type.");
    message = new LocaleMessages("validation-src-00017", true, true);
    m_codeMap.put("validation-src-00017", message);
    message.addMessage("en_us", "src-expredef.2:[{0}]: <group> or <attributeGroup> used in a <redefine> must have @name corresponding to an existing type.");
    message = new LocaleMessages("validation-src-00018", true, true);
    m_codeMap.put("validation-src-00018", message);
    message.addMessage("en_us", "src-import.1.1:If @namespace is present in <import>, it must not match the enclosing <schema>'s @targetNamespace.");
    message = new LocaleMessages("validation-src-00019", true, true);
    m_codeMap.put("validation-src-00019", message);
    message.addMessage("en_us", "src-import.1.2:If @namespace is not present in <import>, then the enclosing <schema> must have a @targetNamespace.");
    message = new LocaleMessages("validation-src-00020", true, true);
    m_codeMap.put("validation-src-00020", message);
    message.addMessage("en_us", "src-import.3.1:If an <import> contains a @namespace attribute, then the schema documents referred to by the @schemaLocation of the <import> must have a target namespace matching this @namespace.");
    message = new LocaleMessages("validation-src-00021", true, true);
    m_codeMap.put("validation-src-00021", message);
    message.addMessage("en_us", "src-import.3.2:If an <import> contains no @namespace attribute, then the schema documents referred to by the @schemaLocation of the <import> must not have a target namespace.");
    message = new LocaleMessages("validation-src-00022", true, true);
    m_codeMap.put("validation-src-00022", message);
    // Codes 00022 to 00024 share the src-import.2.2 prefix but use different templates and
    // argument counts: one, two and two.
    message.addMessage("en_us", "src-import.2.2:[{0}] does not refer to a valid schema document.");
    message = new LocaleMessages("validation-src-00023", true, true);
    m_codeMap.put("validation-src-00023", message);
    message.addMessage("en_us", "src-import.2.2:The schema at [{0}] had errors [{1}].");
    message = new LocaleMessages("validation-src-00024", true, true);
    m_codeMap.put("validation-src-00024", message);
    message.addMessage("en_us", "src-import.2.2:An error occurred while accessing [{0}]: [{1}].");
    message = new LocaleMessages("validation-src-00025", true, true);
    m_codeMap.put("validation-src-00025", message);
    message.addMessage("en_us", "src-include.1.1:[{0}] does not refer to a valid schema document.");
    message = new LocaleMessages("validation-src-00026", true, true);
    m_codeMap.put("validation-src-00026", message);
    message.addMessage("en_us", "src-include.1.2:The schema at [{0}] had errors.");
    message = new LocaleMessages("validation-src-00027", true, true);
    m_codeMap.put("validation-src-00027", message);
    message.addMessage("en_us", "src-include.1.1:An error occurred while accessing [{0}].");
    message = new LocaleMessages("validation-src-00028", true, true);
    m_codeMap.put("validation-src-00028", message);
    // The three placeholders appear in the same order as the three factory arguments, so a change
    // to either side must keep them aligned.
    message.addMessage("en_us", "src-include.2.1:The schema at [{0}] has a different @targetNamespace, [{1}], than the @targetNamespace, [{2}], of this schema document.");
    message = new LocaleMessages("validation-src-00029", true, true);
    m_codeMap.put("validation-src-00029", message);
    message.addMessage("en_us", "src-list-itemType-or-simpleType:Either the @itemType or the <simpleType> of the <list> element must be present, but not both.");
    message = new LocaleMessages("validation-src-00030", true, true);
    m_codeMap.put("validation-src-00030", message);
    message.addMessage("en_us", "src-multiple-enumerations:If multiple <enumeration> element information items appear as children of a <simpleType> the value of the enumeration component should be the set of all such values.");
    message = new LocaleMessages("validation-src-00031", true, true);
    m_codeMap.put("validation-src-00031", message);
    message.addMessage("en_us", "src-qname:[{0}]: QName could not be resolved.");
    message = new LocaleMessages("validation-src-00032", true, true);
    m_codeMap.put("validation-src-00032", message);
    message.addMessage("en_us", "src-redefine.2.1:[{0}] does not resolve to a valid schema.");
    message = new LocaleMessages("validation-src-00033", true, true);
    m_codeMap.put("validation-src-00033", message);
    message.addMessage("en_us", "src-redefine.2.2:The schema referred to by [{0}] contains errors.");
    message = new LocaleMessages("validation-src-00034", true, true);
    m_codeMap.put("validation-src-00034", message);
    message.addMessage("en_us", "src-redefine.2.1:The schema referred to by [{0}] could not be accessed.");
    message = new LocaleMessages("validation-src-00035", true, true);
    m_codeMap.put("validation-src-00035", message);
    message.addMessage("en_us", "src-redefine.1:The @schemaLocation attribute of parent <redefine> did not successfully resolve and therefore it is illegal to have child redefinitions.");
    message = new LocaleMessages("validation-src-00036", true, true);
    m_codeMap.put("validation-src-00036", message);
    message.addMessage("en_us", "src-redefine.3.1:The @targetNamespace of this schema must match the @target Namespace of the schema referred to by [{0}].");
    message = new LocaleMessages("validation-src-00037", true, true);
    m_codeMap.put("validation-src-00037", message);
    message.addMessage("en_us", "src-redefine.5:[{0}]: Within <redefine>, each <simpleType> must have a <restriction> among its children and each <complexType> must have a <restriction> or <extension> among its grand-children (the actual value of whose @base must be the same as the actual value of its own @name plus target namespace).");
    message = new LocaleMessages("validation-src-00038", true, true);
    m_codeMap.put("validation-src-00038", message);
    message.addMessage("en_us", "src-redefine.7.1:[{0}]: An <attributeGroup> cannot be redefined unless it previously existing in the external schema.");
    message = new LocaleMessages("validation-src-00039", true, true);
    m_codeMap.put("validation-src-00039", message);
    message.addMessage("en_us", "src-resolve:[{0}]: Qualified name could not be successfully resolved.");
    message = new LocaleMessages("validation-src-00040", true, true);
    m_codeMap.put("validation-src-00040", message);
    message.addMessage("en_us", "src-restriction-base-or-simpleType:Either @base or <simpleType> of the <restriction> element must be present, but not both.");
    message = new LocaleMessages("validation-src-00041", true, true);
    m_codeMap.put("validation-src-00041", message);
    message.addMessage("en_us", "src-simple-type.2:[{0}]: If the <restriction> alternative of <simpleType> is chosen, either it must have a @base or a <simpleType> among its children, but not both.");
    message = new LocaleMessages("validation-src-00042", true, true);
    m_codeMap.put("validation-src-00042", message);
    message.addMessage("en_us", "src-simple-type.3:If the <list> alternative is chosen, either it must have an @itemType or a <simpleType> among its children, but not both.");
    message = new LocaleMessages("validation-src-00043", true, true);
    m_codeMap.put("validation-src-00043", message);
    message.addMessage("en_us", "src-simple-type.4:[{0}]: Circular union type definition is disallowed. That is, if the <union> alternative is chosen, there must not be any entries in the @memberTypes at any depth which resolve to the component corresponding to the <simpleType>.");
    message = new LocaleMessages("validation-src-00044", true, true);
    m_codeMap.put("validation-src-00044", message);
    message.addMessage("en_us", "src-single-facet-value:[{0}]: Except for <pattern> and <enumeration> any given constraining facet can only be specified once within a single derivation step.");
    message = new LocaleMessages("validation-src-00045", true, true);
    m_codeMap.put("validation-src-00045", message);
    message.addMessage("en_us", "src-union-memberTypes-or-simpleTypes:Either the @memberTypes of the <union> element must be non-empty or there must be at least one <simpleType>.");
    message = new LocaleMessages("validation-src-00046", true, true);
    m_codeMap.put("validation-src-00046", message);
    // From here to code 00055 the templates have no clause prefix. That matches the null clause
    // their factories pass.
    message.addMessage("en_us", "<enumeration> in [{0}] requires a @value attribute be specified.");
    message = new LocaleMessages("validation-src-00047", true, true);
    m_codeMap.put("validation-src-00047", message);
    message.addMessage("en_us", "<length> in [{0}] requires a @value attribute be specified.");
    message = new LocaleMessages("validation-src-00048", true, true);
    m_codeMap.put("validation-src-00048", message);
    message.addMessage("en_us", "<maxExclusive> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00049", true, true);
    m_codeMap.put("validation-src-00049", message);
    message.addMessage("en_us", "<minExclusive> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00050", true, true);
    m_codeMap.put("validation-src-00050", message);
    message.addMessage("en_us", "<maxInclusive> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00051", true, true);
    m_codeMap.put("validation-src-00051", message);
    message.addMessage("en_us", "<minInclusive> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00052", true, true);
    m_codeMap.put("validation-src-00052", message);
    message.addMessage("en_us", "<minLength> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00053", true, true);
    m_codeMap.put("validation-src-00053", message);
    message.addMessage("en_us", "<maxLength> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00054", true, true);
    m_codeMap.put("validation-src-00054", message);
    message.addMessage("en_us", "<pattern> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00055", true, true);
    m_codeMap.put("validation-src-00055", message);
    message.addMessage("en_us", "<fractionDigits> in [{0}] must have a @value attribute.");
    message = new LocaleMessages("validation-src-00056", true, true);
    m_codeMap.put("validation-src-00056", message);
    // Placeholder [{1}] comes before [{0}] in this text. Substitution goes by index, not by
    // position in the sentence.
    message.addMessage("en_us", "Value [{1}] for <fractionDigits> in [{0}] is not a valid positiveInteger.");
    message = new LocaleMessages("validation-src-00057", true, true);
    m_codeMap.put("validation-src-00057", message);
    // Three placeholders match the three-argument factory fixedValueInvalid.
    message.addMessage("en_us", "@value attribute for facet [{1}] in [{0}] contains invalid boolean value [{2}].");
    message = new LocaleMessages("validation-src-00058", true, true);
    m_codeMap.put("validation-src-00058", message);
    message.addMessage("en_us", "<totalDigits> must have a @value attribute.");
    message = new LocaleMessages("validation-src-00059", true, true);
    m_codeMap.put("validation-src-00059", message);
    message.addMessage("en_us", "<totalDigits> contains an invalid value [{0}].");
    message = new LocaleMessages("validation-src-00060", true, true);
    m_codeMap.put("validation-src-00060", message);
    message.addMessage("en_us", "<length> in [{0}] contains an invalid value [{1}].");
    message = new LocaleMessages("validation-src-00061", true, true);
    m_codeMap.put("validation-src-00061", message);
    // These four templates have only [{0}], matching the single argument their factories pass.
    message.addMessage("en_us", "<maxInclusive> contains an invalid value [{0}].");
    message = new LocaleMessages("validation-src-00062", true, true);
    m_codeMap.put("validation-src-00062", message);
    message.addMessage("en_us", "<maxExclusive> contains an invalid value [{0}].");
    message = new LocaleMessages("validation-src-00063", true, true);
    m_codeMap.put("validation-src-00063", message);
    message.addMessage("en_us", "<minInclusive> contains an invalid value [{0}].");
    message = new LocaleMessages("validation-src-00064", true, true);
    m_codeMap.put("validation-src-00064", message);
    message.addMessage("en_us", "<minExclusive> contains an invalid value [{0}].");
    message = new LocaleMessages("validation-src-00065", true, true);
    m_codeMap.put("validation-src-00065", message);
    message.addMessage("en_us", "<pattern> [{1}] is invalid in [{0}].");
    message = new LocaleMessages("validation-src-00066", true, true);
    m_codeMap.put("validation-src-00066", message);
    // Unlike its neighbours in this group, this template carries a clause-style prefix even though
    // its factory passes a null clause.
    message.addMessage("en_us", "src-maxLength: <maxLength> value [{1}] in [{0}] is not a valid positiveInteger.");
    message = new LocaleMessages("validation-src-00067", true, true);
    m_codeMap.put("validation-src-00067", message);
    message.addMessage("en_us", "<minLength> value [{1}] in [{0}] is not a valid positiveInteger.");
    message = new LocaleMessages("validation-src-00068", true, true);
    m_codeMap.put("validation-src-00068", message);
    // The middle placeholder [{1}] receives the boxed int that boundsValueInvalid places at index
    // 1.
    message.addMessage("en_us", "The value [{2}] passed to <minExclusive>, <minInclusive>, <maxExclusive> or <maxInclusive> is not a legal [{1}] in [{0}].");
    message = new LocaleMessages("validation-src-00069", true, true);
    m_codeMap.put("validation-src-00069", message);
    message.addMessage("en_us", "Invalid value for <whiteSpace> [{1}] in [{0}].");
    message = new LocaleMessages("validation-src-00070", true, true);
    m_codeMap.put("validation-src-00070", message);
    message.addMessage("en_us", "src-notation:<notation> missing its name attribute.");
    message = new LocaleMessages("validation-src-00071", true, true);
    m_codeMap.put("validation-src-00071", message);
    message.addMessage("en_us", "src-notation:<notation> [{0}] must have either a public or a system identifier.");
    message = new LocaleMessages("validation-src-00072", true, true);
    m_codeMap.put("validation-src-00072", message);
    message.addMessage("en_us", "[{1}] is not legal in the context of [{0}].");
    message = new LocaleMessages("validation-src-00073", true, true);
    m_codeMap.put("validation-src-00073", message);
    message.addMessage("en_us", "src-attribute.5:[{0}] is not a valid attribute name.");
    message = new LocaleMessages("validation-src-00074", true, true);
    m_codeMap.put("validation-src-00074", message);
    message.addMessage("en_us", "src-attribute.5:[{0}] may not use 'http://www.w3.org/2001/XMLSchema-instance' as an its namespace.");
    message = new LocaleMessages("validation-src-00075", true, true);
    m_codeMap.put("validation-src-00075", message);
    message.addMessage("en_us", "src-attribute.5:@name or @ref [{0}] of <attribute> is not a valid name.");
    message = new LocaleMessages("validation-src-00076", true, true);
    m_codeMap.put("validation-src-00076", message);
    message.addMessage("en_us", "src-identity-constraint:The [{0}] constraint in [{1}] must define a name.");
    message = new LocaleMessages("validation-src-00077", true, true);
    m_codeMap.put("validation-src-00077", message);
    message.addMessage("en_us", "src-identity-constraint:Name of [{0}] constraint [{1}] in [{2}] is not a valid NCName.");
    message = new LocaleMessages("validation-src-00078", true, true);
    m_codeMap.put("validation-src-00078", message);
    message.addMessage("en_us", "src-identity-constraint:Keyref constraint [{0}] in [{1}] must provide a refer attribute for the key to which it refers.");
    message = new LocaleMessages("validation-src-00079", true, true);
    m_codeMap.put("validation-src-00079", message);
    message.addMessage("en_us", "src-identity-constraint:Referred to key [{0}] of keyref constraint [{1}] in [{2}] is not a valid NCName.");
    message = new LocaleMessages("validation-src-00080", true, true);
    m_codeMap.put("validation-src-00080", message);
    message.addMessage("en_us", "src-identity-constraint:Selector in [{0}] must define an XPath.");
    message = new LocaleMessages("validation-src-00081", true, true);
    m_codeMap.put("validation-src-00081", message);
    message.addMessage("en_us", "src-identity-constraint:Field in [{0}] must define an XPath.");
    message = new LocaleMessages("validation-src-00082", true, true);
    m_codeMap.put("validation-src-00082", message);
    message.addMessage("en_us", "ID attribute [{0}] in element [{1}] is not a valid ID.");
    message = new LocaleMessages("validation-src-00083", true, true);
    m_codeMap.put("validation-src-00083", message);
    message.addMessage("en_us", "ID attribute [{0}] in element [{1}] already exists in schema.");
    message = new LocaleMessages("validation-src-00084", true, true);
    m_codeMap.put("validation-src-00084", message);
    message.addMessage("en_us", "An identity constraint with name [{0}] already exists.");
    message = new LocaleMessages("validation-src-00085", true, true);
    m_codeMap.put("validation-src-00085", message);
    // This template and the next two write placeholders without square brackets, unlike most
    // templates here.
    message.addMessage("en_us", "src-element.4:Type attribute {0} of element {1} is not a valid QName.");
    message = new LocaleMessages("validation-src-00086", true, true);
    m_codeMap.put("validation-src-00086", message);
    message.addMessage("en_us", "src-attribute.5:Type attribute {0} of attribute {1} is not a valid QName.");
    message = new LocaleMessages("validation-src-00087", true, true);
    m_codeMap.put("validation-src-00087", message);
    message.addMessage("en_us", "Complex type name {0} is not a valid NCName.");
    message = new LocaleMessages("validation-src-00088", true, true);
    m_codeMap.put("validation-src-00088", message);
    message.addMessage("en_us", "Attribute [{0}] is prohibited from appearing on element [{1}].");
    message = new LocaleMessages("validation-src-00089", true, true);
    m_codeMap.put("validation-src-00089", message);
    message.addMessage("en_us", "src-ct.2:Simple content restriction of [{0}] invalid. Base [{1}] is neither a complex type with simple content nor a complex type with mixed, optional content.");
    message = new LocaleMessages("validation-src-00090", true, true);
    m_codeMap.put("validation-src-00090", message);
    // This is the last entry. Any code whose factory creates an instance but which has no entry
    // here gets the fallbacks in the methods below.
    message.addMessage("en_us", "src-ct.2:Simple content extension of [{0}] invalid. Base [{1}] is neither a complex type with simple content nor a simple type.");
  }

  /**
   * A code with no map entry answers true. Otherwise the answer comes from that code's
   * LocaleMessages entry. The key is the inherited error code set through the constructor.
   */
  public boolean isInternationalizable() {
    if (m_codeMap.get(m_errorCode) == null) {
      return true;
    }
    return m_codeMap.get(m_errorCode)
            .isInternationalizable();
  }

  /**
   * The disabled check runs first, so it overrides everything else: once disabled, the answer is
   * false even for a known code. If not disabled, a code with no map entry answers true, and
   * otherwise the answer comes from the code's entry.
   */
  public boolean isUserFacing() {
    if (userFacingHasBeenDisabled()) {
      return false;
    }
    else if (m_codeMap.get(m_errorCode) == null) {
      return true;
    }
    return m_codeMap.get(m_errorCode)
            .isUserFacing();
  }

  /**
   * Returns the raw template with its {n} placeholders still in place. Substituting the arguments
   * is left to the caller. A code with no map entry produces a fixed text that contains the code,
   * instead of throwing an exception.
   */
  public String getUnformatedMessage(String locale) {
    if (m_codeMap.get(m_errorCode) == null) return "!!! No Message found for error code: " + m_errorCode + ". (tlerror.jar may be out of sync)";
    return m_codeMap.get(m_errorCode)
            .getMessage(locale);
  }

  /**
   * Stores the given array reference as it is, with no copy or length check, and null is accepted.
   * It replaces whatever a factory stored, so the new array must still match the placeholders of
   * this instance's code.
   */
  public void setArguments(Object[] arguments) {
    this.m_arguments = arguments;
  }
}
