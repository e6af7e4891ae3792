/*
 * Draws text for two fonts held in parallel static arrays indexed by font id, either from bitmap
 * glyph sheets or, as a fallback, from an Android typeface. loadFont reads a font's .dat layout
 * and glyph image, or else only its .syf colour metadata, then builds the per-glyph table
 * glyphData that stringWidth, drawString and getHeight read. splitLines breaks text into the
 * shared 64-entry lines array, which drawLines then draws line by line. glyphIndex hands accent
 * state to its callers through static fields, so each lookup must be used before the next one.
 */
package com.renrolia.sweetandbubbleads;

import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;

import java.io.DataInputStream;

import javax.microedition.AppState;
import javax.microedition.host.HostActivity;
import javax.microedition.graphics.Image;
import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Font;

public final class FontManager {
	private static final String[] fontNames;
	private static final String[] fontFiles;
	private static final byte fontCount;
	private static final Font[] fonts;
	private static final int[][] fontParams;
	private static final int[][] outlineColors;
	private static final int[][] shadowColors;
	private static final int[] fontSizes;
	private static final int[] typefaceStyles;
	private static final byte[] ascents;
	private static final byte[] baselines;
	private static final byte[] lineSpacings;
	static short[][][] glyphData;
	private static final byte[][][] rowWidths;
	private static final short[][][] rowOffsets;
	private static final String[] charSets;
	private static final byte[][] leftBearings;
	private static final byte[][] advances;
	private static final byte[] firstRowWidth;
	private static final byte[] firstRowHeight;
	private static final byte[] maxRowWidth;
	private static final byte[] letterSpacing;
	public static byte[] ascentTable;
	public static byte[] baselineTable;
	public static byte[] spacingTable;
	private static final Image[][] glyphImages;
	private static final int[] lineHeight;
	public static int scaleX;
	public static int scaleY;
	private static final char[][] accentChars;
	private static int accentIndex;
	private static int accentOffset;
	private static int accentShift;
	private static final int[] loadedFlags;
	private static final int[] savedFlags;
	private static final String[] lines;
	private static int lineCharCount;
	private static int baseY;
	public static int lineCount;
	public static int totalTextWidth;

	static {
		byte FNT_BASE_W = 120;
		byte FNT_BASE_H = 94;
		fontNames = new String[]{"big", "small"};
		fontFiles = new String[]{"/CurseCasual.ttf", "/CurseCasual.ttf"};
		fonts = new Font[fontCount = (byte) fontNames.length];
		fontParams = new int[fontCount][3];
		outlineColors = new int[fontCount][];
		shadowColors = new int[fontCount][];
		// Indexed by fontParams[f][0], not by font id, so it can hold more entries than there are
		// fonts; typefaceStyles is indexed by fontParams[f][1], which the font file supplies and
		// which must be 0 to 2.
		fontSizes = new int[]{8, 0, 16};
		typefaceStyles = new int[]{0, 1, 2};
		ascents = new byte[fontCount];
		baselines = new byte[fontCount];
		lineSpacings = new byte[fontCount];
		glyphData = new short[fontCount][][];
		rowWidths = new byte[fontCount][][];
		rowOffsets = new short[fontCount][][];
		charSets = new String[fontCount];
		leftBearings = new byte[fontCount][];
		advances = new byte[fontCount][];
		firstRowWidth = new byte[fontCount];
		firstRowHeight = new byte[fontCount];
		maxRowWidth = new byte[fontCount];
		letterSpacing = new byte[fontCount];
		ascentTable = new byte[fontCount];
		baselineTable = new byte[fontCount];
		spacingTable = new byte[fontCount];
		// Five image slots per font, chosen by anchor >> 8 in drawString; loadFontData fills only
		// slot 0.
		glyphImages = new Image[fontCount][5];
		lineHeight = new int[fontCount];
		// A screenWidth of 480 gives scaleX 480/120 = 4 and scaleY 480/94 = 5; a quotient of 0 is
		// raised to 1.
		scaleX = ScreenMetrics.screenWidth / FNT_BASE_W > 0 ? ScreenMetrics.screenWidth / FNT_BASE_W : 1;
		scaleY = ScreenMetrics.screenWidth / FNT_BASE_H > 0 ? ScreenMetrics.screenWidth / FNT_BASE_H : 1;
		accentChars = new char[][]{{'`', (char) 180, (char) 710, (char) 732, (char) 168}, {'`', (char) 180, (char) 710, (char) 168}};
		loadedFlags = new int[fontCount];
		savedFlags = new int[fontCount];
		// Shared output of splitLines; more than 64 wrapped lines would overflow it.
		lines = new String[64];
	}

