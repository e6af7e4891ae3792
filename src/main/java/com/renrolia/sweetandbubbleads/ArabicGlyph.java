package com.renrolia.sweetandbubbleads;

/**
 * One row of ArabicShaper's form tables: a letter and the glyph drawn for it at the end, start
 * and middle of a joined run, or standing alone.
 */
final class ArabicGlyph {

	final char letter;
	final char finalForm;
	final char initialForm;
	final char medialForm;
	final char isolatedForm;

	ArabicGlyph(char letter, char finalForm, char initialForm, char medialForm, char isolatedForm) {

		this.letter = letter;
		this.finalForm = finalForm;
		this.initialForm = initialForm;
		this.medialForm = medialForm;
		this.isolatedForm = isolatedForm;
	}
}
