/*
 * Command-line tool that validates an XML file against an XML Schema, taking the input file and
 * then the schema file as its two arguments. The schema stream is compiled into a
 * ValidationDocument first. That document then drives a ValidatingXMLParser over the input stream.
 * Both steps share one CommandLineParserContext. Compile and parse times are measured separately
 * and reported on standard error.
 */
package com.drabenix.tools.validator;

import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.tools.CommandLineParserContext;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.schema.SchemaCompiler;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

public final class CommandLineValidator {

   //----------------------------------------------------------------
   // Constructor(s).
   //----------------------------------------------------------------

   private CommandLineValidator() {
      super();
   }


   //----------------------------------------------------------------
   // Public class functions.
   //----------------------------------------------------------------

   public static void main(String[] args) {
      // Exactly two arguments are accepted; any other count prints the usage line and opens no
      // files.
      if (args.length != 2) {
         System.err.println("usage: validator <input-file-name> <schema-file-name>");
      }
      else {
         // Both streams start as null so the finally block can tell which of them were actually
         // opened.
         FileInputStream inputStream = null;
         FileInputStream schemaStream = null;
         try {
            // The input is opened before the schema, and the IOException handler relies on this
            // order to pick which file name to report.
            inputStream = new FileInputStream(args[0]);
            schemaStream = new FileInputStream(args[1]);

            // Acquire the validation document with the pre-compiled XMLSchema.
            CommandLineParserContext parserContext = new CommandLineParserContext();
            SchemaCompiler compiler = new SchemaCompiler(schemaStream, parserContext);
            // Compilation is timed on its own so its cost is not mixed into the parse time.
            long ta = System.currentTimeMillis();
            ValidationDocument document = compiler.compile();
            long tb = System.currentTimeMillis();

            // Full validation with errors.
            ValidatingXMLParser parser = new ValidatingXMLParser(new CommandLineOutputSequence(), document, inputStream, parserContext);
            long t0 = System.currentTimeMillis();
            parser.parse();
            long t1 = System.currentTimeMillis();

            // Both timings are printed only when compile and parse both finish without throwing.
            System.err.println("Time to compile: " + (tb - ta) + "ms.");
            System.err.println("Time to parse:   " + (t1 - t0) + "ms.");
         }
         catch (IOException exception) {
            // If the input stream opened but the schema stream did not, the schema name (args[1])
            // is reported; in every other case the input name (args[0]) is reported.
            System.err.println("Failed to open file: " + (inputStream != null && schemaStream == null ? args[1] : args[0]));
         }
         catch(ChainableException e) {
            // The exception message is used as a MessageFormat pattern filled from getArgs(), so a
            // pattern "Unknown type {0}" with args ["foo"] prints "Unknown type foo".
            StringBuffer message = new MessageFormat(e.getMessage()).format(e.getArgs(), new StringBuffer(), null);
            System.err.println(message.toString());
            e.printStackTrace();
         }
         catch (Throwable t) {
            t.printStackTrace();
         }
         finally {
            // Each stream is closed on its own, and close failures are ignored, so a failure on
            // one does not stop the other from being closed.
            if (schemaStream != null) {
               try {
                  schemaStream.close();
               }
               catch (IOException ioexception) {}
            }

            if (inputStream != null) {
               try {
                  inputStream.close();
               }
               catch (IOException ioexception) {}
            }
         }
      }
   }
}
