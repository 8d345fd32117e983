package com.fenbenia.framework;

/**
 * A keyframe of an MAnimation: T=time, N=part[,part...], and only the properties it sets:
 * P=x,y (position) and R=degrees (rotation). E=1 makes it an event keyframe, which calls the
 * instance's event callback when the animation passes T (T > 0).
 */
public class MKeyFrame extends MDef {

    String parts;
    float time, x = Float.NaN, y = Float.NaN, r = Float.NaN;
    boolean event;

    void set(String key, String value) {
        if (key.equals("N"))
            parts = value;
        else if (key.equals("T"))
            time = Float.parseFloat(value);
        else if (key.equals("P")) {
            x = num(value, 0);
            y = num(value, 1);
        } else if (key.equals("R"))
            r = Float.parseFloat(value);
        else if (key.equals("E"))
            event = true;
    }
}
