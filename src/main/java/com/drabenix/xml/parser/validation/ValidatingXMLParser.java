package com.drabenix.xml.parser.validation;

import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.InputStream;

/**
 * An XMLParser whose events are validated against a {@link ValidationDocument} before they reach
 * the output sequence. Validation errors are reported through the parser context.
 */
public class ValidatingXMLParser extends XMLParser {

	/**
	 * Creates a validating parser. The events pass through a strict ValidatingOutputSequence that
	 * uses the same parser context.
	 *
	 * @param outputSequence the receiver of the validated events.
	 * @param validationDocument the grammar to validate against.
	 * @param inputStream the document.
	 * @param parserContext the parser context, shared with the validation.
	 */
	public ValidatingXMLParser(
		OutputSequence outputSequence,
		ValidationDocument validationDocument,
		InputStream inputStream,
		ParserContext parserContext) {

		super(new ValidatingOutputSequence(parserContext, validationDocument, outputSequence, 0), inputStream, parserContext);
	}
}
