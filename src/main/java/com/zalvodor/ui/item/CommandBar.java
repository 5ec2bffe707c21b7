/*
 * Draws a horizontal bar of up to five icon commands, some with labels, and turns key presses or
 * taps on it into page actions. The constructor lays the items out once. Each paint, key press and
 * tap then recomputes which commands are visible from the canvas and page state, so an item's
 * visible position can shift as commands appear or vanish. The selection is stored as a position
 * among visible items, in the one static BarEvent that deserialize hands out. When delegate is
 * set, painting and input go to that event's handler instead.
 */
package com.zalvodor.ui.item;

import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.app.element.event.BarEvent;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.settings.Link;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.ui.menu.ViewHelper;
import com.zalvodor.app.element.model.PageElement;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CommandBar  extends PageElement{
	public static Font font=DisplayState.font;
	public static int gap = 3;

	/**
	 * Shared by all instances. It starts at the font height plus 4, and layoutItems raises it to
	 * the tallest icon and then adds 4 more, so paint and the size getters use the value left by
	 * the latest layout.
	 */
	public static int barHeight = font.getHeight()+4;
	/**
	 * Top offset of the label text inside the bar: half the bar height minus half the font height,
	 * plus one pixel, which centres the font vertically.
	 */
	public static int textBaseline;
	/**
	 * Screen width minus 12. This is the room the items share, and the width an item gets when it
	 * is alone or too wide.
	 */
	public static int barWidth;
	
	/**
	 * Icon for each slot. The slot index is shared by labels, itemWidths, hitWidths, enabled and
	 * actionCodes.
	 */
	private int[] iconIds={4,28,15,7,16};
	private String[] labels;
	private int[] itemWidths;
	/**
	 * Width each item got at the last paint, including its share of spare width. handlePointer
	 * walks these values to find the tapped item, and they are all zero until the first paint.
	 */
	private int[] hitWidths;
	/**
	 * Action that the fire key runs for each slot; handleKeyPress dispatches on it.
	 */
	private int[] actionCodes = {1,2,3,4,5};
	
	/**
	 * Which slots are shown. updateEnabled never changes slot 0, so at least one command is always
	 * visible; it resets the other slots on every paint and input.
	 */
	private boolean[] enabled={true,true,false,false,false};
	
	
	/**
	 * Fixed value reported to the layout, independent of barHeight.
	 */
	public static int preferredHeight=50;
	public int getPreferredHeight(){
		return preferredHeight;
	}

	/**
	 * When this is non-null, paint, key and pointer handling forward to this event's handler and
	 * the bar itself does nothing. commitInput resets its own state first and then forwards.
	 */
	public Event delegate=null;
	/**
	 * The single event returned by every deserialize call, so all bars share one selection and one
	 * active flag.
	 */
	public static BarEvent sharedInstance;
	
	public CommandBar(){
		
		this.layoutItems();
        
	}
	
	/**
	 * Gives each slot its icon width plus a gap on both sides, then hands the room left in
	 * barWidth to the labels from left to right. A label that no longer fits is dropped and its
	 * slot stays icon-only, and a shorter label further right can still fit after that. Example:
	 * barWidth 228 and five 16-pixel icons give 22 each, 110 in total, leaving 118. Labels of 40
	 * pixels cost 43 each, so the first two fit (75 and then 32 left) and the next is dropped.
	 */
	public void layoutItems(){
		// Slot 1 never has a label.
		labels = new String[]{ResourceHelper.loadString(ResourceHelper.labelIdFirst),null,ResourceHelper.loadString(ResourceHelper.labelIdThird),ResourceHelper.loadString(ResourceHelper.labelIdFourth),ResourceHelper.loadString(ResourceHelper.labelIdFifth)};
		
		itemWidths = new int[labels.length];
		hitWidths = new int[labels.length];
		int totalWidth=0;
		for (int i=0;i<labels.length;i++) {
		
			Image image= ResourceHelper.getCachedIcon(iconIds[i]);
			
			// The bar grows to the tallest icon; four pixels of padding are added after the loop.
			if(barHeight<image.getHeight())barHeight=image.getHeight();
			
			itemWidths[i] = image.getWidth() + gap * 2;
            totalWidth += itemWidths[i];
     	}
    	
		barHeight+=4;
		textBaseline = barHeight/2-font.getHeight()/2+1;

		
		barWidth=DisplayState.screenWidth-12;
		
		int avail = barWidth - totalWidth;
		for (int i=0;i<labels.length;i++) {
	    	if (labels[i] != null) {
	            int w = font.stringWidth(labels[i]) + gap;
	            if (avail - w >= 0) {
	            	   itemWidths[i] += w;
	                   avail -= w;
	            }
	            else {
	                    labels[i] = null;
	            }
	    	}
		}
	}
	
	
	  /**
	   * Draws nothing; paint fills the bar's own segments.
	   */
	  protected void paintBackground(Event item,Graphics g,int xOff,int yOff) {
      }
    
	  public void paint(Event item,Graphics g,int xOff,int yOff,ListCanvas canvas) {
		  if(this.delegate!=null){
  			delegate.handler.paint(delegate,g, xOff, yOff, canvas);
  			return;
  		}
  		
  		  // The selection is clamped to at least 0. An inactive bar uses -1, so no item matches
  		  // and none is highlighted.
  		  BarEvent e = (BarEvent)item;
  		  
  		  if(e.selectedIndex<0)e.selectedIndex=0;
  		  int sel = e.selectedIndex;
  		  if(!e.active)sel=-1;

          int x = DisplayState.originX;
          int y = yOff - DisplayState.barMargin;
          
          // Position of the last visible item, counted among visible items only; it is 0 when only
          // slot 0 is shown.
          int lastEnabled = this.updateEnabled(canvas.page,canvas)-1;
          
          int availHeight = barHeight;
          // A negative heightAdjust shrinks the drawn height. Below 10 pixels the bar is
          // deactivated and not drawn.
          if(canvas.heightAdjust<0)availHeight+=canvas.heightAdjust;
          
          if(availHeight<10){
          	e.active=false;
          	return;
          }
          
          g.setFont(font);
          
          int index=0;
          
          int currentWidthMax=0;
          
          // Total natural width of the visible items; the spare width is barWidth minus this.
          for (int i=0;i<labels.length;i++) {
        	  if(enabled[i]==false)continue;
            currentWidthMax+=itemWidths[i];//this is the width currently available
          }
         
          // Spare width is shared in inverse proportion to width: each item gets 100 minus its
          // percent of the total, divided by lastEnabled, and these shares add up to about 100.
          // Example: widths 60, 30 and 30 are 50, 25 and 25 percent, which become 50, 75 and 75,
          // then 25, 37 and 37 after dividing by 2. With 108 spare pixels that is 27, 39 and 39. A
          // lone item, always slot 0, takes all of it.
          int[] extraPercent = new int[labels.length];
          if(lastEnabled>0){
            for (int i=0;i<labels.length;i++) {
          	  if(enabled[i]==false)continue;
              extraPercent[i] = 100-itemWidths[i]*100/currentWidthMax;
       		  extraPercent[i]/= lastEnabled;
             }
            }
          else{
          	extraPercent[0]=100;
          }
          
          int extraWidth=this.barWidth-currentWidthMax;
          
         
          // index counts the skipped slots, so i-index is the item's position among visible items;
          // the selection and the first/last tests compare against that position. Each item starts
          // at the previous item's end plus the gap.
          for(int i=0;i<labels.length;i++){
          	this.hitWidths[i]=0;
          	
          	if(enabled[i]==false){
          		index++;
          		continue;
          	}
        	  
        	 int nx=this.drawItem(g, i, y, x, availHeight, sel==i-index, i-index, lastEnabled, extraWidth*extraPercent[i]/100);
        	 x=nx+gap;
          	
          }
            
         // Restores the page font that the rest of the canvas paints with.
         g.setFont(canvas.page.font);
        }
	  
	  /**
	   * Fills one item's background, then draws its separators, icon and label, and returns the x
	   * where the item ends. The barHeight parameter is the possibly reduced height from paint and
	   * hides the field of the same name. The field itself (this.barHeight) is still used for the
	   * main fill and the separator lines.
	   */
	  private int drawItem(Graphics g, int i, int y, int x, int barHeight, boolean sel, int px, int lastEnabled, int extraWidth){
		  
	      g.setColor(sel ? DisplayState.selectedBg : DisplayState.normalBg);
	      	// h places the small rectangle that squares off the bottom of each rounded end cap, so
	      	// only the cap's top corners stay round.
	      	int h = barHeight-10;	
	      	
	    	  int w = itemWidths[i] + extraWidth;
	  		  int hitW=w;
	    	  // The hit width is recorded before the clamp to barWidth and before the first item's
	    	  // 6-pixel shift.
	    	  hitWidths[i] = w;
	    	  
	  		  // A lone item spans the whole bar.
	  		  if(lastEnabled==0 || w>barWidth)w=barWidth;
	          
	    	  // For the last visible item, the hit width is trimmed so it ends at barWidth, and a
	    	  // rounded cap is drawn at the right screen edge.
	    	  if (px == lastEnabled) {
	            	int otherX=x-DisplayState.originX+w+6;
	            	if(otherX>=barWidth){
	            		hitW=barWidth-x+DisplayState.originX;
	            	}
	                g.fillRoundRect(DisplayState.originX+DisplayState.screenWidth-20, DisplayState.barTop, 20, barHeight,10,10);
	                if(h>0)g.fillRect(DisplayState.originX+DisplayState.screenWidth-20, DisplayState.barTop+h, 20, barHeight<10?barHeight:10);
	          }
	    	  // The first visible item gets a rounded cap at its left edge, and its content is
	    	  // pushed 6 pixels right.
	    	  if (px == 0) {
	                    g.fillRoundRect(x, DisplayState.barTop, 20, barHeight,10,10);
	                    if(h>0)g.fillRect(x, DisplayState.barTop+h, 20, barHeight<10?barHeight:10);
	                    x+=6;
	            }
	    	  g.fillRect(x, y, hitW, this.barHeight);
	            
	            g.setColor(DisplayState.separatorColor);
	            
	            // A full-width item's line is stretched by 12 to cover the margin taken off the
	            // screen width.
	            if(w==barWidth)w+=12;
	            g.drawLine(px == 0 ? x-6 : x, y + this.barHeight, x + w + (px == lastEnabled ? 3: 0), y + this.barHeight);
	    	    // Every item except the last gets a line on its right edge, and every item except
	    	    // the first gets one on its left edge, so neighbours are separated by two lines a
	    	    // gap apart.
	    	    if (px < lastEnabled) g.drawLine(x + w, y, x+ w, y + this.barHeight);
	    	    if (px > 0 && lastEnabled > 0) g.drawLine(x, y, x, y + this.barHeight);
	
	    	    Image img= ResourceHelper.getCachedIcon(this.iconIds[i]);
	    	    // Slot 4 shows icon 6 instead when DisplayState.useFullIcons is false.
	    	    if(i==4 && !DisplayState.useFullIcons){
	    	    	img = ResourceHelper.getCachedIcon(6);
	    	    }
	    	    // Raising 1 to 2 makes extraWidth/2 shift the icon by one pixel instead of zero;
	    	    // the label uses the same offset, so it stays after the icon.
	    	    if(extraWidth==1)extraWidth++;
	    	    g.drawImage(img, x + extraWidth/2+1, y + this.barHeight / 2, Graphics.LEFT|Graphics.VCENTER);
				 
	    	    g.setColor(sel ? DisplayState.selectedText : DisplayState.normalText);
	    	    if (labels[i] != null) g.drawString(labels[i], x + gap*2+extraWidth/2 + img.getWidth(), y + this.textBaseline, Graphics.LEFT|Graphics.TOP);
		  // The result includes the first item's 6-pixel shift and the 12 added to a full-width
		  // item.
		  return x+w;
	  }
	  
	  /**
	   * returns the number of enabled commands and updates the internal check flags.
	   */
	  private int updateEnabled(CachedPage page,ListCanvas canvas){
		  // The count starts at 2 for slots 0 and 1, and slot 0 is never touched here. Slot 1 is
		  // hidden on the root canvas, slot 2 needs page actions, slot 3 needs page.size() above
		  // 1, and slot 4 needs a pending or queued link. Example: a non-root page with actions,
		  // size 1 and no links gives 3.
		  int enCount=2;
		  int i=1;
		  if(canvas.isRoot){
			  enabled[i]=false;
			  enCount--;
		  }
		  else{
			  enabled[i]=true;
		  }
		  i++;
		  if(page.actions!=null){
			  enabled[i]=true;
			  enCount++;
		  }
		  else{
			  enabled[i]=false;
		  }
		  i++;
		  if(page.size()>1){
			  enabled[i]=true;
			  enCount++;
		  }
		  else{
			  enabled[i]=false;
		  }
		  i++;
		  if(DisplayState.pendingLink!=null || DisplayState.queuedLink!=null){
			  enabled[i]=true;
			  enCount++;
		  }
		  else{
			  enabled[i]=false;
		  }
		  return enCount;
	  }
	  
	  /**
	   * The bar keeps no stored state, and deserialize ignores its input to match.
	   */
	  public byte[] serialize(Event e){
		  return new byte[0];
	  }
	    public Event deserialize(byte[] content,CachedPage data){
	    	
	    	// The event is created once, with the first bar that asks becoming its handler; later
	    	// calls only reset the selection to 0.
	    	if(sharedInstance==null){
	    		sharedInstance = new BarEvent(this);
	    	}
	    	sharedInstance.selectedIndex=0;
	    	return sharedInstance;
	    }
 
	    
	    public boolean handleKeyPress(Event e,int k,ListCanvas canvas) {
	    	
	    	if(this.delegate!=null){
	    		return delegate.handler.handleKeyPress(delegate, k, canvas);
	    	}
	    	
	    	BarEvent it = (BarEvent)e;
	    	
	    	CachedPage p = canvas.page;
	    	
	    	
	    	int[] keyCodes=Settings.keys;
	        
	        // len is the number of visible items and caps the next-item key.
	        int len=this.updateEnabled(p,canvas);

	         int sel = it.selectedIndex;
	         
	         int j=0;
	         
	         int index=0;
	         // Converts the selection, a position among visible items, into a slot index. sel
	         // drops by one at each visible slot, and the slot where it goes negative is chosen.
	         // Example: with visible slots 0, 2 and 4 and sel 1, slot 2 is chosen. A selection
	         // past the last visible item leaves index at 0.
	         for (int i=0;i<labels.length;i++) {
	        	  if(enabled[i]){
	        		  sel--;
	        	  }
	        	  if(sel<0){
	        		  index=j;
	        		  break;
	        	  }
	        	  j++;
	        	 
	          }
	   
	        // The fire key runs the chosen slot's action. Only action 2 and an unusable action
	        // string report the key as handled; the other actions return false.
	        if (k == keyCodes[0]||k==ItemNavigator.keys[0]) {
	        	int action= this.actionCodes[index];
	        	if(action==1){
	                ViewHelper.showPageOnDisplay(canvas);
	        	}
	        	else if(action==2){
	        		Link link=new Link('1', "0", false, "1");
	        		link.detach(canvas);
	        		return true;
	        	}
	        	else if(action==3){
	        		String act=p.actions;
	        		// Needs at least two '|' fields with a non-empty first and second. Fields 2 to 5
	        		// are rejoined with '|', anything past the fifth is dropped, and the rejoined
	        		// string's first character is the key.
	        		String[] fields=StringUtil.split(act, '|');
	        		if(fields.length<2 || fields[0].length()<=0 || fields[1].length()<=0){
	        			//nothing to open
	        			return true;
	        		}
	        		String primary=fields[0];
	        		String link=fields[1]+(fields.length>2?"|"+fields[2]:"")+(fields.length>3?"|"+fields[3]:"")+(fields.length>4?"|"+fields[4]:"");
	        		// Example: "home|3x|y" gives primary "home", link "3x|y" and key '3'.
	        		char keyno=link.charAt(0);
	        		
	        		Link prev = new Link(keyno, primary,false ,link);
	        		DisplayState.dispose(canvas);
	        		prev.detach(canvas);
	        	}
	        	else if(action==4){
	    			// Returns the page to its default mode and restores the display state before
	    			// repainting.
	    			p.mode=p.defaultMode;
	    			DisplayState.restoreState(canvas);
	    			canvas.repaint();
	        	}
	        	else if(action==5){
	        		
	        		// A pending link takes priority over a queued one, and only the queued link is
	        		// cleared after use.
	        		if(DisplayState.pendingLink!=null){
	            		DisplayState.pendingLink.detach(canvas);
	        		}
	        		else if(DisplayState.queuedLink!=null){
	        			DisplayState.queuedLink.detach(canvas);
	        			DisplayState.queuedLink=null;
	        		}
	        	}
	        	return false;
	            
	        } else if (k == keyCodes[4]||k==ItemNavigator.keys[4]) {
	        	
	        	// Moving past the last visible item keeps the selection there and returns false,
	        	// leaving the key unhandled.
	        	it.selectedIndex++;
	        	if(it.selectedIndex>=len){
	        		it.selectedIndex=len-1;
	        		return false;
	        	}
	        	if (it.selectedIndex >= 0) {
	                canvas.repaint();
	                return true;
	                
	        } 
	        } else if (k == keyCodes[3]||k==ItemNavigator.keys[3]) {
	        	// At the first item the selection stays at 0 and the key is reported unhandled.
	        	it.selectedIndex--;
	        	if (it.selectedIndex >= 0) {
	                canvas.repaint();
	                return true;
	        } else {
	                it.selectedIndex = 0;
	        }
	        } 
	        return false;
	    }
	  /**
	   * Size getters: the bar spans the screen width, is barHeight tall and has no padding.
	   */
	  public int getWidth(Event e) {
	        return DisplayState.screenWidth;
	    }
	    public int getHeight(Event e) {
	        return barHeight;
	    }
	    public int getItemHeight(Event e) {
	        return barHeight;
	    }
	    public int getItemWidth(Event e) {
	    	return DisplayState.screenWidth;
	    }
	    public int getLeftPadding(Event e) {
	        return 0;
	    }
	    public int getTopPadding(Event e) {
	            return 0;
	    }
	    public void onFocus(Event e,int direction) {
	    }
	    public void onBlur(Event e,int direction) {
	    }
	
	    public void onMove(Event item,int dx,int dy) {
	    }
	
	    public boolean handlePointer(Event e,int x,int y,ListCanvas c,int action) {
	        if(this.delegate!=null){
	    		return delegate.handler.handlePointer(delegate, x, y, c, action);
	    	}
	        
	        BarEvent se = (BarEvent)e;
	        
	        // Refreshes the visible slots so the walk below skips the same slots paint skipped.
	        this.updateEnabled(c.page, c);
	        
	 		int bheight=this.barHeight;
	 		if(c.heightAdjust<0)bheight+=c.heightAdjust;
	 		// Taps below the drawn height, or on a bar squeezed under 10 pixels, are ignored.
	 		if(bheight<10 || y>bheight+se.offsetY)return false;
	 		
	 		// Hit areas start 3 pixels right of the event's x offset and follow each other 2
	 		// pixels apart, using the widths from the last paint; hidden slots take no room.
	 		int left=se.offsetX+3;
	 		
	 		int index=0;
	        
	        for(int i=0;i<this.hitWidths.length;i++){
	        	
	        	if(enabled[i]==false){
	        		index++;
	        		continue;
	        	}
	        	
	        	// Bounds are inclusive at both ends. A hit selects and activates the item and runs
	        	// it as if the fire key were pressed; the tap counts as handled whatever that call
	        	// returns.
	        	if(x>=left && x<=left+hitWidths[i]){
	        		se.selectedIndex=i-index;
	        		se.active=true;
	        		
	        		
	            	this.handleKeyPress(se, ItemNavigator.keys[0], c);
	        		
	        		return true;
	        	}
	        	left+=this.hitWidths[i]+2;
	        }
	        
	 		return false;
	 		
	        
	    }
	


		public void commitInput(Event event, ListCanvas c) {
	        BarEvent be = (BarEvent)event;
	        // Deselects and deactivates the shared event before any delegate commit.
	        be.selectedIndex = 0;
	        be.active = false;
	        
	        if(this.delegate!=null){
	    		delegate.handler.commitInput(delegate, c);
	    	}
		}
}
