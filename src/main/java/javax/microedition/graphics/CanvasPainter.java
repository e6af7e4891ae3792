package javax.microedition.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * J2ME-style drawing on an Android Canvas. Anchors use J2ME's bits; 0 means TOP | LEFT. Colours
 * are ARGB. A scale set by setScale or setFixedScale applies to later image draws.
 */
public final class CanvasPainter
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public Canvas canvas;
	public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	public Font font = Font.getDefault();
	private float scaleX = 1f, scaleY = 1f;
	/**
	 * The save level clipRect returns to before it sets a new clip.
	 */
	private final int baseSaveCount;
	private final Rect source = new Rect();
	private final Rect savedClip = new Rect();
	private final RectF target = new RectF();

	public CanvasPainter(Canvas canvas)
	{
		this.canvas = canvas;
		baseSaveCount = canvas.getSaveCount();
	}

	/**
	 * Remembers the clip; restore sets it back and may be called again, so a loop can narrow the
	 * clip and return to the remembered one each pass.
	 */
	public final void save()
	{
		canvas.getClipBounds(savedClip);
	}

	public final void restore()
	{
		clipRect(savedClip.left, savedClip.top, savedClip.width(), savedClip.height());
	}

	public final void setColor(int argb)
	{
		paint.setColor(argb);
	}

	public final void setColor(int red, int green, int blue)
	{
		paint.setColor(Color.rgb(red, green, blue));
	}

	public final void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	/**
	 * Mixes each ARGB channel: factor 0 gives from, 255 gives to.
	 */
	public static int blendColor(int from, int to, int factor)
	{
		int color = 0;

		for(int shift = 0; shift < 32; shift += 8)
		{
			int a = from >>> shift & 0xFF;
			int b = to >>> shift & 0xFF;
			color |= (a + (b - a) * factor / 255) << shift;
		}

		return color;
	}

	public final void setBlendedColor(int from, int to, int factor)
	{
		setColor(blendColor(from, to, factor));
	}

	/**
	 * Replaces the clip, as J2ME's setClip does. Android rejects a replacing clipRect, so the
	 * canvas goes back to its base save level and clips a fresh one.
	 */
	public final void clipRect(int x, int y, int width, int height)
	{
		canvas.restoreToCount(baseSaveCount);
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	public final void intersectClipRect(int x, int y, int width, int height)
	{
		canvas.clipRect(x, y, x + width, y + height);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * arcWidth and arcHeight are the corner diameters, so w = h = arc gives a circle.
	 */
	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		paint.setStyle(Paint.Style.FILL);
		target.set(x, y, x + width, y + height);
		canvas.drawRoundRect(target, arcWidth / 2f, arcHeight / 2f, paint);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public final void setShader(Shader shader)
	{
		paint.setShader(shader);
	}

	/**
	 * The font's paint becomes this painter's paint, so font.setColor colours what is drawn here.
	 */
	public final void setFont(Font font)
	{
		Typeface typeface = font.getTypeface();
		this.font = font;
		font.setPaint(paint);
		paint.setTypeface(typeface);
		applyFont();
	}

	private void applyFont()
	{
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getPixelSize());
		paint.setFakeBoldText(font.isBold());
		paint.setUnderlineText(font.isUnderlined());
	}

	public final void drawString(String str, int x, int y, int anchor)
	{
		applyFont();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int width = (int) paint.measureText(str);

		if((anchor & HCENTER) != 0)
			x -= width >> 1;
		else if((anchor & RIGHT) != 0)
			x -= width;

		// y becomes the baseline.
		if((anchor & BOTTOM) != 0)
			y -= metrics.descent;
		else if((anchor & VCENTER) != 0)
			y -= (metrics.ascent + metrics.descent) >> 1;
		else if((anchor & BASELINE) == 0)
			y -= metrics.ascent;

		canvas.drawText(str, x, y, paint);
	}

	public final void setScale(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * 256 is 1.0.
	 */
	public final void setFixedScale(int scaleX, int scaleY)
	{
		setScale(scaleX / 256f, scaleY / 256f);
	}

	private static int anchorX(int x, int width, int anchor)
	{
		if((anchor & HCENTER) != 0)
			return x - (width >> 1);

		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor)
	{
		if((anchor & VCENTER) != 0)
			return y - (height >> 1);

		return (anchor & BOTTOM) != 0 ? y - height : y;
	}

	public final void drawImage(Image image, int x, int y, int anchor)
	{
		if(scaleX == 1f && scaleY == 1f)
			canvas.drawBitmap(image.getBitmap(), anchorX(x, image.getWidth(), anchor), anchorY(y, image.getHeight(), anchor), paint);
		else
			drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
	}

	/**
	 * Draws the width x height region at (srcX, srcY), scaled about its anchor point. Transform 2
	 * (TRANS_MIRROR) flips it horizontally; 0 draws it as it is.
	 */
	public final void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
	{
		int drawWidth = (int) (width * scaleX);
		int drawHeight = (int) (height * scaleY);
		int left = anchorX(x, drawWidth, anchor);
		int top = anchorY(y, drawHeight, anchor);

		source.set(srcX, srcY, srcX + width, srcY + height);
		target.set(left, top, left + drawWidth, top + drawHeight);

		if(transform == 2)
		{
			canvas.save();
			canvas.scale(-1f, 1f, target.centerX(), target.centerY());
			canvas.drawBitmap(image.getBitmap(), source, target, paint);
			canvas.restore();
		}
		else
		{
			canvas.drawBitmap(image.getBitmap(), source, target, paint);
		}
	}
}
