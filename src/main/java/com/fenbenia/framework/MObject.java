package com.fenbenia.framework;

import java.util.ArrayList;

/**
 * A multi-part object in MObject.xml: ID=S01, then its MPart children in drawing order.
 */
public class MObject extends MDef {

    String id;
    final ArrayList<MPart> parts = new ArrayList<MPart>();

    void set(String key, String value) {
        if (key.equals("ID"))
            id = value;
    }

    void childDefinitionObjectDidFinishParsing(DefinitionObject child) {
        parts.add((MPart) child);
    }

    public String getKey() {
        return id;
    }
}
