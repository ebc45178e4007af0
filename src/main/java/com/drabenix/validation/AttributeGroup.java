package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.xml.io.OutputSequence;

/**
 * An AttributeGroup is used to aggregate a collection of attribute components, 
 * and attribute references and attribute group references.
 * 
 */
public class AttributeGroup extends SchemaComponent {
    
    /**
     * Class id reported by getClassId. Members are told apart by comparing their ids with this
     * value; 2 stands for attributes throughout this file.
     */
    public static final int CLASS = 7;

    /*
     * attributeGroup has an attribute declaration collection,
     * the wildcard member stores the group's own wildcard.
     * Note: wildcard members are NOT members of the
     * collection.
     */
    private SchemaComponent[] m_components;
    /**
     * Number of used slots in m_components. Slots at or past m_count may still hold stale
     * references after remove, so they must not be read.
     */
    private int m_count;
    /**
     * Holds only this group's own wildcard, or null. Wildcards of nested groups are merged in by
     * getWildcardModel and are never stored here.
     */
    private WildcardModel m_wildcard;

    /** 
     * Creates a new AttributeGroup; 
     */
    public AttributeGroup() {
        m_components = new SchemaComponent[DEFAULT_INITIAL_SIZE];
        m_count = 0;
        m_wildcard = null;
    }//AttributeGroup()
    

    /** 
     * Creates a new AttributeGroup with the given name; 
     * @param name a name
     */
    public AttributeGroup(final QName name) {
        super(name);
        m_components = new SchemaComponent[DEFAULT_INITIAL_SIZE];
        m_count = 0;
        m_wildcard = null;
    }//AttributeGroup()


    public String toString() {
        return (new StringBuffer("attributeGroup ")).append(getName()).toString();
    }//toString()


    /**
     * A redefinition is accepted in two cases: the group contains a member attribute group of its
     * own name, or it is a valid restriction of the document's group of that name. Failure is
     * reported through the context, not thrown.
     */
    public void checkRedefinition(final ValidationContext context) throws ValidationException {
        boolean condition = false;
        // Expects no source redefinition of attribute groups
        for (int i = 0; i < m_count; i++) {
            final SchemaComponent component = m_components[i];
            if (component.getClassId() == AttributeGroup.CLASS
                    && component.getName().equals(getName())) {
                condition = true;
                break;
            }//else
        }//for
        if (!condition) {
            // Only consulted when no self-reference was found. A missing source group leaves the
            // condition false, so an error is reported.
            AttributeGroup source = context.getValidationDocument().getAttributeGroup(getName());
            if (source != null) {
                condition = AttributeModel.validateRestriction(context, source, this);
            }//if
        }//if
        if (!condition) {
            context.error(SchemaRepresentationConstraint.redefineTypeError(toString()));
        }//if
    }//checkRedefinition()


    /** 
     * @return AttributeGroup.CLASS;
     */
    public final int getClassId() {
        return AttributeGroup.CLASS;
    }//getClassId()

    /** 
     * Current class does not define any content model; returns null.
     * @return  null;
     */
    public final ContentModel getContentModel() {
        return null;
    }//getContentModel()


    /** 
     * Current class does not set any content model; does nothing.
     */
    public final void setContentModel(final ContentModel model) {
        // Silently ignores the model, unlike setAttributeModel, which throws.
        return;
    }//setContentModel()


    /** 
     * Current class does not define any attribute model; returns null.
     * @see AttributeModel
     * @return  null;
     */
    public final AttributeModel getAttributeModel() {
        return null;
    }//getAttributeModel()


    /** 
     * Current class does not set any attribute model. Throws 
     * UnsupportedOperationException.
     * @param  model an AttributeModel object
     * @exception UnsupportedOperationException setAttributeModel(model) not defined
     */
    public final void setAttributeModel(final AttributeModel model) {
        throw new UnsupportedOperationException("attributeModel");
    }//setAttributeModel()


