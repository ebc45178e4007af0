package com.drabenix.validation.implicit;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.markup.DocTypeMarkup;

import java.io.CharArrayReader;
import java.io.IOException;

/** An OutputSequence which inspects and compiles internal DTD information.
  * The InternalDTDCompiler (IDTDC) will pick out internal DTD 
  * information and forward events to it.
  */
public class InternalDTDCompiler
   extends DelegatingOutputSequence
{

   /** A reference to the ParserContext being used by this IDTDC
     * when compiling the DTD.
     */
   private final ParserContext m_parserContext;


   /** Stores the internal markup found on a DTDDecl.
     */
   private UnsyncStringBuffer m_internalMarkup;
   
   /** Constructor.  Creates a new IDTDC with a specified OutputSequence to write to.
     * @param ctx a <code>ParserContext</code> referenced by this IDTDC.
     * @param os an OutputSequence to pass events to.
     */
   public InternalDTDCompiler(final ParserContext ctx, final OutputSequence os)
   {
      super(os);
      assert ctx != null;
      assert os != null;
      m_parserContext  = ctx;
   }

   /** Receives notification of a DOCTYPE Declaration event.
     * @param nodeInfoId an int representing the NodeInfo identifier of this Markup.
     * @param rootName a <code>CharArrayReference</code> representing the root element name declared.
     * @param publicOrSystem a <code>CharArrayReference</code> a value representing whether this is a public or system DTD. 
     * @param internalSubset a <code>CharArrayReference</code> representing any internal markup.
     * @param type a <code>DocTypeMarkup</code> representing the type of this DTD.
     * @param complete a boolean indicating whether this the complete DOCTYPE.
     */
   public void storeDocTypeDeclaration(final int nodeInfoId,
                                       final CharArrayReference rootName,
                                       final CharArrayReference publicOrSystem,
                                       final CharArrayReference internalSubset,
                                       final DocTypeMarkup type,
                                       final boolean complete) throws TLException
   {
      super.storeDocTypeDeclaration(nodeInfoId, rootName, publicOrSystem, 
                                    internalSubset, type, complete);
      if(m_internalMarkup == null && publicOrSystem != null)
      {
      }
      if(internalSubset != null)
      {
         if(m_internalMarkup == null)
         {
            m_internalMarkup = new UnsyncStringBuffer();
         }
         m_internalMarkup.append(internalSubset);
      }

      if(complete && m_internalMarkup != null)
      {
         final CharArrayReader charArrayReader = 
            new CharArrayReader(m_internalMarkup.getArray(), m_internalMarkup.getOffset(), 
                                m_internalMarkup.getLength());

         try
         {
            final DTDCompiler compiler = new DTDCompiler(charArrayReader, m_parserContext);
            target(new ValidatingOutputSequence(compiler.compile(), getOutputSequence()));
         }
         catch (IOException ioException)
         {
            // this is a programmer error
            throw new IllegalStateException(ioException);
         }
         catch (Exception e)
         {
            if(e instanceof TLException)
            {
               throw (TLException) e;
            }
            // this is a programmer error
            throw new IllegalStateException(e);
         }
      }

   }

}
