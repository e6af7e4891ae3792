/*
 * Converts logically ordered Arabic and Persian text into a string that can be drawn left to
 * right. shape works in two passes. The first pass swaps each handled letter for a contextual
 * glyph from formTable, judging its neighbours with joinsToNext and with a list of letters that
 * only join to the letter before them, and then collapses certain glyph pairs into single
 * characters. The second pass splits the text into Arabic runs and Latin/digit runs in wordBuffer.
 * Arabic runs are flushed by flushReversedWords, which reverses them, and Latin runs by flushWord,
 * unchanged. outputBuffer is mostly built from the front, so logically earlier text ends up on the
 * right.
 */
package com.renrolia.sweetandbubbleads;

import java.util.Vector;

/**	
 * This class prepares Arabic text for display.
 * It performs the following tasks:
 * <ol>
 * <li> Rearranges a logically stored Arabic String into a visually displayable format.</li>
 * <li> Shapes the Arabic letters so that they appear connected.</li>
 * <li> Displays Arabic words from right to left</li>.
 * <li> Handles Arabic/Latin mixed text</li>.
 * <li> Allows proper display of bidirectional numerics.</li>
 * <li> Understands the mirrored brackets used in Arabic.</li>
 * </ol>
 * 
 * It does not handle nonstandard diacritics.
 *
 */
public final class ArabicShaper {

	/**
	 * The A and B pairs are searched for in the shaped text and replaced by ligatureReplacementC
	 * and ligatureReplacementD respectively.
	 */
	private static final String ligatureReplacementA = (char)0xFEDF + "" + (char)0xFE8E;
    private static final String ligatureReplacementB = (char)0xFEE0 + "" + (char)0xFE8E;
    private static final String ligatureReplacementC = (char)0xFEFB + "";
    private static final String ligatureReplacementD = (char)0xFEFC + "";
	
