/*
 * Builds a schema compiler over a byte stream or a character reader, attaches a SemTEXAnnotator to
 * it, and compiles it into a ValidationDocument when load() is called. Each constructor does all
 * of the setup, so load() only has to run the compile step. The annotator is built on the
 * compiler's own name table.
 */
package com.drabenix.xml.semtex;

import com.drabenix.parser.WellFormedException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.ParserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class SemTEXLoader {
  protected SchemaCompiler m_schemaCompiler;

  protected QNameTable m_qNameTable;

  protected ParserContext m_parserContext;


  public SemTEXLoader(InputStream inputStream) {
    this(inputStream, new DefaultParserContext());
  }


  public SemTEXLoader(InputStream inputStream, ParserContext parserContext) {
    m_parserContext = parserContext;

    m_schemaCompiler = new SchemaCompiler(inputStream, parserContext);
    // The table is stored so that registerAnnotations() can give the annotator the same name table
    // the compiler uses.
    m_qNameTable = m_schemaCompiler.getNameTable();

    // This runs in the constructor so that the annotator is registered before load() starts
    // compilation.
    registerAnnotations();
  }


  public SemTEXLoader(Reader reader) {
    this(reader, new DefaultParserContext());
  }


  public SemTEXLoader(Reader reader, ParserContext parserContext) {
    m_parserContext = parserContext;

    m_schemaCompiler = new SchemaCompiler(reader, parserContext);
    m_qNameTable = m_schemaCompiler.getNameTable();

    registerAnnotations();
  }


  public ValidationDocument load() throws Exception, IOException, WellFormedException {
    assert (m_schemaCompiler != null) : "SemTEXLoader::load(): m_schemaCompiler is null.";

    return m_schemaCompiler.compile();
  }


  private void registerAnnotations() {
    SemTEXAnnotator annotator = new SemTEXAnnotator(m_qNameTable);

    // One annotator instance is shared by all three registration keys.
    m_schemaCompiler.annotate(1, annotator);
    m_schemaCompiler.annotate(3, annotator);
    m_schemaCompiler.annotate(4, annotator);
  }
}
