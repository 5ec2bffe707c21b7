package com.zalvodor.core.cache.quiz;

/**
 * The state of a quiz on a page: its key and name, its points, per question the index of the
 * answer entry in the page's entries, the chosen variant (-1 for none), the right answer, its
 * penalty and explanation, and the hints with their costs.
 */
public class QuizState {
	public String key;
	public String name;
	public int totalPoints;
	/**
	 * The per-question arrays share one index: element i of each belongs to question i.
	 */
	public int[] questionIndexes = new int[0];
	public int[] variants = new int[0];
	public String[] answers = new String[0];
	public int[] penalties = new int[0];
	public String[] texts = new String[0];
	public int[] hintTypes = new int[0];
	public int[] hintIds = new int[0];
	public int[] hintUsed = new int[0];
	public int[] hintPoints = new int[0];
	public String[] hintTexts = new String[0];
	public int hintCost = 0;
}
