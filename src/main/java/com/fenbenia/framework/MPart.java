package com.fenbenia.framework;

/**
 * A part of an MObject: N=name I=imageID P=x,y (its rest position in the object's node).
 */
public class MPart extends MDef {

    String name, image;
    float x, y;

    void set(String key, String value) {
        if (key.equals("N"))
            name = value;
        else if (key.equals("I"))
            image = value;
        else if (key.equals("P")) {
            x = num(value, 0);
            y = num(value, 1);
        }
    }
}