	/**
	 * Returns the position of c in the font's charset. For codes in the listed ranges from 192 to
	 * 252 it returns the base letter and stores the accent's position in accentIndex; for example,
	 * c = 194 gives the index of "A" and of accentChars[0][2]. Uppercase ranges also copy
	 * accentShift into accentOffset so the accent is raised, while lowercase ranges leave
	 * accentOffset as it was. Neither field is cleared here.
	 */
	private static int glyphIndex(int fontId, int c) {
		int result = charSets[fontId].indexOf(c);
		/* Map accented characters to their base glyph plus a separate accent glyph */

		if ((c >= 192) && (c <= 196)) {
			result = charSets[fontId].indexOf("A");
			accentIndex = charSets[fontId].indexOf(accentChars[0][c - 192]);
			accentOffset = accentShift;
		} else {
			if ((c >= 200) && (c <= 203)) {
				result = charSets[fontId].indexOf("E");
				accentIndex = charSets[fontId].indexOf(accentChars[1][c - 200]);
				accentOffset = accentShift;
			} else {
				if ((c >= 204) && (c <= 207)) {
					result = charSets[fontId].indexOf("I");
					accentIndex = charSets[fontId].indexOf(accentChars[1][c - 204]);
					accentOffset = accentShift;
				} else {
					if ((c >= 210) && (c <= 214)) {
						result = charSets[fontId].indexOf("O");
						accentIndex = charSets[fontId].indexOf(accentChars[0][c - 210]);
						accentOffset = accentShift;
					} else {
						if ((c >= 217) && (c <= 220)) {
							result = charSets[fontId].indexOf("U");
							accentIndex = charSets[fontId].indexOf(accentChars[1][c - 217]);
							accentOffset = accentShift;
						} else if ((c >= 224) && (c <= 228)) {
							result = charSets[fontId].indexOf("a");
							accentIndex = charSets[fontId].indexOf(accentChars[0][c - 224]);
						} else if ((c >= 232) && (c <= 235)) {
							result = charSets[fontId].indexOf("e");
							accentIndex = charSets[fontId].indexOf(accentChars[1][c - 232]);
						} else if ((c >= 236) && (c <= 239)) {
							result = charSets[fontId].indexOf(305);
							accentIndex = charSets[fontId].indexOf(accentChars[1][c - 236]);
						} else if ((c >= 242) && (c <= 246)) {
							result = charSets[fontId].indexOf("o");
							accentIndex = charSets[fontId].indexOf(accentChars[0][c - 242]);
						} else if ((c >= 249) && (c <= 252)) {
							result = charSets[fontId].indexOf("u");
							accentIndex = charSets[fontId].indexOf(accentChars[1][c - 249]);
						}
					}
				}
			}
		}

		// Characters outside the charset fall back to its last entry, so every code maps to some
		// glyph.
		if (result == -1) {
			result = charSets[fontId].length() - 1;
		}
		return result;
	}

	/**
	 * For a bitmap font the width is the sum of letterSpacing plus each glyph's advance
	 * (glyphData[..][6]); spacing 1 with advances 5 and 6 gives 13. Otherwise the typeface
	 * measures the string. str must be non-empty, since canDrawWithFont reads its first char.
	 */
	public static int stringWidth(int fontId, String str) {
		int result = 0;
		if (canDrawWithFont(fontId, str)) {
			int length = str.length();
			if (length != 0) {
				for (int i = 0; i < length; i++) {
					result += letterSpacing[fontId] + glyphData[fontId][(0xFF & glyphIndex(fontId, str.charAt(i)))][6];
				}
				// Clears the accent state left by glyphIndex so a later drawString does not draw a
				// stray accent.
				accentIndex = 0;
				accentOffset = 0;
			}
		} else {
			result = fonts[fontId].stringWidth(str);
		}

		return result;
	}

