package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.MutableBoolean;

/**
 * Decides whether an entity value must be parsed again as markup.
 */
final class ContentValidator {

    private ContentValidator() {
    }

    /**
     * Sets the flag when the value holds a '&lt;' or a '&amp;'.
     *
     * @param value the replacement text; may be empty.
     * @param isMarkup the flag to set.
     */
    static void validate(CharArrayReference value, MutableBoolean isMarkup) {
	assert value != null : "ContentValidator::validate(): value is null.";

	int length = value.length();
	for (int i = 0; i < length; ++i) {
	    char c = value.charAt(i);
	    if (c == '<' || c == '&') {
		isMarkup.setBooleanValue(true);
		return;
	    }
	}
    }
}