    //-------------------------------------------------------------------------
    /**
     * Contextual forms of each supported letter.
     */
    //-------------------------------------------------------------------------
	static ArabicGlyph [] formTable = new ArabicGlyph [] {
    new ArabicGlyph( (char) 0x0630, (char) 0xFEAC, (char) 0xFEAB, (char) 0xFEAC, (char) 0xFEAB ), 
    new ArabicGlyph( (char) 0x062F, (char) 0xFEAA, (char) 0xFEA9, (char) 0xFEAA, (char) 0xFEA9 ), 
    new ArabicGlyph( (char) 0x062C, (char) 0xFE9E, (char) 0xFE9F, (char) 0xFEA0, (char) 0xFE9D ),
    new ArabicGlyph( (char) 0x062D, (char) 0xFEA2, (char) 0xFEA3, (char) 0xFEA4, (char) 0xFEA1 ), 
    new ArabicGlyph( (char) 0x062E, (char) 0xFEA6, (char) 0xFEA7, (char) 0xFEA8, (char) 0xFEA5 ), 
    new ArabicGlyph( (char) 0x0647, (char) 0xFEEA, (char) 0xFEEB, (char) 0xFEEC, (char) 0xFEE9 ), 
    new ArabicGlyph( (char) 0x0639, (char) 0xFECA, (char) 0xFECB, (char) 0xFECC, (char) 0xFEC9 ),
    new ArabicGlyph( (char) 0x063A, (char) 0xFECE, (char) 0xFECF, (char) 0xFED0, (char) 0xFECD ), 
    new ArabicGlyph( (char) 0x0641, (char) 0xFED2, (char) 0xFED3, (char) 0xFED4, (char) 0xFED1 ), 
    new ArabicGlyph( (char) 0x0642, (char) 0xFED6, (char) 0xFED7, (char) 0xFED8, (char) 0xFED5 ), 
    new ArabicGlyph( (char) 0x062B, (char) 0xFE9A, (char) 0xFE9B, (char) 0xFE9C, (char) 0xFE99 ), 
    new ArabicGlyph( (char) 0x0635, (char) 0xFEBA, (char) 0xFEBB, (char) 0xFEBC, (char) 0xFEB9 ), 
    new ArabicGlyph( (char) 0x0636, (char) 0xFEBE, (char) 0xFEBF, (char) 0xFEC0, (char) 0xFEBD ), 
    new ArabicGlyph( (char) 0x0637, (char) 0xFEC2, (char) 0xFEC3, (char) 0xFEC4, (char) 0xFEC1 ), 
    new ArabicGlyph( (char) 0x0643, (char) 0xFEDA, (char) 0xFEDB, (char) 0xFEDC, (char) 0xFED9 ), 
    new ArabicGlyph( (char) 0x0645, (char) 0xFEE2, (char) 0xFEE3, (char) 0xFEE4, (char) 0xFEE1 ), 
    new ArabicGlyph( (char) 0x0646, (char) 0xFEE6, (char) 0xFEE7, (char) 0xFEE8, (char) 0xFEE5 ), 
    new ArabicGlyph( (char) 0x062A, (char) 0xFE96, (char) 0xFE97, (char) 0xFE98, (char) 0xFE95 ), 
    new ArabicGlyph( (char) 0x0627, (char) 0xFE8E, (char) 0xFE8D, (char) 0xFE8E, (char) 0xFE8D ), 
    new ArabicGlyph( (char) 0x0644, (char) 0xFEDE, (char) 0xFEDF, (char) 0xFEE0, (char) 0xFEDD ), 
    new ArabicGlyph( (char) 0x0628, (char) 0xFE90, (char) 0xFE91, (char) 0xFE92, (char) 0xFE8F ), 
    new ArabicGlyph( (char) 0x064A, (char) 0xFEF2, (char) 0xFEF3, (char) 0xFEF4, (char) 0xFEF1 ), 
    new ArabicGlyph( (char) 0x0633, (char) 0xFEB2, (char) 0xFEB3, (char) 0xFEB4, (char) 0xFEB1 ), 
    new ArabicGlyph( (char) 0x0634, (char) 0xFEB6, (char) 0xFEB7, (char) 0xFEB8, (char) 0xFEB5 ), 
    new ArabicGlyph( (char) 0x0638, (char) 0xFEC6, (char) 0xFEC7, (char) 0xFEC8, (char) 0xFEC5 ), 
    new ArabicGlyph( (char) 0x0632, (char) 0xFEB0, (char) 0xFEAF, (char) 0xFEB0, (char) 0xFEAF ),
    new ArabicGlyph( (char) 0x0648, (char) 0xFEEE, (char) 0xFEED, (char) 0xFEEE, (char) 0xFEED ), 
    new ArabicGlyph( (char) 0x0629, (char) 0xFE94, (char) 0xFE93, (char) 0xFE93, (char) 0xFE93 ), 
    new ArabicGlyph( (char) 0x0649, (char) 0xFEF0, (char) 0xFEEF, (char) 0xFEF0, (char) 0xFEEF ), 
    new ArabicGlyph( (char) 0x0631, (char) 0xFEAE, (char) 0xFEAD, (char) 0xFEAE, (char) 0xFEAD ), 
    new ArabicGlyph( (char) 0x0624, (char) 0xFE86, (char) 0xFE85, (char) 0xFE86, (char) 0xFE85 ),
	new ArabicGlyph( (char) 0x0621, (char) 0xFE80, (char) 0xFE80, (char) 0xFE80, (char) 0xFE80 ),
	new ArabicGlyph( (char) 0x0626, (char) 0xFE8A, (char) 0xFE8B, (char) 0xFE8C, (char) 0xFE89 ), 
	new ArabicGlyph( (char) 0x0623, (char) 0xFE84, (char) 0xFE83, (char) 0xFE84, (char) 0xFE83 ), 
	new ArabicGlyph( (char) 0x0622, (char) 0xFE82, (char) 0xFE81, (char) 0xFE82, (char) 0xFE81 ), 
	new ArabicGlyph( (char) 0x0625, (char) 0xFE88, (char) 0xFE87, (char) 0xFE88, (char) 0xFE87 ), 

	// Persian-specific letters

    new ArabicGlyph( (char) 0x067E, (char) 0xFB57, (char) 0xFB58, (char) 0xFB59 , (char) 0xFB56 ), // pe
    new ArabicGlyph( (char) 0x0686, (char) 0xFB7B, (char) 0xFB7C, (char) 0xFB7D , (char) 0xFB7A ), // che
    new ArabicGlyph( (char) 0x0698, (char) 0xFB8B, (char) 0xFB8A, (char) 0xFB8B , (char) 0xFB8A ), // jeh
    new ArabicGlyph( (char) 0x06A9, (char) 0xFB8F, (char) 0xFB90, (char) 0xFB91 , (char) 0xFB8E ), // keheh
    new ArabicGlyph( (char) 0x06AF, (char) 0xFB93, (char) 0xFB94, (char) 0xFB95 , (char) 0xFB92 ), // gaf
    new ArabicGlyph( (char) 0x06CC, (char) 0xFBFD, (char) 0xFEF3, (char) 0xFEF4 , (char) 0xFBFC ), // farsi yeh
    new ArabicGlyph( (char) 0x06C0, (char) 0xFBA5, (char) 0xFBA4, (char) 0xFBA5 , (char) 0xFBA4 )  // heh with yeh above
	};
	// Alternative single-byte glyph codes for the same letters
	static ArabicGlyph [] altFormTable = new ArabicGlyph [] {
    new ArabicGlyph( (char) 0x0630, (char) 0x00B5, (char) 0x0082, (char) 0x00B5, (char) 0x0082 ), 
    new ArabicGlyph( (char) 0x062F, (char) 0x00B4, (char) 0x0081, (char) 0x00B4, (char) 0x0081 ), 
    new ArabicGlyph( (char) 0x062C, (char) 0x009B, (char) 0x00B1, (char) 0x00F9, (char) 0x00BF ),
	new ArabicGlyph( (char) 0x062D, (char) 0x009C, (char) 0x00B2, (char) 0x00FA, (char) 0x00C0 ), 
	new ArabicGlyph( (char) 0x062E, (char) 0x009D, (char) 0x00B3, (char) 0x00FE, (char) 0x00C1 ), 
    new ArabicGlyph( (char) 0x0647, (char) 0x00AC, (char) 0x00E4, (char) 0x0093, (char) 0x00D5 ), 
    new ArabicGlyph( (char) 0x0639, (char) 0x00C9, (char) 0x00D3, (char) 0x008B, (char) 0x00A4 ),
    new ArabicGlyph( (char) 0x063A, (char) 0x00CA, (char) 0x00DD, (char) 0x008C, (char) 0x00A5 ), 
    new ArabicGlyph( (char) 0x0641, (char) 0x00A6, (char) 0x00DE, (char) 0x008D, (char) 0x00CC ), 
    new ArabicGlyph( (char) 0x0642, (char) 0x00A7, (char) 0x00DF, (char) 0x008E, (char) 0x00CE ), 
 	new ArabicGlyph( (char) 0x062B, (char) 0x00BD, (char) 0x00AF, (char) 0x00EA, (char) 0x0099 ), 
	new ArabicGlyph( (char) 0x0635, (char) 0x00C4, (char) 0x00C8, (char) 0x0087, (char) 0x00A0 ), 
	new ArabicGlyph( (char) 0x0636, (char) 0x00C5, (char) 0x00CB, (char) 0x0088, (char) 0x00A1 ), 
    new ArabicGlyph( (char) 0x0637, (char) 0x00C6, (char) 0x00CD, (char) 0x00CD, (char) 0x00A2 ), 
    new ArabicGlyph( (char) 0x0643, (char) 0x00CF, (char) 0x00E0, (char) 0x008F, (char) 0x00A8 ), 
    new ArabicGlyph( (char) 0x0645, (char) 0x00D2, (char) 0x00E2, (char) 0x0091, (char) 0x00AA ), 
    new ArabicGlyph( (char) 0x0646, (char) 0x00D4, (char) 0x00E3, (char) 0x0092, (char) 0x00AB ),
    new ArabicGlyph( (char) 0x062A, (char) 0x00BD, (char) 0x00AF, (char) 0x00EA, (char) 0x0099 ), 
    new ArabicGlyph( (char) 0x0627, (char) 0x00BB, (char) 0x0080, (char) 0x00BB, (char) 0x0080 ), 
    new ArabicGlyph( (char) 0x0644, (char) 0x00D1, (char) 0x00E1, (char) 0x0090, (char) 0x00A9 ), 
	new ArabicGlyph( (char) 0x0628, (char) 0x00BC, (char) 0x00AE, (char) 0x00E9, (char) 0x0098 ), 
	new ArabicGlyph( (char) 0x064A, (char) 0x00DC, (char) 0x00E6, (char) 0x0095, (char) 0x00DC ), 
	new ArabicGlyph( (char) 0x0633, (char) 0x00C2, (char) 0x00B8, (char) 0x00B8, (char) 0x009E ), 
	new ArabicGlyph( (char) 0x0634, (char) 0x00C3, (char) 0x00B9, (char) 0x00B9, (char) 0x009F ), 
	new ArabicGlyph( (char) 0x0638, (char) 0x00C7, (char) 0x00CD, (char) 0x00CD, (char) 0x00C7 ), 
    new ArabicGlyph( (char) 0x0632, (char) 0x00B7, (char) 0x00B7, (char) 0x00B7, (char) 0x00B7 ),
    new ArabicGlyph( (char) 0x0648, (char) 0x0094, (char) 0x0094, (char) 0x0094, (char) 0x0094 ), 
    new ArabicGlyph( (char) 0x0629, (char) 0x00DA, (char) 0x00DA, (char) 0x00DA, (char) 0x00DA ), 
    new ArabicGlyph( (char) 0x0649, (char) 0x00DC, (char) 0x00E6, (char) 0x0095, (char) 0x00DC ), 
    new ArabicGlyph( (char) 0x0631, (char) 0x00B6, (char) 0x00B6, (char) 0x00B6, (char) 0x00B6 ), 
    new ArabicGlyph( (char) 0x0624, (char) 0x00E7, (char) 0x00E7, (char) 0x00E7, (char) 0x00E7 ),
	new ArabicGlyph( (char) 0x0621, (char) 0x00BA, (char) 0x00BA, (char) 0x00BA, (char) 0x00BA ),
	new ArabicGlyph( (char) 0x0626, (char) 0x00D7, (char) 0x00E8, (char) 0x0097, (char) 0x00D7 ), 
	new ArabicGlyph( (char) 0x0623, (char) 0x0080, (char) 0x0080, (char) 0x0080, (char) 0x0080 ), 
	new ArabicGlyph( (char) 0x0622, (char) 0x0080, (char) 0x0080, (char) 0x0080, (char) 0x0080 ), 
	new ArabicGlyph( (char) 0x0625, (char) 0x0080, (char) 0x0080, (char) 0x0080, (char) 0x0080 ), 

	// Persian-specific letters

    new ArabicGlyph( (char) 0x067E, (char) 0x00BC, (char) 0x00AE, (char) 0x00E9 , (char) 0x0098 ), // pe
    new ArabicGlyph( (char) 0x0686, (char) 0x009B, (char) 0x00B1, (char) 0x00F9 , (char) 0x00BF ), // che
    new ArabicGlyph( (char) 0x0698, (char) 0x00B7, (char) 0x00B7, (char) 0x00B7 , (char) 0x00B7 ), // jeh
    new ArabicGlyph( (char) 0x06A9, (char) 0x00CF, (char) 0x00E0, (char) 0x008F , (char) 0x00A8 ), // keheh
    new ArabicGlyph( (char) 0x06AF, (char) 0x00CF, (char) 0x00E0, (char) 0x008F , (char) 0x00A8 ), // gaf
    new ArabicGlyph( (char) 0x06CC, (char) 0x00DC, (char) 0x00E6, (char) 0x0095 , (char) 0x00DC ), // farsi yeh
    new ArabicGlyph( (char) 0x06C0, (char) 0x00AC, (char) 0x00E4, (char) 0x0093 , (char) 0x00D5 )  // heh with yeh above
	};
	
