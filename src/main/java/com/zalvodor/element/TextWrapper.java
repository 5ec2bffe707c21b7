package com.zalvodor.element;

import com.zalvodor.client.element.attribute.TextAttribute;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.res.StringUtil;

/**
 * Splits text into lines at the listener's right edge. It records a box per line and the character
 * indexes where lines end.
 */
public class TextWrapper {
	
	public static int lineSpacing = 2;
	
	//character ranges of letters and digits that are not split off a line
	private static int[][] wordChars = {
		{0x30,0x39}, // Numeric
		{0x41,0x5A}, // Upper cases
		{0x61,0x7A}, // Lower cases
		{0xC0,0xFF}, // Umlauts
        {0x391,0x3D6}, // Greek
		};
	
	//characters after which a line may be broken
	private static char[] breakChars = {
		',', ' ', '.' , ':', ';', '_', '-', ')', ']', '}','!','?','\"', '\u20AC', 
		'$', '~', '+', '\'', '=', '&', '%', '|', '>'};
	public static TextAttribute renderer;
	/**
	 * Shared layout reused between calls to avoid allocation. Callers must finish with one result
	 * before the next wrap.
	 */
	private static TextLayout cachedLayout;
	
	public static WrappedText wrap(String text, Listener l)
	{
		return wrap(text.toCharArray(), l, -1);
	}
	
	public static WrappedText wrap(char[] chars, Listener l)
	{
		return wrap(chars, l, -1);
	}
	
	public static WrappedText wrap(char[] chars, Listener l, int lineWidth)
	{
		TextLayout layout = layoutText(chars, l, lineWidth);
		
		return renderer.createText(layout.boxes, layout.breakPoints, chars, l.flags, l);
	}
	
	public static TextLayout layoutText(char[] chars, Listener l, int lineWidth) {
		TextLayout layout = null;
		
		// A fresh layout is used when the listener's style differs from the cached one, so the
		// shared instance keeps a single style.
		if(l.styleKey!=null && ImageCache.styleKey!=null && !ImageCache.styleKey.equals(l.styleKey))
		{
			layout = new TextLayout();
		}
		
		if(layout==null)
		{
			if(cachedLayout==null)
			{
				cachedLayout = new TextLayout();
			}
			else
			{
				// Every field is reset so no state carries over from the previous text.
				cachedLayout.lineWidth = 0;
				cachedLayout.index = 0;
				cachedLayout.atLineStart = true;
				cachedLayout.lineStart = 0;
				cachedLayout.breakPoints = new int[0];
				cachedLayout.boxes = new int[0][];
				cachedLayout.chars = null;
			}
			layout = cachedLayout;
		}
		
		// A negative lineWidth means starting from the listener's current position on its line.
		if(lineWidth<0)
		{
			layout.lineWidth = l.startX(l.y);
		}
		else
		{
			//is the width of all previously rendered text in the line
			layout.lineWidth = lineWidth;
		}
		
		l.lineHeight = l.lineHeightFor(l.y,l.lineAdvance());
		layout.chars = chars;
		
		// Box layout is {x, y, right, bottom}. The last row is the line being filled.
		int newBox[] = {l.x,l.y,0,0};
		
		layout.boxes = StringUtil.addRow(layout.boxes,newBox);
		
		//get text boundaries
		int right = l.width;
		
		//iterate through all characters
		while(layout.index < chars.length)
		{
			//fill line and insert a break...
			//add this character width to the counter
			layout.lineWidth += l.font.charWidth(chars[layout.index]);
			
			//does the current width exceed the maximum range?
			if(layout.lineWidth >= right)
			{
				int breakIndex = findBreakIndex(layout, l);
				
				// No break point fits: the text moves to a new line and restarts. Index is set to
				// -1 so the increment below brings it back to 0.
				if (breakIndex == -1)
				{
					l.shiftX(0);
					l.newLine(l.lineAdvance());
					
					//restart the text on the new line
					layout.index = -1;
					layout.lineWidth = 0;
					layout.boxes[layout.boxes.length-1][0] = l.x;
					layout.boxes[layout.boxes.length-1][1] = l.y;
					layout.atLineStart = false;
				}
				else
				{
					//add a line ending
					layout.lineWidth = 0;
					for(int i = layout.lineStart; i < breakIndex; i++) {
						layout.lineWidth += l.font.charWidth(layout.chars[i]);
					}
					
					//save the width previously rendered in the line
					int lastWidth = 0;
					if(layout.atLineStart && l.x>l.left)
					{
						if(l.align>0)
						{
							lastWidth = l.startX(l.y);
						}
					}
					
					//set cursor position
					layout.lineStart = breakIndex;
					// Set one before the break so the loop's increment resumes exactly at the
					// break.
					layout.index = breakIndex-1;
					
					layout.breakPoints = StringUtil.appendInt(layout.breakPoints,breakIndex);
				
					int shift = 0;
					// Align 2 is right and 1 is centred. Example: right 100, nothing before, line
					// width 60 shifts the box by 40 for right or 20 for centred.
					if (l.align>0) {
						if (l.align==2)
						{
							shift = ( (l.width - lastWidth) - layout.lineWidth  );
						}
						if (l.align==1)
						{
							shift = ( (l.width-lastWidth) - layout.lineWidth  )/2;
						}
						
						layout.boxes[layout.boxes.length-1][0] = layout.boxes[layout.boxes.length-1][0]+shift;
					}
						
					//set width and height
					layout.boxes[layout.boxes.length-1][2] = layout.boxes[layout.boxes.length-1][0] + layout.lineWidth;
					layout.boxes[layout.boxes.length-1][3] = layout.boxes[layout.boxes.length-1][1] + l.lineHeight;
					
					//add row
					int newRow[] = {l.left,layout.boxes[layout.boxes.length-1][3]+lineSpacing,0,0};
					
					if(layout.atLineStart && l.x>0)
					{
						if(l.align>0)
						{
							l.shiftX(l.width-layout.boxes[layout.boxes.length-1][0]);
						}
					}
					
					l.moveY(l.lineAdvance());
					layout.boxes = StringUtil.addRow(layout.boxes,newRow);
					
					layout.lineWidth = 0;
					layout.atLineStart = false;
				}
			}
			
			layout.index++;
		}
		
		//add last entries and line rendering information
		if(layout.index>layout.lineStart || (layout.index==0&&layout.lineStart==0))
		{
			if(layout.lineStart==0)
			{
				layout.lineWidth = 0;
				for(int i = layout.lineStart; i < layout.index; i++) {
					layout.lineWidth += l.font.charWidth(layout.chars[i]);
				}
			}
			
			layout.lineStart = layout.index;
			
			layout.breakPoints = StringUtil.appendInt(layout.breakPoints,layout.index);
		
			
			layout.boxes[layout.boxes.length-1][2] = layout.boxes[layout.boxes.length-1][0] + layout.lineWidth;
			layout.boxes[layout.boxes.length-1][3] = layout.boxes[layout.boxes.length-1][1] + l.lineHeight;
			
			//add row
			int newRow[] = {l.left,layout.boxes[layout.boxes.length-1][3]+lineSpacing,0,0};
			
			layout.boxes = StringUtil.addRow(layout.boxes,newRow);
			l.moveY(l.lineHeight-Listener.lineGap);
			
			layout.lineWidth = 0;
		}
		
		//finally trim boxes to size
		layout.boxes = StringUtil.trimRows(layout.boxes);
		
		//update listener
		l.x = layout.boxes[layout.boxes.length-1][2]+ImageLoader.padding;
		l.y = layout.boxes[layout.boxes.length-1][1];
		
		return layout;
	}
	
