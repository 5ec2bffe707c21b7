package com.zalvodor.app.element.event;

/**
 * An element without content, used as a placeholder.
 */
public class BlankEvent extends Event {
}
