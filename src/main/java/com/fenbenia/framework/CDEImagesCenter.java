/*
 * Singleton registry of Image definitions: loadDefinitionObjectsWithPath runs the parser over a
 * directory of XML assets, the parser calls objectParsed for each object, and Image objects are
 * stored by key for getImage lookups.
 */
package com.fenbenia.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image ID -> Image. Loads on a Timer thread while the GL side may already read.
 */
public class CDEImagesCenter implements DefinitionObjectParserDelegate {

    private static final CDEImagesCenter sharedInstance = new CDEImagesCenter();

    private final Map<String, Image> images = new ConcurrentHashMap<String, Image>();

    public static CDEImagesCenter sharedImagesCenter() {
        return sharedInstance;
    }

    /**
     * Parses every .xml file in the asset directory path.
     */
    public void loadDefinitionObjectsWithPath(String path) {
        Context context = CDEFramework.getContext();
        DefinitionObjectParser parser = new DefinitionObjectParser();
        parser.setDelegate(this);
        try {
            // Any exception, such as a missing directory, stops the remaining files but keeps the
            // images already parsed.
            for (String name : context.getAssets().list(path)) {
                if (name.endsWith(".xml"))
                    parser.parseResource(context, path + "/" + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void objectParsed(DefinitionObjectParser parser, DefinitionObject object) {
        // Other object kinds parsed from the same files are dropped; a repeated key replaces the
        // earlier image.
        if (object instanceof Image)
            images.put(object.getKey(), (Image) object);
    }

    public Image getImage(String imageID) {
        return images.get(imageID);
    }
}
