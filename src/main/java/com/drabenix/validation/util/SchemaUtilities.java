package com.drabenix.validation.util;

import com.drabenix.error.TLException;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.parser.ParserContext;

import java.util.Iterator;

/**
 * Compares the components of an already loaded schema document with those of a new one.
 */
public final class SchemaUtilities {

	/** Checks a new schema definition to see if it subsumes an existing, or already loaded, definition. */
	public static boolean checkForLegalDerivation(final ParserContext parserContext, final ValidationDocument original, final ValidationDocument derived) throws TLException {
		assert parserContext != null: "SchemaUtilities::checkForLegalDerivation(): parserContext is null.";
		assert original != null: "SchemaUtilities::checkForLegalDerivation(): original is null.";
		assert derived != null: "SchemaUtilities::checkForLegalDerivation(): derived is null.";

		// let's first check the restricted elements
		ValidationContext validationContext = new ValidationContext(parserContext);

		// Each loop casts whatever getAllComponents returns for its kind code, so the code and the
		// cast class must stay paired.
		for (Iterator i = original.getAllComponents(Element.CLASS).values().iterator(); i.hasNext();) {
			Element element = (Element)(i.next());

			// Only names present in both documents are compared. An element missing from the
			// derived document is skipped.
			Element testElement = derived.getElement(element.getName(), null);

			if (testElement != null) {
				// Problems are recorded in validationContext rather than thrown, so the loop
				// continues past a bad element.
				element.validateRestriction(validationContext, testElement);
			}
		}

		// then the attributes
		for (Iterator i = original.getAllComponents(Attribute.CLASS).values().iterator(); i.hasNext();) {
			Attribute attribute = (Attribute)(i.next());

			Attribute testAttribute = derived.getAttribute(attribute.getName(), null);

			if (testAttribute != null) {
			}
		}

		// then the simple types
		for (Iterator i = original.getAllComponents(SimpleType.CLASS).values().iterator(); i.hasNext();) {
			SimpleType simpleType = (SimpleType)(i.next());

			SchemaComponent component = derived.getType(simpleType.getName());

			if (component != null && component.isDerivedFrom(simpleType) == false) {
			}
		}

		// then the complex types
		for (Iterator i = original.getAllComponents(ComplexType.CLASS).values().iterator(); i.hasNext();) {
			ComplexType complexType = (ComplexType)(i.next());

			SchemaComponent component = derived.getType(complexType.getName());

			if (component != null && component.isDerivedFrom(complexType) == false) {
			}
		}

		// Returns true only when no error was recorded, also when there is nothing in common.
		return (validationContext.getErrorCount() == 0);
	}

}
