package javax.microedition.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.AppState;

/**
 * An image around an Android Bitmap. Images made blank or from pixels are mutable: getCanvas
 * draws into them.
 */
public final class Image
{
	private final Bitmap bitmap;
	private CanvasPainter painter;

	public Image(int width, int height)
	{
		this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	private Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public static Image create(int width, int height)
	{
		return new Image(width, height);
	}

	public static Image createImage(Bitmap bitmap)
	{
		return new Image(bitmap);
	}

	/**
	 * argb holds width * height pixels, row by row; alpha is kept.
	 */
	public static Image createRGBImage(int[] argb, int width, int height)
	{
		Image image = new Image(width, height);
		image.bitmap.setPixels(argb, 0, width, 0, 0, width, height);
		return image;
	}

	/**
	 * Loads a resource such as "/x.png" through AppState.openStream.
	 */
	public static Image loadImage(String path) throws IOException
	{
		InputStream in = AppState.openStream(path);

		if(in == null)
			throw new IOException("Resource not found: " + path);

		try
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			if(bitmap == null)
				throw new IOException("Not an image: " + path);

			return new Image(bitmap);
		}
		finally
		{
			in.close();
		}
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}

	/**
	 * Half the height: the height of one band in images that stack two states.
	 */
	public int getBaselineRow()
	{
		return bitmap.getHeight() >> 1;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * A painter that draws into this image; the same one on every call.
	 */
	public CanvasPainter getCanvas()
	{
		if(painter == null)
			painter = new CanvasPainter(new Canvas(bitmap));

		return painter;
	}

	/**
	 * Copies the width x height pixels from the top left corner into buffer, scanLength apart per
	 * row.
	 */
	public void getRGB(int[] buffer, int scanLength, int width, int height)
	{
		bitmap.getPixels(buffer, 0, scanLength, 0, 0, width, height);
	}
}