    //-------------------------------------------------------------------------
    /**
     * Shapes the specified text performming all the tasks described
     * in the class documentation.
     */
    //-------------------------------------------------------------------------
	public static String shape(String text) {
		
		// A null input gives an empty string. An empty string comes back as a single space,
		// because the final flushReversedWords call always emits one.
		if (text == null) {
			
			return "";
		}
		else {

			// s keeps the original input so every neighbour test reads original letters while the
			// chosen glyphs go to t; writing into s would make joinsToNext see presentation forms
			// and fail.
			char [] s = text.toCharArray();
			char [] t = new char[s.length];
			
			// Walks from the last character to the first; the order does not change the result
			// because each slot of t depends only on s.
			for (int i = s.length; i-- != 0 ; ) {

				//-------------------------------------------------------------------------
				// if within range of Arabic characters
				//-------------------------------------------------------------------------
				if ((s[i] >= 0x0621 && s[i] <= 0x064A) ||
						s[i] == 0x067E || 
						s[i] == 0x0686 || 
						s[i] == 0x0698 || 
						s[i] == 0x06A9 || 
						s[i] == 0x06AF || 
						s[i] == 0x06CC ||
						s[i] == 0x06C0) {
	
					int index = 0;
					
					// Linear search of formTable by letter; the hard-coded 44 here and in the
					// found test below must equal formTable's length. With no match, index ends at
					// 44 and the n-- test stops before formTable[44] is read.
					for(int n = 44; n-- != 0 && formTable[index].letter != s[i]; ) {

						index++;
					}
					
					//-------------------------------------------------------------------------
					// check whether the next letter connects to this one
					//-------------------------------------------------------------------------
					boolean rightSideCanJoin = (i == (text.length() - 1)) ? false : joinsToNext(s[i+1]);
					
					// ...or whether the next letter is one of the non-joining letters
					if (!rightSideCanJoin && i != (text.length() - 1)) {
						// The next letter does not join forward, but if it is listed in rta it
						// still accepts a connection from the current letter, so the current
						// letter keeps that side joined.
						char rt = s[i + 1];
	
						final char [] rta = new char[] { 
								0x0627 /*ara_lalef*/, 0x0623 /*ara_lalefaccenhamza*/, 0x0625 /*ara_lalefacchamza*/,
								0x0622 /*ara_lalefaccent*/, 0x062F /*ara_dal*/		, 0x0630 /*ara_thal*/,
								0x0631 /*ara_ra*/	, 0x0632 /*ara_zain*/			, 0x0648 /*ara_wow*/,
								0x0624 /*ara_wowacchamza*/,	0x0629 /*ara_teh marbuta*/	, 0x0649 /*ara_alef maksura*/,
								0x0698 /* jeh */	, 0x06C0 /* heh-yeh */
						};

						// Scans rta from the end, and 14 must equal rta's length. On a match, m
						// stays at the matching index. Otherwise the last m-- leaves m at -1,
						// which is what the test below relies on.
						int m = 14;
						while (m-- != 0 && rt != rta[m]);

						rightSideCanJoin = m >= 0;
					}
					
					// The previous letter must itself join forward for this side to connect. For
					// three copies of 0x0628, i=2 is last and gets finalForm. i=1 joins on both
					// sides and gets medialForm. i=0 has no left neighbour and gets initialForm.
					boolean leftSideCanJoin = (i == 0) ? false : joinsToNext(s[i-1]);
					
					//-------------------------------------------------------------------------
					// if we've found this letter, choose the correct form based on context
					//-------------------------------------------------------------------------
					if (index < 44) {
						//-------------------------------------------------------------------------
						// medial form
						//-------------------------------------------------------------------------
						if (leftSideCanJoin && rightSideCanJoin)
							
							t[i] = formTable[index].medialForm;
						
						else

							//-------------------------------------------------------------------------
							// final form
							//-------------------------------------------------------------------------
							if (leftSideCanJoin && !rightSideCanJoin) 

								t[i] = formTable[index].finalForm;

							else 

								//-------------------------------------------------------------------------
								// initial form
								//-------------------------------------------------------------------------
								if (!leftSideCanJoin && rightSideCanJoin) 

									t[i] = formTable[index].initialForm;

								else

									//-------------------------------------------------------------------------
									// isolated form
									//-------------------------------------------------------------------------
									t[i] = formTable[index].isolatedForm;
					}
					else {
						// This Arabic character could not be found in the formTable near the beginning of this method.
						t[i] = s[i];
					}
				}
				else {
					
					// Spaces, digits, Latin text and U+200C are copied unchanged and, since
					// joinsToNext rejects them and rta lacks them, they break joining for the
					// letters beside them.
					t[i] = s[i];
				}
			}

			//-------------------------------------------------------------------------
			// replace certain combinations of alef-lam with ligatures
			//-------------------------------------------------------------------------
			String out = new String(t);
			
			// U+200C becomes a space only after shaping, so it has already kept its neighbours
			// unjoined, and the second pass then treats it as a word break.
			out = replaceSequence(out, "\u200C", " ");
            // The pairs are matched in logical order, so this must run before the reversal below,
            // which would otherwise turn them around.
            out = replaceSequence(out, ligatureReplacementA, ligatureReplacementC);
            out = replaceSequence(out, ligatureReplacementB, ligatureReplacementD);

			//-------------------------------------------------------------------------
			// reverse the order of the characters (assumed by logical storage) so 
			// that they can be displayed using an aphabet where letters are 
			// displayed from left to right
			//-------------------------------------------------------------------------
			t = out.toCharArray();
			
			// status represents what we know about the current group of letters:
			// either Arabic or Latin
			char status = 'A';
			// Decides where a flushed Latin run goes: 0 inserts it at the front of the output, 1
			// appends it at the end.
			int statusRight = 0;

			// The buffers are static and shared by all calls, so they are cleared here and calls
			// to shape must not overlap.
			outputBuffer.setLength(0);
			wordBuffer.setLength(0);
			
			for (int i=0; i<t.length; i++) {
				
				char letter = t[i];
				
				// Digits count as Latin, so a digit run keeps its left-to-right order. For logical
				// A1 A2 x y, with A1 and A2 as Arabic letters, reaching x flushes "A2A1 ". The
				// final flushWord(0) then prepends "xy", giving "xyA2A1 ".
				if (isLatinOrDigit(letter) && status != 'L') {
					
					flushReversedWords();
					wordBuffer.append(letter);
					statusRight = 0;
					status = 'L';
				} 
				else
					if (isArabicLetter(letter) && status != 'A') {
						
						// Presentation forms written by the first pass are at or above 0x0621, so
						// isArabicLetter still recognises them here.
						flushWord(statusRight);
						wordBuffer.append(letter);
						status = 'A';
					} 
					else 
						if (letter == ':' || letter == '/' || letter == '.' || letter == '?' || isBracket(letter)) {

							// A bracketed group is gathered and flushed as a run of its own, with
							// its direction taken from its content.
							if (isBracket(letter)) {
								
								int nextRight = skipSpacesForward(t, i);
								int nextLeft = skipSpacesBackward(t, i);
								
								// A bracket that is the last character just joins the current run,
								// mirrored unless the nearest non-space character before it is
								// Latin or a digit.
								if (nextLeft != -1 && isBracket(t[i]) && i == (t.length - 1)) {
									
									if (!isLatinOrDigit(t[nextLeft])) {

										t[i] = mirrorBracket(t[i]);
									}
									wordBuffer.append(t[i]);
								}
								else {

									// The pending run is flushed first. After an Arabic run, later
									// Latin output goes to the front (statusRight 0). After a
									// Latin run, it is appended (statusRight 1).
									if (status == 'A') {

										flushReversedWords();
										statusRight = 0;
									}
									else {

										flushWord(statusRight);
										statusRight = 1;
									}

									// The group takes the direction of the first non-space
									// character after the opening bracket; in an Arabic group both
									// brackets are mirrored because flushReversedWords will
									// reverse the group.
									status = (nextRight != -1 && isArabicLetter(t[nextRight])) ? 
											'A' 
											: 'L'
									;

									if (status == 'A')			

										t[i] = mirrorBracket(t[i]);

									scratchBuffer.setLength(0);

									scratchBuffer.append(t[i]);
									// keep adding the text between brackets to the scratch buffer

									int j = i+1;
									// Copies up to the next bracket of any kind, so a nested
									// bracket ends the group at the inner one.
									while (j<t.length && !isBracket(t[j]))
										scratchBuffer.append(t[j++]);

									if (j<t.length && isBracket(t[j])) {

										if (status == 'A')

											t[j] = mirrorBracket(t[j]);

										scratchBuffer.append(t[j]);
									}
									
									// The group is copied into wordBuffer before flushing because
									// flushReversedWords reuses scratchBuffer.
									wordBuffer.append(scratchBuffer.toString());
									
									// The loop's i++ resumes after the closing bracket; with no
									// closing bracket j equals t.length and the loop ends.
									i = j;
									
									if (status == 'A') flushReversedWords(); else flushWord(statusRight);
								}
							}
							else 
								if (t[i] == '/') {

									int nextRight = skipSpacesForward(t, i);
									int nextLeft = skipSpacesBackward(t, i);

									// A slash followed by Arabic text ends the current run, so the
									// slash starts a new run with the Arabic words after it; a
									// pending Latin run here always goes to the front.
									if (nextRight != -1 && isArabicLetter(t[nextRight])) {

										if (status == 'A')

											flushReversedWords();
										else 
											flushWord(0);

										wordBuffer.setLength(0);
									}

									scratchBuffer.setLength(0);
									wordBuffer.append(t[i]);

									// A number after a slash that follows a non-digit is appended
									// reversed in an Arabic run, so flushReversedWords restores its
									// order; a Latin run keeps it as it is. For
									// logical A1 / 1 2, wordBuffer becomes "A1/21" and the output
									// "12/A1 ".
									if (nextLeft != -1 && !Character.isDigit(t[nextLeft]) && nextRight != -1 && Character.isDigit(t[nextRight])) {

										int j;
										// nextRight - i - 1 is the number of spaces between the
										// slash and the number, and that many spaces are kept.
										for (j = nextRight - i - 1; j-->0;) {

											wordBuffer.append(' ');
										}
										
										// Dots stay inside the number, so a decimal such as 1.5 is
										// reversed as one unit.
										for (j = nextRight; j < t.length && (Character.isDigit(t[j]) || t[j] == '.'); j++) {
											
											scratchBuffer.append(t[j]);
										}

										wordBuffer.append(status == 'A' ? scratchBuffer.reverse() : scratchBuffer);

										// resume at the first character after the number
										i = j - 1;
									}
								} 
								else {
									// ':', '.' and '?' stay in the current run without changing
									// its direction.
									wordBuffer.append(t[i]);
								}
						}
						else {
							// Spaces and characters continuing the current run are added
							// unchanged; spaces later split Arabic runs into words.
							wordBuffer.append(t[i]);
						}
			}

			// The last run is flushed the same way a change of direction would flush it.
			if (status == 'A')

				flushReversedWords();
			else
				flushWord(statusRight);
			
			return outputBuffer.toString();
		}
	}

