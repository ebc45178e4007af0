/*
 * Command-line entry point that parses the one DTD file named by its argument. It turns the file's
 * parent directory into a file URL base and passes that base to a DTDParser in a
 * DefaultParserContext. It reports every failure on stderr and does not rethrow it, and it closes
 * the stream whenever the file was opened.
 */
package com.drabenix.tools.dtdparser;

import com.drabenix.util.exception.ChainableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

public final class CommandLineParser
{
    private CommandLineParser() 
    {
        /* not instantiable */
    }

    public static void main(String[] args)
    {
        FileInputStream input = null; 
        // Any argument count other than one prints the usage line and does no parsing.
        if (args.length != 1)
        {
            System.err.println("usage: xmlparser <input-file-name>");
        }
        else
        {

            try
            {                
                String base;
                File file = new File(args[0]).getAbsoluteFile();
                
                /* see whether we have Unix, Win32 or Mac
                style for this filename */
                if (file.getParent().charAt(0) == '/')
                {
                    /* Unix */
                    base = "file://"+file.getParent();
                }
                else
                {
                    /* Win32 or Mac */
                    base = "file:///"+file.getParent();
                }
                                    
                input = new java.io.FileInputStream(file);

                com.drabenix.xml.parser.dtd.DTDParser pxp = 
                    new com.drabenix.xml.parser.dtd.DTDParser(
                        input,
                        new com.drabenix.xml.parser.DefaultParserContext(base)
                );

                pxp.parse();

            }
            catch (ChainableException e)
            {
                StringBuffer buf = new StringBuffer();
                // Uses the exception message as a MessageFormat pattern whose placeholders are
                // filled from getArgs.
                MessageFormat mf = new MessageFormat(e.getMessage());
                mf.format(e.getArgs(), buf, null);
                System.err.println(buf.toString());
                System.err.println();
            }
            catch (IOException e)
            {
                e.printStackTrace(System.err);
                System.err.println("Failed to open file: " + args[0]);
            }
            catch (Throwable t)
            {
                System.err.println("DTD document error.");
                t.printStackTrace(System.err);
            }
            finally 
            {
                try 
                {
                    // Null when the open failed, so there is nothing to close.
                    if (input != null)
                        input.close();
                    
                }
                catch (IOException e)
                {
                    /* ignore */
                }
            }
        }

    }
}
