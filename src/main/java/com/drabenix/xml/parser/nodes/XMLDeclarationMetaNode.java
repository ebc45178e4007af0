/*
 * Keeps an XML declaration as separate parts: the version, encoding and standalone values, the
 * quote character around each, the whitespace before each attribute and on both sides of its
 * equals sign, and the whitespace before the closing tag. Every constructor funnels into the
 * sixteen-argument one. The shorter forms put a fresh single-space CharString before each
 * attribute, use double quotes unless told otherwise, and leave the equals and closing whitespace
 * null. Plain getter and setter pairs then read and replace each part. The node reports type 0, is
 * not chunkable, and setDepth refuses to change depth.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 *	Meta node representing the &lt;?xml ...?&gt; declaration.
 *
 */
public class XMLDeclarationMetaNode
	extends BaseMetaNode
{
	/////////////////////
	// Member vars
	private CharArrayReference m_whiteSpaceBeforeVersionData;
	
	/**
	 * Value of the version attribute; the three- and six-argument constructors take it from the
	 * caller, and the no-argument one leaves it null.
	 */
	private CharArrayReference m_versionData;
	/**
	 * Whitespace before the encoding attribute; one space unless the full constructor or
	 * setWhiteSpaceBeforeEncoding supplies another.
	 */
	private CharArrayReference m_whiteSpaceBeforeEncodingData;
	
	/**
	 * Value of the encoding attribute; null after the no-argument constructor.
	 */
	private CharArrayReference m_encodingData;
	/**
	 * Whitespace before the standalone attribute, one space by default.
	 */
	private CharArrayReference m_whiteSpaceBeforeStandAloneData;
	
	/**
	 * Value of the standalone attribute; null after the no-argument constructor.
	 */
	private CharArrayReference m_standAloneData;
	/**
	 * Whitespace between the last attribute and the closing tag; only the full constructor or its
	 * setter can make it non-null.
	 */
	private CharArrayReference m_whiteSpaceBeforeClosingTag;
	
	/**
	 * Whitespace on either side of the version equals sign; only the full constructor or the
	 * setters fill these, otherwise they are null.
	 */
	private CharArrayReference m_whiteSpaceBeforeVersionEquals;
	private CharArrayReference m_whiteSpaceAfterVersionEquals;
	
	/**
	 * Same pair for the encoding equals sign, null unless set.
	 */
	private CharArrayReference m_whiteSpaceBeforeEncodingEquals;
	private CharArrayReference m_whiteSpaceAfterEncodingEquals;
	
	/**
	 * Same pair for the standalone equals sign, null unless set.
	 */
	private CharArrayReference m_whiteSpaceBeforeStandAloneEquals;
	private CharArrayReference m_whiteSpaceAfterStandAloneEquals;
	
	/**
	 * Quote characters around each value; a double quote unless the six- or sixteen-argument
	 * constructor or a setter picks another.
	 */
	private char m_versionQuoteType;
	private char m_encodingQuoteType;
	private char m_standAloneQuoteType;
	
	/////////////////////
	// Methods

	public XMLDeclarationMetaNode() {
		// Set defaults
		this(
			new CharString( " " ),		// whiteSpaceBeforeVersionData
			null,						// versionData
			null,						// whiteSpaceBeforeVersionEquals
			null,						// whiteSpaceAfterVersionEquals
			'"',						// versionQuoteType
			
			new CharString( " " ),		// whiteSpaceBeforeEncodingData
			null,						// encodingData
			null,						// whiteSpaceBeforeEncodingEquals
			null,						// whiteSpaceAfterEncodingEquals
			'"',						// encodingQuoteType
			
			new CharString( " " ),		// whiteSpaceBeforeStandAloneData
			null,						// standAloneData
			null,						// whiteSpaceBeforeStandAloneEquals
			null,						// whiteSpaceAfterStandAloneEquals
			'"',						// standAloneQuoteType
			
			null						// whiteSpaceBeforeClosingTag
		);
	}
	
	/**
	 * Shorter form taking only the three values. Each call builds three new single-space
	 * CharString objects, so no two nodes share them, and all quotes are double.
	 */
	public XMLDeclarationMetaNode( CharArrayReference versionData, CharArrayReference encodingData, CharArrayReference standAloneData ) {
		this(
			new CharString( " " ),		// whiteSpaceBeforeVersionData
			versionData,				// versionData
			null,						// whiteSpaceBeforeVersionEquals
			null,						// whiteSpaceAfterVersionEquals
			'"',						// versionQuoteType
			
			new CharString( " " ),		// whiteSpaceBeforeEncodingData
			encodingData,				// encodingData
			null,						// whiteSpaceBeforeEncodingEquals
			null,						// whiteSpaceAfterEncodingEquals
			'"',						// encodingQuoteType
			
			new CharString( " " ),		// whiteSpaceBeforeStandAloneData
			standAloneData,				// standAloneData
			null,						// whiteSpaceBeforeStandAloneEquals
			null,						// whiteSpaceAfterStandAloneEquals
			'"',						// standAloneQuoteType
			
			null						// whiteSpaceBeforeClosingTag
		);
	}
	
	/**
	 * Like the three-value form, but the caller picks each quote character; no check limits it to
	 * a quote mark.
	 */
	public XMLDeclarationMetaNode( CharArrayReference versionData, char versionQuoteType, CharArrayReference encodingData, char encodingQuoteType, CharArrayReference standAloneData, char standAloneQuoteType ) {
		this(
			new CharString( " " ),		// whiteSpaceBeforeVersionData
			versionData,				// versionData
			null,						// whiteSpaceBeforeVersionEquals
			null,						// whiteSpaceAfterVersionEquals
			versionQuoteType,			// versionQuoteType
			
			new CharString( " " ),		// whiteSpaceBeforeEncodingData
			encodingData,				// encodingData
			null,						// whiteSpaceBeforeEncodingEquals
			null,						// whiteSpaceAfterEncodingEquals
			encodingQuoteType,			// encodingQuoteType
			
			new CharString( " " ),		// whiteSpaceBeforeStandAloneData
			standAloneData,				// standAloneData
			null,						// whiteSpaceBeforeStandAloneEquals
			null,						// whiteSpaceAfterStandAloneEquals
			standAloneQuoteType,		// standAloneQuoteType
			
			null						// whiteSpaceBeforeClosingTag
		);
	}
	
	/**
	 * Stores every argument as given, with no copy or null check, so the node keeps the same
	 * CharArrayReference objects the caller passed.
	 */
	public XMLDeclarationMetaNode( CharArrayReference whiteSpaceBeforeVersionData, CharArrayReference versionData, CharArrayReference whiteSpaceBeforeVersionEquals, CharArrayReference whiteSpaceAfterVersionEquals, char versionQuoteType,
								   CharArrayReference whiteSpaceBeforeEncodingData, CharArrayReference encodingData, CharArrayReference whiteSpaceBeforeEncodingEquals, CharArrayReference whiteSpaceAfterEncodingEquals, char encodingQuoteType,
								   CharArrayReference whiteSpaceBeforeStandAloneData, CharArrayReference standAloneData, CharArrayReference whiteSpaceBeforeStandAloneEquals, CharArrayReference whiteSpaceAfterStandAloneEquals, char standAloneQuoteType,
								   CharArrayReference whiteSpaceBeforeClosingTag
	) {
		// The superclass gets no depth or UniqueId here, unlike the text and whitespace nodes,
		// which pass both to their super constructor.
		super();
		m_whiteSpaceBeforeVersionData = whiteSpaceBeforeVersionData;
		m_versionData = versionData;
		m_whiteSpaceBeforeVersionEquals = whiteSpaceBeforeVersionEquals;
		m_whiteSpaceAfterVersionEquals = whiteSpaceAfterVersionEquals;
		m_versionQuoteType = versionQuoteType;
		
		m_whiteSpaceBeforeEncodingData = whiteSpaceBeforeEncodingData;
		m_encodingData = encodingData;
		m_whiteSpaceBeforeEncodingEquals = whiteSpaceBeforeEncodingEquals;
		m_whiteSpaceAfterEncodingEquals = whiteSpaceAfterEncodingEquals;
		m_encodingQuoteType = encodingQuoteType;
		
		m_whiteSpaceBeforeStandAloneData = whiteSpaceBeforeStandAloneData;
		m_standAloneData = standAloneData;
		m_whiteSpaceBeforeStandAloneEquals = whiteSpaceBeforeStandAloneEquals;
		m_whiteSpaceAfterStandAloneEquals = whiteSpaceAfterStandAloneEquals;
		m_standAloneQuoteType = standAloneQuoteType;
		
		m_whiteSpaceBeforeClosingTag = whiteSpaceBeforeClosingTag;
	}
	
	/**
	 * Type code 0 for the declaration, set apart from 3 for TextMetaNode and 19 for
	 * WhiteSpaceMetaNode; TextMetaNode.isEqualAt relies on such codes before it casts.
	 */
	public int getNodeType() {
		return 0;
	}
	
	/**
	 * Not chunkable, and the class does not implement ChunkableNode, so it offers no mark or
	 * isEqualAt comparison.
	 */
	public boolean isChunkableNode() {
		return false;
	}
	
	/**
	 * Value accessors pass the references straight through; the setters accept null.
	 */
	public CharArrayReference getVersionData() {
		return m_versionData;
	}
	
	public void setVersionData( CharArrayReference versionData ) {
		m_versionData = versionData;
	}
	
	public CharArrayReference getEncodingData() {
		return m_encodingData;
	}

	public void setEncodingData( CharArrayReference encodingData ) {
		m_encodingData = encodingData;
	}
	
	public CharArrayReference getStandAloneData() {
		return m_standAloneData;
	}
	
	public void setStandAloneData( CharArrayReference standAloneData ) {
		m_standAloneData = standAloneData;
	}
	
	/**
	 * Quote setters store any char as is.
	 */
	public char getVersionQuoteType() {
		return m_versionQuoteType;
	}
	
	public void setVersionQuoteType( char quoteType ) {
		m_versionQuoteType = quoteType;
	}
	
	public char getEncodingQuoteType() {
		return m_encodingQuoteType;
	}
	
	public void setEncodingQuoteType( char quoteType ) {
		m_encodingQuoteType = quoteType;
	}
	
	public char getStandAloneQuoteType() {
		return m_standAloneQuoteType;
	}
	
	public void setStandAloneQuoteType( char quoteType ) {
		m_standAloneQuoteType = quoteType;
	}
	
	/**
	 * These accessors drop the Data suffix of the fields they reach; each returns a one-space
	 * CharString unless a constructor argument or setter replaced it.
	 */
	public CharArrayReference getWhiteSpaceBeforeVersion() {
		return m_whiteSpaceBeforeVersionData;
	}
	
	public void setWhiteSpaceBeforeVersion( CharArrayReference whiteSpaceBeforeData ) {
		m_whiteSpaceBeforeVersionData = whiteSpaceBeforeData;
	}
	
	public CharArrayReference getWhiteSpaceBeforeEncoding() {
		return m_whiteSpaceBeforeEncodingData;
	}
	
	public void setWhiteSpaceBeforeEncoding( CharArrayReference whiteSpaceBeforeData ) {
		m_whiteSpaceBeforeEncodingData = whiteSpaceBeforeData;
	}
	
	public CharArrayReference getWhiteSpaceBeforeStandAlone() {
		return m_whiteSpaceBeforeStandAloneData;
	}
	
	public void setWhiteSpaceBeforeStandAlone( CharArrayReference whiteSpaceBeforeData ) {
		m_whiteSpaceBeforeStandAloneData = whiteSpaceBeforeData;
	}
	
	/**
	 * Null after any constructor but the full one, until set.
	 */
	public CharArrayReference getWhiteSpaceBeforeClosingTag() {
		return m_whiteSpaceBeforeClosingTag;
	}
	
	public void setWhiteSpaceBeforeClosingTag( CharArrayReference whiteSpaceBeforeClosingTag ) {
		m_whiteSpaceBeforeClosingTag = whiteSpaceBeforeClosingTag;
	}
	
	/**
	 * Whitespace around the equals signs, null after the shorter constructors until set.
	 */
	public CharArrayReference getWhiteSpaceBeforeVersionEquals() {
		return m_whiteSpaceBeforeVersionEquals;
	}
	
	public void setWhiteSpaceBeforeVersionEquals( CharArrayReference whiteSpaceBeforeVersionEquals ) {
		m_whiteSpaceBeforeVersionEquals = whiteSpaceBeforeVersionEquals;
	}
	
	public CharArrayReference getWhiteSpaceAfterVersionEquals() {
		return m_whiteSpaceAfterVersionEquals;
	}
	
	public void setWhiteSpaceAfterVersionEquals( CharArrayReference whiteSpaceAfterVersionEquals ) {
		m_whiteSpaceAfterVersionEquals = whiteSpaceAfterVersionEquals;
	}
	
	public CharArrayReference getWhiteSpaceBeforeEncodingEquals() {
		return m_whiteSpaceBeforeEncodingEquals;
	}
	
	public void setWhiteSpaceBeforeEncodingEquals( CharArrayReference whiteSpaceBeforeEncodingEquals ) {
		m_whiteSpaceBeforeEncodingEquals = whiteSpaceBeforeEncodingEquals;
	}
	
	public CharArrayReference getWhiteSpaceAfterEncodingEquals() {
		return m_whiteSpaceAfterEncodingEquals;
	}
	
	public void setWhiteSpaceAfterEncodingEquals( CharArrayReference whiteSpaceAfterEncodingEquals ) {
		m_whiteSpaceAfterEncodingEquals = whiteSpaceAfterEncodingEquals;
	}
	
	public CharArrayReference getWhiteSpaceBeforeStandAloneEquals() {
		return m_whiteSpaceBeforeStandAloneEquals;
	}
	
	public void setWhiteSpaceBeforeStandAloneEquals( CharArrayReference whiteSpaceBeforeStandAloneEquals ) {
		m_whiteSpaceBeforeStandAloneEquals = whiteSpaceBeforeStandAloneEquals;
	}
	
	public CharArrayReference getWhiteSpaceAfterStandAloneEquals() {
		return m_whiteSpaceAfterStandAloneEquals;
	}
	
	public void setWhiteSpaceAfterStandAloneEquals( CharArrayReference whiteSpaceAfterStandAloneEquals ) {
		m_whiteSpaceAfterStandAloneEquals = whiteSpaceAfterStandAloneEquals;
	}
	
	/**
	 * With assertions enabled any call throws AssertionError; with them disabled it returns
	 * without touching depth, so depth cannot be changed through this method.
	 */
	public void setDepth(int depth) {
		assert false : "Unable to set the depth for XMLDeclarations as they are always -1";
	}	
}
