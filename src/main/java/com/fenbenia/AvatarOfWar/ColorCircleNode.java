package com.fenbenia.AvatarOfWar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 * Filled or outlined ellipse drawn from vertex and per-vertex colour arrays, one rim vertex per
 * degree.
 */
public class ColorCircleNode extends CCNode implements CCRGBAProtocol
{
	ccColor3B color_;
	int opacity_;
	
	FloatBuffer triVertices;
	ByteBuffer triColors;
	boolean isHollow;
	float x_radius , y_radius;
	
	int angle;
	int startAngle;
	
	float lineWidth;
	
	public static ColorCircleNode node(ccColor4B color, float r)
	{
		return new ColorCircleNode(color, r);
	}
	
	public static ColorCircleNode node(ccColor4B color, float x_radius, float y_radius)
	{
		return new ColorCircleNode(color, x_radius, y_radius);
	}
	
	public ColorCircleNode(ccColor4B color, float r)
	{
		this(color, r, r);
	}
	
	public ColorCircleNode(ccColor4B color, float x_radius, float y_radius)
	{
		super();
		
		// Buffers to be passed to gl*Pointer() functions
        // must be direct, i.e., they must be placed on the
        // native heap where the garbage collector cannot
        // move them.
        //
        // Buffers with multi-byte datatypes (e.g., short, int, float)
        // must have their byte order set to native order

        // centre point plus 361 rim points, two floats each
        ByteBuffer vbb = ByteBuffer.allocateDirect(362 * 2 * 4);
        vbb.order(ByteOrder.nativeOrder());
        triVertices = vbb.asFloatBuffer();
        
        // one RGBA colour per vertex
        triColors = ByteBuffer.allocateDirect(362 * 4);
        triColors.order(ByteOrder.nativeOrder());
        
        color_ = ccColor3B.ccc3(color.r, color.g, color.b);
        opacity_ = color.a;
        
        // These must be set before changeRadius, because rebuildVertices reads them.
        angle = 360;
        startAngle = 90;
		updateColor();
		changeRadius(x_radius, y_radius);
		
	}
	
	@Override
	public void setColor(ccColor3B color)
	{
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
		updateColor();
	}
	
	@Override
	public ccColor3B getColor()
	{
		return ccColor3B.ccc3(color_.r, color_.g, color_.b);
	}
	
	@Override
	public int getOpacity()
	{
		return opacity_;
	}

	@Override
	public void setOpacity(int opacity)
	{
		opacity_ = opacity;
		updateColor();
	}

	@Override
	public void setOpacityModifyRGB(boolean modify)
	{
	}

	@Override
	public boolean doesOpacityModifyRGB()
	{
		return false;
	}
	
	void updateColor()
	{
		// Absolute puts leave the buffer position at 0, where glColorPointer starts reading. Bytes
		// are interleaved R, G, B, A per vertex.
		for(int i=0; i<(triColors.capacity()); i++)
        {
    		
        	if(i%4 == 0)
            	triColors.put(i, (byte) color_.r);
    		else if(i%4==1)
    			triColors.put(i, (byte) color_.g);
        	else if(i%4==2)
        		triColors.put(i, (byte) color_.b);
        	else
        		triColors.put(i, (byte) opacity_);
        }
	}
	
	void setIsHollow(boolean isHollow)
	{
		if(isHollow != this.isHollow)
		{
			this.isHollow = isHollow;
			rebuildVertices();
		}	
	}

	void setDrawAngle(int angle)
	{
		// Angles above 360 wrap around. The vertices always hold the whole circle, and draw
		// uses as many of them as the angle needs.
		this.angle = angle > 360 ? angle % 360 : angle;
	}
	
	int getDrawAngle()
	{
		return angle;
	}
	
	void setDrawStartAngle(int startAngle)
	{
		this.startAngle = startAngle;
		rebuildVertices();
	}
	
	void changeRadius(float r)
	{
		changeRadius(r, r);
	}
	
	void changeRadius(float x_radius , float y_radius)
	{
		if(x_radius != this.x_radius || y_radius != this.y_radius)
		{
			this.x_radius = x_radius;
			this.y_radius = y_radius;
			
			rebuildVertices();
		}
	}
	
	void rebuildVertices()
	{
		if(this.isHollow)
		{
	        // The line loop closes itself. All 360 rim points are written, starting at index 0, so
	        // any later draw angle finds them.
	        for(int i=0;i<360;i++)
	        {
	        	float x = (float) (this.x_radius * Math.cos(ccMacros.CC_DEGREES_TO_RADIANS(startAngle + i)));
	        	float y = (float) (this.y_radius * Math.sin(ccMacros.CC_DEGREES_TO_RADIANS(startAngle + i)));

	        	triVertices.put(i * 2, x);
	        	triVertices.put(i * 2 + 1, y);
	    	}
		}
		else
		{
			// Index 0 is the fan centre, and rim points run from startAngle to startAngle+360
			// inclusive: 361 rim points plus the centre, 362 vertices, the full buffer. Draw uses
			// the first angle+1 of them.
			triVertices.put(0, 0f);
			triVertices.put(1, 0f);
			
			for(int i=0;i<361;i++)
	        {
	        	float x = (float) (this.x_radius * Math.cos(ccMacros.CC_DEGREES_TO_RADIANS(startAngle + i)));
	        	float y = (float) (this.y_radius * Math.sin(ccMacros.CC_DEGREES_TO_RADIANS(startAngle + i)));

	        	triVertices.put((i+1) * 2, x);
	        	triVertices.put((i+1) * 2 + 1, y);
	    	}
		}
		lineWidth = 1f;
	}
	
	@Override
	public void draw(GL10 gl)
    {
		
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, triVertices);
        gl.glColorPointer(4,  GL10.GL_UNSIGNED_BYTE, 0, triColors);
        
        // Counts match rebuildVertices: angle points for the loop, and the centre plus angle+1 rim
        // points for the fan.
        if(isHollow)
        {
        	gl.glLineWidth(lineWidth);
            gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, angle);
        }
        else
        	gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, angle + 2);

        // Restore the texture state that cocos expects for the nodes drawn after this one
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
    }
}
