package com.drabenix.xml.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.IntObjectMap;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.compiler.schema.ComponentAnnotator;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.types.XSBoolean;

/**
 * During the schema validation process, this class add information necessary for the correct operation of the
 * SemTEX parsing process.
 * <br>
 * <p>
 * The class is initialized by passing it a <tt>QNameTable</tt>, which it uses to look-up SemTEX names. The
 * constants above are used as keys of an <tt>IntObjectMap</tt> that is set as an annotation on the
 * corresponding schema component (Attribute, Element) on which specific SemTEX annotations were found. SemTEX
 * annotations are carried as attributes with the additional values:
 *
 * <ul>
 * <li> smx:handler="handlerName"</li>
 * <li> smx:typed="boolean"</li>
 * <li> smx:validate="boolean"</li>
 * </ul>
 *
 * Since this annotator is part of the schema pre-processing, the presence of the smx:base="basePackage" will
 * facilitate the access to the Handler by this annotator but will not translate into an annotation in the schema
 * itself. The "handlerName" value of the "smx:handle" annotation is prepend with the basePackage value to determine
 * the final class name of the Handler to instantiate.
 * </p>
 */
public class SemTEXAnnotator
    implements ComponentAnnotator
    {
    // Keys of the annotation map set on the components
    public static final int HANDLER         = 0;
    /**
     * Keys of the IntObjectMap stored as the component annotation; the SemTEX parsing side must
     * read these same numbers.
     */
    public static final int VALIDATE        = 1;
    public static final int TYPED           = 2;

    /**
     * Ctor
     *
     * @param table The QNameTable used to look up the SemTEX names
     */
    public SemTEXAnnotator(QNameTable table)
        {
        assert table != null : "SemTEXAnnotator(): parserContext is null.";

        m_classBuffer = new UnsyncStringBuffer();

        // The SemTEX names are resolved once through the table, so every later lookup compares
        // QName objects instead of strings.
        m_baseAnnotation = table.get(SMTX_NAMESPACE, BASE_NAME);
        m_handlerAnnotation = table.get(SMTX_NAMESPACE, HANDLER_NAME);
        m_validateAnnotation = table.get(SMTX_NAMESPACE, VALIDATE_NAME);
        m_typedAnnotation = table.get(SMTX_NAMESPACE, TYPED_NAME);
        }

    /**
     * Callback to allow implementations to initialize annotations on the schema.
     *
     * @param table The QNameTable used to speed up name comparisons
     * @param context The parser context
     * @param component The component that has been processed
     * @param attributes The schema attributes for this component.
     *
     * @throws com.drabenix.error.TLException If there is an exception.
     */

    @Override
	public void onDefinition(QNameTable table, ParserContext context, SchemaComponent component, Attributes attributes)
        throws TLException
        {
        // Get the existing annotation
        IntObjectMap annotation = (IntObjectMap)component.getAnnotation();

        // Handle the smx:base attribute
        CharArrayReference baseValue = attributes.getValueSafe(m_baseAnnotation);
        // smx:base is read before smx:handler, so a base given on a component applies to that
        // component's own handler and to later ones. It stays in effect until another smx:base
        // replaces it.
        if(baseValue != null)
            m_basePackage = baseValue.copy(true);

        // Handler the smx:handler attribute
        CharArrayReference handlerName = attributes.getValueSafe(m_handlerAnnotation);
        // Example: with base "a.b" and smx:handler="Foo", the class loaded is "a.b.Foo"; with no
        // base seen yet, "Foo" is used as-is.
        if (handlerName != null)
            {
            // Got one ... we should initialize our flag annotation
            if (annotation == null)
                annotation = new IntObjectMap();

            // Build the class name ...
            CharArrayReference className = m_basePackage != null ? m_classBuffer.append(m_basePackage).append(".").append(handlerName)
                                                                 : handlerName;

            // Instantiate the instance of the handler
            try
                {
                // Calls the class's static no-argument getInstance and casts the result to
                // ElementHandler. A missing class or method, or a wrong return type, surfaces as a
                // TLException.
                annotation.put(HANDLER, (ElementHandler)Class.forName(className.toString()).getMethod(GET_INSTANCE_METHOD, (Class[])null).invoke(null, (Object[])null));
                // Emptied so the next handler name is built from a blank buffer rather than
                // appended to this one.
                m_classBuffer.clear();
                }
            catch (Exception e)
                {
                //! Localize this message
                throw new TLException(e);
                }
            }

        // Handler the smx:typed attribute
        CharArrayReference typed = attributes.getValueSafe(m_typedAnnotation);
        if (typed != null)
            {
            // Got one ... we should initialize our flag annotation
            if (annotation == null)
                annotation = new IntObjectMap();

            // The raw attribute text is parsed into an XSBoolean here, so the flag is stored as a
            // boolean value rather than as the raw string.
            annotation.put(TYPED, new XSBoolean(typed));
            }

        // Validate flag
        // Handler the smx:validate attribute
        CharArrayReference validate = attributes.getValueSafe(m_validateAnnotation);
        if (validate != null)
            {
            // Got one ... we should initialize our flag annotation
            if (annotation == null)
                annotation = new IntObjectMap();

            annotation.put(VALIDATE, new XSBoolean(validate));
            }

        // Store the annotation
        component.setAnnotation(annotation);
        }

    /**
     * Called by the schema resolution process for each literal appinfo entry that is encountered.
     * Since this callback doesn't operation under the <tt>ParserContext</tt> namespace handling,
     * SemTEX annotations in an 'appinfo'
     * block are always available since they not namespaces.
     *
     * @param context The parser context
     * @param component The component being processed
     * @return Always <tt>null</tt>.
     *
     * @throws com.drabenix.error.TLException If there is an exception.
     */

    @Override
	public OutputSequence onAppInfo(ParserContext context, SchemaComponent component)
        throws TLException
        {
        // Appinfo entries add no SemTEX output; all annotations come from onDefinition.
        return null;
        }

    private UnsyncStringBuffer m_classBuffer;

    private CharArrayReference m_basePackage;

    private QName m_handlerAnnotation;

    private QName m_validateAnnotation;

    private QName m_typedAnnotation;

    private QName m_baseAnnotation;

    /**
     * Handler classes must expose a public static no-argument method with this name.
     */
    private final static String GET_INSTANCE_METHOD = "getInstance";

    private final static CharArrayReference SMTX_NAMESPACE = new CharString("http://schemas.example/SemTEX");

    private final static CharArrayReference HANDLER_NAME = new CharString("handler");

    private final static CharArrayReference VALIDATE_NAME = new CharString("validate");

    private final static CharArrayReference TYPED_NAME = new CharString("typed");

    private final static CharArrayReference BASE_NAME = new CharString("base");
    }
