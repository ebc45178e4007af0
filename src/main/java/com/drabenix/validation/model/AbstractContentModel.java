package com.drabenix.validation.model;

import com.drabenix.validation.ContentModel;

/**
 * The common base of the content models. Each subclass implements the {@link ContentModel}
 * methods itself.
 */
public abstract class AbstractContentModel implements ContentModel {

	/**
	 * Creates a content model.
	 */
	protected AbstractContentModel() {
	}
}
