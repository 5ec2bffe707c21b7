package com.zalvodor.app.document.types;

/**
 * Element type id of selection lists.
 */
public class ListType {
	/**
	 * Must differ from TextType 1 and ChoiceType 2.
	 */
	public static final int ID = 3;
}