	/**
	 * Returns the index of the first non-space character after index, or -1 if only spaces or
	 * nothing follow.
	 */
	private static int skipSpacesForward(char[]t, int index) {

		int nextRight = index+1;
		while (nextRight < t.length && t[nextRight] == ' ')
			nextRight ++;

		if (nextRight >= t.length)
			nextRight = -1;

		return nextRight;
	}

	/**
	 * Returns the index of the first non-space character before index. The loop stops at 0 without
	 * testing it, so 0 is returned even when it holds a space, and -1 comes back only when index
	 * is 0.
	 */
	private static int skipSpacesBackward(char[]t, int index) {

		int nextLeft = index-1;
		while (nextLeft > 0 && t[nextLeft] == ' ')
			nextLeft--;

		if (nextLeft < 0)
			nextLeft = -1;

		return nextLeft;
	}

	/**
	 * toReplace must be non-empty since its first char is read. After each replacement i is set to
	 * 0 and then incremented, so the scan resumes at index 1 and also finds matches formed by the
	 * spliced text.
	 */
	private static String replaceSequence(String s, String toReplace, String replaceWith) {
		
		for (int i=0; i<s.length(); i++) {
			
			if (s.charAt(i) == toReplace.charAt(0)) {

				if (s.substring(i).startsWith(toReplace)) {
				
					s = s.substring(0, i) + replaceWith + s.substring(i + toReplace.length(), s.length());
					i = 0;
				}
			}
		}
		
		return s;
	}