	/**
	 * Resets the drawLines character budget, then wraps into the shared lines array.
	 */
	public static int wrapText(String[] lines, int maxWidth, int fontId) {
		lineCharCount = 0;
		lineCount = splitLines(lines, maxWidth, fontId);
		return lineCount;
	}

	/**
	 * Copies back the flags that loadFont recorded, undoing clearLoadFlags.
	 */
	public static void restoreLoadFlags() {
		System.arraycopy(savedFlags, 0, loadedFlags, 0, fontCount);
	}

	/**
	 * Tries the bitmap .dat font first and marks it loaded (flag 1) in both flag arrays. On
	 * failure it reads only the .syf metadata and marks the font 0, so drawing uses the typeface.
	 * A typeface Font is built in every case, because drawString falls back to it when the first
	 * char is missing from the charset.
	 */
	public static void loadFont(int fontIndex) {
		DebugConsole.reset();
		DebugConsole.reset();
		boolean loaded = loadFontData(fontIndex);
		loadedFlags[fontIndex] = 1;
		savedFlags[fontIndex] = 1;
		if (!loaded) {
			DebugConsole.reset();
			loaded = loadFontMetadata(fontIndex);
			loadedFlags[fontIndex] = 0;
			savedFlags[fontIndex] = 0;
			if (!loaded) {
				DebugConsole.reset();
			}
		}

		// After a successful load, font 0 gets fontSizes[1] = 0 and font 1 gets fontSizes[0] = 8.
		fonts[fontIndex] = Font.create(0, (typefaceStyles[(fontParams[fontIndex][1])]),
				(fontSizes[(fontParams[fontIndex][0])]));

		/* Patch para fuente casual en Android */
		fonts[fontIndex].setTypeface(
				Typeface.createFromAsset(HostActivity.ms_AssetManager, "drawable-common/fonts" + fontFiles[fontIndex]));

		// This font's entries in the public metric tables first take typeface metrics; for a bitmap
		// font they are overwritten below with row metrics. Other fonts' entries stay.
		lineSpacings[fontIndex] = (byte) fonts[fontIndex].getPixelSize();
		ascents[fontIndex] = (byte) fonts[fontIndex].getPixelSize();
		baselines[fontIndex] = (byte) fonts[fontIndex].getAscent();
		System.arraycopy(ascents, fontIndex, ascentTable, fontIndex, 1);
		System.arraycopy(baselines, fontIndex, baselineTable, fontIndex, 1);
		System.arraycopy(lineSpacings, fontIndex, spacingTable, fontIndex, 1);

		// Row metrics: ascentTable takes the first row's [0], baselineTable the first row's [1],
		// and spacingTable the largest [0] over all rows.
		if (loadedFlags[fontIndex] == 1) {
			firstRowWidth[fontIndex] = rowWidths[fontIndex][0][0];
			firstRowHeight[fontIndex] = rowWidths[fontIndex][0][1];
			maxRowWidth[fontIndex] = 0;
			for (int j = 0; j < rowWidths[fontIndex].length; j++) {
				if (rowWidths[fontIndex][j][0] > maxRowWidth[fontIndex]) {
					maxRowWidth[fontIndex] = rowWidths[fontIndex][j][0];
				}
			}
			System.arraycopy(firstRowWidth, fontIndex, ascentTable, fontIndex, 1);
			System.arraycopy(firstRowHeight, fontIndex, baselineTable, fontIndex, 1);
			System.arraycopy(maxRowWidth, fontIndex, spacingTable, fontIndex, 1);
		}

		// Needs rowOffsets and rowWidths from loadFontData; both are dropped at the end, so the
		// table is built once per load.
		if (loadedFlags[fontIndex] == 1) {
			int row, ofs, rrow;
			try {
				// Per glyph: x in image, width, y in image, row height, y offset, left bearing, advance
				glyphData[fontIndex] = new short[charSets[fontIndex].length()][7];
				for (int i = 0, in = 0; i < charSets[fontIndex].length(); i++, in++) {
					// Row r holds rowOffsets[r].length - 1 glyphs bounded by consecutive offsets.
					// ofs counts glyphs in earlier rows and rrow sums their [0] values as this
					// row's y. With row lengths 5 and 4, glyph 5 passes row 0 (5 >= 4), so ofs =
					// 4, and stays in row 1 (5 < 7), taking x = rowOffsets[1][1] and width
					// rowOffsets[1][2] - rowOffsets[1][1].
					rrow = 0;
					ofs = 0;
					// Find the image row holding glyph i
					for (row = 0; row < rowOffsets[fontIndex].length
							&& i >= rowOffsets[fontIndex][row].length + ofs - 1; row++) {
						ofs += rowOffsets[fontIndex][row].length - 1;
						rrow += rowWidths[fontIndex][row][0];
					}
					glyphData[fontIndex][i][0] = (rowOffsets[fontIndex][row][i - ofs]);
					glyphData[fontIndex][i][1] = (short) (rowOffsets[fontIndex][row][(i - ofs + 1)]
							- rowOffsets[fontIndex][row][i - ofs]);
					glyphData[fontIndex][i][2] = (short) rrow;
					glyphData[fontIndex][i][3] = rowWidths[fontIndex][row][0];
					glyphData[fontIndex][i][4] = (short) (firstRowHeight[fontIndex] - rowWidths[fontIndex][row][1]);
					// Bearing and advance come from the file's per-glyph list in charset order, so
					// that list must be at least as long as the charset.
					glyphData[fontIndex][i][5] = leftBearings[fontIndex][in];
					glyphData[fontIndex][i][6] = advances[fontIndex][in];
				}
			} catch (Exception e) {
				new StringBuilder().append("(E) FntManager.LoadFont() - ERROR Preprocesing coordinates. Excpt: ")
						.append(e.getMessage()).append("(").append(e.toString()).append(")");
				// A malformed table stops the build; glyphs after the failing one keep all-zero
				// entries.
				DebugConsole.update();
			}
			// Frees the raw row data once glyphData holds the derived coordinates.
			rowWidths[fontIndex] = null;
			rowOffsets[fontIndex] = null;
		}
	}

