package com.fenbenia.framework;

/**
 * Base of the objects DefinitionObjectParser builds from XML. Subclasses need a public no-argument
 * constructor and override the callbacks with package access.
 */
public class DefinitionObject {

    DefinitionObject parentDefinitionObject;

    public DefinitionObject() {
    }

    void initWithParentObject(DefinitionObject parent) {
        parentDefinitionObject = parent;
    }

    void definitionObjectDidInit() {
    }

    void definitionObjectDidReceiveString(String str) {
    }

    void definitionObjectDidFinishParsing() {
    }

    void childDefinitionObjectDidInit(DefinitionObject child) {
    }

    void childDefinitionObjectDidFinishParsing(DefinitionObject child) {
    }

    void childDefinitionObject(DefinitionObject child, String str) {
    }

    void undefinedElementDidStart(String name) {
    }

    void undefinedElementDidFinish(String name) {
    }

    void undefinedElementDidReceiveString(String str) {
    }

    /**
     * The key the centers store this object under.
     */
    public String getKey() {
        return null;
    }
}
