package com.fenbenia.framework;

/**
 * Base of the mObject and animation definitions. The element's own text (before its first child)
 * is Key=Value tokens separated by spaces or newlines; they are read when the element ends, since
 * the text may arrive in pieces.
 */
abstract class MDef extends DefinitionObject {

    private final StringBuilder text = new StringBuilder();

    void definitionObjectDidReceiveString(String str) {
        text.append(str);
    }

    void definitionObjectDidFinishParsing() {
        for (String token : text.toString().trim().split("\\s+")) {
            String[] pair = token.split("=");
            if (pair.length == 2)
                set(pair[0], pair[1]);
        }
    }

    abstract void set(String key, String value);

    static float num(String value, int index) {
        return Float.parseFloat(value.split(",")[index]);
    }
}
