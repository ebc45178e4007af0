/*
 * Command-line entry point that validates an XML file against a DTD. DTDCompiler compiles the
 * second argument into a ValidationDocument, and a ValidatingXMLParser applies it while parsing
 * the first argument. The parser is given the console parser context and an output sequence that
 * ignores notifications. Every failure is printed to stderr and not rethrown, and each opened
 * stream is closed afterwards.
 */
package com.drabenix.tools.dtdvalidator;

import com.drabenix.util.exception.ChainableException;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

public final class CommandLineValidator
{
    private CommandLineValidator()
    {
        /* not instantiable */
    }

    public static void main(String[] args)
    {
        FileInputStream dtd = null;
        FileInputStream xml = null;
        // Exactly two arguments are required; any other count prints only the usage line.
        if (args.length != 2)
        {
            System.err.println("usage: validator <input-file-name> <dtd-file-name>");
        }
        else
        {
            try
            {
                // The XML file is opened first, so if opening the DTD fails, xml is set while dtd
                // is still null.
                xml = new FileInputStream(args[0]);
                dtd = new FileInputStream(args[1]);

                ValidationDocument vdoc = 
                    new DTDCompiler(dtd).compile();

                ValidatingXMLParser pxp = new ValidatingXMLParser(
                    new com.drabenix.tools.CommandLineOutputSequence(),
                    vdoc,
                    xml,
                    new com.drabenix.tools.CommandLineParserContext()
                );

                pxp.parse();
            }
            catch (IOException e)
            {
                // Picks the file to name: if xml is open and dtd is null, the DTD open failed
                // (args[1]); in every other case args[0] is shown, including a read failure after
                // both files opened.
                System.err.println("Failed to open file: " + (xml != null && dtd == null ? args[1] : args[0]));
                e.printStackTrace();
            }
            catch (ChainableException e)
            {
                e.printStackTrace();
                // Fills the exception's message pattern with getArgs after the stack trace above
                // has been printed.
                StringBuffer buf = new MessageFormat(e.getMessage()).format(e.getArgs(), new StringBuffer(), null);
                System.err.print("XML documents error: ");
                System.err.println(buf.toString());
            }
            catch (Throwable t)
            {
                System.err.println("XML documents error.");
                t.printStackTrace();
            }
            finally
            {
                // Each stream has its own try block, so a failed close of one still lets the other
                // close.
                if (dtd != null)
                {
                    try
                    {
                        dtd.close();
                    }
                    catch (IOException e)
                    {
                        /* ignore */
                    }
                }

                if (xml != null)
                {
                    try
                    {
                        xml.close();
                    }
                    catch (IOException e)
                    {
                        /* ignore */
                    }
                }
            }
        }
    }
}