    /**
     * AttributeGroups do not specify default values; throws 
     * UnsupportedOperationException to indicate it.
     * @param context a ValidationContext object
     * @exception UnsupportedOperationException defaultValue(context) is not defined for AttributeGroup
     */
    public final CharArrayReference defaultValue(final ValidationContext context) 
    {
        throw new UnsupportedOperationException("AttributeGroup::defaultValue");
    }//defaultValue()
    

    /**
     * Resolves all members in the attributeGroup,
     * verifying the attribute group hierarchy.
     * 
     * @see AttributeGroupRef#resolve
     * 
     * @param  context a ValidationContext object
     * @return resolved SchemaComponent
     * @exception ValidationException if there was an error in resolving the attribute group
     */
    public SchemaComponent resolve(final ValidationContext context) throws ValidationException {
        // temporary uniqueness control object
        final BitVector chunck    = new BitVector();

        // Members are resolved in place, so references are replaced by their targets for later
        // calls. chunck collects the unique ids of attribute names seen so far, including those
        // found inside nested groups.
        for (int i = 0; i < m_count; i++) {
            // resolve a potential attribute group reference
            m_components[i] = m_components[i].resolve(context);
            final SchemaComponent component  = m_components[i];
            if (component.getClassId() == AttributeGroup.CLASS) {
                // If component is an attribute group, it is either a reference (i.e., with a 'ref' 
                // attribute) or a redefinition (i.e., with a '<redefine' tag). Therefore,
                // the simple containment test should be tested.
                if (checkContainment(context, this, (AttributeGroup)component, chunck)) {
                    // The decrement cancels the loop increment, so the member shifted into slot i
                    // is still visited.
                    remove(i--);
                }//if
            }//if
            else if (component.getClassId() == Attribute.CLASS) { // attribute
                final QName attributeName = component.getName();
                // The QName unique id is the bit index, so two attributes with the same name
                // collide even when reached through different groups.
                final int bitIndex = attributeName.getUniqueId();
                if (chunck.test(bitIndex)) {
                    context.error(SchemaComponentConstraint.attributeGroupProperties(
                        getName().toString(), attributeName.toString()));
                    // The first occurrence is kept; each later duplicate is reported and dropped.
                    remove(i--);
                    continue;
                }//if
                else {
                    chunck.set(bitIndex);
                }//else
            }//else if
        }//for

        setIsResolved(true);
        return this;
    }//resolve(ValidationContext)
    

    /**
     * Tests whether the attribute is in this attribute collection or any 
     * other attribute collection reachable through any member of the 
     * attribute group.
     * 
     * @param attName an attribute name
     * @return true if the attribute is found
     */
    public final boolean contains(final QName attName) {
        // Names are compared by identity, so only the very QName instance held by an attribute
        // matches, not an equal one. Members still in reference form are skipped.
        assert attName != null : "AttributeGroup::contains(): name is null.";
        boolean condition = false;
        for (int i = 0; !condition && i < m_count; i++) {
            final SchemaComponent component = m_components[i];
            switch (component.getClassId()) {
                case Attribute.CLASS: // attribute
                    condition = (component.getName() == attName);
                    break;
                case AttributeGroup.CLASS: 
                    condition = ((AttributeGroup)component).contains(attName);
                    break;
                default:
                    // nop
            }//switch
        }//for
        return condition;
    }//contains(QName)


    /**
     * Components with any other class id are dropped without an error.
     */
    public void add(final SchemaComponent component) {
        final int clazz = component.getClassId();
        if (clazz == 2 || clazz == AttributeGroup.CLASS
            || clazz == AttributeRef.CLASS || clazz == AttributeGroupRef.CLASS) {
            ensureCapacity();
            m_components[m_count++] = component;
        }//if
    }//add()

    
    /**
     * Returns an iterator to obtain a sequential access to all the members 
     * of this attribute group.
     * 
     * @param context a ValidationContext object
     * @return an Iterator
     */
    public final Iterator getAttributes(final ValidationContext context) {
        return getAttributes(context, null);
    }//getAttributes(ValidationContext)
    

