package com.drabenix.xml.parser;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;

/**
  * Include the various parser options that are available.
  *
  * @see         Parser
  */
public interface ParserOptions
{
  /**
    * If this option is set to true, the parser tracks the
    * line numbers.  The default value is false.
    */
  QName TRACK_LINE_NUMBERS =
    new QName(null, new CharString("track-line-numbers"));
  
  /**
    * If this option is set to STRIP, then the parser strips
    * any white-space from element character content if
    * the white-space is ignorable under the
    * <a href="http://www.w3.org/TR/REC-xml#sec-white-space">
    * white-space rules</a>.  If the option is set to PRESERVE,
    * the white-space is not stripped and is always returned.  The
    * default setting of the parser is PRESERVE.
    */
  QName XMLSPACE =
    new QName(null, new CharString("xmlspace"));
    
  /**
    * Used for HTML only.  If this option is set to false, none of the built-in
    * entities are included in the parse.  The default value is true.
    */
  QName BUILT_IN_ENTITIES =
    new QName(null, new CharString("built-in-entities"));
    
  /**
    * Option in the XML namespace that controls whether more than one
    * root element is allowed in the input.
    */
  QName XML_ALLOW_MULTIPLE_ROOTS =
    new QName("http://www.w3.org/XML/1998/namespace", "allow-multiple-roots");

  /**
   * Value of the XMLSPACE option that keeps white-space; the parser uses it when the option is not
   * set.
   */
  CharString XMLSPACE_PRESERVE =
    new CharString("preserve");
  /**
   * Value of the XMLSPACE option that drops ignorable white-space from element content.
   */
  CharString XMLSPACE_STRIP =
    new CharString("strip");
    
  /**
   * Names the XML markup flavour, as opposed to HTML below.
   */
  CharString XML =
    new CharString("xml");
  /**
   * Names the HTML markup flavour, the only one BUILT_IN_ENTITIES applies to.
   */
  CharString HTML =
    new CharString("html");
}
