/*
 * Builds DTD validation exceptions from a fixed table of error codes. A static block registers one
 * LocaleMessages per code, each with an en_us message whose {n} placeholders match the order of
 * the arguments. Each static factory creates an instance for one code and stores its arguments in
 * m_arguments. Some factories also pass a bracketed constraint label as the second constructor
 * argument; the rest pass null. The query methods look up the instance's m_errorCode in the shared
 * table and fall back to fixed defaults when the code has no entry.
 */
package com.drabenix.validation.exception;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTDConstraint extends ValidationException {
    /**
     * Shared by all instances and keyed by error code string. It is filled once during class
     * initialization, and the code shown here only reads it afterwards.
     */
    private static final Map<String, LocaleMessages> m_codeMap;
    /**
     * Position n fills placeholder {n} of the message. It stays null when an instance is built
     * directly through a constructor until setArguments is called.
     */
    private Object[] m_arguments;

    static {
        // Each entry is put into the map before its message is added. This works because the map
        // holds the same LocaleMessages reference that addMessage then updates.
        m_codeMap = new HashMap<String, LocaleMessages>();
        LocaleMessages m = new LocaleMessages(
                "validation-dtd-00000", true, true);
        m_codeMap.put("validation-dtd-00000", m);
        m.addMessage(
                "en_us",
                "Fully-qualified name [{0}] contains a prefix. Validated DTD elements and attributes may not contain a prefix.");
        m = new LocaleMessages("validation-dtd-00001", true, true);
        m_codeMap.put("validation-dtd-00001", m);
        m.addMessage("en_us",
                "ID attribute [{0}] must have a declared default of #IMPLIED or #REQUIRED.");
        m = new LocaleMessages("validation-dtd-00002", true, true);
        m_codeMap.put("validation-dtd-00002", m);
        m
                .addMessage("en_us",
                        "Replacement text [{0}] of parameter entity [{1}] is not properly nested.");
        m = new LocaleMessages("validation-dtd-00003", true, true);
        m_codeMap.put("validation-dtd-00003", m);
        m.addMessage("en_us",
                "[VC: Entity Declared]:Entity [{0}] not declared.");
        m = new LocaleMessages("validation-dtd-00004", true, true);
        m_codeMap.put("validation-dtd-00004", m);
        m
                .addMessage("en_us",
                        "Encoding declaration required in external parsed entity text declaration [{0}].");
        m = new LocaleMessages("validation-dtd-00005", true, true);
        m_codeMap.put("validation-dtd-00005", m);
        m
                .addMessage("en_us",
                        "[VC: Proper Conditional Section/PE Nesting]:Replacement text [{0}] of parameter entity in conditional section improperly nested.");
        m = new LocaleMessages("validation-dtd-00006", true, true);
        m_codeMap.put("validation-dtd-00006", m);
        m
                .addMessage("en_us",
                        "[VC: Standalone Document Declaration]:Default attribute [{0}] from external DTD subset may not be added to element [{1}] given document standalone='yes'.");
        m = new LocaleMessages("validation-dtd-00007", true, true);
        m_codeMap.put("validation-dtd-00007", m);
        m
                .addMessage(
                        "en_us",
                        "[VC: Standalone Document Declaration]:Attribute [{0}] defined in the external DTD subset of type [{1}] produced a different value, [{2}], under normalization than its original value.");
        m = new LocaleMessages("validation-dtd-00008", true, true);
        m_codeMap.put("validation-dtd-00008", m);
        m
                .addMessage("en_us",
                        "[VC: Standalone Document Declaration]:Element [{0}] may not contain whitespace if the standalone declaration for the current document is 'yes'.");
        m = new LocaleMessages("validation-dtd-00009", true, true);
        m_codeMap.put("validation-dtd-00009", m);
        m
                .addMessage("en_us",
                        "Prefix [{0}] is ambiguous. It is mapped to multiple namespace URIs: [{1}], [{2}], in DTD.");
        m = new LocaleMessages("validation-dtd-00010", true, true);
        m_codeMap.put("validation-dtd-00010", m);
        m.addMessage("en_us", "Prefix [{0}] is not mapped in the DTD.");
        m = new LocaleMessages("validation-dtd-00011", true, true);
        m_codeMap.put("validation-dtd-00011", m);
        m.addMessage("en_us",
                "External entity [{0}] could not be read. Reason: [{1}].");
        m = new LocaleMessages("validation-dtd-10000", true, true);
        m_codeMap.put("validation-dtd-10000", m);
        m.addMessage("en_us",
                "Attribute [{0}] of element [{1}] redefined. Redefinition will be ignored.");
    }

    /**
     * Every factory follows the same steps: construct with the code, collect the arguments in call
     * order into a list, and store list.toArray(). For example, illegalPrefix("a:b") yields
     * arguments ["a:b"], which fills {0} of the validation-dtd-00000 message.
     */
    public static DTDConstraint illegalPrefix(String prefix) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00000",
                (String) null);
        List l = new ArrayList();
        l.add(prefix);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    public static DTDConstraint iDAttributeDefault(String attributeName) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00001",
                (String) null);
        List l = new ArrayList();
        l.add(attributeName);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * The argument order must match the message: replacementText fills {0} and parameterEntityName
     * fills {1}. Swapping them would put the entity name where the text is expected.
     */
    public static DTDConstraint invalidParameterEntityNesting(
            String replacementText, String parameterEntityName) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00002",
                (String) null);
        List l = new ArrayList();
        l.add(replacementText);
        l.add(parameterEntityName);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * Passes the same "[VC: Entity Declared]" label that opens the registered message text,
     * instead of null.
     */
    public static DTDConstraint entityDeclared(String name) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00003",
                "[VC: Entity Declared]");
        List l = new ArrayList();
        l.add(name);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    public static DTDConstraint encodingRequired(String entityName) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00004",
                (String) null);
        List l = new ArrayList();
        l.add(entityName);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    public static DTDConstraint conditionalEntityNesting(String replacementText) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00005",
                "[VC: Proper Conditional Section/PE Nesting]");
        List l = new ArrayList();
        l.add(replacementText);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * attributeName fills {0} and elementName fills {1}. The label is shared with the other
     * standalone-declaration factories.
     */
    public static DTDConstraint defaultAttributeExternalSubset(
            String attributeName, String elementName) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00006",
                "[VC: Standalone Document Declaration]");
        List l = new ArrayList();
        l.add(attributeName);
        l.add(elementName);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * The three arguments map in order to {0} (attribute name), {1} (type) and {2} (normalized
     * value).
     */
    public static DTDConstraint attributeNormalizedExternalSubset(
            String attributeQName, String datatype, String value) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00007",
                "[VC: Standalone Document Declaration]");
        List l = new ArrayList();
        l.add(attributeQName);
        l.add(datatype);
        l.add(value);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    public static DTDConstraint elementContentWhitespace(String elementName) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00008",
                "[VC: Standalone Document Declaration]");
        List l = new ArrayList();
        l.add(elementName);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * The argument order is prefix, then the first URI, then the second, matching {0}, {1} and {2}
     * in the ambiguity message.
     */
    public static DTDConstraint prefixAmbiguous(String prefix, String uri1,
            String uri2) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00009",
                (String) null);
        List l = new ArrayList();
        l.add(prefix);
        l.add(uri1);
        l.add(uri2);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    public static DTDConstraint prefixNotMapped(String prefix) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00010",
                (String) null);
        List l = new ArrayList();
        l.add(prefix);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * The only factory that uses the three-argument constructor, which passes e on as the cause.
     * entityName fills {0} and reason fills {1}.
     */
    public static DTDConstraint readExternalEntity(Exception e,
            String entityName, String reason) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-00011",
                (String) null, e);
        List l = new ArrayList();
        l.add(entityName);
        l.add(reason);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * Uses code validation-dtd-10000, which lies outside the 00000–00011 run used by every other
     * factory.
     */
    public static DTDConstraint attributeRedefined(String attributeName,
            String elementName) {
        DTDConstraint dTDConstraint = new DTDConstraint("validation-dtd-10000",
                (String) null);
        List l = new ArrayList();
        l.add(attributeName);
        l.add(elementName);
        Object[] arr = l.toArray();
        dTDConstraint.m_arguments = arr;
        return (dTDConstraint);
    }

    /**
     * Returns the stored array itself, so changing its elements changes what this exception
     * formats later.
     */
    public Object[] getArguments() {
        return (m_arguments);
    }

    /**
     * An error code with no table entry counts as internationalizable. Otherwise the registered
     * LocaleMessages decides.
     */
    public boolean isInternationalizable() {
        if (m_codeMap.get(m_errorCode) == null)
            return true;
        else
            return ((m_codeMap.get(m_errorCode)).isInternationalizable());
    }

    /**
     * A disabled user-facing flag wins over the table entry. An unknown code defaults to true, the
     * same as in isInternationalizable.
     */
    public boolean isUserFacing() {
        if (userFacingHasBeenDisabled())
            return false;
        if (m_codeMap.get(m_errorCode) == null)
            return true;
        else
            return ((m_codeMap.get(m_errorCode)).isUserFacing());
    }

    /**
     * Returns the raw template with its placeholders still unfilled. An unknown code yields a
     * placeholder text that names the code instead of null.
     */
    public String getUnformatedMessage(String locale) {
        if (m_codeMap.get(m_errorCode) == null)
            return (("!!! No Message found for error code: " + m_errorCode + ". (tlerror.jar may be out of sync)"));
        else
            return ((m_codeMap.get(m_errorCode)).getMessage(locale));
    }

    /**
     * Replaces the array outright without checking it, so its length need not match the message's
     * placeholders.
     */
    public void setArguments(Object[] arguments) {

        m_arguments = arguments;
    }

    private static final long serialVersionUID = 1109821091L;

    /**
     * Leaves m_arguments null. Only the factories and setArguments fill it.
     */
    public DTDConstraint(String errorCode, String prefix) {
        super(errorCode, prefix);
    }

    public DTDConstraint(String errorCode, String prefix, Throwable cause) {
        super(errorCode, prefix, cause);
    }
}
