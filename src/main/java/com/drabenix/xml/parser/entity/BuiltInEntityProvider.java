package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.Entity;
import com.drabenix.xml.parser.ParserContext;
import com.drabenix.xml.parser.ParserOptions;

/**
 * Provides the five predefined entities of XML: amp, lt, gt, apos and quot.
 */
public class BuiltInEntityProvider implements EntityProvider {

    private static final BuiltInEntityProvider INSTANCE = new BuiltInEntityProvider();

    private static final Entity[] ENTITIES = {
	EntityMap.AMP, EntityMap.LT, EntityMap.GT, EntityMap.APOS, EntityMap.QUOT
    };

    private BuiltInEntityProvider() {
    }

    /**
     * @return the shared provider.
     */
    public static BuiltInEntityProvider getInstance() {
	return INSTANCE;
    }

    /**
     * The provider a context asks for: the HTML entities when its BUILT_IN_ENTITIES option is
     * "html", otherwise the XML ones.
     *
     * @param parserContext the context; may be null.
     * @return the provider.
     */
    public static EntityProvider getInstance(ParserContext parserContext) {
	if (parserContext != null) {
	    CharArrayReference option = parserContext.getOption(ParserOptions.BUILT_IN_ENTITIES);
	    if (option != null && option.equals(ParserOptions.HTML.toString()))
		return HTMLEntityProvider.getInstance();
	}

	return INSTANCE;
    }

    /**
     * @return false.
     */
    public boolean isStandalone() {
	return false;
    }

    /**
     * @see com.drabenix.xml.parser.entity.EntityProvider#retrieve(CharArrayReference, boolean)
     */
    public Entity retrieve(CharArrayReference name, boolean isParameter) {
	if (!isParameter && name != null) {
	    for (Entity entity : ENTITIES)
		if (entity.getName().equals(name))
		    return entity;
	}

	return null;
    }
}
