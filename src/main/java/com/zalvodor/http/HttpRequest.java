/*
 * Holds the state of one HTTP exchange: the URL and method, the form fields and file parts
 * collected before sending, the connection and streams, and the response code and body.
 * RequestBuilder fills the field and part arrays, growing each group in step so that one index
 * describes one field or part, and adds to bodyLength as it goes.
 */
package com.zalvodor.http;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ConnectionHandle;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.Task;
import com.zalvodor.settings.Transport;
import com.zalvodor.app.ui.ProgressListener;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Internal data structure that represents a single Http request.
 */
public class HttpRequest {

    public HttpRequest(String url, String method, DisplayTask options, int mode) {
        this.url = url;
        this.method = method;
        configure(options, mode);
    }

    public Transport protocol;
    public long expectedLength=-1;
    public String url;
    public String method;
    public String paramNames[] = new String[0];
    public String paramValues[];
	public String partNames[] = new String[0];
    public String partFileNames[] = new String[0];
	public String partTypes[];
    public com.zalvodor.app.nav.Exportable fileParts[];
    public byte[] fileData[];
    
    public int bodyLength = 0;
    public byte[] body = null;
    public boolean responseComplete = false;
    public int responseCode=-1;

    // request parameters
    public String charset = null;
    public boolean keepAlive=false;
    public Task config;
	public DisplayTask options;
    public boolean followRedirects = true;
    public StringBuffer log=new StringBuffer();

    public InputStream responseStream = null;
    public OutputStream requestStream = null;
    public StreamConnection connection = null;
    public int mode=-1;
	public String query="";

    public int retryCount=-1;
	public ConnectionHandle listener=null;

    /**
     * keepAlive is switched on only when options is non-null and its progressShown flag is set.
     * The same options object is stored in both options and config, so after construction the two
     * fields refer to one object.
     */
    private void configure(DisplayTask options, int mode) {
		try {
            if ( options!=null && options.progressShown) keepAlive = true;
        }
        catch (Exception ignore) {
        }
        this.mode = mode;
        this.options=options;
        this.config=options;
    }

	public ProgressListener getTransport() {
		return ClientMidlet.instance.progressView;
	}

}
