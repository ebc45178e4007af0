/*
 * Holds one ComponentAnnotator for each of four slots, chosen by an integer kind. Kinds 1 and 99
 * share the element slot, 2 and 5 share the attribute slot, 3 is the complex-type slot and 4 the
 * simple-type slot; annotate and getAnnotator use the same mapping.
 */
package com.drabenix.validation.compiler.schema;

class SchemaAnnotator
{
    private ComponentAnnotator m_attributeAnnotator;
    private ComponentAnnotator m_elementAnnotator;
    private ComponentAnnotator m_simpleTypeAnnotator;
    private ComponentAnnotator m_complexTypeAnnotator;


    public void
    annotate(
        int kind,
        ComponentAnnotator annotator)
    {
        // Any other kind is ignored and changes no slot; setting a kind again replaces its
        // annotator, and a null annotator clears the slot.
        switch (kind)
        {
            case 1:
            case 99:
            {
                m_elementAnnotator = annotator;

                break;
            }

            case 2:
            case 5:
            {
                m_attributeAnnotator = annotator;

                break;
            }

            case 3:
            {
                m_complexTypeAnnotator = annotator;

                break;
            }

            case 4:
            {
                m_simpleTypeAnnotator = annotator;

                break;
            }

        }
    }


    public final ComponentAnnotator
    getAnnotator(
        int kind)
    {
        switch (kind)
        {
            case 1:
            case 99:
            {
                return m_elementAnnotator;
            }

            case 2:
            case 5:
            {
                return m_attributeAnnotator;
            }

            case 3:
            {
                return m_complexTypeAnnotator;
            }

            case 4:
            {
                return m_simpleTypeAnnotator;
            }
        }

        // Kinds outside the mapping return null, as does any slot never set.
        return null;
    }


}