    /**
     * Gets the wildcard model generated from this AttributeGroup.
     * 
     * <p>The own wildcard model of this group is merged with the wildcard
     * models of all nested groups, including those reached through
     * {@link AttributeGroupRef}s.
     * 
     * @param context a ValidationContext object
     * @return a WildcardModel object representing the merge of all 
     *         Wildcard Constraints
     * @exception ValidationException if the wildcards could not be merged
     */
    public WildcardModel getWildcardModel(final ValidationContext context) throws ValidationException {
        // Starts from the group's own wildcard. Each nested wildcard is merged with the result so
        // far, in member order. Null members count as class -1 and are skipped.
        WildcardModel wildcard = m_wildcard;
        for (int i = 0; i < m_count; i++) {
            final SchemaComponent component = m_components[i];
            final int clazz = (component != null) ? component.getClassId() : -1;
            if (clazz == AttributeGroup.CLASS) {
                assert(component instanceof AttributeGroup)
                    : "AttributeGroup::getWildcardModel(): inconsistent class id. Expected AttributeGroup.";
                WildcardModel agwm = ((AttributeGroup)component).getWildcardModel(context);
                if (agwm != null) {
                    wildcard = agwm.merge(context, wildcard);
                }//if
            }//if
            else if (clazz == AttributeGroupRef.CLASS) {
                assert(component instanceof AttributeGroupRef)
                    : "AttributeGroup::getWildcardModel(): inconsistent class id. Expected AttributeGroupRef.";
                // The resolved group is not stored back, so the reference is resolved again on
                // every call. AttributeGroupRef.resolve returns an empty group when the target is
                // absent, and that group adds no wildcard.
                AttributeGroup group = (AttributeGroup)component.resolve(context);
                if (group != null) {
                    WildcardModel agwm = group.getWildcardModel(context);
                    if (agwm != null) {
                        wildcard = agwm.merge(context, wildcard);
                    }//if
                }//if
            }//else
        }//for
        return wildcard;
    }//getWildcardModel(ValidationContext)
    

    /**
     * Sets the wildcard model for this attribute group collection.
     * 
     * @param wildcard a WildcardModel object
     */
    public final void setWildcardModel(final WildcardModel wildcard) {
        m_wildcard = wildcard;
    }//setWildcardModel(WildcardModel)
    
    
    /**
     * Replaces the component with the same class and name
     * with "component". If there are no such components exists,
     * then this method will return null.
     * 
     * 
     * @param classId a Class Id
     * @param name a QName object
     * @param component a SchemaComponent
     * @return the replaced SchemaComponent reference
     */
    public SchemaComponent replace(final int classId,
                                   final QName name, final SchemaComponent component)
    {
        // Matches on class id and name unique id, and only the first match is replaced. With no
        // match the array is left unchanged and null is returned.
        final int uniqueId = name.getUniqueId();
        SchemaComponent replaced = null;
        for (int i = 0; i < m_count; i++) {
            if (m_components[i].getClassId() == classId
                && m_components[i].getName().getUniqueId() == uniqueId)
            {
                replaced = m_components[i];
                m_components[i] = component;
                break;
            }//if
        }//for
        return replaced;
    }//replace()
    

    /*
     * (non-Javadoc)
     * @see com.drabenix.validation.SchemaComponent#toXML(com.drabenix.util.xml.QNameTable, 
     *                  com.drabenix.xml.io.OutputSequence, int, int, int)
     */
    public int toXML(final QNameTable qnt,
                     final OutputSequence out,
                     final int prefix,
                     final int state,
                     final int methodFlags) throws TLException {
        throw new UnsupportedOperationException();
    }
    
    
    // protected: methods and data -----------------------------
    
