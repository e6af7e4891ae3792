package javax.microedition.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import javax.microedition.LayerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LayerTestRunner.class)
public class CanvasPainterTest
{
	private static final int RED = 0xFFFF0000;

	/**
	 * Draws a 2x2 red image at (4, 4) with the anchor; returns the top-left red pixel.
	 */
	private static String drawAt(int anchor)
	{
		Bitmap target = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		new CanvasPainter(new Canvas(target)).drawImage(Image.createRGBImage(new int[]{RED, RED, RED, RED}, 2, 2), 4, 4, anchor);

		for(int y = 0; y < 10; y++)
			for(int x = 0; x < 10; x++)
				if(target.getPixel(x, y) == RED)
					return x + "," + y;

		return "none";
	}

	@Test
	public void anchorBitsPlaceTheImage()
	{
		assertEquals("4,4", drawAt(0));
		assertEquals("4,4", drawAt(CanvasPainter.TOP | CanvasPainter.LEFT));
		assertEquals("3,3", drawAt(CanvasPainter.HCENTER | CanvasPainter.VCENTER));
		assertEquals("2,2", drawAt(CanvasPainter.RIGHT | CanvasPainter.BOTTOM));
		assertEquals("3,2", drawAt(CanvasPainter.HCENTER | CanvasPainter.BOTTOM));
	}
}
