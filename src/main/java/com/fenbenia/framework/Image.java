/*
 * Holds one image region read from an Image element's text: its ID, file name, top-left corner,
 * size and anchor. The anchor is finalized once parsing of the element ends.
 */
package com.fenbenia.framework;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class Image extends DefinitionObject {

	public String uniqueID;
	public String filename;
	public CGPoint topLeft;
	public CGSize widthHeight;
	public CGPoint anchor;
	/**
	 * Marks that no AnchorPoint was read; an anchor of exactly (999999,999999) counts as absent.
	 */
	public float INFINITY = 999999;
	
	void definitionObjectDidInit() {
		super.definitionObjectDidInit();
		
		// Initial anchor point
		anchor = CGPoint.ccp(INFINITY,INFINITY);
	}

	/**
	 * Each line must have the form key=value with an exact key. Unknown keys are skipped, and a
	 * line lacking '=' throws at pair[1].
	 */
	void definitionObjectDidReceiveString(String str) {
		super.definitionObjectDidReceiveString(str);
		
		String[] lines = str.split("\n");
		for (String i : lines) {
			
			String[] pair = i.split("=");
			
			String key = pair[0];
			String value = pair[1];
			
			if( key.compareTo("ImageID") == 0 )
			{
				uniqueID = value;
			}
			else if(key.compareTo("FileName") == 0)
			{
				filename = value;
			}
			else if(key.compareTo("LeftTop") == 0)
			{
				topLeft = Common.pointWithString(value);
			}
			else if(key.compareTo("WidthHeight") == 0)
			{
				widthHeight = Common.sizeWithString(value);
			}
			else if(key.compareTo("AnchorPoint") == 0 )
			{
				anchor = Common.pointWithString(value);
			}
		}
	}

	void definitionObjectDidFinishParsing() {
		super.definitionObjectDidFinishParsing();
		
		// Needs WidthHeight to have been read. With no anchor, the anchor becomes the centre;
		// otherwise y is flipped from top-down, so height 100 with y 30 gives 70.
		if ( anchor.x == INFINITY 
		     && anchor.y == INFINITY )
		{
			anchor = CGPoint.ccp(widthHeight.width/2,widthHeight.height/2);
		}
		else
		{
			anchor = CGPoint.ccp(anchor.x,widthHeight.height-anchor.y);
		}
	}

	public String getKey()
	{
		return uniqueID;
	}

}
