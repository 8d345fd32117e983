/*
 * Collects keyframes into per-part tracks and a list of event times as the parser finishes each
 * child.
 */
package com.fenbenia.framework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An animation in MAnimation.xml: ID=NWS D=duration (seconds), then MKeyFrame children in time
 * order, grouped here per part.
 */
public class MAnimation extends MDef {

    String id;
    float duration;
    final HashMap<String, ArrayList<MKeyFrame>> tracks = new HashMap<String, ArrayList<MKeyFrame>>();
    final ArrayList<Float> events = new ArrayList<Float>();

    void set(String key, String value) {
        if (key.equals("ID"))
            id = value;
        else if (key.equals("D"))
            duration = Float.parseFloat(value);
    }

    void childDefinitionObjectDidFinishParsing(DefinitionObject child) {
        MKeyFrame frame = (MKeyFrame) child;
        // Event times are kept even when the keyframe names no parts.
        if (frame.event)
            events.add(frame.time);
        if (frame.parts == null)
            return;
        // A keyframe naming "arm,leg" is added to both tracks; tracks keep child order, which pose
        // relies on being time order.
        for (String part : frame.parts.split(",")) {
            ArrayList<MKeyFrame> track = tracks.get(part);
            if (track == null)
                tracks.put(part, track = new ArrayList<MKeyFrame>());
            track.add(frame);
        }
    }

    public String getKey() {
        return id;
    }
}
