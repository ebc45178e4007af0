/*
 * A SchemaSymbolTable of its own that shares the name table and schema context of the table it is
 * built from, and keeps that table reachable through getSymbols.
 */
package com.drabenix.validation.compiler.schema;

public class RedefinitionTable
    extends SchemaSymbolTable
{
    private final SchemaSymbolTable m_schemaSymbolTable;


    public
    RedefinitionTable(
        SchemaSymbolTable symbolTable)
    {
        super(symbolTable.getNameTable(), symbolTable.m_schemaContext);

        m_schemaSymbolTable = symbolTable;
    }


    public final SchemaSymbolTable
    getSymbols()
    {
        return m_schemaSymbolTable;
    }


}
