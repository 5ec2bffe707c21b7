package com.zalvodor.app.document.types;

/**
 * Element type id of check boxes and radio buttons.
 */
public class ChoiceType {
	/**
	 * Must differ from TextType 1 and ListType 3.
	 */
	public static final int ID = 2;
}
