/*
 * Stand-in for the MMAPI (JSR-135) control javax.microedition.media.control.RecordControl, which
 * MicroEmulator 2.0.4 and the served packages lack: the members the client's capture code calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Lacks MMAPI's setRecordLocation, reset, setRecordSizeLimit.
 */
public interface RecordControl extends Control {
	void setRecordStream(OutputStream stream);

	String getContentType();

	void startRecord();

	void stopRecord();

	void commit() throws IOException;
}
