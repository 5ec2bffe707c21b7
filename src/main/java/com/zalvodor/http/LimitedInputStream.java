/*
 * Wraps a stream so that it hands out no more than limit bytes; once count reaches limit, every
 * read returns -1 as end of stream.
 */
package com.zalvodor.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Max content length limiter
 */
public class LimitedInputStream extends InputStream {

    InputStream source;
    int limit;
    int count=0;

    public LimitedInputStream(InputStream source,int limit) {
        this.source=source;
        this.limit=limit;
    }

    public int read() throws IOException {
        if ( count>=limit ) return -1;
        count++;
        return source.read();
    }

    public int read(byte b[], int off, int len) throws IOException {
    	if ( count>=limit ) return -1;
    	// Clamps the request to the remaining allowance: with limit 100, count 90 and len 20, at
    	// most 10 bytes are read.
    	if ( count+len >= limit ) len=limit-count;
        int n=source.read(b,off,len);
        count+=n;
        return n;
    }

    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

   
}