	/**
	 * Scans back from the overflow for the last character outside the letter and digit ranges. The
	 * line-start character is never a candidate.
	 */
	private static int findBreakIndex(TextLayout layout, Listener l)
	{
		for(int i = layout.index-1; i > layout.lineStart; i--)
		{
			char currentChar = layout.chars[i];
			
			boolean breakable = true;
			
			// Check if current character is a letter or digit
			for(int j = 0; j < wordChars.length; j++) {
				
				if(currentChar>=wordChars[j][0] && currentChar<=wordChars[j][1])
				{
					breakable=false;
					break;
				}
				
			}
			
			//break at the last character that is no letter or digit
			if(breakable)
			{
				return adjustBreak(layout, i);
			}
		}
		
		//the word does not fit behind the text already on the line: move it to the next line
		if(layout.atLineStart && layout.lineStart==0 && l.x>l.left) {
			return -1;
		}
		
		// No break character found, so the word is cut at the overflowing character.
		return layout.index;
	}
	
	// Makes sure a line is breaked before spaces etc
	private static int adjustBreak(TextLayout layout, int breakIndex) {
		
		if(breakIndex+1 >= layout.chars.length)
		{
			return breakIndex;
		}
		
		char currentChar = layout.chars[breakIndex];
		
		if(currentChar==' ')
		{
			return breakIndex+1;
		}
		else if(breakIndex+2<layout.chars.length && layout.chars[breakIndex+1]==' ')
		{
			return breakIndex+2;
		}
		else if(breakIndex>0 && layout.chars[breakIndex-1]==' ')
		{
			return breakIndex;
		}
		
		for(int j = 0; j < breakChars.length; j++) {
			if(currentChar==breakChars[j])
			{
				return breakIndex+1;
			}
		}
		
		return breakIndex;
	}
	
}
