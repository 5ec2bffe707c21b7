package com.zalvodor.app.document.types;

/**
 * Element type id of text fields.
 */
public class TextType {
	/**
	 * Must differ from ChoiceType 2 and ListType 3.
	 */
	public static final int ID = 1;
}
