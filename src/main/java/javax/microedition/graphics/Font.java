/*
 * Models a font by face, style bits and a size code, mapping the size code to one of three pixel
 * sizes scaled by screen density. The measuring methods set size, fake bold and underline on the
 * font's own Paint before each measurement, so a Paint swapped in by setPaint is configured before
 * use.
 */
package javax.microedition.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.AppState;

public final class Font
{
	/**
	 * Indexed by AppState.densityIndex, which must be 0 to 4; for example, index 2 scales the
	 * medium 26 to 39 pixels.
	 */
	private static final float[] fontScales = {0.75f, 1.0f, 1.5f, 2.0f, 2.0f};
	private static final float smallSize = 18f * fontScales[AppState.densityIndex];
	private static final float mediumSize = 26f * fontScales[AppState.densityIndex];
	private static final float largeSize = 34f * fontScales[AppState.densityIndex];

	/**
	 * The cast to int truncates: 18 times 0.75 is 13.5, which gives a small size of 13.
	 */
	private static int[] sizes = {(int)smallSize, (int)mediumSize, (int)largeSize};
	/**
	 * Face 0, style 0 and size 8, which falls to the small pixel size.
	 */
	private static Font defaultFont = new Font(0, 0, 8);

	private int face;
	private int style;
	private int size;
	private int pixelSize;
	private Paint paint;
	
	private Font(int face, int style, int size)
	{
		this.face = face;
		this.style = style;
		this.size = size;

		// Size code 0 picks medium and 16 picks large; any other value, including 8, keeps small.
		pixelSize = sizes[0];

		// medium
		if(this.size == 0)
			pixelSize = sizes[1];

		// large
		if(this.size == 16)
			pixelSize = sizes[2];

		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public static Font create(int face, int style, int size)
	{
		return new Font(face, style, size);
	}    
	
	public static Font getDefault()
	{
		return defaultFont;
	}

	public final int stringWidth(String str)
	{
		paint.setTextSize(pixelSize);
		paint.setFakeBoldText(isBold());
		paint.setUnderlineText(isUnderlined());
		return (int)paint.measureText(str);
	}

	public final Typeface getTypeface()
	{
		return paint.getTypeface();
	}

	public final void setColor(int color)
	{
		paint.setColor(color);
	}

	public final void setPaint(final Paint paint)
	{
		this.paint = paint;
		this.paint.setAntiAlias(true);
	}

	public final void setTypeface(Typeface typeface)
	{
		paint.setTypeface(typeface);
	}

	public final boolean isBold()
	{
		boolean returnBool = false;

		// Style bit 1 is bold and bit 4 is underlined; other bits are ignored here.
		if((this.style & 1) != 0)
			returnBool = true;

		return returnBool;
	}

	public final boolean isUnderlined()
	{
		boolean returnBool = false;

		if((this.style & 4) != 0)
			returnBool = true;

		return returnBool;
	}

	public final int getPixelSize()
	{
		return pixelSize;
	}
	
	public final int getAscent()
	{		
		paint.setTextSize(pixelSize);
		paint.setFakeBoldText(isBold());
		paint.setUnderlineText(isUnderlined());
		// Paint's ascent is negative above the baseline, so it is negated into a positive pixel
		// count.
		return (int)(-paint.ascent());
	}    
}