	/**
	 * maxChars is a maximum character count, and a negative value means the whole string. The low
	 * bits of anchor are alignment flags; anchor >> 8 picks one of the five glyph images.
	 */
	public static void drawString(CanvasPainter gfx, int fontId, String text, int x, int y, int anchor, int maxChars) {
		if (canDrawWithFont(fontId, text)) {
			// The caller's clip is saved so each glyph can be clipped to its own cell and the clip
			// restored afterwards.
			int txtClipX = gfx.canvas.getClipBounds().left;
			int txtClipY = gfx.canvas.getClipBounds().top;
			int txtClipW = gfx.canvas.getClipBounds().width();
			int txtClipH = gfx.canvas.getClipBounds().height();
			int fontStyle = anchor >> 8;
			int limit = 0;
			// maxChars 3 on "hello" draws "hel"; -1 draws all five.
			limit = maxChars >= 0 ? Math.min(maxChars, text.length()) : text.length();
			if ((AppState.platformType != 2) || (AppState.platformType != 0)) {
				// Flag 0x1 centres by half the width and 0x8 right-aligns; a width of 40 at x 100
				// starts at 80 or 60.
				if ((anchor & 0x1) != 0) {
					x -= (stringWidth(fontId, text) >> 1);
				} else if ((anchor & 0x8) != 0) {
					x -= stringWidth(fontId, text);
				}
			}

			// 0x40 lifts the text by the full lineHeight read from the .dat file, and 0x2 by half
			// of it.
			if ((anchor & 0x40) != 0) {
				y -= lineHeight[fontId];
			} else if ((anchor & 0x2) != 0) {
				y -= lineHeight[fontId] >> 1;
			}
			for (int i = 0; i < limit; i++) {
				int idx = glyphIndex(fontId, text.charAt(i)) & 0xFF;
				// Clips to the glyph's cell at its destination, then draws the whole sheet shifted
				// by the cell's source x and y so only that cell shows.
				gfx.intersectClipRect(x + glyphData[fontId][idx][5], y + glyphData[fontId][idx][4],
						glyphData[fontId][idx][1], glyphData[fontId][idx][3]);
				gfx.drawImage(glyphImages[fontId][fontStyle],
						x - glyphData[fontId][idx][0] + glyphData[fontId][idx][5],
						y - glyphData[fontId][idx][2] + glyphData[fontId][idx][4], 20);
				gfx.clipRect(txtClipX, txtClipY, txtClipW, txtClipH);
				// accentIndex was set by the glyphIndex call above for an accented letter; it is
				// cleared after drawing so later letters stay plain.
				if (accentIndex != 0) {
					// Draw the accent glyph centered above the base glyph
					int ax = (glyphData[fontId][idx][1] >> 1) + x
							- (glyphData[fontId][accentIndex][1] >> 1);
					gfx.intersectClipRect(ax, y + glyphData[fontId][accentIndex][4] - accentOffset,
							glyphData[fontId][accentIndex][1], glyphData[fontId][accentIndex][3]);
					gfx.drawImage(glyphImages[fontId][(fontStyle)],
							ax - glyphData[fontId][(accentIndex)][0],
							y - glyphData[fontId][(accentIndex)][2] + glyphData[fontId][(accentIndex)][4]
									- accentOffset,
							20);
					accentIndex = 0;
					accentOffset = 0;
					gfx.clipRect(txtClipX, txtClipY, txtClipW, txtClipH);
				}
				// The advance matches stringWidth, so centring and right alignment agree with what
				// is drawn.
				x += letterSpacing[fontId] + glyphData[fontId][idx][6];
			}
			gfx.clipRect(txtClipX, txtClipY, txtClipW, txtClipH);
			return;
		}
		// Typeface path: alignment comes from Paint, with 0x4 forcing left. The vertical shift
		// uses the pixel size and tests 0x2 before 0x40, the reverse of the bitmap order.
		int strLen = maxChars >= 0 ? Math.min(maxChars, text.length()) : text.length();
		gfx.setFont(fonts[fontId]);
		if ((anchor & 0x4) == 0) {
			if ((anchor & 0x8) != 0) {
				gfx.paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
			} else if ((anchor & 0x1) != 0) {
				gfx.paint.setTextAlign(android.graphics.Paint.Align.CENTER);
			} else {
				gfx.paint.setTextAlign(android.graphics.Paint.Align.LEFT);
			}
		} else {
			gfx.paint.setTextAlign(android.graphics.Paint.Align.LEFT);
		}
		if ((anchor & 0x2) != 0) {
			y -= (fonts[fontId].getPixelSize() >> 1);
		} else if ((anchor & 0x40) != 0) {
			y -= fonts[fontId].getPixelSize();
		}
		Path path = new Path();
		// outlineColors[fontId] exists only when the font file's outline flag was positive;
		// without it the path is only filled, as on this device.
		if (outlineColors[fontId] != null) gfx.font.setColor(outlineColors[fontId][0]);
		if (outlineColors[fontId] == null || AppState.deviceName.equals("Titanium")) {
			// The path's baseline is y plus the typeface ascent stored in baselines.
			gfx.paint.getTextPath(text.substring(0, strLen), 0, strLen, (float) x,
					(float) (baselines[fontId] + y), path);
			gfx.setColor(fontParams[fontId][2]);
			gfx.canvas.drawPath(path, gfx.paint);
		} else {
			// Outline stroke first, then the filled text on top
			gfx.paint.setStyle(android.graphics.Paint.Style.STROKE);
			gfx.paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
			gfx.paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
			// Stroke width is outlineColors[1]: scaleY when loaded from .syf, -1 when loaded from
			// .dat.
			gfx.paint.setStrokeWidth((float) outlineColors[fontId][1]);
			gfx.paint.getTextPath(text.substring(0, strLen), 0, strLen, (float) x,
					(float) (baselines[fontId] + y), path);
			gfx.canvas.drawPath(path, gfx.paint);

			gfx.paint.setStyle(android.graphics.Paint.Style.FILL);
			gfx.paint.setStrokeWidth(0.0F);
			gfx.setColor(fontParams[fontId][2]);
			gfx.canvas.drawPath(path, gfx.paint);
		}
	}

