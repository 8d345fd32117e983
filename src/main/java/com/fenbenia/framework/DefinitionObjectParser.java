package com.fenbenia.framework;

import android.content.Context;

import java.io.InputStream;
import java.lang.reflect.Constructor;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2d.config.ccMacros;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @ingroup Frameworks
 * @brief Parse the XML data to object with user defination
 *
 * DefinitionObjectParser is the XML parser which is designed to parse the
 * XML data to the object with the customized defination object. Each element
 * name is looked up as a class in the com.fenbenia.framework package; when it is a
 * DefinitionObject, it is created and linked to the enclosing object as its parent.
 * Elements without such a class are reported to the current object as undefined elements.
 */

public class DefinitionObjectParser extends DefaultHandler{
	/**
	* @brief Store the currently parsing object
    */
	private DefinitionObject currentDefinitionObject;
    /**
    * @brief Whether the element being parsed maps to a definition class
    */
    boolean isCurrentElementDefined;
    /**
    * @brief A class object indicate the running class
    */
    private Class<?> currentClassObject;
    /**
    * @brief Receives a callback for each parsed object
    */
    private DefinitionObjectParserDelegate _delegate;
	
	
	/**
	* @brief return the parsed data object
	*/	
	public DefinitionObject getParsedData(){
		// This is the innermost object still open, so it is null again once the root element has
		// closed; finished objects also reach the delegate.
		return currentDefinitionObject;
	}
	
	/**
	* @brief set the delegate notified when an object is parsed
	*/	
	public void setDelegate(DefinitionObjectParserDelegate delegate) {
		_delegate = delegate;
	}
	
	public void startDocument() throws SAXException {
		// Resets state so one parser instance can parse several documents.
		currentDefinitionObject = null;
        isCurrentElementDefined = false;
        currentClassObject = null;
	}
	
