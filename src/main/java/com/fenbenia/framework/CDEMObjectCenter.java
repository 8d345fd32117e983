package com.fenbenia.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * mObject ID -> MObject. Loads on a Timer thread while the GL side may already read.
 * CDEMAnimationCenter is the same for animations. Only top-level objects are kept, by key.
 */
public class CDEMObjectCenter implements DefinitionObjectParserDelegate {

    private static final CDEMObjectCenter sharedInstance = new CDEMObjectCenter();

    final Map<String, DefinitionObject> objects = new ConcurrentHashMap<String, DefinitionObject>();

    public static CDEMObjectCenter sharedMObjectCenter() {
        return sharedInstance;
    }

    /**
     * Parses the asset file path.
     */
    public void loadDefinitionObjectsWithPath(String path) {
        DefinitionObjectParser parser = new DefinitionObjectParser();
        parser.setDelegate(this);
        try {
            parser.parseResource(CDEFramework.getContext(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void objectParsed(DefinitionObjectParser parser, DefinitionObject object) {
        if (object.parentDefinitionObject == null)
            objects.put(object.getKey(), object);
    }
}
