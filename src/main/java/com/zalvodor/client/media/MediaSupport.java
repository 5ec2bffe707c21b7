package com.zalvodor.client.media;

import javax.microedition.media.Manager;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.Listener;
import com.zalvodor.element.TextWrapper;

/**
 * What media the phone can play.
 */
public class MediaSupport {

	/**
	 * The supported content type equal to the given one, or else the first one starting with it
	 * (such as "audio" or "video/"); null when there is none. An MMAPI that lists no types at all
	 * (MicroEmulator's) says nothing about them: the type is then taken as asked, and its player
	 * tells whether it plays it.
	 */
	public static String getSupportedType(String type) {
		// A null protocol asks for the content types of every protocol.
		String[] types = Manager.getSupportedContentTypes(null);
		if (types.length == 0) {
			return type;
		}
		// type must not be null. Exact matches are tried before prefixes, so an exact entry wins
		// over a longer one listed earlier. The phone's own spelling of the type is returned.
		String lower = type.toLowerCase();
		for (int i = 0; i < types.length; i++) {
			if (types[i].toLowerCase().compareTo(lower) == 0) {
				return types[i];
			}
		}
		for (int i = 0; i < types.length; i++) {
			if (types[i].toLowerCase().startsWith(lower)) {
				return types[i];
			}
		}
		return null;
	}

	/** A text element that shows why an item cannot be offered. */
	public static Event createErrorItem(String message, Listener l) {
		return TextWrapper.wrap(message, l);
	}
}
