/*
 * Assembles an HttpRequest from a cached page's inputs plus fields the caller supplies. GET values
 * go into the URL query, and POST values go into parallel arrays. buildRequest opens the request
 * through CacheLimits, runs addParameters, adds the extra fields, then prepares and optionally
 * finishes the request. It returns null as soon as options.isBusy() turns false.
 */
package com.zalvodor.http;

import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

public class RequestBuilder {

    public static String contentDispositionPrefix="content-disposition: form-data; name=\"";
    public static String contentTypeHeader="content-type";
    public static String contentLengthHeader="content-length: ";

	/**
	 * A url starting with 'h' is opened as an address, and anything else is parsed as an id.
	 * paramValues is read at each index of paramNames, so it must be at least as long. When
	 * complete is false, the request is returned after prepareRequest without finish.
	 */
	public static HttpRequest buildRequest(String prefix, String url, CachedPage page, boolean post, int type, DisplayTask options, String paramNames[], String paramValues[],boolean complete) {

        HttpRequest rr=null;
        if (url.charAt(0) == 'h') {
            rr=CacheLimits.buildRequest(prefix,url,options,true,page);
        }
        else {
            rr=CacheLimits.openRequestById(prefix,options,ComponentFactory.parseId(url),page);
        }
		
		if (!options.isBusy()) return null;

        rr=addParameters(rr, page, post, type, options);
        
        for (int i = 0; rr != null && i < paramNames.length; i++) {
        	addFormField(paramNames[i], paramValues[i], post, rr);
        }

        if (!options.isBusy() || rr==null) return null;
        CacheLimits.prepareRequest(rr, page);
        if (!complete) return rr;
        rr = CacheLimits.finish(rr);
        if (options.isBusy() && rr != null) {
            return rr;
        }
        return null;
    }

    public static HttpRequest addParameters(HttpRequest rr, CachedPage page, boolean post, int type, DisplayTask options) {
		try {
			
			int sep=rr.url.indexOf('#');
			if ( sep > 0 && !post ) rr.url=rr.url.substring(0,sep);
			
			if ( !post ) {
				if ( rr.url.indexOf('?') < 0 ) rr.url+="?";
			}

            String done[]=new String[0];
			// First pass: each entry whose handler reports the requested form type becomes a text
			// field, or an attachment when the handler gives secondary text, which is used as the
			// content type. A failing entry is logged and skipped, and each name sent is recorded
			// in done.
			for (int i = 0; i < page.entries.length; i++) {
				if ( ParamTypes.isEntry(page.entries[i])) {
					try {
						ParamEntry entry =  (ParamEntry) page.entries[i];
						if ( entry.getHandler().getForm(entry) != type ) continue;
						String name=entry.getHandler().getHint(true, entry);
                        if ( entry.getHandler().getSecondaryText(entry)==null) addFormField(name, entry.getHandler().getText(true, entry), post, rr);
                        else addAttachment(name, entry.getHandler().getKeyName(entry), entry, entry.getHandler().getSecondaryText(entry), rr);
                        done=StringUtil.appendToArray(done,name);
                    }
					catch (Exception e) {
						StringUtil.logException(e);
					}
                    if (!options.isBusy()) return null;
                }
			}

            // Second pass over the page's parallel arrays: it sends values of this type whose name
            // is not in done, labelled by the label when non-empty and by the raw name otherwise.
            for (int i=0; i < page.names.length; i++) {
                if ( page.types[i] != type || StringUtil.indexOfString(done, page.names[i])>=0 ) continue;

                String name=page.labels[i];
                if ( StringUtil.isEmpty(name) ) name=page.names[i];
                if ( name == null) continue;

                // A file value is a key into stored settings, and the part is dropped when the
                // bytes or the MIME type cannot be found.
                if (page.fileFlags[i]) {
                    byte[] file= Settings.getStoredBytes(page.values[i]);
                    String fileType= Settings.mimeType(page.values[i]);
                    String fileName= Settings.getFileName(page.values[i]);
                    if ( file == null || fileType == null ) continue;
                    // serve a file upload field
                    addFilePart(name, fileName, null, file, fileType, rr);
                }
                else {
                    addFormField(name, page.values[i], post, rr);
                }
            }

            if (!options.isBusy()) return null;
            return rr;
		}
		catch (Exception e) {
			// Any unexpected failure is reported through the task with the HTTP error text, and
			// null is returned.
			TaskUtil.handleError(options,ResourceHelper.loadString(ResourceHelper.STR_HTTP_ERROR),e);
		}
		return null;
	}

	public static void addFormField(String name, String value, boolean post, HttpRequest rr) {
        if ( name == null ) return;
        if ( value == null) return;
        // GET values are URL-encoded onto the query. For POST, bodyLength grows by the raw
        // character counts, so name 'q' with value 'abc' adds 4.
        if ( !post ) {
            rr.url += "&" + StringUtil.encode(name) + "=" + StringUtil.encode(value);
        }
        else {
            rr.paramNames = StringUtil.appendToArray(rr.paramNames, name);
            rr.paramValues = StringUtil.appendToArray(rr.paramValues, value);
            rr.bodyLength += name.length() + value.length();
        }
	}

    public static void addAttachment(String name, String filename, ParamEntry entry,  String ctype, HttpRequest rr) {
        // serve a file upload field
        com.zalvodor.app.nav.Exportable source=null;
        // A failed cast leaves source null, so the entry's bytes are read in its place.
        try {
            source=(com.zalvodor.app.nav.Exportable) entry;
        }
        catch (Exception e) {
            // not exportable
        }
        byte[] data=null;
        if (source==null) data= entry.getHandler().getTextBytes(entry);
        addFilePart(name, filename,  source, data, ctype , rr);
	}

    public static void addFilePart(String name, String filename, com.zalvodor.app.nav.Exportable source,  byte[] data,  String ctype, HttpRequest rr) {
        // A part needs a name, a content type and either a source or bytes. An empty filename
        // falls back to the field name.
        if (name==null || (source==null && data==null) || ctype==null) return;
        if ( StringUtil.isEmpty(filename) ) filename=name;
        // All five part arrays grow by one here, so index i describes the same part in each;
        // fileParts holds null when the bytes were given directly.
        rr.partNames = StringUtil.appendToArray(rr.partNames, filename);
        rr.partFileNames = StringUtil.appendToArray(rr.partFileNames, name);
        rr.partTypes=StringUtil.appendToArray(rr.partTypes,ctype );
        rr.fileData=StringUtil.appendBytes(rr.fileData,data);
        com.zalvodor.app.nav.Exportable[] parts=rr.fileParts;
        if ( parts == null) parts=new com.zalvodor.app.nav.Exportable[0];
        com.zalvodor.app.nav.Exportable[] grown=new com.zalvodor.app.nav.Exportable[parts.length+1];
        System.arraycopy(parts,0, grown, 0, parts.length);
        grown[parts.length]=source;
        rr.fileParts=grown;
        // Size estimate: name 'img', type 'image/png' and 1000 bytes add 3+9+1000 = 1012.
        rr.bodyLength+= name.length()+ctype.length()+(int) ((source!=null)?source.getLength():data.length);
    }
}
