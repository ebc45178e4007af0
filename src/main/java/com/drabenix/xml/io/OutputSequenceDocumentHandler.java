/*
 * Adapts SAX1 DocumentHandler events into the namespace-aware element callbacks of
 * OutputSequenceContentHandler. A stack of NamespaceTable scopes tracks prefix bindings, and each
 * constructor seeds it with an empty table. For each start tag, startElement builds an
 * AttributeListBasedAttributes that turns the element's xmlns declarations into a new table. It
 * pushes that table, reports each declared prefix through startPrefixMapping, and then resolves
 * the element name against it. endElement resolves against the same top table and then pops it, so
 * start and end calls must pair up for the stack to stay aligned.
 */
package com.drabenix.xml.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

public class OutputSequenceDocumentHandler extends OutputSequenceContentHandler
                                           implements DocumentHandler {
    /**
     * Holds the root table pushed at construction plus one scope per open element; the top is
     * always the scope of the innermost open element.
     */
    private final Stack<NamespaceTable> m_namespaceTableStack;

    public OutputSequenceDocumentHandler() {
        super();
        m_namespaceTableStack = new Stack<NamespaceTable>();
        // The root table keeps peek() valid for the outermost startElement; on an empty Stack the
        // first lookup would throw EmptyStackException.
        pushNamespaceTable(new NamespaceTable());
    }

    public OutputSequenceDocumentHandler(OutputSequence p_output) {
        super(p_output);
        m_namespaceTableStack = new Stack<NamespaceTable>();
        pushNamespaceTable(new NamespaceTable());
    }

    /**
     * Resolves the end tag's prefix in the scope still on top, which is the one pushed by the
     * matching startElement, so prefixes declared on the element itself apply to its end tag too.
     */
    public void endElement(String p_qname) throws SAXException {
        PrefixedLocalName elementName = new PrefixedLocalName(p_qname);
        endElement(getCurrentNamespaceContext().getNamespaceURI(elementName.getPrefix()),
                   elementName.getLocalName(), p_qname);
        // Popping only after the name is resolved keeps the element's own declarations in effect
        // for it; an unmatched extra endElement pops the root table and the next peek throws.
        popNamespaceContext();
    }

    private NamespaceTable getCurrentNamespaceContext() {
        return m_namespaceTableStack.peek();
    }

    private void pushNamespaceTable(NamespaceTable p_namespaceTable) {
        m_namespaceTableStack.push(p_namespaceTable);
    }

    private void popNamespaceContext() {
        m_namespaceTableStack.pop();
    }

    public void startElement(String p_name,
                             AttributeList p_attributes) throws SAXException {

       //Parse out element name and prefix
        PrefixedLocalName elementName = new PrefixedLocalName(p_name);

        //Parse out attribute name, prefix, and namespace uri
        AttributeListBasedAttributes attributes =
            new AttributeListBasedAttributes(p_attributes,
                                             getCurrentNamespaceContext());
        // The element's own scope is pushed before its name is resolved, so in <p:e
        // xmlns:p="urn:x"> the prefix p of the element name resolves to urn:x.
        pushNamespaceTable(attributes.getNamespaceContext());
        // Prefix mappings are reported before the startElement call they belong to.
        startPrefixes(attributes.getPrefixMap());

        startElement(getCurrentNamespaceContext().getNamespaceURI(elementName.getPrefix()),
                     elementName.getLocalName(), p_name,
                     attributes);
    }

    /**
     * Reports each prefix-to-URI pair in the HashMap's iteration order, which is unspecified; the
     * empty-string key carries a default namespace declaration.
     */
    private void startPrefixes(Map p_prefixes) throws SAXException {
        Iterator itr = p_prefixes.entrySet().iterator();
        Map.Entry currentEntry = null;
        while (itr.hasNext()) {
            currentEntry = (Map.Entry)itr.next();
            startPrefixMapping((String)currentEntry.getKey(), (String)currentEntry.getValue());
        }
    }

    /**
     * Presents a SAX1 AttributeList as SAX2 Attributes by splitting it into parallel lists that
     * share one index. Namespace declarations are left out of the attribute view and recorded in a
     * prefix map and a scope table instead.
     */
    static class AttributeListBasedAttributes implements Attributes {
        private AttributeList m_attributeList;
        private List<String> m_localNameList;
        private List<String> m_qnameList;
        private List<String> m_namespaceURIList;
        private List<String> m_valueList;
        private Map<String, String> m_prefixMap;
        /**
         * Scope for the element being started; declarations on the element are written into it,
         * and the handler pushes it as that element's context.
         */
        private final NamespaceTable m_currentNamespaceContext;

        public AttributeListBasedAttributes(AttributeList p_attributeList,
                                            NamespaceTable p_namespaceTable) throws SAXException {
            m_attributeList = p_attributeList;
            m_currentNamespaceContext = new NamespaceTable(p_namespaceTable);
            buildLocalNameAndNamespaceURILists();
        }

        private void buildLocalNameAndNamespaceURILists() {
            m_localNameList = new ArrayList<String>();
            m_namespaceURIList = new ArrayList<String>();
            m_qnameList = new ArrayList<String>();
            m_valueList = new ArrayList<String>();
            m_prefixMap = new HashMap<String, String>();
            final int max = m_attributeList.getLength();
            // declarations first, so that attributes written before them on the element resolve
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < max; i++) {
                    // Pass 0 takes only names that are namespace declarations and pass 1 only the
                    // rest, so in <e b:y="1" xmlns:b="urn:b"> the attribute b:y still gets urn:b.
                    if (new PrefixedLocalName(m_attributeList.getName(i)).isNamespaceDecleration() == (pass == 0)) {
                        parseQNameAndUpdateLists(m_attributeList.getName(i),
                                                 m_attributeList.getValue(i));
                    }
                }
            }
        }

        private void parseQNameAndUpdateLists(String p_qName, String p_value) {
            PrefixedLocalName attributeName = new PrefixedLocalName(p_qName);
            if (attributeName.isNamespaceDecleration()) {
                handleNamespaceDecleration(attributeName, p_value);
            } else {
                addAttributeToList(attributeName, p_value);
            }
        }

        private void addAttributeToList(PrefixedLocalName p_name,
                                        String p_value) {
            m_localNameList.add(p_name.getLocalName());
            m_qnameList.add(p_name.toString());
            m_valueList.add(p_value);
            // Names for which inDefualtNamespace is true get NamespaceTable.NO_NAMESPACE without a
            // table lookup. Others are looked up in this element's scope, which by now already
            // holds every declaration on the element.
            if (!p_name.inDefualtNamespace()) {
                m_namespaceURIList.add(m_currentNamespaceContext.getNamespaceURI(p_name.getPrefix()));
            } else {
                m_namespaceURIList.add(NamespaceTable.NO_NAMESPACE);
            }

        }

        private void handleNamespaceDecleration(PrefixedLocalName p_name,
                                                String p_value) {
            // A repeated declaration of the same prefix overwrites the earlier one in both the map
            // and the table, so the last one wins.
            if (p_name.isPrefixNamespaceDecleration()) {
                m_prefixMap.put(p_name.getLocalName(), p_value);
                m_currentNamespaceContext.setNamespaceURI(p_name.getLocalName(),
                                                          p_value);
            } else if (p_name.isDefaultNamespaceDecleration()) {
                m_prefixMap.put("", p_value);
                m_currentNamespaceContext.setNamespaceURI("", p_value);
            }
        }

        public Map<String, String> getPrefixMap() {
            return m_prefixMap;
        }

        public NamespaceTable getNamespaceContext() {
            return m_currentNamespaceContext;
        }

        /**
         * Counts ordinary attributes only, because xmlns declarations are not part of this view.
         */
        public int getLength() {
            return m_valueList.size();
        }

        public String getURI(int p_index) {
            return m_namespaceURIList.get(p_index);
        }

        public String getLocalName(int p_index) {
            return m_localNameList.get(p_index);
        }

        public String getQName(int p_index) {
            return m_qnameList.get(p_index);
        }

        /**
         * Every attribute reports CDATA, whatever type the AttributeList gives.
         */
        public String getType(int p_index) {
            return "CDATA";
        }

        public String getValue(int p_index) {
            return m_valueList.get(p_index);
        }

        /**
         * Scans linearly and returns the first index whose local name and URI both match, or -1;
         * Objects.equals lets a null URI match a null entry.
         */
        public int getIndex(String p_uri, String p_localName) {
            int returnValue = -1;
            final int length = getLength();
            for (int i = 0;
                 i < length && returnValue == -1; i++) {
                if (m_localNameList.get(i).equals(p_localName) &&
                    Objects.equals(m_namespaceURIList.get(i), p_uri)) {
                    returnValue = i;
                }
            }
            return returnValue;
        }

        /**
         * Compares against the qualified names stored from PrefixedLocalName.toString; the first
         * hit wins and -1 means absent.
         */
        public int getIndex(String p_qName) {
            int returnValue = -1;
            final int length = getLength();
            for (int i = 0;
                 i < length && returnValue == -1; i++) {
                if (m_qnameList.get(i).equals(p_qName)) {
                    returnValue = i;
                }
            }
            return returnValue;
        }

        public String getType(String uri, String localName) {
            return "CDATA";
        }

        public String getType(String qName) {
            return "CDATA";
        }

        /**
         * Returns null rather than throwing when no attribute matches.
         */
        public String getValue(String uri, String localName) {
            int index = getIndex(uri, localName);
            return index == -1 ? null : getValue(index);
        }

        public String getValue(String qName) {
            int index = getIndex(qName);
            return index == -1 ? null : getValue(index);
        }
    }

}
