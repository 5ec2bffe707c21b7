/*
 * Builds a CheckElement from the keyed lines of a ViewState, where the first character of each
 * line name selects which field its item sets. An optional bound value overrides the checked
 * state. The group decides which icon pair is used and what the default checked value is. When a
 * label is present, the element and a wrapped text are added to the listener directly and null is
 * returned; otherwise the element itself is returned.
 */
package com.zalvodor.element;

import com.zalvodor.client.element.attribute.CheckAttribute;
import com.zalvodor.client.element.item.CheckElement;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ImageElementBuilder {

    public static Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Returns null without an id. Later lines with the same key overwrite earlier ones, and lines
     * with unknown keys are ignored.
     */
    public static Event createImageElement(ViewState vs, Listener l, CachedPage cp) {
        int size=-1;
        
        String id = null;
        String value = null;
        String name = null;
        String group = "";
        String label = null;
        String checkedValue = "";
        boolean checked=false;
        boolean disabled=false;
        
        for(int i=0;i<vs.lines.length;i++) {
            
            // Every line name must be non-empty, or charAt(0) throws.
            char c = vs.lines[i].charAt(0);
            if (c=='i') {
                //ID
                id = vs.items[i];
            }
            else if (c=='n') {
                //NAME
                name = vs.items[i];
            }
            else if (c=='t') {
                //label text
                label = vs.items[i];
            }
            else if (c=='g') {
                //group
                group = vs.items[i];
            }
            else if (c=='c') {
                checked = StringUtil.parseBoolean(vs.items[i]);
            }
            else if (c=='d') {
                disabled = StringUtil.parseBoolean(vs.items[i]);
                    }
            else if (c=='o') {
                value = vs.items[i];
                    }
            else if (c=='p') {
                checkedValue = vs.items[i];
                    }
            else if (c=='r') {
                // An unparsable 'r' value keeps the previous size, which starts at -1.
                size = StringUtil.parseInt(vs.items[i],size);
                    }         
        }
        
        //quit if empty
        if (id==null)
            return null;
        
        if(value!=null)
        {
            // The bound value has the form "x|rest" and must contain '|' after at least one
            // character. Its first character and the remainder are passed to
            // OutputElementBuilder.resolveValue.
            int pos = value.indexOf('|');
            value = OutputElementBuilder.resolveValue(value.substring(0,pos).charAt(0), value.substring(pos+1),true,l,cp);
            // The resolved text decides the state and overrides any 'c' line: null, "null" or
            // "false" uncheck the box, and any other text checks it.
            if(value==null || value.compareTo("null")==0 || value.compareTo("false")==0)
            {
                checked=false;
            }
            else
            {
                checked=true;
            }
        }
        
        //check if normal or checkbox
        int img1 = -1;
        int img2 = -1;
        Image uimg1 = null;
        Image uimg2 = null;
        
        //GroupChecked
        if (group.length()>0)
        {
            // Grouped elements use icon pair 20/19. Their checked value defaults to the element id, so each
            // member is told apart.
            img1 = 20;
            img2 = 19;
            uimg1 = ResourceHelper.getCachedIcon(img1);
            uimg2 = ResourceHelper.getCachedIcon(img2);
            
            if (checkedValue.length()<=0)
            {
                checkedValue = id;
            }
            
        }
        else
        {
            //Checked
            img1 = 18;
            // A standalone check uses icon pair 17/18 and checked value "1" when none is given.
            img2 = 17;
            uimg1 = ResourceHelper.getCachedIcon(img1);
            uimg2 = ResourceHelper.getCachedIcon(img2); 
            
            if (checkedValue.length()<=0)
            {
                checkedValue = "1";
            }
       
        }
        
        // The bounds come only from the size of the first icon of the pair.
        final int[] bounds = computeImageBounds(uimg1, uimg2, l);
        // The element shares the cached CheckAttribute style and records the listener depth.
        CheckElement ir= new CheckElement(bounds, id, name, 
                                             group, checked, checkedValue, disabled, uimg1, uimg2,img1,img2,l.depth,size,(CheckAttribute)ImageCache.getStyle(CheckAttribute.TYPE));
        
        //add the element followed by its description text
        if (!StringUtil.isBlank(label))
        {
            // With a label, the element and then a text starting with a space are appended to the
            // listener, and the line is ended with l.newLine(2). The caller therefore receives
            // null instead of the element.
            ImageCache.addElement(l, ir);   
            
            //must be a new text element
            WrappedText text = TextWrapper.wrap(" "+label, l);
            
            ImageCache.addElement(l, text);
            
            //linebreak
            l.newLine(2);
            
            return null;
        }
        else
        {
            return ir;
        }
        
       
    }
    
    /**
     * Reads img's width and height, which requires img to be non-null, and lets
     * ImageLoader.layoutRect place that box at the listener's position.
     */
    public static int[] computeImageBounds(Image img, Image img2, Listener l) {
        
        int w=0;
        int h=0;
        h = img.getHeight();
        w = img.getWidth();
        
        return ImageLoader.layoutRect(w, h, l);
    }
    
    
}
