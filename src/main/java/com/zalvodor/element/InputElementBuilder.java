/*
 * Builds a text-input TextEvent from the keyed lines of a ViewState. The line keys set the id,
 * value, size, length limit, format and flags, and an optional bound value replaces the literal
 * one. The field's pixel box and its column count are both derived from the requested size and the
 * width of 'm' in a small system font.
 */
package com.zalvodor.element;

import com.zalvodor.ui.item.TextInputItem;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.TextEvent;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

public class InputElementBuilder {
    
    /**
     * This font's height and 'm' width size every field.
     */
    public static Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    public static Event createInputElement(ViewState vs, Listener l, CachedPage cp) {
        
        int size = -1;
        int maxlength = 0;
        int format = 0;
        String value = "";
        String id = null;
        String optvalue=null;
        boolean numeric = false;
        boolean password = false;
        boolean enabled = true;
        
        // Keys 'a' and 'd' both write enabled, so whichever comes last wins; 'a' true followed by
        // 'd' true leaves the field disabled.
        for(int i=0;i<vs.lines.length;i++) {
            
            char c = vs.lines[i].charAt(0);
            if (c=='i') {
                //ID
                id = vs.items[i];
            }
            else if (c=='v') {
                value = vs.items[i];
            }
            else if (c=='s') {
                size = StringUtil.parseInt(vs.items[i],size);
            }
            else if (c=='m') {
                maxlength = StringUtil.parseInt(vs.items[i],maxlength);
            }
            else if (c=='f') {
                format = StringUtil.parseInt(vs.items[i],format);
            }
            else if (c=='n') {
                numeric = StringUtil.parseBoolean(vs.items[i]);
            }
            else if (c=='p') {
                password = (StringUtil.parseBoolean(vs.items[i]));
            }
            else if (c=='a') {
                enabled = (StringUtil.parseBoolean(vs.items[i]));
            }
            else if (c=='o') {
                optvalue = vs.items[i];
            }
            else if (c=='d') {
                enabled = !(StringUtil.parseBoolean(vs.items[i]));
            }
            
        }
        
        //quit if empty
        if (id==null)
            return null;
        
        if (optvalue!=null)
        {
            int pos = optvalue.indexOf('|');
            // The bound value must have the "x|rest" form and is resolved the same way as for
            // checkboxes. A null result becomes an empty string, so the field never starts with
            // null.
            value = OutputElementBuilder.resolveValue(optvalue.substring(0,pos).charAt(0), optvalue.substring(pos+1),true,l,cp);
            if(value==null)value="";
        }
        
        int constraints = 0;
        // The numeric and password flags become the TextField constraints.
        if(numeric) constraints = TextField.NUMERIC;
        if(password) {
            constraints |= TextField.PASSWORD;
        }
        
        return new TextEvent(computeInputBounds(size, l), value, id, 
                                  computeColumnCount(size, l.width), maxlength, format, constraints, enabled, password,
                                  l.depth,(TextInputItem)ImageCache.getStyle(TextInputItem.TYPE));
        
    }
    
    /**
     * Height is the font height plus 4. A positive size makes room for size+1 'm' characters at
     * one extra pixel each, plus 4: with an 'm' width of 6 and size 10 that is 7*11+4 = 81.
     * Otherwise the field fills the line from l.x, minus 2.
     */
    public static int[] computeInputBounds(int size, Listener l) {

        int w;
        int h= (f.getHeight()+4);
        
        if(size>0)
        {
            w = (f.charWidth('m')+1)*(size+1)+4;
        }
        else
        {
            w = l.width - 2 - l.x + l.left;
        }
        
        
        return ImageLoader.layoutRect(w, h, l);
    }
    
    /**
     * Keeps the requested size when the same width formula fits strictly below right. Otherwise it
     * counts from 1 how many (m+1)-pixel steps fit. With an 'm' width of 6 and right 40, the loop
     * runs while 14+l<40 for l = 0, 7, 14 and 21, so size ends at 5.
     */
    public static int computeColumnCount(int size, int right) {
        
        int w = f.charWidth('m');
        
        if (size>0 && (( w +1 ) * (size+1) + 4 < right))
            return size;
        else {
            size =1;
            int l=0;
            while(( w+8) + l < right) {
                l+=(w+1);
                size++;
            }
        }
        
        return size;
    }
    
}