	/**
	 * Draws the shared lines array one line every height pixels and stops at the first null. text
	 * is read only when forceWrap re-wraps it; otherwise lines and lineCount must come from an
	 * earlier wrapText or splitLines call.
	 */
	public static void drawLines(CanvasPainter gfx, int fontId, String[] text, int x,
								  int y, int width, int height, int baseAnchor, int style, boolean forceWrap) {
		lineCharCount = 0;
		baseY = y;
		if (forceWrap) {
			lineCount = splitLines(text, width, fontId);
		}
		// 0x40 moves the block up by its full height and 0x2 by half; 3 lines of 20 with 0x2 start
		// 30 above y.
		if ((style & 0x40) != 0) {
			baseY -= lineCount * height;
		} else if ((style & 0x2) != 0) {
			baseY -= lineCount * height >> 1;
		}
		if (lines != null) {
			y = baseY;
			for (String line : lines) {
				if (line == null) {
					return;
				}
				// Counts length - 1 chars per line toward a budget of 999 for the whole call. At
				// 990, a 21-char line reaches 1010 and is cut to 20 - 11 = 9 chars, and drawing
				// ends.
				lineCharCount += (line.length() - 1);
				if (999 < lineCharCount) {
					drawString(gfx, fontId, line, x, y, baseAnchor,
							((line.length() - 1) - (lineCharCount - 999)));
					return;
				}
				drawString(gfx, fontId, line, x, y, baseAnchor, -1);
				y += height;
			}
		}
	}

