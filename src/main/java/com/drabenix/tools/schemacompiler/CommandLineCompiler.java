/*
 * Command-line entry point that compiles the single schema file named by its argument using
 * SchemaCompiler. Errors go to stderr and are not rethrown: a TLException is printed with an
 * [ERROR] prefix and its toString, an I/O failure with the file name and a stack trace, and
 * anything else with [FATAL] and a stack trace.
 */
package com.drabenix.tools.schemacompiler;

import com.drabenix.error.TLException;

import java.io.FileInputStream;
import java.io.IOException;

public final class CommandLineCompiler
{
    private CommandLineCompiler() 
    {
        /* not instantiable */
    }

    public static void main(String[] args)
    {
        FileInputStream schema = null; 
        // Any argument count other than one prints only the usage line.
        if (args.length != 1)
        {
            System.err.println("usage: schemacompiler <input-file-name>");
        }
        else
        {

            try
            {                
                schema = new FileInputStream(args[0]);

                com.drabenix.validation.compiler.schema.SchemaCompiler compiler = 
                    new com.drabenix.validation.compiler.schema.SchemaCompiler(
                        schema
                    );

                compiler.compile();
            }
            catch (TLException e)
            {
                System.err.print("[ERROR]: ");
                System.err.println(e.toString());
            }
            catch (IOException e)
            {
                System.err.println("Failed to open file: " + args[0]);
                e.printStackTrace();
            }
            catch (Throwable t)
            {
                System.err.println("[FATAL]: ");
                t.printStackTrace();
            }
            finally 
            {
                // A close failure is ignored, and schema is still null if the open failed.
                try { if (schema != null) schema.close(); }
                catch (IOException e) {}
            }
        }
    }
}
