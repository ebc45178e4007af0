package com.drabenix.xml.parser.semtex;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;

/**
 * SemtexOutputSequence
 *
 * A convenient OutputSequence implementation which catches the
 * default attribute pass through not caught by the Parser itself.
 *
 */
public class SemtexOutputSequence extends AbstractOutputSequence {

    /**
     * {@inheritDoc}
     */
    @Override
	public final QNameTable getNameTable() {
		// Returns null rather than a table, so callers get no name table from this sequence.
		return null;
	}

    /**
     * Only attributes that the Parser has not already caught will be
     * passed to this method (i.e. non-base default attributes).
     * (see {@inheritDoc}).
     */
    @Override
    public void storeAttribute(int nodeId,
                               CharArrayReference prefix,
                               QName name,
                               CharArrayReference value,
                               int max,
                               TypeAnnotation annotation,
                               AttributeMarkup markup,
                               boolean isLastPart) throws TLException
    {
        // setAttributes() must be called before any attribute arrives, or the add below has
        // nothing to add to.
        assert m_attributes != null : 
            "SemtexOutputSequence::storeAttribute(): m_attributes is null.";
        assert annotation != null :
            "SemtexOutputSequence::storeAttribute(): annotation is null.";
        // Make sure we are only catching non-base default attributes
        if(annotation.isDefaultAttribute()) {
            // The final argument passes the double-quote character with each caught default.
            m_attributes.add(prefix,
                             name,
                             value,
                             max,
                             annotation,
                             '"');
        }
    }

    // Set a reference to the attributes so we can add to it
    private Attributes m_attributes;

    /**
     * Sets the attributes that caught default attributes are added to.
     *
     * @param attributes the attributes of the new document
     */
     public void setAttributes(Attributes attributes) {
         m_attributes = attributes;
     }
}