	/**
	 * Bitmap fonts report the largest row [0] value; others report the typeface pixel size.
	 */
	public static int getHeight(int font) {
		return loadedFlags[font] == 1 ? maxRowWidth[font] : lineSpacings[font];
	}

	/**
	 * Wraps each input string into the shared lines array so a line's measured width stays under
	 * width wherever a break point allows. Break points are spaces, '/' and, for the "ja" locale,
	 * any char above 255; a break char stays at the end of its line. Returns the count, which is
	 * also stored in lineCount. totalTextWidth ends as the number of chars emitted, not pixels.
	 */
	public static int splitLines(String[] lines, int width, int fontId) {
		int breakPos = 0;
		int pos = 0;
		int lineCount = 0;
		totalTextWidth = 0;
		int seg = 0;
		// Old entries are nulled so drawLines stops at the new end.
		for (int i = 0; i < FontManager.lines.length; i++) {
			FontManager.lines[i] = null;
		}
		for (int textIndex = 0; textIndex < lines.length; textIndex++) {
			String str = lines[textIndex];
			pos = 0;
			breakPos = 0;
			seg = 0;
			while (str != null && pos < str.length()) {
				boolean needSafeBreak = LanguageLoader.locale.equals("ja") && str.charAt(pos) > 'ÿ';
				boolean breakHere = (str.charAt(pos) == ' ') || (str.charAt(pos) == '/') || needSafeBreak;
				int segW = 0;
				if (breakHere || pos + 1 == str.length()) {
					// segW measures from the line start seg through pos inclusive.
					segW = (seg < pos + 1) ? stringWidth(fontId, str.substring(seg, pos + 1)) : 0;
				}
				// Remembers the latest break point that still fits.
				if ((breakHere || pos + 1 == str.length()) && (segW < width)) {
					breakPos = pos + 1;
				}
				// Emits a line at an overflowing break or at the last char. For "ab cd" with
				// 10-pixel chars and width 35, the space fits (30), so breakPos = 3. At 'd' the
				// 50-pixel run overflows and "ab " is emitted, then "cd" follows as the remainder.
				if ((breakHere && (segW >= width)) || pos + 1 == str.length()) {
					// With no fitting break since seg, the line is cut at pos, before the current
					// char.
					if (seg == breakPos) {
						breakPos = pos;
					}
					if (seg == breakPos) {
						breakPos = pos;
					}
					FontManager.lines[(lineCount++)] = str.substring(seg, breakPos);
					totalTextWidth += breakPos - seg;
					seg = breakPos;
					breakPos = pos + 1;
				}
				// After the last char, any text after the final break becomes its own line.
				if (++pos >= str.length()) {
					if (seg < pos) {
						FontManager.lines[(lineCount)] = str.substring(seg, pos);
						totalTextWidth += pos - seg;
						lineCount++;
					}
				}
			}
		}
		// Drop a trailing line holding only the Japanese full stop
		if ((LanguageLoader.japaneseMode) && (lineCount > 1) && (FontManager.lines[(lineCount - 1)].equals("。"))) {
			lineCount--;
		}
		// Right-to-left: reverse the line order
		if ((LanguageLoader.arabicMode) && (!LanguageLoader.arabicShapingUnsupported) && (lineCount > 1)) {
			// Swaps pairs from both ends; with an odd count the middle line stays.
			for (int j = 0; j < lineCount / 2; j++) {
				if (lineCount - 1 - j != j) {
					String acum = FontManager.lines[(lineCount - 1 - j)];
					FontManager.lines[(lineCount - 1 - j)] = FontManager.lines[j];
					FontManager.lines[j] = acum;
				}
			}
		}
		FontManager.lineCount = lineCount;
		return lineCount;
	}

