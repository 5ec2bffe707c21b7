/*
 * Builds page content from slot items and row-grouped tables. parseItem turns key/value tokens
 * into a SlotItem sized by computeSize, then either returns it or adds it with its text to a node.
 * layoutPage renders a file into the shared scratchNode and copies its images, next id and
 * commands back to the real node. It then groups the rendered items into rows with appendRow and
 * adds them as one RowTable. Because scratchNode is a single static field, calls to layoutPage
 * must not overlap.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.Listener;
import com.zalvodor.element.TextWrapper;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.element.ImageLoader;

import javax.microedition.lcdui.Font;

public class PageLayout {
    
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    // reused while a page is laid out, released afterwards
    public static Listener scratchNode;
    
    
    /**
     * Parses a slot item; without a text the item is returned,
     * with a text the item and its text are added to the node
     */
    public static Event
    parseItem( ViewState tokens, Listener node, CachedPage page )
    {
        String itemID = null;
        String slot = null;
        String cmd = null;
        int type = 0;
        boolean skipEmpty = false;
        // Each token is keyed by the first character of its line: i item id, g slot, t text, s
        // type, d skip-empty flag; other keys are ignored and a repeated key keeps its last value.
        for ( int i=0; i<tokens.lines.length; i++ )
        {
            char c = tokens.lines[i].charAt(0);
            if ( c == 'i' ) itemID = tokens.items[i];
            else if ( c == 'g' ) slot = tokens.items[i];// slot ID
            else if ( c == 't' ) cmd = tokens.items[i]; // text
            else if ( c == 's' ) type = StringUtil.parseInt(tokens.items[i], 0);
            else if ( c == 'd' ) skipEmpty = StringUtil.parseBoolean(tokens.items[i]);
        }
        // Both an item id and a slot are required; without either nothing is built and null is
        // returned.
        if ( itemID != null && slot != null )
        {
            SlotItem item = new SlotItem(computeSize(node),itemID,slot,type,skipEmpty,node.style,(SlotItemType)ImageCache.getStyle(SlotItemType.typeId));
            
            if ( StringUtil.isEmpty(cmd) == true)
            {
                return item;
            }
            else // handle text
            {
                // The text is wrapped with a leading space, and the line then advances by 2;
                // returning null tells the caller that nothing is left to add.
                ImageCache.addElement(node,item);
                ImageCache.addElement(node,TextWrapper.wrap(' '+cmd,node));
                
                node.newLine(2);
                
                return null;
            }
            
        }
        return null;
    }
    
    public static int[] computeSize(Listener cacheNode)
    {
        // A slot is one small-font line tall and three '8' digits wide, plus padding on both
        // sides; with padding 2 and font height 12 the height is 16.
        int height = SlotItemType.padding * 2 + smallFont.getHeight();
        int width = SlotItemType.padding * 2 + smallFont.charWidth('8') * 3;
        
        return ImageLoader.layoutRect(width, height, cacheNode);
    }
    
    /*
     * Lays out the given content into rows of items and adds them to the node.
     */
    public static void layoutPage( Listener node, CachedPage cachedPage, String file, boolean needToRefresh )
    {
        try 
        {
            // When the node already holds content below its top, the table starts one page-font
            // line further down.
            if ( node.y > node.minY )
            {
                node.newLine(cachedPage.font.getHeight());
            }
            
            //** prepare the scratch node
            node.lineOffset = 0;
            
            if ( scratchNode == null )
            {
                scratchNode = new Listener();
            }
            
            // The scratch node shares the real node's images, id counter and commands so rendered
            // items continue the node's numbering; its width drops both display paddings and its
            // font is the bold form of the page font.
            scratchNode.init( node.page, node.display );
            scratchNode.level = 1;
            scratchNode.contentHeight = 0;
            scratchNode.y = 0;
            scratchNode.minY = 0;
            scratchNode.width = node.width - DisplayState.verticalPadding - DisplayState.horizontalPadding;
            scratchNode.font = Font.getFont( node.page.font.getFace(), Font.STYLE_BOLD, node.page.font.getSize() );
            scratchNode.images = node.images;
            scratchNode.lineOffset = 0;
            scratchNode.nextId = node.nextId;
            scratchNode.commands = node.commands;
            LayoutHandler handler = new LayoutHandler( cachedPage, scratchNode, node );
            
            ///// parse the content into the scratch node
            ImageCache.render(ImageCache.createPage(file,node,true,true),handler,scratchNode);
            
            Event[] items = scratchNode.elements;
            
            // Rendering may replace the shared image array with a longer one, which is copied back
            // only when the node had an array before.
            if (( node.images != null )&&(  scratchNode.images.length > node.images.length  ))
            {
                node.images = scratchNode.images;
            }
            node.nextId = scratchNode.nextId;
            node.commands = scratchNode.commands;
            
            // now group the items into rows
            Event[] tmp =  null;
            Event[][] items2d = null;
            // A row-start item closes the current row and opens a new one, so items before the
            // first row start are not placed in any row; the last open row is appended after the
            // loop.
            for ( int a =0; a<items.length; a++ )
            {
                if ( items[a] != null )
                {
                    if (  ParamTypes.isRowStart(items[a])  )
                    {
                        if ( tmp != null ) items2d = appendRow( items2d, tmp);
                        tmp = new Event[0];
                    }
                    
                    // add the item to the current row
                    if ( tmp != null )
                    {
                        tmp = ImageCache.append(tmp,items[a]);
                    }
                }
                
            }
            if ( tmp != null ) 
            {
                items2d = appendRow( items2d, tmp);
            }
            
            // height ends at the bottom of the last item
            int height = scratchNode.contentHeight;
            
            // Walking back from the end, the first non-null item gives the height; when every item
            // is null the scratch node's content height is kept.
            for ( int a=items.length-1; a >= 0; a-- )
            {
                if ( items[a] != null )
                {
                    height = items[a].handler.bottom(items[a]);
                    break;
                }
            }
            
            
            RowTable itemRoot = new RowTable( ImageLoader.layoutRect(node.width, height,node), items2d,(  RowTableType)ImageCache.getStyle(  RowTableType.typeId  )  );
            
            int color = node.color;
            
            ImageCache.addElement(node,itemRoot);
            
            // On refresh, slot and item orders are reset to identity and every colour to the
            // node's colour; each order array must be at least as long as its colour array.
            if ( needToRefresh == true )
            {
                PageData data = ChartHelper.getPageData(node);
                if ( data != null )
                {
                    for ( int a=0; a<data.slotColors.length; a++ )
                    {
                        data.slotOrder[a] = a;
                        data.slotColors[a] = color;
                    }
                    for ( int a=0; a<data.itemColors.length; a++ )
                    {
                        data.itemOrder[a] = a;
                        data.itemColors[a] = color;
                    }
                }
            }
            
        } catch (Exception e) 
        {
            // Failures are printed and swallowed, so the node keeps whatever was added before the
            // error; finally then clears the scratch node, so the next layout creates a new one.
            e.printStackTrace();
            
        }
        finally
        {
            scratchNode = null;
        }
        
        
    }
    
    /**
     * Returns a copy one row longer with row at the end, treating a null table as empty; a table
     * of two rows becomes three and the input array is left as it was.
     */
    public static Event[][] appendRow(Event[][] ar, Event[] row )
    {
        if ( ar == null)
        {
            ar = new Event[0][];
        }
        Event[][] newAr = new Event[ar.length+1][];
        System.arraycopy(ar, 0, newAr, 0, ar.length);
        newAr[ar.length] = row;
        
        return newAr;
    }
}