    /**
     * Returns an iterator to obtain a sequential access to all the members 
     * of this attribute group.
     * 
     * @param context a ValidationContext object
     * @param chunck  if bit at position i is set, all attributes referenced
     *                by attributeGroup at position i are ignored.
     * @return an Iterator
     */
    protected final Iterator getAttributes(final ValidationContext context,
                                           final BitVector chunck)
    {
        // Top-level iteration gets a fresh vector. Nested iterators receive their parent's vector,
        // so a named group reached twice is expanded only once.
        return new Iterator(context, (chunck != null) ? chunck : new BitVector());
    }//getAttributes(ValidationContext,BitVector)
    
    
    // private: methods and data -------------------------------
    private static final int DEFAULT_INITIAL_SIZE   = 4;
    
    
    private void ensureCapacity() {
        // Grows one slot early, so the array is never full. With length 4, adding the fourth
        // member (m_count 3) doubles the length to 8 before the store.
        if (m_count + 1 >= m_components.length) {
            SchemaComponent[] components = new SchemaComponent[m_components.length << 1];
            System.arraycopy(m_components, 0, components, 0, m_components.length);
            m_components = components;
        }//if
    }//ensureCapacity()
    
    
    private void remove(final int i) {
        assert(i >= 0 && i < m_count) : "AttributeGroup::remove(): index out of range.";
        // Shifts the tail left by one; the old last slot is not cleared.
        System.arraycopy(m_components, i + 1, m_components, i, m_count - i - 1);
        m_count--;
    }//remove(int)

    
    /**
     * Walks agrp's members, recording attribute name ids in the shared chunck and descending into
     * nested attribute groups. Meeting source itself means the group reaches itself. Returns true
     * when any problem was reported, which makes resolve drop the member. Only attributes and
     * attribute groups are examined; references are passed over.
     */
    private boolean checkContainment(final ValidationContext context,
                                     final AttributeGroup source,
                                     final AttributeGroup agrp,
                                     final BitVector chunck) throws ValidationException {
        boolean condition = false;
        for (int i = 0; i < agrp.m_count; i++) {
            final SchemaComponent comp = agrp.m_components[i];
            if (comp.getClassId() == AttributeGroup.CLASS) {
                if (comp != source) {
                    // The || short-circuits: once a problem has been found, later nested groups
                    // are not descended into and their attributes are not recorded.
                    condition = condition || checkContainment(context, source, (AttributeGroup)comp, chunck);
                }//if
                else {
                    // recursive reference
                    context.error(SchemaRepresentationConstraint.srcAttributeGroup(source.getName().toString()));
                    condition = true;
                }//else
            }//if
            else if (comp.getClassId() == Attribute.CLASS) { // attribute
                final QName attributeName = comp.getName();
                final int bitIndex = attributeName.getUniqueId();
                if (chunck.test(bitIndex)) {
                    // The error names the group being resolved, not the nested group that holds
                    // the duplicate.
                    context.error(SchemaComponentConstraint.attributeGroupProperties(
                        getName().toString(), attributeName.toString()));
                    condition = true;
                }//if
                else {
                    chunck.set(bitIndex);
                }//else
            }//else if
        }//for
        return condition;
    }//checkContainment(ValidationContext,AttributeGroup,AttributeGroup,BitVector)

    
    /**
     * Iterator for {@link AttributeGroup}s.
     */
    public final class Iterator
    {   
        /**
         * Flattens the group depth-first. Attributes are returned one by one, and nested groups
         * are expanded through a child iterator. next returns null once exhausted instead of
         * throwing.
         */
        public Iterator(final ValidationContext context,
                        final BitVector chunck)
        {
            m_validationContext = context;
            m_index             = 0;
            m_iterator          = null;
            m_uniqueness        = chunck;
        }//Iterator(ValidationContext,BitVector)

        
        /**
         * Prefetches into m_next, so hasNext may resolve members and report errors. The following
         * call to next returns the prefetched component.
         */
        public final boolean hasNext() throws ValidationException {
            if (m_next == null) {
                m_next = next();
            }//if
            return m_next != null;
        }//hasNext()

        
        public final SchemaComponent next() throws ValidationException {
            SchemaComponent component = null;
            if (m_next != null) {
                component = m_next;
                m_next    = null;
            }//if
            else if (m_iterator != null) {
                if (!m_iterator.hasNext()) {
                    m_iterator = null;
                    m_index++;
                    component = next();
                }//if
                else {
                    component = m_iterator.next();
                    // The child is dropped as soon as its last component is taken, so the
                    // following call moves straight to the next member.
                    if (!m_iterator.hasNext()) {
                        m_iterator = null;
                        m_index++;
                    }//if
                }//else
            }//else if
            else { // no nested iterator in progress
                component = (m_index < m_count) ? m_components[m_index] : null;
                if (component != null) {
                    AttributeGroup group = null;
                    switch (m_components[m_index].getClassId()) {
                        case Attribute.CLASS: // attribute
                        case AttributeRef.CLASS: {
                            // Resolution replaces the member in the group itself, so the group
                            // holds resolved attributes afterwards.
                            component = m_components[m_index].resolve(m_validationContext);
                            m_components[m_index] = component;
                            m_index++;
                            return component;
                        }
		                case AttributeGroup.CLASS: {
		                    // do nothing
		                    break;
		                }
                        case AttributeGroupRef.CLASS: {
		                    // A reference to the group's own name is reported but still resolved
		                    // and expanded below.
		                    if (AttributeGroup.this.m_name != null &&
		                        AttributeGroup.this.m_name.equals(AttributeGroup.this.m_components[m_index].getName()))
		                    {
                                m_validationContext.error(
                                    SchemaRepresentationConstraint.srcAttributeGroup(AttributeGroup.this.m_name.toString()));
		                    }//if
		                    
		                    // replace reference with component object
		                    m_components[m_index] = m_components[m_index].resolve(m_validationContext);
		                    // AttributeGroupRef.resolve only returns AttributeGroup objects; an
		                    // absent target yields an empty one.
		                    assert(m_components[m_index] instanceof AttributeGroup);
		                    break;
		                }
		                default: {
		                    // add admits only id 2, AttributeRef.CLASS, AttributeGroupRef.CLASS
		                    // and CLASS, so no other id is expected here.
		                    throw new RuntimeException("Unknown component class");
		                }
                    }//switch()

                    // handle AttributeGroup class
                    group = (AttributeGroup)m_components[m_index];
		            
                    // ensure uniqueness 
		            final int id = group.getUniqueId();
		            final QName name = group.getName();
		            // This group was already expanded in this pass, so skip the member and
		            // continue with the next one.
		            if (name != null && m_uniqueness.test(id)) {
		                m_index++;
		                component = next();
		            }//if
		            else {
		                if (name != null) {
		                    m_uniqueness.set(id);
		                }//if
                        m_iterator = group.getAttributes(m_validationContext, m_uniqueness);
                        // An empty nested group contributes nothing; move on to the next member.
                        if (!m_iterator.hasNext()) {
		                    m_iterator = null;
		                    m_index++;
		                    component = next();
		                }//if
		                else {
		                    component = m_iterator.next();
		                    if (!m_iterator.hasNext()) {
		                        m_iterator = null;
		                        m_index++;
		                    }//if
		                }//else
		            }//else
		        }//if
            }//else
            return component;
        }
        
        
        public final void remove() {
            // nop!
        }

        
        /**
         * Resets this iterator to the start position.
         */
        public final void reset() {
            // Uniqueness bits and any prefetched m_next are discarded, so the next pass expands
            // nested groups again.
            m_iterator   = null;
            m_index      = 0;
            m_next       = null;
            m_uniqueness = new BitVector();
        }//reset()


        // private data ----------------------------------------
        private final ValidationContext m_validationContext;
        /**
         * Index of the member of the enclosing group currently being visited.
         */
        private int           m_index;
        private Iterator      m_iterator;
        /**
         * Component fetched ahead by hasNext, or null.
         */
        private SchemaComponent m_next;
        private BitVector       m_uniqueness;
    }//Iterator
    
}//AttributeGroup