	/**
	 * Zeroes only loadedFlags, so every font draws with its typeface until restoreLoadFlags copies
	 * savedFlags back.
	 */
	public static void clearLoadFlags() {
		for (int i = 0; i < fontCount; i++) {
			loadedFlags[i] = 0;
		}
	}

	/**
	 * Only the first char is tested; later chars missing from the charset draw as the fallback
	 * glyph from glyphIndex.
	 */
	private static boolean canDrawWithFont(int fontId, String str) {
		char c = str.charAt(0);

		return (loadedFlags[(fontId)] == 1) && (charSets[(fontId)].indexOf(c) != -1);
	}

	/**
	 * Reads the glyph sheet and the .dat layout for one font and returns false if either is
	 * missing or short. Both files are first tried with the resolution suffix; if the suffixed
	 * image fails, both fall back to the unsuffixed names.
	 */
	private static boolean loadFontData(int fontIndex) {
		boolean status = false;
		String suffix = "-" + AppState.suffixes[(AppState.resolutionIndex)][0];
		try {
			try {
				glyphImages[(fontIndex)][0] = Image.loadImage("/" + fontNames[(fontIndex)] + suffix + ".png");
			} catch (Exception e) {
				suffix = "";
				if (null == glyphImages[(fontIndex)][0]) {
					glyphImages[(fontIndex)][0] = Image
							.loadImage("/" + fontNames[(fontIndex)] + ".png");
				}
			}
			System.gc();

			DataInputStream in = new DataInputStream(
					AppState.openStream("/" + fontNames[(fontIndex)] + suffix + ".dat"));


			// A leading count n is followed by 2n bytes, which are skipped.
			in.skipBytes(in.readByte() * 2);

			short ss = 0;

			// Layout in order: charset chars, row offset lists, row metric lists, three bytes, a
			// skipped short, style and colour, three flag bytes, two colours, then advance and
			// bearing pairs.
			charSets[(fontIndex)] = "";
			ss = in.readShort();
			for (int j = 0; j < ss; j++) {
				charSets[(fontIndex)] = (charSets[(fontIndex)] + String.valueOf(in.readChar()));
			}

			ss = in.readShort();
			rowOffsets[(fontIndex)] = new short[ss][];
			for (int j = 0; j < ss; j++) {
				short ns = in.readShort();
				rowOffsets[(fontIndex)][j] = new short[ns];
				for (int k = 0; k < ns; k++) {
					rowOffsets[(fontIndex)][j][k] = in.readShort();
				}
			}

			ss = in.readShort();
			rowWidths[(fontIndex)] = new byte[ss][];
			for (int j = 0; j < ss; j++) {
				short us = in.readShort();
				rowWidths[(fontIndex)][j] = new byte[us];
				for (int k = 0; k < us; k++) {
					rowWidths[(fontIndex)][j][k] = in.readByte();
				}
			}

			letterSpacing[(fontIndex)] = in.readByte();
			// accentShift is a single static field, so the last font loaded sets it for every
			// font.
			accentShift = in.readByte();
			lineHeight[(fontIndex)] = in.readByte();

			in.readShort();


			DebugConsole.reset();


			// The size index is fixed per font rather than read from the file.
			if (fontIndex == 0) {
				fontParams[0][0] = 1;
			} else if (fontIndex == 1) {
				fontParams[1][0] = 0;
			}

			fontParams[(fontIndex)][1] = in.readByte();
			fontParams[(fontIndex)][2] = in.readInt();

			byte b1 = in.readByte();
			byte b2 = in.readByte();
			byte b3 = in.readByte();

			int outlineColor = in.readInt();
			int shadowColor = in.readInt();
			// A positive first flag enables the outline; OR with 0xFF000000 forces full alpha.
			if (b1 > 0) {
				outlineColors[(fontIndex)] = new int[3];
				outlineColors[(fontIndex)][0] = (outlineColor | 0xFF000000);
				outlineColors[(fontIndex)][1] = -1;
				outlineColors[(fontIndex)][2] = -1;
			}
			// A shadow needs both flags to be nonzero.
			if ((b2 != 0) && (b3 != 0)) {
				shadowColors[(fontIndex)] = new int[3];
				shadowColors[(fontIndex)][0] = (shadowColor | 0xFF000000);
				shadowColors[(fontIndex)][1] = 1;
				shadowColors[(fontIndex)][2] = 1;
			}
			ss = in.readShort();
			advances[(fontIndex)] = new byte[ss];
			leftBearings[(fontIndex)] = new byte[ss];

			for (int j = 0; j < ss; j++) {
				advances[(fontIndex)][j] = in.readByte();
				leftBearings[(fontIndex)][j] = in.readByte();
			}

			DebugConsole.reset();


			in.close();
			
			status = true;
		} catch (Exception e) {
			Log.e("ERROR", "No existe la fuente grafica: " + fontNames[(fontIndex)]);
		}
		return status;
	}

