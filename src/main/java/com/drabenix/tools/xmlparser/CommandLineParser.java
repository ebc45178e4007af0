/*
 * Command-line tool that parses one XML file twice with the same XMLParser. The first pass writes
 * parse events as UTF-8 to standard output when "-verbose" is given, and otherwise sends them to
 * the shared null output sequence. The second pass reopens the file through a BufferedInputStream,
 * swaps the parser's stream and output sequence, and reports only its elapsed time.
 */
package com.drabenix.tools.xmlparser;

import com.drabenix.tools.CommandLineParserContext;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.io.OutputSequenceSerializer;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.parser.semtex.NullOutputSequence;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class CommandLineParser {

   //----------------------------------------------------------------
   // Constructor(s).
   //----------------------------------------------------------------

   private CommandLineParser() {
      super();
   }


   //----------------------------------------------------------------
   // Public class functions.
   //----------------------------------------------------------------

   public static void main(String[] args) {
      // One or two arguments are accepted; a second argument other than exactly "-verbose" is
      // ignored and the null sequence is used.
      if (args.length != 1 && args.length != 2) {
         System.err.println("usage: xmlparser <input-file-name> [-verbose]");
      }
      else {
         InputStream inputStream = null;

         AbstractOutputSequence debugSequence = null;
         NullOutputSequence nullSequence = NullOutputSequence.getInstance();

         if (args.length > 1 && args[1].equals("-verbose")) {
            try {
               debugSequence = new OutputSequenceSerializer(System.out, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {}
         }
         else {
            debugSequence = nullSequence;
         }

         try {
            inputStream = new FileInputStream(args[0]);
            XMLParser parser = new XMLParser(debugSequence, inputStream, new CommandLineParserContext());
            // This first pass is not timed.
            parser.parse();

            // Parse again, using BufferedInputStream.
            inputStream.close();
            // Clearing the reference before reopening means that if the reopen throws, the finally
            // block does not close the already closed stream a second time.
            inputStream = null;
            inputStream = new BufferedInputStream(new FileInputStream(args[0]));
            // The same parser instance is reused, so its stream and output sequence must both be
            // replaced before the second parse call.
            parser.setStream(inputStream);
            parser.setOutputSequence(nullSequence);
            long t0 = System.currentTimeMillis();
            parser.parse();
            // Only the buffered second pass with the null sequence is timed.
            System.err.println("Time to parse: " + (System.currentTimeMillis() - t0) + " ms.");
         }
         catch (IOException e) {
            System.err.println("Failed to open file: " + args[0]);
         }
         catch (ChainableException e) {}
         catch (Throwable t) {
            // Any other failure is printed as a single FATAL line using its toString, without a
            // stack trace.
            System.err.println("[FATAL]: " + t);
         }
         finally {
            if (inputStream != null) {
               try {
                  inputStream.close();
               }
               catch (IOException e) {}
            }
         }
      }
   }
}
