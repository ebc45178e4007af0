package com.drabenix.xml.parser.entity;

/**
 * A predefined entity such as amp or lt. Its text is data, never markup, and a quote or '&amp;'
 * in it does not end or re-escape the enclosing literal.
 */
public class BuiltInGeneralEntity extends GeneralEntity {

    /**
     * @param name the entity name.
     * @param value the replacement text.
     */
    public BuiltInGeneralEntity(String name, String value) {
	super(name, value, false);
    }

    /**
     * @return true.
     */
    @Override
    public boolean isBuiltIn() {
	return true;
    }

    /**
     * @return true.
     */
    @Override
    public boolean isFinal() {
	return true;
    }

    @Override
    protected String describe() {
	return "Built-in Entity [" + getName() + "]";
    }
}