	/**
	 * Reads only the .syf style, colour and effect flags, so the font draws with its typeface. A
	 * suffixed file with no bytes available is replaced by the unsuffixed one.
	 */
	private static boolean loadFontMetadata(int fontIndex) {
		try {
			DataInputStream in = new DataInputStream(AppState.openStream("/" + fontNames[(fontIndex)] + "-" + AppState.suffixes[(AppState.resolutionIndex)][0] + ".syf"));
			if (0 == in.available()) {
				in.close();
				in = new DataInputStream(AppState.openStream("/" + fontNames[(fontIndex)] + ".syf"));
			}
			in.readShort();
			if (fontIndex == 0) {
				fontParams[0][0] = 1;
			} else if (fontIndex == 1) {
				fontParams[1][0] = 0;
			}

			fontParams[(fontIndex)][1] = in.readByte();
			fontParams[(fontIndex)][2] = in.readInt();
			byte b1 = in.readByte();
			byte b2 = in.readByte();
			byte b3 = in.readByte();
			int outlineColor = in.readInt();
			int shadowColor = in.readInt();
			if (b1 > 0) {
				outlineColors[(fontIndex)] = new int[3];
				outlineColors[(fontIndex)][0] = (outlineColor | 0xFF000000);
				// Outline width follows scaleY, for example 5 on a 480-pixel-wide screen.
				outlineColors[(fontIndex)][1] = scaleY;
				outlineColors[(fontIndex)][2] = scaleY;
			}
			if ((b2 != 0) && (b3 != 0)) {
				// Each shadow entry is 2 when an outline is on and 1 otherwise, or -1 when its
				// flag is negative.
				int colorExt = b1 > 0 ? 2 : 1;
				shadowColors[(fontIndex)] = new int[3];
				shadowColors[(fontIndex)][0] = (shadowColor | 0xFF000000);
				shadowColors[(fontIndex)][1] = b2 > 0 ? colorExt : -1;
				shadowColors[(fontIndex)][2] = b3 > 0 ? colorExt : -1;
			}
			in.close();
			return true;
		} catch (Exception e) {
			// A failed read sets the text colour to -1 and returns false; loadFont still builds
			// the typeface.
			fontParams[(fontIndex)][2] = -1;
			e.printStackTrace();
		}
		return false;
	}
}
