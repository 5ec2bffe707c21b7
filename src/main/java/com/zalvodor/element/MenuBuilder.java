/*
 * Turns parsed markup elements, held in a ViewState as parallel arrays of attribute names (lines)
 * and values (items), into menu events laid out in a Listener context. buildElement handles menu
 * frames and single link or target items, and buildSectionElement handles form, hidden-field and
 * submit sections. Both funnel single items through menuItem, which picks an action and an icon or
 * image and hands labelled elements to layoutElement for positioning. Building a menu frame uses
 * two pieces of static state: the menuContext field and TextWrapper.lineSpacing. The string
 * helpers at the end emit markup using the same attribute letters the parsers read.
 */
package com.zalvodor.element;

import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.settings.Link;
import com.zalvodor.settings.PageLoadAction;
import com.zalvodor.settings.Transport;
import com.zalvodor.settings.UrlRequestAction;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.client.element.items.ElementGroup;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.items.ImageItem;
import com.zalvodor.client.element.items.SpacerElement;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.client.element.style.FrameStyle;
import com.zalvodor.client.element.style.ImageFactory;
import com.zalvodor.client.element.style.ItemStyle;
import com.zalvodor.res.IntRef;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MenuBuilder {

	/**
	 * Holds the layout context only while one menu frame is built: buildElement creates it when
	 * null, and its finally block sets it back to null.
	 */
	public static Listener menuContext=null;
	public static Event buildElement(ViewState es,Listener ctx,CachedPage cp)
	{
		// menu frame: the contained menu items are laid out in a separate context and grouped
		if (es.title.toLowerCase().indexOf("menuf")==0)
		{
			int oldLineSpacing=TextWrapper.lineSpacing;
			try{
				// Starts the frame on a fresh line when something already sits on the current one.
				// Mode 0 stops layoutElement from re-centring items in the outer context.
				if (ctx.x>ctx.left)
					ctx.newLine(cp.font.getHeight());
				ctx.mode=0;
				if (MenuBuilder.menuContext==null) menuContext=new Listener();
				String title = "";
				int icon=0;
				// Only the t (title) and i (icon flag) attributes matter for a frame. When several
				// t lines appear, the last one wins.
				for (int i=0;i<es.lines.length;i++)
				{
					char key = es.lines[i].charAt(0);
					if (key=='t')
						title = es.items[i];
					else if (key=='i' && StringUtil.parseBoolean(es.items[i]))
						icon = 1;
				}
				// The line spacing is a shared static; it is zeroed while the menu content is
				// wrapped and rendered, and restored before the result is used, and again on
				// every exit.
				TextWrapper.lineSpacing=0;
				MenuBuilder.copyLayout(menuContext,ctx);
				menuContext.mode=1;
				if (StringUtil.isEmpty(title)) title = ResourceHelper.loadString(ResourceHelper.defaultTitleId);
				WrappedText text = TextWrapper.wrap(title,menuContext);
				// Centres the title. For example, a ctx.width of 176 and a wrapped title width of
				// 80 give an indent of (176-80)/2 = 48.
				int fixedIndent=(ctx.width-TextWrapper.renderer.width(text))/2;
				TextWrapper.renderer.draw(text,menuContext.width,fixedIndent);
				ImageCache.resetState(menuContext);
				// Shares the image array so images loaded while the frame renders land in the same
				// cache. The check after rendering then adopts the grown array into ctx.
				menuContext.images=ctx.images;
				MessageHandler handler = new MessageHandler(cp,ctx);
				// Renders the nested page into menuContext, so its items collect in
				// menuContext.elements rather than in ctx.
				ImageCache.render(ImageCache.createPage("menuf",ctx,true,true),handler,menuContext);
				Event[] elements = menuContext.elements;
				TextWrapper.lineSpacing=oldLineSpacing;
				if (ctx.images!=null && menuContext.images.length>ctx.images.length) ctx.images=menuContext.images;
				if (elements.length>0)
				{
					// Keeps only events whose handler reports type 7. They are packed in order at
					// the front of nEvents, and count says how many there are.
					int count=0;
					Event[] nEvents = new Event[elements.length];
					for (int i=0;i<elements.length;i++)
						if (elements[i]!=null && elements[i].handler.getTypeId()==7)
						{
							nEvents[count]=elements[i];
							count++;
						}
					if (count>0)
					{
						Element[] nElements = new Element[count];
						int totalheight=0;
						for (int j=0;j<count;j++)
						{
							nElements[j]=(Element) nEvents[j];
							nElements[j].font = cp.font;
							// Each item adds its last row bottom minus its first row top, plus 2.
							// For the first item the title block is also added, at least as tall
							// as that item. An item of height 20 under a title of 14 gives 20 +
							// max(14,20) = 40.
							totalheight+=nElements[j].rows[nElements[j].rows.length-1][3]-nElements[j].rows[0][1]+2;
							if (j==0)
							{
								int rlh = text.rows[text.rows.length-1][3]-text.rows[0][1]+2;
								if (totalheight>rlh)
									rlh=totalheight;
								totalheight+=rlh;
							}
							nElements[j].fullWidth=true;
							// Moves each item's frame to the outer left margin and keeps its width
							// x. The first text row starts 2 pixels right of the frame, later rows
							// wrap back to ctx.left+2, and every row gets width menuContext.width
							// - ctx.left.
							int x = nElements[j].frame.bounds[2] - nElements[j].frame.bounds[0];
							nElements[j].frame.bounds[0]=ctx.left;
							nElements[j].frame.bounds[2]=nElements[j].frame.bounds[0]+x;
							WrappedText et = nElements[j].text;
							et.rows[0][0]=nElements[j].frame.bounds[2]+2;
							for (int r=0;r<et.rows.length;r++)
							{
								et.rows[r][2]=menuContext.width-ctx.left;
								if (r>0)
									et.rows[r][0]=ctx.left+2;
							}
							ImageCache.layoutManager.apply(nElements[j]);
						}
						// Caps the group at the display height less 4, and also less the tab gap
						// when the page is tabbed.
						int height = DisplayState.maxHeight-4;
						if (cp.config.tabbed)
							height-=ImageCache.metrics.gap;
						if (totalheight>height) totalheight=height;
						int[] bounds = ImageLoader.layoutRect(ctx.width-2,totalheight,ctx);
						return new ElementGroup(nElements,text,bounds,icon,(ItemStyle) ImageCache.getStyle(10));
					}
				}
				return null;
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			finally{
				// The shared menu context is cleared on every exit, including returns and
				// exceptions, so the next menu frame starts from a new Listener.
				MenuBuilder.menuContext=null;
				TextWrapper.lineSpacing=oldLineSpacing;
			}
		}
		
		String link = null;
		String target = null;
		String data = null;
		String targettype ="l";
		String menu = null;
		String imageurl = null;
		String imagetype="l";
		int alignment = DisplayState.defaultLinkColor;
		int hasImage=-1;
		int mode = 0;
		int internalStyle=-1;
		// Later entries overwrite earlier ones. Because && binds tighter than ||, the names
		// "display" and "displaytype" match whatever their length, as do the two-letter forms "di"
		// and "dt"; any other name starting with d is data.
		for (int i=0;i<es.lines.length;i++)
		{
			char key = es.lines[i].charAt(0);
			char key2 = '0';
			String temp = es.lines[i];
			if (temp.length()>1)
				key2 = es.lines[i].charAt(1);
			if (key=='u')
				link = es.items[i];
			else if (key=='a')
				target = es.items[i];
			else if (key=='t')
				targettype = es.items[i];
			else if (key=='d' && temp.length()==2 && key2=='i' || es.lines[i].compareTo("display")==0)
				imageurl = es.items[i];
			else if (key=='d' && temp.length()==2 && key2=='t' || es.lines[i].compareTo("displaytype")==0)
				imagetype = es.items[i].toLowerCase();
			else if (key=='d')
				data = es.items[i];
			else if (key=='w' || key=='m')
				menu = es.items[i];
			else if ((key=='c') || (key=='n'))
				hasImage=StringUtil.parseBoolean(es.items[i])?1:0;
			else if (key=='s' && key2=='t')
			{
				if (es.items[i].indexOf("but")==0)
					mode=2;
				else 
					mode=1;
			}
			else if (key=='b')
				alignment = ColorParser.parse(es.items[i]);
			else if (key=='f')
				internalStyle = StringUtil.parseBoolean(es.items[i])?1:0;
		}
		// Carries the c/n flag as a "#cn" suffix on the target type. That string is passed on to
		// whichever result menuItem builds.
		if (hasImage==1) targettype+="#cn";
		return menuItem(link,targettype,target,data,menu,imageurl,imagetype,alignment,internalStyle,ctx,cp,null,mode);
	}
	
	public static Event menuItem(String link,String targettype,String target,String data,String menu,String imageurl,String imagetype,int alignment,int internalStyle, Listener ctx,CachedPage cp,ResultView result,int mode)
	{
		// A link takes precedence over a target. When neither is given, or the target type is
		// empty, nothing is built.
		boolean link_exists=false;
		boolean target_exists=false;
		if (link!=null) link_exists=true;
		else if (target!=null) target_exists=true;
		if (imagetype==null) imagetype="l";
		if (alignment==-1) alignment = DisplayState.defaultLinkColor;
		int originalAlignment=alignment;
		int originalStyle=internalStyle;
		if (StringUtil.isEmpty(targettype) || (!link_exists && !target_exists)) return null;
		// Display type "w" means the display value is label text rather than an image, so it
		// replaces menu and the image is dropped.
		if (imagetype.compareTo("w")==0)
		{
			menu=imageurl;
			imageurl=null;
			imagetype=null;
		}
		// The first letter of the target type selects both the kind of result and the built-in
		// icon code.
		char key = targettype.charAt(0);
		boolean divided=false;
		if (link_exists)
		{
			if (result==null) result = new Link(key,link,false,targettype);
			if (internalStyle<0)
				internalStyle=1;
		}
		else if (target_exists)
		{
			// Target items default to the alternate link colour, a divided layout and internal style
			// 0, whereas links default to style 1.
			if (result==null) result = createContentSource(key,targettype,data,target,ctx);
			divided=true;
			if (alignment==DisplayState.defaultLinkColor)
				alignment=DisplayState.alternateLinkColor;
			if (internalStyle<0)
				internalStyle=0;
		}
		// an explicit style overrides the defaults chosen above
		if (mode==1)
		{
			if (alignment==DisplayState.alternateLinkColor) alignment=originalAlignment;
			divided=false;
			internalStyle=originalStyle;
			if (internalStyle<0)
				internalStyle=1;
		}
		else if (mode==2)
		{
			if (alignment==DisplayState.defaultLinkColor)
				alignment=DisplayState.alternateLinkColor;
			divided=true;
			internalStyle=originalStyle;
			if (internalStyle<0)
				internalStyle=0;
		}
		// Output slots that receive either the built-in icon code chosen below or the ids that
		// ImageLoader.loadImage fills in.
		IntRef resId = new IntRef(-1);
		IntRef storeId = new IntRef(-1);
		Image image = null;
		if (imageurl==null)
		{
			// Without an image URL the icon comes from the type code: links use otherTypeCodeFor
			// and targets use typeCodeFor. For key 'i' that means 3 for a link but 8 for a target.
			if (link_exists)
				resId.value=otherTypeCodeFor(key,targettype);
			else
				resId.value=typeCodeFor(key,targettype);
		}
		else
		{
			image = ImageLoader.loadImage(imageurl,imagetype.charAt(0),imagetype,cp,ctx,resId,storeId,1);
		}
		if (image==null && resId.value>=0) 
			image = ResourceHelper.getCachedIcon(resId.value);
		if (image==null || result==null) return null;
		// With no label, the image stands alone as an ImageItem, flagged when it is wider than the
		// context. With a label, layoutElement adds the element to ctx and returns null, so the
		// caller receives null in that case.
		if (menu==null) 
			return new ImageItem(ImageLoader.layoutImage(image,ctx),image,storeId.value,resId.value,image.getWidth()>ctx.width,result,(ButtonStyle) ImageCache.getStyle(ButtonStyle.STYLE_ID));
		else 
			return layoutElement(ctx,ImageFactory.create(ctx,image,resId.value,storeId.value,menu,result,ctx.font,-1,alignment,ctx.x,ctx.y,ctx.width,internalStyle==1,divided,ImageCache.layoutManager));
	}
	
	static void copyLayout(Listener target,Listener source)
	{
		target.init(source.page,source.display);
		// The x is copied from source.left, not source.x.
		target.x=source.left;
		target.left=source.left;
		// Narrows the width by both paddings and switches to a bold form of the page font at the
		// same face and size. The images array is shared with the source context, not copied.
		target.width=source.width-DisplayState.horizontalPadding-DisplayState.verticalPadding;
		target.font=Font.getFont(source.page.font.getFace(),Font.STYLE_BOLD,source.page.font.getSize());
		target.images=source.images;
	}
	public static Event buildSectionElement(ViewState es,Listener ctx,CachedPage cp)
	{
		String type = null;
		String name = null;
		String value = null;
		String data = null;
		String targettype= "m";
		String imageurl = null;
		String imagetype="l";
		int alignment = -1;
		int mode = 0;
		boolean save = false;
		boolean store = true;
		boolean internalStyle=true;
		String menu = null;
		String onclick = null;
		// The letters differ from buildElement: t is the section type, l the target type and u the
		// data URL. After the st check, a plain s sets save and p sets store.
		for (int i=0;i<es.lines.length;i++)
		{
			char key = es.lines[i].charAt(0);
			char key2 = '0';
			String temp = es.lines[i];
			if (temp.length()>1)
				key2 = es.lines[i].charAt(1);
			if (key=='t')
				type = es.items[i].toLowerCase();
			else if (key=='l')
				targettype = es.items[i].toLowerCase();
			else if (key=='n')
				name = es.items[i];
			else if (key=='d' && temp.length()==2 && key2=='i' || es.lines[i].compareTo("display")==0)
				imageurl = es.items[i];
			else if (key=='d' && temp.length()==2 && key2=='t' || es.lines[i].compareTo("displaytype")==0)
				imagetype = es.items[i].toLowerCase();
			else if (key=='u')
				data = es.items[i];
			else if (key=='v')
				value = es.items[i];
			else if (key=='s' && key2=='t')
			{
				if (es.items[i].indexOf("but")==0)
					mode=2;
				else 
					mode=1;
			}
			else if (key=='s')
				save=StringUtil.parseBoolean(es.items[i]);
			else if (key=='p')
				store=StringUtil.parseBoolean(es.items[i]);
			else if (key=='b')
				alignment = ColorParser.parse(es.items[i]);
			else if (key=='f')
				internalStyle = StringUtil.parseBoolean(es.items[i]);
			else if (key=='m' || key=='w')
				menu = es.items[i];
			else if (key=='o')
				onclick = es.items[i];
		}
		if (type==null || type.length()<=0) return null;
		// Dispatches on the first letter of the type: f opens a form, h adds a hidden field and s
		// builds a submit item. Any other letter yields null.
		char key=type.charAt(0);
		if (key=='f')
		{
			// A form start raises the depth and clears the collected fields, so later hidden
			// fields belong to this form.
			ctx.depth++;
			ctx.keys=new String[0];
			ctx.values=new String[0];
			return null;
		}
		else if (key=='h')
		{
			if (onclick!=null)
			{
				// Expects onclick as a resolver letter, a bar, then an expression. A null result
				// becomes the literal string "null", so the field is still recorded.
				int ind = onclick.indexOf('|');
				value=OutputElementBuilder.resolveValue(onclick.substring(0,ind).charAt(0),onclick.substring(ind+1),true,ctx,cp);
				if (value==null) value = "null";
			}
			if (name!=null && value!=null)
			{
				// keys and values are parallel arrays. A field is added only when both a name and
				// a value exist.
				ctx.keys=StringUtil.appendString(ctx.keys, name);
				ctx.values=StringUtil.appendString(ctx.values, value);
				return null;
			}
			else
				return null;
		}
		else if (key=='s') 
		{
			if (StringUtil.isEmpty(data)) return null;
			if (StringUtil.isEmpty(targettype)) targettype="m";
			String link_type=null;
			// A type such as "submit|post" gives link_type "post".
			String[] parts = StringUtil.split(type,'|');
			if (parts.length>1) link_type = parts[1].toLowerCase();
			// Passes a ready PageLoadAction that captures the current depth and the fields
			// collected so far. The empty-string target makes menuItem take the target branch,
			// where key 'u' gives icon code 12 when there is no display image.
			return menuItem(null,"u","","",menu,imageurl,imagetype,alignment,internalStyle?1:0,ctx,cp,new PageLoadAction(data,targettype,store,save,ctx.depth,ctx.keys,ctx.values,link_type),mode);
		}
		else return null;
		
	}
	
	public static Event buildWithDefaults(ViewState es,Listener ctx,CachedPage cp)
	{
		// Puts the item on a new line with a spacer across the remaining width before it.
		ctx.newLine(ctx.lineAdvance());
		ctx.mode=1;
		ImageCache.addElement(ctx, new SpacerElement(null,0,-1,ctx.x, ctx.y, ctx.offsetY, ctx.width-ctx.x,true,(FrameStyle) ImageCache.getStyle(FrameStyle.STYLE_ID)));
		boolean type=false;
		boolean hastitle=false;
		// Only an exact "di" counts as a given image, and only a line starting with w counts as a
		// title.
		for (int i=0;i<es.lines.length;i++)
			if (es.lines[i].compareTo("di")==0)
				type=true;
			else if (es.lines[i].indexOf("w")==0)
				hastitle=true;
		// Defaults are appended to es in place, after the source entries. Since buildElement lets
		// the last entry win, an appended dt replaces any earlier dt, and an appended w replaces
		// an earlier m label.
		if (!type) 
		{
			es.lines = StringUtil.appendString(es.lines,"di");
			es.items = StringUtil.appendString(es.items,"15");
			es.lines = StringUtil.appendString(es.lines, "dt");
			es.items = StringUtil.appendString(es.items,"l");
		}
		String sep = " " + ResourceHelper.getCachedString(ResourceHelper.separatorId);
		if (!hastitle)
		{
			es.lines = StringUtil.appendString(es.lines,"w");
			es.items = StringUtil.appendString(es.items,sep);
		}
		// Always appended, so the final f=0 overrides any f given by the source and such items use
		// internal style 0.
		es.lines = StringUtil.appendString(es.lines,"f");
		es.items = StringUtil.appendString(es.items,"0");
		return buildElement(es,ctx,cp);
	}

	public static Event layoutElement(Listener ctx, Element e) {
		ImageCache.addElement(ctx, e);
		int frameWidth = e.frame.bounds[2]-e.frame.bounds[0];
		int top = e.frame.bounds[1];
		boolean widthChanged=false;
		// Multi-row elements (first row top above last row top) are placed from the right edge
		// leftwards: first the label's first row, then the frame, then the earlier elements on the
		// same line.
		if (e.rows[0][1]<e.rows[e.rows.length-1][1])
		{
			if (ctx.mode!=0)
			{
				boolean leftMenu = top>=e.text.rows[0][1];
				int neededTextWidth=0;
				if (leftMenu)
					neededTextWidth=e.text.rows[0][2]-e.text.rows[0][0];
				//check for previously added elements
				int width = frameWidth+neededTextWidth;
				int left=0;
				if (ctx.mode==1)
				{
					// Index 0 is never examined. The newest element is skipped by the equals
					// check.
					for (int i=ctx.elements.length-1;i>=1;i--)
					{
						Event other = ctx.elements[i];
						if (other!=null && !e.equals(other))
						{
							// Walking backwards, the scan stops at the first earlier element whose
							// bottom minus top is below this element's top, so only elements sharing
							// the current line add their extents to the width.
							if ((other.handler.bottom(other)-other.handler.top(other))<top) break;
							width+=other.handler.getItemWidth(other);
						}
					}
					// Centres the whole run. With ctx.width 200, frame 30, text 40 and one earlier
					// item of 50, the total is 120 and left is 40. The text row then ends at 160,
					// the frame ends at 200-83=117, and left becomes 113 plus spacing. In modes
					// other than 1, left stays 0 and the run sits flush right.
					left=(ctx.width-width)/2;
				}
				if (left<0) left=0;
				if (leftMenu)
				{
					e.text.rows[0][2]=ctx.width-left;
					e.text.rows[0][0]=e.text.rows[0][2]-neededTextWidth;
					left+=neededTextWidth+2+1;
				}
				e.frame.bounds[2]=ctx.width-left;
				e.frame.bounds[0]=e.frame.bounds[2]-frameWidth;
				left+=frameWidth+ImageCache.spacing;
				ImageCache.layoutManager.apply(e);
				//move elements
				for (int i=ctx.elements.length-2;i>=1;i--)
				{
					Event other = ctx.elements[i];
					if (other!=null && !e.equals(other))
					{
						if ((other.handler.bottom(other)-other.handler.top(other))<top) break;
						other.handler.place(other,ctx.width, left);
						left+=other.handler.getItemWidth(other)+ImageCache.spacing;
					}
				}
			}
			// Stretches the last text row of a full-width element from ctx.left to ctx.width -
			// ctx.left.
			if (e.fullWidth)
			{
				int ix = e.text.rows.length-1;
				e.text.rows[ix][2]=ctx.width-ctx.left;
				e.text.rows[ix][0]=ctx.left;
			}
		}
		else if (e.fullWidth && ctx.mode!=0)
			widthChanged=true;
		
		if (e.fullWidth && ctx.x>ctx.left)
			ctx.newLine(ctx.lineAdvance());
		
		// Single-row full-width elements in a laying-out context are moved to the left margin only
		// when the nearest earlier element does not share their line.
		if (widthChanged)
		{
			//check for previously added elements
			boolean sharedLine=false;
			// Only the nearest earlier element with a handler is examined; the break fires whether
			// or not it overlaps, so at most one element decides.
			for (int i=ctx.elements.length-2;i>=0;i--)
			{
				Event other = ctx.elements[i];
				if (other!=null && other.handler!=null)
				{
					if ((other.handler.bottom(other)-other.handler.top(other))>=top) sharedLine=true;
					break;
				}
			}
			if (!sharedLine)
			{
				// Keeps the frame width and puts the text 2 pixels right of the frame.
				e.frame.bounds[0]=ctx.left;
				e.frame.bounds[2]=e.frame.bounds[0]+frameWidth;
				e.text.rows[0][0]=e.frame.bounds[2]+2;
				ImageCache.layoutManager.apply(e);
			}
			// Both paths return null; e was already added to ctx at the start.
			return null;
		}
		return null;
	}
	
	/**
	 * Maps the type letter to an action: m/h link, i/n page-set request, d transport, s command, u
	 * page load. Any other letter goes to ComponentFactory.
	 */
	public static ResultView createContentSource(char type,String targettype,String data,String target,Listener ctx)
	{
		ResultView result=null;
		if (type=='m' || type=='h')
			result = new Link(type,target,true,targettype);
		else if (type=='i' || type=='n')
		{
			String page = wrapPageSet(target);
			result = new UrlRequestAction(page);
		}
		else if (type=='d')
			result = new Transport(data,target,targettype,false);
		else if (type=='s')
			result = CommandHandler.createAction(data,target,targettype);
		else if (type=='u')
		{
			// Empty data becomes "0". The store flag is set when data lacks "GET", and the save
			// flag when data does not start with '0', so "0" gives store true and save false. A
			// target starting with "http" gets type "h", otherwise "m".
			if (StringUtil.isEmpty(data)) data="0";
			result = new PageLoadAction(target,target.indexOf("http")==0?"h":"m",data.indexOf("GET")<0,data.charAt(0)!='0',ctx.depth,ctx.keys,ctx.values,null);
		}
		else
			result = ComponentFactory.createEvent(type, data, target, targettype);
		return result;		
	}
	
	
	/**
	 * Gives fixed icon codes for target keys. For other keys it asks ComponentFactory, and a
	 * result of zero or less falls back to 3.
	 */
	public static int typeCodeFor(char key,String t)
	{
		if (key == 's') return 3;
		else if (key=='i' || key=='n') return 8;
		else if (key=='d') return 11;
		else if (key=='u' || key=='q') return 12;
		else if (key=='m' || key=='h') return 2;
		int result = ComponentFactory.getCode(false,key,t);
		if (result>0) return result;
		return 3;
	}
	
	/**
	 * The link variant of typeCodeFor: here s and y also give 3, and i/n give 3 instead of 8.
	 */
	public static int otherTypeCodeFor(char key,String t)
	{
		if (key=='m' || key=='h') return 2;
		else if (key=='i' || key=='n' || key=='s' || key=='y' ) return 3;
		int result = ComponentFactory.getCode(true,key,t);
		if (result>0) return result;
		return 3;
	}
	
	public static String menuXml(String link,String targettype,String label,String imageurl,char imagetype)
	{
		// Uses the same attribute letters that buildElement parses. Only the label is escaped.
		return "<men u=\""+link+"\" t=\""+targettype+"\" di=\""+imageurl+"\" dt=\""+imagetype+"\" "+" w=\""+StringUtil.escape(label)+"\"/>";		
	}
	
	public static String wrapPageSet(String pageset)
	{
		// Wraps content that has no page tag: "abc" becomes a ps element with the loaded title
		// around <pa>abc</pa>.
		if (pageset.indexOf("<pa")<0)
			return "<ps t=\""+ResourceHelper.loadString(ResourceHelper.pageSetTitleId)+"\"><pa>"+pageset+"</pa></ps>";
		return pageset; 
	}
	
	public static String buttonXml(char key,String target,String value,String label,String imageurl,char imagetype)
	{
		// Emits the label and image attributes only when their values are non-null.
		String menu = (label!=null?" m=\""+StringUtil.escape(label)+"\"":"");
		String image = (imageurl!=null?" di=\""+StringUtil.escape(imageurl)+"\" dt=\""+imagetype+"\"":"");
		return "<but t=\""+key+"\" a=\""+StringUtil.escape(target)+"\" d=\""+StringUtil.escape(value)+"\""+menu+image+"/>";
	}
}
