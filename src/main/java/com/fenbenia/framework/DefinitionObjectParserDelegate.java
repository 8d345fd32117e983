package com.fenbenia.framework;

/**
 * Called once per defined element, inner objects before their enclosing ones.
 */
public interface DefinitionObjectParserDelegate {

	/**
	 * @brief
	 * Called when has the object parsed
	 */
	void objectParsed(DefinitionObjectParser parser, final DefinitionObject object);
}