	/**
	 * wordBuffer collects the run in progress, outputBuffer the visual result, and scratchBuffer
	 * holds temporary text for brackets, numbers and reversed words.
	 */
	private static final StringBuffer wordBuffer = new StringBuffer();
	private static final StringBuffer outputBuffer = new StringBuffer();
	private static final StringBuffer scratchBuffer = new StringBuffer();
	
	/**
	 * Splits the Arabic run on single spaces and emits the words last to first, each with its
	 * characters reversed and followed by a space. For "ab cd" it inserts "dc ba ". An empty run
	 * still inserts one space, and doubled spaces yield empty words, so they are kept.
	 */
	private static void flushReversedWords() {
		
		String string = wordBuffer.toString();

		Vector vec = new Vector();
		int index = string.indexOf(" ");

		while (index >= 0) {
			
			vec.addElement(string.substring(0, index));
			string = string.substring(index + " ".length());
			index = string.indexOf(" ");
		}
		
		vec.addElement(string);
		
		String [] words = new String[vec.size()];
		vec.copyInto(words);

		scratchBuffer.ensureCapacity(wordBuffer.length());
		scratchBuffer.setLength(0);
		
		for (int i = words.length; i-- != 0; ) {

			scratchBuffer.append(new StringBuffer(words[i].length()).append(words[i]).reverse().toString());
			scratchBuffer.append(" ");
		}

		// Inserting at the front places this run left of everything flushed earlier, which came
		// earlier in logical order.
		outputBuffer.insert(0, scratchBuffer);
		wordBuffer.setLength(0);
	}

