/*
 * Holds a document type declaration as its name, external id and markup, plus the whitespace
 * before each of them and before the closing tag, so the declaration can be written back with its
 * spacing. The shorter constructors set each leading whitespace to a single space and the
 * closing-tag whitespace to an empty string. The no-argument constructor also leaves name,
 * external id and markup null and marks the node incomplete. The node reports type 10, is not
 * chunkable, and refuses setDepth through an assertion.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class DocTypeDeclarationMetaNode extends BaseMetaNode {
	
  private CharArrayReference m_name;
  /**
   * setExternalId stores its systemId argument here, and getExternalId returns it as the external
   * id.
   */
  private CharArrayReference m_externalId;
  private CharArrayReference m_markup;
  private boolean m_isCompleteB;
  private CharArrayReference m_whiteSpaceBeforeName;
  private CharArrayReference m_whiteSpaceBeforeExternalId;
  private CharArrayReference m_whiteSpaceBeforeMarkup;
  /**
   * Defaults to an empty string, not a space, unlike the other whitespace fields.
   */
  private CharArrayReference m_whiteSpaceBeforeClosingtag;

  public DocTypeDeclarationMetaNode() {
	  // Delegates to the full constructor with null name, external id and markup, so getName()
	  // returns null until setName is called.
	  this(new CharString(" "),null,new CharString(" "),null,new CharString(" "),null, new CharString(""), false);
  }
  
  public DocTypeDeclarationMetaNode(CharArrayReference name, CharArrayReference externalId, CharArrayReference markup, boolean isComplete) {
	this(new CharString(" "),name,new CharString(" "),externalId,new CharString(" "),markup, new CharString(""), isComplete);
  }

	  public DocTypeDeclarationMetaNode(CharArrayReference whiteSpaceBeforeName, CharArrayReference name, 
			  							CharArrayReference whiteSpaceBeforeExternalId, CharArrayReference externalId, 
			  							CharArrayReference whiteSpaceBeforeMarkup, CharArrayReference markup, 
			  							CharArrayReference whiteSpaceBeforeClosingtag, boolean isComplete) {
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
		m_name = name;
	    m_whiteSpaceBeforeExternalId = whiteSpaceBeforeExternalId;
	    m_externalId = externalId;
	    m_whiteSpaceBeforeMarkup = whiteSpaceBeforeMarkup;
	    m_markup = markup;
	    m_whiteSpaceBeforeClosingtag = whiteSpaceBeforeClosingtag;
	    m_isCompleteB = isComplete;
	  }

public int getNodeType() {
	return 10;
}

public boolean isChunkableNode() {
	return false;
}

public CharArrayReference getName() {
	return m_name;
}

public void setName(CharArrayReference name)
{
	m_name = name;
}

public CharArrayReference getExternalId() {
	return m_externalId;
}

public void setExternalId(CharArrayReference systemId)
{
	m_externalId = systemId;
}

public CharArrayReference getMarkup() {
	return m_markup;
}

public void setMarkup(CharArrayReference markup)
{
	m_markup = markup;
}

public boolean isComplete() {
	return m_isCompleteB;
}

public void setIsComplete(boolean isComplete)
{
	this.m_isCompleteB = isComplete;
}

public CharArrayReference getWhiteSpaceBeforeName() {
	return m_whiteSpaceBeforeName;
}

public void setWhiteSpaceBeforeName(CharArrayReference whiteSpaceBeforeName)
{
	this.m_whiteSpaceBeforeName = whiteSpaceBeforeName;
}

public CharArrayReference getWhiteSpaceBeforeExternalId() {
	return m_whiteSpaceBeforeExternalId;
}

public void setWhiteSpaceBeforeExternalId(CharArrayReference whiteSpaceBeforeExternalId)
{
	this.m_whiteSpaceBeforeExternalId = whiteSpaceBeforeExternalId;
}

public CharArrayReference getWhiteSpaceBeforeClosingtag() {
	return m_whiteSpaceBeforeClosingtag;
}

public void setWhiteSpaceBeforeClosingTag(CharArrayReference whiteSpaceBeforeClosingtag)
{
	this.m_whiteSpaceBeforeClosingtag = whiteSpaceBeforeClosingtag;
}

public CharArrayReference getWhiteSpaceBeforeMarkup() {
	return m_whiteSpaceBeforeMarkup;
}

public void setWhiteSpaceBeforeMarkup(CharArrayReference whiteSpaceBeforeMarkup)
{
	this.m_whiteSpaceBeforeMarkup = whiteSpaceBeforeMarkup;
}

	@Override
    public void setDepth(int depth) {
    	// With assertions disabled this call does nothing, and the depth stays whatever the base
    	// class already holds.
    	assert false : "Unable to set the depth for DocType Declaration as they are always -1";
    }
}