	public void endDocument() throws SAXException {
		
	}
	
	
	/**
	 * SAX calls this for every element; the element name doubles as a class name in this package,
	 * so renaming a definition class changes the XML it accepts.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (qName != null)
        {
            // Without a namespace-aware factory, localName can arrive empty, so the qualified name
            // is used for the class lookup.
            localName = qName;
        }
		
		Class[] classParm = null;
		Object[] objectParm = null;
		Object object = null;
		
		try {
			//get the class name
			String path = "com.fenbenia.framework.";
			// An unknown name throws here and is caught below, leaving object null so the element
			// is handled as undefined.
			Class<?>classObject = Class.forName(path+localName);
			
			// Only a public no-argument constructor is looked up; a class without one falls into
			// the undefined-element path.
			Constructor<?> constructor = classObject.getConstructor(classParm);   
			object = constructor.newInstance(objectParm);   
			
			// The root element arrives with no current object and the flag false, so it gets no
			// initWithParentObject call.
			if ((isCurrentElementDefined || currentDefinitionObject != null)
	         	&& object instanceof DefinitionObject )
	        {
				((DefinitionObject)object).initWithParentObject(currentDefinitionObject);
	        }
			
		} catch (Exception e) {
			e.printStackTrace();
	    }
		
		
		if (object != null 
			&& object instanceof DefinitionObject)
        {
			DefinitionObject definitionObject = (DefinitionObject) object;
			definitionObject.definitionObjectDidInit();
			
			if (definitionObject.parentDefinitionObject != null)
			{
				definitionObject.parentDefinitionObject.childDefinitionObjectDidInit(definitionObject);
			}
			
			// The new object becomes current so that nested elements and text are routed to it
			// until its end tag.
			currentDefinitionObject = definitionObject;
            isCurrentElementDefined = true;
            currentClassObject = currentDefinitionObject.getClass();

        }
        else
        {
            isCurrentElementDefined = false;

            // Record the beginning of undefined elements
            if(currentDefinitionObject != null)
            {
            	currentDefinitionObject.undefinedElementDidStart(localName);
            }
        }
	}

	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (currentDefinitionObject != null)
        {
            if (qName != null)
            {
                localName = qName;
            }
            
            Class<?> classObject = null;
            
            
            try {
    			//get the class name
    			String path = "com.fenbenia.framework.";
    			// The end tag is matched by resolving its class again and comparing with the
    			// current object's class, not by name.
    			classObject = Class.forName(path+localName);
    		   
    	    } catch (Exception e) {
    			e.printStackTrace();
    	    }
        	
        	
            // Check if this is the currently decoding object
            if (classObject == currentDefinitionObject.getClass())
            {
                currentDefinitionObject.definitionObjectDidFinishParsing();
                
                if(currentDefinitionObject.parentDefinitionObject != null)
                {
                	currentDefinitionObject.parentDefinitionObject.childDefinitionObjectDidFinishParsing(currentDefinitionObject);
                }
                
                if( _delegate != null)
                {
                	// Fires for every defined element, nested ones included, after the parent has
                	// been told and before the parent becomes current again.
                	_delegate.objectParsed(this, currentDefinitionObject);
                }
                
                
                currentDefinitionObject = currentDefinitionObject.parentDefinitionObject;
                
                if(currentDefinitionObject != null)
                {
                	currentClassObject = currentDefinitionObject.getClass();
                }
                else
                {
                	currentClassObject = null;
                }
                
                // Text that follows a closed child goes to the parent's undefined-string callback,
                // not definitionObjectDidReceiveString.
                if (currentDefinitionObject != null)
                {
                    isCurrentElementDefined = false;
                }
                else
                {
                    isCurrentElementDefined = true;
                }
                
            }
            else
            {
            	// Any end tag that does not close the current object is reported to it as the end
            	// of an undefined element.
            	if(currentClassObject == currentDefinitionObject.getClass())
            	{
            		currentDefinitionObject.undefinedElementDidFinish(localName);
            	}
            	else
            	{
            		currentDefinitionObject.undefinedElementDidFinish(localName);
            	}
            }
        }
	}

	
	/**
	 * SAX may split one text node over several calls, and whitespace between tags is delivered
	 * too, so receivers can get partial strings.
	 */
	public void characters(char[] ch, int start, int length) {
		
		if (isCurrentElementDefined)
        {
            if (currentDefinitionObject != null)
            {
            	String str = new String(ch, start, length);
            	
                currentDefinitionObject.definitionObjectDidReceiveString(str);
                
                if (currentDefinitionObject.parentDefinitionObject != null)
            	{
            		currentDefinitionObject.parentDefinitionObject.childDefinitionObject(currentDefinitionObject, str);
            	}
            	
            }
        }
        else
        {
            if(currentDefinitionObject != null)
            {
            	String str = new String(ch, start, length);
            	currentDefinitionObject.undefinedElementDidReceiveString(str);
            }
        }
	}
	
	
	public void warning(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}
	
	public void error(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}
	
	public void fatalError(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}

	
	/**
	 * @brief Use to parse the XML resource file
	 * @param Context
	 * @param String -- resource path
	 */
	public void parseResource(Context context, String path) throws Exception
	{
		ccMacros.CCLOG(getClass().getName(),"Start parsing "+path);
		
		InputStream in = context.getAssets().open(path);
		try {
			parse(in);								//do the parsing
		} finally {
			in.close();
		}
		
		ccMacros.CCLOG(getClass().getName(), "Finish parsing " + path);
	}
	
	/**
	 * @brief Use to parse the XML resource file
	 * @param Context
	 * @param int -- resource id
	 */
	public void parseResource(Context context, int resID) throws Exception
	{
		ccMacros.CCLOG(getClass().getName(),"Start parsing res " + resID);
		
		InputStream in = context.getResources().openRawResource(resID);
		try {
			parse(in);								//do the parsing
		} finally {
			in.close();
		}
		
		ccMacros.CCLOG(getClass().getName(),"Finish parsing res " + resID);
        
	}
	
	
	/**
	 * @brief Use to parse the XML data input stream
	 * @param InputStream
	 */
	void parse(InputStream filename) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        xr.setContentHandler(this);
        xr.parse(new InputSource(filename));
	}
	
}