	/**
	 * Moves a Latin run into the output unreversed; status 0 inserts it at the front, any other
	 * value appends it, and wordBuffer is cleared either way.
	 */
	private static void flushWord(int status) {

		if (status == 0) 
			
			outputBuffer.insert(0, wordBuffer);
		else

			outputBuffer.append(wordBuffer);
	
		wordBuffer.setLength(0);
	}

	private static boolean isArabicLetter(char c) {

		// Accepts every character at or above 0x0621, including the presentation forms written by
		// the shaping pass.
		return c >= 0x0621;
	}

	private static boolean isBracket(char c) {

		return c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}';
	}

	/**
	 * Swaps each bracket with its partner; shape only passes characters accepted by isBracket, so
	 * the '"' default is not reached from there.
	 */
	private static char mirrorBracket(char c) {

		char mirror = '"';
		
		switch (c) {
         	
         case '(': mirror = ')'; break;
         case ')': mirror = '('; break;
         case '[': mirror = ']'; break;
         case ']': mirror = '['; break;
         case '{': mirror = '}'; break;
         case '}': mirror = '{'; break;
        }
		
		return mirror;
	}

	private static boolean isLatinOrDigit(char c) {
		
		// Latin letters and any character Character.isDigit accepts pass; the signs between 'Z'
		// and 'a', brackets among them, do not.
		return 
				( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' ) || Character.isDigit(c);
	}
	
    //-------------------------------------------------------------------------
    /**
     * Looks up whether the character is one of the letters that connect
     * to their neighbour.
     * 
     * @param c the character whose connectability is checked
     * @return whether this character connects with its neighbour.
     */
    //-------------------------------------------------------------------------
    private static boolean joinsToNext(char c) {

		// Letters that connect to a following letter; the rta letters in shape are absent here yet
		// still accept a connection from the letter before them.
		final char[] ra = new char[] { 
				0x062C /*ara_jeem*/, 0x062D /*ara_hah*/, 0x062E /*ara_khah*/, 0x0647 /*ara_haa*/, 0x0639 /*ara_ain*/, 
				0x063A /*ara_ghain*/, 0x0641 /*ara_feh*/, 0x0642 /*ara_qaf*/, 0x062B /*ara_theh*/, 0x0635 /*ara_sad*/, 
				0x0636 /*ara_dad*/	, 0x0637 /*ara_taa*/, 0x0643 /*ara_kaf*/, 0x0645 /*ara_meem*/, 0x0646 /*ara_noon*/, 
				0x062A /*ara_teh*/	, 0x0644 /*ara_lam*/, 0x0628 /*ara_beh*/, 0x064A /*ara_yeh*/, 0x0633 /*ara_seen*/, 
				0x0634 /*ara_sheen*/, 0x0638 /*ara_zah*/, 0x067E /*pe*/, 0x0686 /*che*/, 0x06A9 /*kaf*/, 0x06AF /*gaf*/, 0x06CC /*farsi yeh*/,
				0x0626 /*ara_yehacchamza*/
		};

		boolean found = false;
		// 28 must equal ra's length; the search runs from the last entry down.
		int m = 28;

		while (m-- != 0) {
			if (c == ra[m]) { 
				found = true; 
				break; 
			}
		}

		return found;
	}
}
