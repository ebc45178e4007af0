/*
 * Exception for XML validity-constraint violations whose message text comes from a static table
 * that maps each error code to a LocaleMessages entry. Four factory methods each build an instance
 * with one of the four registered codes and a null message, and store the names they receive as
 * arguments whose order matches the {0} and {1} placeholders in the registered text. The lookup
 * methods read the table through the inherited m_errorCode. A code with no table entry counts as
 * internationalizable and user-facing, and its message is a diagnostic placeholder.
 */
package com.drabenix.error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidityConstraint extends XpException
{
    /**
     * Placeholder values in index order; stays null unless a factory or setArguments assigns it,
     * because the constructors never set it.
     */
    private Object[] m_arguments;

    /**
     * Shared by all instances and keyed by error code; it is a raw map, so each lookup casts its
     * value to LocaleMessages.
     */
    private static final Map   m_codeMap    = new HashMap();

    /**
     * Runs once when the class loads, so all four codes are registered before any factory or
     * lookup can run; each entry has only an en_us text.
     */
    static
    {
        LocaleMessages m = new LocaleMessages("xp-vc-00000", true, true);
        m_codeMap.put("xp-vc-00000", m);
        m.addMessage("en_us", "Element [{0}] with element content cannot have intervening whitespace if document is declared with standalone='yes'." );
        
        m = new LocaleMessages("xp-vc-00001", true, true);
        m_codeMap.put("xp-vc-00001", m);
        m.addMessage("en_us", "Entity [{0}] cannot appear in document with standalone='yes'." );
        
        m = new LocaleMessages("xp-vc-00002", true, true);
        m_codeMap.put("xp-vc-00002", m);
        m.addMessage("en_us", "The comparison between [{0}] and [{1}] is non-deterministic." );

        m = new LocaleMessages("xp-vc-00003", true, true);
        m_codeMap.put("xp-vc-00003", m);
        m.addMessage("en_us", "Numeric comparison between [{0}] and [{1}] cannot proceed because one and/or the other is not a number." );
    }

    public static ValidityConstraint standaloneWhitespace(final String elementName)
    {
        // The message is left null; getUnformatedMessage supplies the text later from the code
        // table.
        ValidityConstraint m = new ValidityConstraint("xp-vc-00000", null);

        List args = new ArrayList();
        args.add(elementName);
        // Produces a one-element Object[] holding the element name, which fills placeholder {0}.
        m.m_arguments = args.toArray();
        
        return m;
    }

    public static ValidityConstraint standaloneEntities(final String entityName)
    {
        ValidityConstraint m = new ValidityConstraint("xp-vc-00001", null);

        List args = new ArrayList();
        args.add(entityName);
        m.m_arguments = args.toArray();
        
        return m;
    }

    public static ValidityConstraint nonDeterministicComparison(final String one,
                                                                final String two)
    {
        ValidityConstraint m = new ValidityConstraint("xp-vc-00002", null);

        List args = new ArrayList();
        args.add(one);
        args.add(two);
        // Order matters: one becomes {0} and two becomes {1} in the message text.
        m.m_arguments = args.toArray();
        
        return m;
    }
    
    public static ValidityConstraint naNDoesNotCompare(final String one, final String two)
    {
        ValidityConstraint m = new ValidityConstraint("xp-vc-00003", null);

        List args = new ArrayList();
        args.add(one);
        args.add(two);
        m.m_arguments = args.toArray();
        
        return m;
    }

    public ValidityConstraint(String code, String message)
    {
        super(code, message);
    }

    public ValidityConstraint(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }

    public Object[] getArguments()
    {
        return m_arguments;
    }

    public boolean isInternationalizable()
    {
        // A code that is not in the table, for example one passed to a public constructor,
        // defaults to true.
        if (m_codeMap.get(m_errorCode) == null)
            return true;
            
        return ((LocaleMessages)m_codeMap.get(m_errorCode)).isInternationalizable();
    }

    public boolean isUserFacing()
    {
        // The inherited disable check takes precedence over both the table entry and the default.
        if (userFacingHasBeenDisabled())
            return false;

        if (m_codeMap.get(m_errorCode) == null)
            return true;
            
        return ((LocaleMessages)m_codeMap.get(m_errorCode)).isUserFacing();
    }

    public String getUnformatedMessage(final String locale)
    {
        // An unknown code yields this diagnostic text instead of an exception.
        if (m_codeMap.get(m_errorCode) == null)
            return "!!! No Message found for error code: "+m_errorCode+". (tlerror.jar may be out of sync)";
            
        // The locale is a key such as "en_us", the only locale registered above.
        return ((LocaleMessages)m_codeMap.get(m_errorCode)).getMessage(locale);
    }

    public void setArguments(final Object[] arguments)
    {
        // Stores the given array reference, replacing whatever a factory set.
        m_arguments = arguments;
    }

    private static final long serialVersionUID = 1639279685;
}
