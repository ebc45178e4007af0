/*
 * Compiles a DTD into a validation document by reacting to the declarations a DTD parser reports.
 * Element and attribute-list declarations build Element objects, content models, anonymous complex
 * or simple types and attribute models inside a DTDSymbolTable. General entities go both to that
 * table and to the validation context, and notations go straight to the table. An attribute
 * declaration whose name marks a namespace declaration (plain xmlns or an xmlns prefix) becomes a
 * global prefix mapping when its mode is 1 or 4, and never becomes an attribute. compile() parses
 * first, then rewrites prefixed names through those mappings, and only then compiles and returns
 * the table.
 */
package com.drabenix.validation.compiler.dtd;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.XML;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.facets.SimpleTypes;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.model.AnyContentModel;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.xml.io.EntityListener;
import com.drabenix.xml.io.NotationListener;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.MappedNamespace;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.ParserException;
import com.drabenix.xml.parser.dtd.AttributeSpec;
import com.drabenix.xml.parser.dtd.ContentSpec;
import com.drabenix.xml.parser.dtd.DTDParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

/**
 * Compiles DTD schemas into a ValidationDocument.
 */
public class DTDCompiler
        extends DTDParser
        implements com.drabenix.validation.compiler.Compiler, EntityListener, NotationListener {

    /**
     * The context to be used during processing.
     */
    private ValidationContext m_validationContext;

    /**
     * The symbol table being used to collect compilation results.
     */
    private DTDSymbolTable m_symbolTable;

    private static final short FINAL_SPEC = 0;


    public DTDCompiler(ParserContext context) throws IOException, ParserException, TLException {
        this((InputStream) null, context);
    }

    public DTDCompiler(InputStream input) throws IOException, ParserException, TLException {
        this(input, new DefaultParserContext());
    }

    public DTDCompiler(Reader input) {
        this(input, new DefaultParserContext());
    }

    /**
     * Sets up the state the callbacks share: a validation context over the parser context, and a
     * symbol table built on the parser's m_qNameTable, the same table attributeList and
     * elementDeclaration take their names from.
     */
    public DTDCompiler(InputStream input, ParserContext context) throws IOException, ParserException, TLException {
        super(input, context);

        m_validationContext = new ValidationContext(context);
        m_symbolTable = new DTDSymbolTable(m_qNameTable);

        // Entities pass through entityDeclared here, which keeps only general ones, while
        // notations are sent straight to the symbol table.
        setEntityListener(this);
        setNotationListener(m_symbolTable);
    }

    /**
     * Mirrors the stream constructor for character input; both must register the same listeners.
     */
    public DTDCompiler(Reader input, ParserContext context) {
        super(input, context);

        m_validationContext = new ValidationContext(context);
        m_symbolTable = new DTDSymbolTable(m_qNameTable);

        setEntityListener(this);
        setNotationListener(m_symbolTable);
    }

    /**
     * Finds or creates the element, turns each declared attribute into an Attribute with its own
     * anonymous simple type, or into a global prefix mapping, and finally stores the attribute
     * model back on the element.
     */
    @Override
    protected void attributeList(CharArrayReference elementName, AttributeSpec attrSpec) throws TLException {
        assert elementName != null : "DTDCompiler::attributeList(): elementName is null.";

        // Get the element
        int nsIndex = elementName.indexOf(':');
        CharArrayReference localName = null;
        CharArrayReference attLocalName = null;
        try {
            QName element;
            Element el;
            // Only the xml prefix is bound here: "xml:lang" becomes the XML namespace plus "lang".
            // Any other prefixed name is kept whole in no namespace until resolvePrefixes rewrites
            // it. The subsequence is released in the finally block.
            if (nsIndex > 0) {
                localName = elementName.getSubSequence(nsIndex + 1, elementName.length());
                if (Strings.equalsSubsequence(elementName, 0, nsIndex, "xml")) {
                    element = m_qNameTable.get(XML.XML_URI, localName);
                } else {
                    element = m_qNameTable.get(null, elementName);
                }
            } else {
                element = m_qNameTable.get(null, elementName);
            }

            // Lookup the element
            el = m_symbolTable.getElement(element, null);
            // An element declared only by attribute lists is created here. It is looked up again
            // after adding, so el is the instance the table holds.
            if (el == null) {
                // create the Element now
                el = new Element(element);
                m_symbolTable.add(el, null);
                el = m_symbolTable.getElement(element, null);
            }

            AttributeModel attModel = el.getAttributeModel();
            // A fresh model is attached to the element only after the loop.
            if (attModel == null) {
                attModel = new AttributeModel(el);
            }

            // Process the attributes
            QName attributeName;
            int numOfAtt = attrSpec.getNumberOfAttributes();
            for (int i = 0; i < numOfAtt; i++) {
                Enumeration enumeration = null;
                final CharArrayReference simplified = attrSpec.getTypeInformation(i);
                final int mode = attrSpec.getDeclaration(i);
                final CharArrayReference defaultValue = attrSpec.getDeclarationInfo(i);
                final CharArrayReference attName = attrSpec.getName(i);

                nsIndex = attName.indexOf(':');

                // Each xml-prefixed attribute takes a new subsequence, so the previous one is
                // released first; the last one is released in the finally block.
                if (nsIndex > 0 && Strings.equalsSubsequence(attName, 0, nsIndex, "xml")) {
                    // handle xml special case
                    if (attLocalName != null) {
                        attLocalName.release();
                    }
                    attLocalName = attName.getSubSequence(nsIndex + 1, attName.length());
                    attributeName = m_qNameTable.get(XML.XML_URI, attLocalName);
                } else {
                    attributeName = m_qNameTable.get(null, attName);
                    // In case of a namespace declaration add the new namespace to the prefix map
                    if (nsIndex > 0 && Strings.equalsSubsequence(attName, 0, nsIndex, "xmlns") || attName.equals("xmlns")) {
                        // We have a namespace declaration
                        CharArrayReference prefix = attName;
                        // "xmlns:a" yields the prefix "a"; a bare "xmlns" keeps the whole name as
                        // its prefix.
                        if (nsIndex > 0) {
                            prefix = attName.getSubSequence(nsIndex + 1, attName.length());
                        }

                        // In case that the prefix was fixed to a value add the prefix as a global mapping
                        if (mode == 1 || mode == 4) {
                            MappedNamespace oldMapping = m_validationContext //
                                    .getInScopePrefixes() //
                                    .getMapping(prefix);

                            // Declaring the same prefix again with the same value is accepted
                            // silently; a different value throws prefixAmbiguous, naming both
                            // URIs.
                            if (oldMapping != null && !oldMapping.getNamespaceURI().equals(defaultValue)) {
                                throw DTDConstraint //
                                        .prefixAmbiguous(
                                                prefix.toString(),
                                                m_validationContext //
                                                        .getInScopePrefixes() //
                                                        .getMapping(prefix) //
                                                        .getNamespaceURI()
                                                        .toString(),
                                                defaultValue.toString());
                            } else if (oldMapping == null) {
                                // An empty value adds no mapping.
                                if (defaultValue.length() == 0) {
                                    continue;
                                }
                                m_validationContext.getInScopePrefixes() //
                                        .addGlobalMapping(prefix.copy(true), defaultValue.copy(true));
                            }
                        }

                        // A namespace declaration is never added to the attribute model, whichever
                        // branch ran above.
                        continue;
                    }
                }

                // The type information is split on '|' into an enumeration facet, which is merged
                // into the type's facet further down.
                if (simplified != null) {
                    enumeration = new Enumeration(el, simplified, '|');
                }

                Attribute att;
                // Mode 2 gives a REQUIRED attribute and mode 1 an OPTIONAL one; both pass the
                // declared value, but in different constructor positions. Every other mode gives
                // OPTIONAL with the value in the same position as mode 2.
                if (mode == 2) {
                    // must be present
                    att = new Attribute(attributeName, 0, defaultValue, null, Attribute.REQUIRED);
                } else if (mode == 1) {
                    att = new Attribute(attributeName, 0, null, defaultValue, Attribute.OPTIONAL);
                } else {
                    att = new Attribute(attributeName, 0, defaultValue, null, Attribute.OPTIONAL);
                }

                // Attributes read outside the internal subset are flagged as coming from the
                // external subset.
                if (!m_isInternal) {
                    att.markAsExternalSubset();
                }

                // Set and compile the attributes simple type
                SimpleType simpleType = new SimpleType(createAnonymousName(att));
                att.setBase(simpleType);
                ValidationFacet facet;

                // Map the DTD attribute type to its simple type
                switch (attrSpec.getType(i)) {
                    case -1:
                    case 40:
                        simpleType.setBase(BasicTypes.XS_NMTOKEN);
                        facet = SimpleTypes.getSimpleType(39, att);
                        break;
                    case 21:
                        simpleType.setBase(BasicTypes.XS_ENTITIES);
                        facet = SimpleTypes.getSimpleType(20, att);
                        break;
                    case 22:
                        simpleType.setBase(BasicTypes.XS_ENTITY);
                        facet = SimpleTypes.getSimpleType(21, att);
                        break;
                    case 30:
                        simpleType.setBase(BasicTypes.XS_ID);
                        facet = SimpleTypes.getSimpleType(29, att);
                        // An ID attribute whose mode is neither 2 nor 3 is reported through the
                        // validation context, but compilation continues and the attribute is still
                        // added.
                        if (mode != 2 && mode != 3) {
                            m_validationContext.error(DTDConstraint.iDAttributeDefault(attributeName.toString()));
                        }
                        break;
                    case 31:
                        simpleType.setBase(BasicTypes.XS_IDREF);
                        facet = SimpleTypes.getSimpleType(30, att);
                        break;
                    case 32:
                        simpleType.setBase(BasicTypes.XS_IDREFS);
                        facet = SimpleTypes.getSimpleType(31, att);
                        break;
                    case 41:
                        simpleType.setBase(BasicTypes.XS_NMTOKENS);
                        facet = SimpleTypes.getSimpleType(40, att);
                        break;
                    default:
                        simpleType.setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
                        facet = SimpleTypes.getSimpleType(2, att);
                        break;
                }

                // The enumeration values are merged into the facet chosen for the base type.
                if (enumeration != null) {
                    facet.merge(m_validationContext, enumeration, false);
                }

                // Compile simpleType with facets and references to simple types
                simpleType.setValidationFacet(facet);

                // In case the attribute is already defined, discard it
                if (attModel.contains(att.getName())) {
                    warning(DTDConstraint.attributeRedefined(att.getName().toString(), elementName.toString()));
                } else {
                    // resolve may return a different object, and that returned object is the one
                    // stored.
                    att = (Attribute) att.resolve(m_validationContext);

                    attModel.add(att);
                }

            }

            // Attach the attribute model to the element and, for a complex base type, to that type as well
            if (el.getBase() != null && el.getBase().getClassId() == ComplexType.CLASS) {
                el.setAttributeModel(attModel);
                el.getBase().setAttributeModel(attModel);
            } else {
                el.setAttributeModel(attModel);
            }
            // The element is added again so the table holds it with its updated model.
            m_symbolTable.add(el, null);
        } finally {
            // Released on every exit, including when a DTDConstraint is thrown mid-loop.
            if (localName != null) {
                localName.release();
                localName = null;
            }
            if (attLocalName != null) {
                attLocalName.release();
                attLocalName = null;
            }
        }
    }

    /**
     * Reuses an element that attributeList created earlier, so attributes declared before the
     * element keep their model.
     */
    @Override
    protected void elementDeclaration(CharArrayReference name, ContentSpec contentSpec) throws TLException {
        assert name != null : "DTDCompiler::elementDeclaration(): elementName is null.";

        QName qname = m_qNameTable.get(null, name);
        Element element;

        // Lookup
        element = m_symbolTable.getElement(qname, null);
        if (element == null) {
            element = new Element(qname);
        }
        element.setIsMixed(contentSpec.isMixed());
        element.markAsFromDTD();

        // Resolve particle model and set it to element
        if (contentSpec == ContentSpec.ANY) {
            element.setContentModel(AnyContentModel.getInstance(0));
        } else if (contentSpec == ContentSpec.EMPTY) {
            element.setContentModel(EmptyContentModel.getInstance());
        } else {
            ParticleModel pm = new ParticleModel(contentSpec.getRoot());
            element.setParticleModel(pm);
        }

        // Define a type for the element
        if (contentSpec.getRoot() == null) {
            if (contentSpec == ContentSpec.EMPTY) {
                element.setBase(BasicTypes.XS_ANY_TYPE);
            } else {
                element.setBase(BasicTypes.XS_ANY_SIMPLE_TYPE);
            }
        } else {
            // set t as base type for e
            final ComplexType t = new ComplexType(createAnonymousName(element));
            t.setIsAnonymous(true);
            t.setBase(BasicTypes.XS_ANY_TYPE);
            t.setParticleModel(element.getParticleModel());
            element.setBase(t);
        }
        // Adding again stores the element with its new content model and type.
        m_symbolTable.add(element, null);
    }

    /**
     * Compiles a complete DTD and creates the associated ValidationDocument
     */
    public ValidationDocument compile() throws Exception, IOException, WellFormedException {
        // Parse the DTD.
        parse();

        // Resolve namespace prefixes.
        resolvePrefixes();

        // Compile the symbol table.
        m_symbolTable.compile(m_validationContext);

        // The symbol table itself is the returned document. Prefixes are resolved only after
        // parsing, because namespace mappings come from attribute lists anywhere in the DTD.
        return m_symbolTable;
    }

    /**
     * Compiles a complete DTD and creates the associated ValidationDocument. Same as compile() but does not call parse().
     */
    public ValidationDocument compileAll() throws Exception, IOException, WellFormedException {
        // Resolve namespace prefixes.
        resolvePrefixes();

        // Compile the symbol table.
        m_symbolTable.compile(m_validationContext);

        // Return document
        return m_symbolTable;
    }

    /**
     * @see com.drabenix.xml.io.EntityListener#entityDeclared(Entity)
     */
    public final void entityDeclared(Entity entity) {
        // Parameter entities are ignored; general ones become known both to the compiled table and
        // to the current validation context.
        if (entity.isGeneral()) {
            // We have a general entity, add it to the entity collector
            m_symbolTable.entityDeclared(entity);
            m_validationContext.addEntity(entity);
        }
    }

    /**
     * @see com.drabenix.xml.io.NotationListener#notationDeclaration(com.drabenix.util.xml.QName, boolean, com.drabenix.util.CharArrayReference,
     *      com.drabenix.util.CharArrayReference)
     */
    public final void notationDeclaration(QName name, boolean publicID, CharArrayReference base, CharArrayReference systemID) {
        // Forwards to the table, which the constructors also register directly as notation
        // listener.
        m_symbolTable.notationDeclaration(name, publicID, base, systemID);
    }

    /**
     * Creates a name for an anonymous type of the form '[name/anonymous]'. The name is not maintained by a name table.
     */
    private static QName createAnonymousName(SchemaComponent component) {
        assert component != null;

        UnsyncStringBuffer builder = new UnsyncStringBuffer();
        QName qname = component.getName();

        builder.append('[');
        // An unnamed component falls back to its toString. An element whose name prints as book
        // gets "[book/anonymous]".
        builder.append(qname != null ? qname.toString() : component.toString());

        builder.append('/');
        builder.append("anonymous");

        builder.append(']');

        // Built with no namespace and outside any name table, so it is a fresh QName object each
        // time.
        return new QName(null, builder);
    }

    /**
     * Resolves the namespace prefixes in the names of all elements, their attributes and the atomic particles.
     */
    private void resolvePrefixes() throws DTDConstraint, ValidationException {
        // Resolve names of all elements
        Iterator it = m_symbolTable.getAllComponents(Element.CLASS).entrySet().iterator();
        Element element;
        QName name;
        Attribute attribute;
        while (it.hasNext()) {
            // Every element is visited, including those created only by attribute lists.
            element = (Element) ((Map.Entry) it.next()).getValue();
            name = element.getName();

            // Resolve prefix of the element
            if (name != resolveName(name, m_validationContext, false)) {
                element.setName(resolveName(element.getName(), m_validationContext, false));

                // Update the symbol table
                m_symbolTable.add(element, null);
            }

            // Resolve the name of each attribute
            if (element.getAttributeModel() != null) {
                // The model is compiled with the old names, the attribute names are replaced, and
                // it is then recompiled with the new ones.
                element.getAttributeModel().compile(m_validationContext);

                Attribute[] att = element.getAttributeModel().getAttributes();
                for (int i = 0; i < att.length; i++) {
                    attribute = att[i];
                    // Null slots in the attribute array are skipped.
                    if (attribute != null) {
                        // Resolve the namespace prefix and substitue the name with the resolved one
                        attribute.setName(resolveName(attribute.getName(), m_validationContext, true));
                    }
                }

                element.getAttributeModel().recompile(m_validationContext);
            }
        }

        // AtomicParticles
        for (AtomicParticle particle : getAtomicParticlesCreated()) {
            // Particle names in content models are resolved as element names, so an unprefixed
            // name takes the default mapping too; the field is written directly.
            particle.m_name = resolveName(particle.getName(), m_validationContext, false);
        }
    }

    /**
     * Resolves the prefix of the passed QName if it has no namespace URI.
     *
     * @throws DTDConstraint If the prefix is not mapped.
     */
    private static QName resolveName(QName name, ValidationContext validationContext, boolean isAttribute) throws DTDConstraint {
        // Only names without a namespace URI are resolved
        if (name.getNamespaceURI() == null) {
            CharArrayReference localName = name.getLocalName();
            int nsIndex = localName.indexOf(':');
            // In case an element uses a simple namespace prefix.
            if (nsIndex > 0) {
                CharArrayReference prefix = localName.getSubSequence(0, nsIndex);
                MappedNamespace mapping = validationContext.getInScopePrefixes().getMapping(prefix);

                if (mapping == null) {
                    throw DTDConstraint.prefixNotMapped(prefix.toString());
                }

                localName = localName.getSubSequence(nsIndex + 1, localName.length());
                return validationContext.getNameTable().get(mapping.getNamespaceURI(), localName);
            } else {
                // Unprefixed attribute names stay in no namespace.
                if (!isAttribute) {
                    // Unprefixed element names take the default namespace if one is mapped
                    MappedNamespace mapping = validationContext.getInScopePrefixes().getMapping(XML.XMLNS);
                    if (mapping != null) {
                        return validationContext.getNameTable().get(mapping.getNamespaceURI(), name.getLocalName());
                    }
                }
            }
        }
        // Names that already carry a namespace, such as the xml-prefixed ones from attributeList,
        // come back unchanged.
        return name;
    }

}
