/*
 * Turns parsed view-state tags into page events by sending each one to a builder class, and
 * provides the helpers around that step. createElement and createFallbackElement match prefixes or
 * exact values of vs.title and vs.text, and anything they do not match goes to ComponentFactory.
 * createAttributeByType maps numeric type ids to new PageElement instances. getSystemValue answers
 * named runtime queries such as memory, traffic, cache and location, and delegates every other
 * key. buildFolderListing and buildMenuListing build a markup string of "<ps>" and "<pa>" pages
 * from Settings data, split it into pages using the shared itemsPerPage, and return it as a
 * reader.
 */
package com.zalvodor.element;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.config.Settings;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.client.element.attribute.CheckAttribute;
import com.zalvodor.client.element.attribute.ExtendedAttribute;
import com.zalvodor.ui.item.TextInputItem;
import com.zalvodor.client.element.attribute.TargetAttribute;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.BlankEvent;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.GpsInput;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;
import com.zalvodor.app.ui.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class ElementFactory {
    
    /**
     * Page-size threshold shared by both listings. A break is inserted only once the counter goes
     * above this value, so a full page holds itemsPerPage+1 entries: 10 with the default of 9.
     */
    public static int itemsPerPage=9;
	
	/**
	 * Returns null when vs.title is null. The tags "br", "hr", "out", "eval", "sele" and "spa" are
	 * tested on vs.title, and all the others on vs.text. Each branch returns, so the first match
	 * wins; for example, text "list" matches the "li" prefix and goes to MenuBuilder. Unmatched
	 * tags reach ComponentFactory.createItem with vs.text as the title.
	 */
	public static Event createElement(ViewState vs, Listener l, CachedPage cp) {
	    
		if (vs.title==null)
			return null;
		
		// Despite its name, this holds vs.text, so every prefix test below that uses title checks
		// the text and not vs.title.
		String title=vs.text;
		
		//linebreak
		if (vs.title.compareTo("br")==0) {
			return LayoutElementBuilder.buildBreak(vs,l,cp);			
		}
		else if (title.indexOf("fo")==0) {
			
			return FormElementBuilder.buildForm(vs,l,cp);			
		}
		else if (title.indexOf("im")==0) {
	
			return ImageLoader.buildImage(vs,l,cp);						
		}
		else if (title.indexOf("li")==0 || title.indexOf("men")==0 || title.compareTo("but")==0) {			
			// The prefixes "li" and "men" and the exact value "but" all share this menu builder.
			return MenuBuilder.buildElement(vs,l,cp);
		}
		//horizontal rule
		else if (vs.title.compareTo("hr")==0) {
			return LayoutElementBuilder.buildRule(vs,l);
		}  
		else if (title.compareTo("bac")==0) {		
			// The exact text "bac" is built by MenuBuilder with its defaults rather than through
			// buildElement.
			return MenuBuilder.buildWithDefaults(vs,l,cp);
		}
		//Text input field
		else if (title.compareTo("tex")==0) {
			return InputElementBuilder.createInputElement(vs,l,cp);
		}
		//checkbox/select field
		else if (title.compareTo("che")==0) {
			return ImageElementBuilder.createImageElement(vs,l,cp);		
		}
		//output field
		else if (vs.title.compareTo("out")==0) {
			return OutputElementBuilder.buildOutput(vs,l,cp);				
		}
		//inline image
		else if (title.indexOf("ini")==0) {
			return ImageLoader.handleInImage(vs,cp,l);
		}
		//upload
		else if (title.compareTo("upl")==0) {	
			return MenuBuilder.buildSectionElement(vs,l,cp);
		
		}
		
		//eval
		if (vs.title.indexOf("eval")==0) {
			return OutputElementBuilder.buildEval(vs,l,cp);					
		}
		//radio/select
		if (vs.title.indexOf("sele")==0) {
			return SelectElementBuilder.buildSelect(vs,l,cp);			
		}
		//tab/spacer
		if (vs.title.indexOf("spa")==0) {
			return LayoutElementBuilder.buildSpacer(vs,l);	
		}
		
		
		//check areas
		return ComponentFactory.createItem(title, vs,l,cp);
		
	}
	
	/**
     * creates a default component
     */
    public static Event createFallbackElement(String title, ViewState vs, Listener l, CachedPage cp) {
        
        // Null here means the caller should fall back to the full default.
        if (vs.title==null)
            return null;
        
        String tag=vs.text;
        // These are the tags that createElement sends to the break, form, image, menu, rule,
        // output and eval builders. Tags named in neither test, such as "ini", "upl" or "spa",
        // reach ComponentFactory.createBlock.
        if (vs.title.compareTo("br")==0 ||
                tag.indexOf("fo")==0 ||
                tag.indexOf("im")==0 ||
                tag.indexOf("li")==0 ||
                tag.indexOf("men")==0 ||
                tag.compareTo("but")==0 ||
                vs.title.compareTo("hr")==0 ||
                tag.compareTo("bac")==0 ||
                vs.title.compareTo("out")==0 ||
                vs.title.indexOf("eval")==0)
        {
            //use full default
            return null;
                
        }
        // Input-like tags, including "key", get an empty BlankEvent instead of a real element.
        if (tag.compareTo("tex")==0 || 
                tag.compareTo("che")==0 || 
                tag.compareTo("key")==0 || 
                vs.title.indexOf("sele")==0) {
            
            return new BlankEvent();
            
        }
        
        
        //check areas
        return ComponentFactory.createBlock(tag, vs,l,cp);
    }
	
	
	/**
	 * Maps a stored type id to a new, empty PageElement. The three TYPE constants and the literal
	 * id 7 are checked first, and any other id is left to ComponentFactory.createHandler.
	 */
	public static PageElement createAttributeByType(int type) {
		if (type== TextInputItem.TYPE) {
			return new TextInputItem();			
		}
		else if (type== CheckAttribute.TYPE) {
			return new CheckAttribute();			
		}
		else if (type== 7) {
			return new TargetAttribute();		
		}
		else if (type== ExtendedAttribute.TYPE) {
			return new ExtendedAttribute();			
		}
		return ComponentFactory.createHandler(type);
	}
	
	
    
    /**
     * Resolves a named system value to display text. Most keys are compared case-insensitively
     * through key2, but "bt" and "keys" use the original key, so "Keys" falls through to
     * resolveText. The type, listener and cp parameters are only passed on in that final call.
     */
    public static String getSystemValue(String key, char type, Listener listener, CachedPage cp) {
        
        String key2 = key.toLowerCase();
        
        if (key2.compareTo("contenttypes")==0) {
            return "";
        }
        
        // For "bt", null is returned when either Bluetooth system property is present. When both
        // are absent, the key continues through the later checks and ends at resolveText.
        if (key.compareTo("bt")==0) {
            String bt = System.getProperty("bluetooth.api.version");
            String btv = System.getProperty("bluetooth.connected.devices.max");
            if (bt != null || btv!=null)
            	return null;
        }
        
        if (key.compareTo("keys")==0) {
            // Each key is followed by a comma, so the result ends with one: keys {5,7} give
            // "5,7,", and an empty array gives "".
            StringBuffer sb = new StringBuffer();
            
            for(int i=0;i<Settings.keys.length;i++) {
                sb.append(Settings.keys[i]);
                sb.append(',');
            }
                
            return sb.toString();
        }
        
        //get memory using system
        if (key2.compareTo("memtotal")==0) {
            // Runtime memory figures are turned into readable text by StringUtil.formatSize, like
            // the disc and transfer values below.
            long mem =ResourceHelper.runtime.totalMemory();
            return StringUtil.formatSize(mem);
        }
        if (key2.compareTo("memfree")==0) {
            long mem =ResourceHelper.runtime.freeMemory();
            return StringUtil.formatSize(mem);
        }
        if (key2.compareTo("discmemfree")==0) {
            long mem = Settings.getDiscMemFree();
            return StringUtil.formatSize(mem);
        }
        
        //get transfer
        if (key2.compareTo("transfered")==0) {
            long transfer = Settings.bytesTransferred;
            return StringUtil.formatSize(transfer);
        }
        
        //calculate costs
        if (key2.compareTo("transfercosts")==0)
        {
            // All three inputs are raised to at least 1 before computing transfer*factor/divisor
            // in long arithmetic. For example, 2500 bytes at cost 3 per 1000-byte packet gives
            // 7500/1000 = 7. The int cast truncates, and any non-positive result is reported as
            // "0".
            long transfer = Settings.bytesTransferred;
            int divisor = Settings.packetSize;
            int factor = Settings.packetCosts;
            if(factor <1)
            {
                factor=1;
            }
            if(divisor <1)
            {
                divisor=1;
            }
            if(transfer <1)
            {
                transfer=1;
            }
            
            int cost = (int) ((transfer*factor)/divisor);
            if (cost > 0){
                return cost+"";
            }
            else{
                return "0";
            }
                
        }
        
        //memory size
        if (key2.compareTo("cachesize")==0) {
            // Integer division by 1024 reports whole kilobytes, so 5000 gives "4KB"; cacheused
            // follows the same rule.
            return (ComponentFactory.timestamp/1024)+"KB";         
        }
        //current caching in kb
        if (key2.compareTo("cacheused")==0) {
            return (ClientMidlet.instance.cacheBytes/1024)+"KB";         
        }     

        if (key2.compareTo("location")==0) {         
            // Yields an empty string rather than null when no location label is set.
            return GpsInput.label == null ? "" : GpsInput.label;
        }  
        
        
        return ComponentFactory.resolveText(key,type,listener,cp);
    }
    
    /**
     * create list of index directory
     */
    public static InputStreamReader buildFolderListing(String id, boolean appMode)
    {
        
        // These defaults describe the index listing. appMode replaces the item type, back item
        // type, back target, icon and title resource with their apps versions.
        String type = "sr";
        String backBut = "0";
        String icon = "44";
        int title = ResourceHelper.indexTitle;
        String backTarget = "index";
        
        if (appMode)
        {
            type = "srd";
            backBut = "0d";
            backTarget = "app.xml";
            icon = "22";
            title = ResourceHelper.appsTitle;
        }
        
        // The id may be a numeric index or a name. When parsing fails (default -1) or the result
        // is negative, the index is looked up by name through Settings.lookupIndex.
        int index = StringUtil.parseInt(id, -1);
        if(index<0){
            index = Settings.lookupIndex(id);
        }
        // id is reused as the page title: the cached heading, a colon, and the escaped breadcrumb
        // from getPathName.
        id = ResourceHelper.getCachedString(title)+": "+StringUtil.escapeXml(getPathName(index));
        
        int parentIndex = Settings.getParent(index);
        // At the root (index 0 with parent 0) the back link is backTarget plus "|y". Otherwise it
        // is the parent index plus backBut; for example, parent 12 in app mode gives "12|0d".
        String back = (index==0 && parentIndex==0 ? backTarget+"|y" : parentIndex+"|"+backBut);
        
        //menu
         String s = "<ps t=\""+id+"\" ico=\"21\" back=\""+back+"\"><pa>";
        
        //subfolders
        int folders[] = Settings.getSubFolders(index);
        //files
        long files[] = Settings.getFiles(index);
        
        int pos = 0;
        
        if (folders.length>0) {
            
            // Folders are written first, in reverse array order, each as an item of type backBut
            // with icon "21".
            for(int i= folders.length-1;i>=0;i--) {
                
                s+=MenuBuilder.menuXml(folders[i]+"", backBut, StringUtil.escapeXml(Settings.getName(folders[i])), "21",'l');
                
                pos++;
                // Once more than itemsPerPage entries are written, the current page is closed and
                // a new one opened while folders or files remain.
                if (pos>itemsPerPage && (i > 0 || files.length > 0)) {
                    pos=0;
                    s+="</pa><pa>";
                }              
            }
        }
        
        // Files follow, also in reverse order. pos carries over from the folders, so one page can
        // hold both, and a break is added only while more files remain.
        for(int i= files.length-1;i>=0;i--) {
            s+=MenuBuilder.menuXml(""+files[i], type, StringUtil.escapeXml(Settings.getFileName(files[i])), icon,'l');
            
            pos++;
            if (pos>itemsPerPage && i > 0) {
                pos=0;
                s+="</pa><pa>";
            }              
        }
        
        // With neither folders nor files, the page holds the empty-folder text instead.
        if (files.length <=0 && folders.length <= 0) {
            s+=ResourceHelper.loadString(ResourceHelper.emptyFolderText);
        }
        
        //create result
        s +="</pa></ps>";
        // getBytes() encodes with the platform default charset, and the reader decodes with the
        // default charset too.
        return new InputStreamReader(new ByteArrayInputStream(s.getBytes()));
    }
    
    /**
     * Builds a breadcrumb by prefixing ancestor names joined with " > " until a parent of 0 or
     * less is reached, so the root name is never included. For example, index 5 "b" with parent 3
     * "a", whose parent is 0, gives "a > b"; index 0 gives the cached root name.
     */
    public static String getPathName(int index)
    {
        String name = "";
        if (index == 0)
        {
            return ResourceHelper.getCachedString(ResourceHelper.rootFolderName);
        }
        
        name = Settings.getName(index);
        
        int parent = Settings.getParent(index);
        if (parent == 0)
        {
            return name;
        }
        
        while(parent > 0)
        {
            name = Settings.getName(parent) + " > " + name ;
            parent = Settings.getParent(parent);
        }
        
        return name;
    }
    
    /**
     * create list of menu entries
     */
    public static InputStreamReader buildMenuListing(boolean appMode)
    {
        
        // The back link always points at "index.xml|y"; only the heading resource depends on
        // appMode.
        String backButton = "index.xml|y";
        int menuPath = appMode?ResourceHelper.appsHeading:ResourceHelper.indexHeading;
                
        //menu
        String s = "<ps t=\""+ResourceHelper.loadString(menuPath)+"\" ico=\"28\" bac=\""+backButton+"\">" +
                "<pa>";
        
        //menu list
        int sectionId = Settings.slots[4];
        
        // Empty defaults make the listing fall back to the empty-list text when Settings.slots[4]
        // is 0 or less.
        String type[] = new String[0];
        String target[] =  new String[0];
        String title[] =  new String[0];
        String icon[] =  new String[0];
        
        if(sectionId>0)
        {
            // The section record holds record ids read in order as types, targets, titles and
            // icons. The four decoded arrays are then indexed in parallel by i.
            int[] indexes = BaseStore.decodeInts(Settings.readBytes(sectionId));
            type = BaseStore.decodeStrings(Settings.readBytes(indexes[0]));
            target = BaseStore.decodeStrings(Settings.readBytes(indexes[1]));
            title = BaseStore.decodeStrings(Settings.readBytes(indexes[2]));
            icon = BaseStore.decodeStrings(Settings.readBytes(indexes[3]));
           
        }
        
        int pos = 0;
                
        if (type.length>0) {
            
            for(int i= 0;i<type.length;i++) {
                
                String target2 = target[i];
                String type2 = type[i];     
                
                // In app mode each entry's target becomes its position and its type becomes "1d",
                // replacing the stored values.
                if(appMode)
                {
                    target2 = i+"";
                    type2 = "1d";
                }
                
                // App mode always uses icon "22". Otherwise a stored icon wins, and a blank one is
                // derived from the first character of the type through
                // MenuBuilder.otherTypeCodeFor.
                String icon2 = "22";
                if(!appMode)
                {
                    if (!StringUtil.isBlank(icon[i]) )
                    {
                        icon2 = icon[i];
                    }
                    else
                    {
                        icon2 = MenuBuilder.otherTypeCodeFor(type2.charAt(0),type2)+"";
                    }
                }
                
                s+=MenuBuilder.menuXml(StringUtil.escapeXml(target2), type2, StringUtil.escapeXml(title[i]), icon2,'l');
                
                pos++;
                // A break is opened only while entries remain, so no empty page trails the list.
                if (pos>itemsPerPage && (i+1) < type.length) {
                    pos=0;
                    s+="</pa><pa>";
                }              
            }
            if(!appMode)
            {
                // In the index variant a rule and an entry with target "-1" and type "1d",
                // labelled with the apps heading, follow the entries; this happens only when there
                // is at least one entry.
                s+="<hr>"+MenuBuilder.menuXml("-1", "1d", ResourceHelper.getCachedString(ResourceHelper.appsHeading), "22",'l');
            }        
        }
        else
        {
            s+=ResourceHelper.loadString(ResourceHelper.emptyListText);
        }
        
        //create result
        s +="</pa></ps>";
        return new InputStreamReader(new ByteArrayInputStream(s.getBytes()));
    }

	/** Flags of a stored object: it has been stored, and it was changed after that. */
	public static final int FLAG_SAVED = 1;
	/**
	 * The values are distinct bits and can be combined, so FLAG_SAVED|FLAG_MODIFIED is 3.
	 */
	public static final int FLAG_MODIFIED = 2;

	/**
	 * Passes the value on only when a listener is given; with null the call does nothing.
	 */
	public static void updateProgress(int value, ProgressListener progress) {
		if (progress != null) {
			progress.setProgress(value);
		}
	}

	/**
	 * Rebuilds the stored elements of one page of a stored object from their type ids and bytes;
	 * an element of an unknown type is left out.
	 */
	public static Event[] createElements(int[] types, byte[][] contents, ContentInfo info, boolean complete) {
		// Pairs types[i] with contents[i] up to the shorter array's length, so three types with
		// two contents yield at most two elements. Each known style deserializes its bytes against
		// info.page, and ImageCache.append grows the result by one element each time.
		Event[] elements = new Event[0];
		for (int i = 0; i < types.length && i < contents.length; i++) {
			PageElement type = ImageCache.getStyle(types[i]);
			if (type != null) {
				elements = ImageCache.append(elements, type.deserialize(contents[i], info.page));
			}
		}
		return elements;
	}
}
