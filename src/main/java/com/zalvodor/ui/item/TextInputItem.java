/*
 * Shows a page text field as a rounded box with its text centred, shortened to fit and masked with
 * stars for passwords, and edits it in a TextBox. When the field is editable, any tap, or any key
 * outside the listed navigation keys, opens the editor through ClientMidlet. commitInput and
 * revertInput move the value to and from the page parameter named by its form and hint, and
 * setText keeps the value non-null and within capacity. The cached display text is cleared
 * whenever the value may change and rebuilt on the next paint.
 */
package com.zalvodor.ui.item;

import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.InputElementBuilder;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.event.TextEvent;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.CommandTask;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.document.types.TextType;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.core.page.kind.ListKinds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextInputItem extends PageElement implements ItemDelegate{
	
	/**
	 * Shared by all text items and returned by getPadding.
	 */
	public static int padding=5; //global padding for text
	
	public int getPadding() {
		return padding;
	}

    public void paint(Event item,Graphics g,int xOff,int yOff,ListCanvas canvas) {
            TextEvent it = (TextEvent)item;
            
            // The caller's font, put back at the end of paint.
            Font f=g.getFont();
            
            int x = it.bounds[0] + xOff;
            int y = it.bounds[1] + yOff;	
            
            int w = this.getItemWidth(it);
            int h = this.getItemHeight(it);
            
            g.setFont(InputElementBuilder.f);
            
            // background and border
            if(!it.editable){
	            g.setColor(0xFFFFFF);    
            }else{
                g.setColor(DisplayState.highlightColor);
            }
            g.fillRoundRect(x, y, w,h, 10, 10);
            g.setGrayScale(0x00); 
            g.drawRoundRect(x, y, w,h, 10, 10);

            String txt = it.displayText;
            // displayText caches the shortened text. setText and openEditor set it to null, so it
            // is rebuilt here.
            if (txt == null) {
                    it.displayText = truncateText(it,InputElementBuilder.f);
                    txt = it.displayText;
            }

            // Password masking shows one star for each character of the truncated text.
            if (it.password) {
                    int n = txt.length();
                    txt = "";
                    for (int i = 0; i < n; i++) {
                            txt += '*';
                    }
            }
            
            // hideFrame only suppresses the extra border; the rounded outline above is always
            // drawn.
            if(!it.hideFrame){
	            ParamTypes.drawBorder(g, x+2, y+1, x+w, y+h+1, 4);
            }
            
		    // Centred on the box width, 2 pixels in from the left and top.
		    g.drawString(txt, x+2+(w/2), y+2, Graphics.HCENTER|Graphics.TOP);
            
            g.setFont(f);
    }
    
    /**
     * Adds character widths until they pass bounds[2] minus bounds[0] less 6. At the first
     * character that overflows, the text is cut three characters earlier and followed by "...", or
     * cut at that character with no dots when it is one of the first four. Example: with room 50
     * and 8-pixel characters, the seventh character reaches 56, so the first three are kept plus
     * "...". Text that fits is returned whole.
     */
    public String truncateText(TextEvent e,Font f) {
            int maxW = e.bounds[2] - e.bounds[0] - 6;
            int w = 0;
            for (int i=0;i<e.text.length();i++) {
                    w += f.charWidth(e.text.charAt(i));
                    if (w > maxW) {
                            return e.text.substring(0, (i>3?i-3:i))+(i>3?"...":"");
                    }
            }
            return e.text;
    }

    /**
     * The field order here is the format: deserialize reads the same fields in the same order, and
     * booleans are stored as 1 or 0.
     */
    public byte[] serialize(Event e) {
            TextEvent i = (TextEvent)e;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(buffer);
    		BaseStore.writeIntArray(i.bounds, ds);
    		BaseStore.writeString(i.text, ds);
    		BaseStore.writeInt(i.columns, ds);
            BaseStore.writeInt(i.capacity, ds);
    		BaseStore.writeInt((i.editable?1:0), ds);
    		BaseStore.writeInt(i.inputMode, ds);
    		BaseStore.writeString(i.hint, ds);
    		BaseStore.writeInt((i.password?1:0), ds);
    		BaseStore.writeInt(i.form, ds);
            BaseStore.writeInt(i.extra, ds);
            return buffer.toByteArray();
    }

    public Event deserialize(byte[] content,CachedPage data) {
            ByteArrayInputStream buffer = new ByteArrayInputStream(content);
            DataInputStream di = new DataInputStream(buffer);
    		int[] bounds = BaseStore.readIntArray(di);
    		String text=BaseStore.readString(di);
            int columns=BaseStore.readInt(di);
            int capacity=BaseStore.readInt(di);
    		int editable=BaseStore.readInt(di);
    		int inputMode=BaseStore.readInt(di);
    		String hint = BaseStore.readString(di);
    		int password=BaseStore.readInt(di);
    		int form=BaseStore.readInt(di);
            
    		int extra=BaseStore.readInt(di);
    		
            // The constructor takes hint, extra and inputMode in different positions from the
            // order they are read. The flags become true only when the stored value is exactly 1.
            return new TextEvent(bounds, text, hint, columns, capacity,extra,inputMode,editable==1,password==1, form,this);
    }
    
    public String getHint(boolean real,ParamEntry e) {
            return ((TextEvent)e).hint;
    }
    
    public String getText(boolean real,ParamEntry e) {
        return ((TextEvent)e).text;
		}
		
		public byte[] getTextBytes(ParamEntry e) {
        // Encodes with the platform default charset.
        return ((TextEvent)e).text.getBytes();
    }
    
    public String getSecondaryText(ParamEntry e) {
            return null;
    }

    /**
     * Null becomes empty and longer text is cut to capacity, so capacity 5 turns "abcdefg" into
     * "abcde". Clearing displayText makes the next paint recompute it.
     */
    public void setText(ParamEntry e,String text) {
    		TextEvent item=(TextEvent)e;
            item.text = text;
            if (item.text == null) item.text = "";
            if (item.text.length() > item.capacity) {
                    item.text = item.text.substring(0,item.capacity);
            } 
            item.displayText = null;
    }
    
    public String getDefaultText(ParamEntry e) {
        return null;
		}
    
    public boolean handlePointer(Event e,int x,int y,ListCanvas c,int action) {
            return openEditor((TextEvent)e,c);
    }

    /**
     * Any key not in the list below, including the fire key, opens the editor.
     */
    public boolean handleKeyPress(Event e,int k,ListCanvas c) {
            TextEvent it = (TextEvent)e;
            
            // these navigation keys do not open the editor
            if (k == Settings.keys[1]||k== ItemNavigator.keys[1]||
            		k == Settings.keys[2]||k == ItemNavigator.keys[2]||
            		k == Settings.keys[3]||k== ItemNavigator.keys[3]||
            		k == Settings.keys[7]||k == ItemNavigator.keys[7]||
            		k == Settings.keys[4]||k== ItemNavigator.keys[4]) return false;
            
            return openEditor(it, c);
    }

    
    /**
     * Returns false for a read-only field, leaving the key or tap unhandled. The editor's maximum
     * size is the field capacity; setText keeps the text within it, as the TextBox constructor
     * requires of its initial contents.
     */
    public boolean openEditor(TextEvent it,ListCanvas c) {
            if (it.editable) {
                    ClientMidlet midlet = ClientMidlet.instance;
        			String txt = it.text;
        			// Only when the mode equals TextField.PASSWORD exactly does the
        			// editor start empty instead of showing the old value.
        			if(it.inputMode == TextField.PASSWORD)txt="";
        			
                    TextBox tb = new TextBox(ResourceHelper.getCachedString(ResourceHelper.editTitleId), txt,it.capacity, it.inputMode);
                    tb.addCommand(midlet.okCommand);
                    tb.addCommand(midlet.cancelCommand);
                    CommandTask task = new CommandTask(tb,c,c,true,it);

                    midlet.runCommand(task,c);
                    // Cleared so the next paint re-truncates whatever the editor leaves in text.
                    it.displayText = null;                    
                    return true;
            }
            return false;
    }
    
    public int getForm(ParamEntry e) {
        return ((TextEvent)e).form;
    }
    
    /**
     * Reads the page parameter keyed by form and hint. A null result keeps the current text;
     * otherwise setText applies its null and capacity rules.
     */
    public void commitInput(Event b,ListCanvas c){
		TextEvent e = (TextEvent)b;
		String result = ParamTypes.readParam(e.form,e.hint,c.page);
		if (result != null) {
			this.setText(e, result);
		}
	}
    
    /**
     * Drops the cached display text and writes the current text back to the page parameter keyed
     * by form and hint; nothing is written when the text is null.
     */
    public void revertInput(Event b,ListCanvas c){
			TextEvent e = (TextEvent)b;
			e.displayText = null;
			String text = this.getText(true, e);
			if (text != null) {
				ParamTypes.writeParam(e.form, e.hint, null, text, false, c.page);
			}
	}

    /**
     * Type id reported by getTypeId.
     */
    public static int TYPE = TextType.ID;

    public int getTypeId() {
        return TYPE;
    }

    public int getKind() {
        return ListKinds.CASE_INSENSITIVE;
    }

    /**
     * The hint doubles as the key name; it is the same value used as the parameter key in
     * commitInput and revertInput.
     */
    public String getKeyName(ParamEntry e) {
        return ((TextEvent)e).hint;
    }
}
