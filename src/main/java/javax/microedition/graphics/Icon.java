/*
 * Holds an Android Drawable in a public field, for use as an icon.
 */
package javax.microedition.graphics;

import android.graphics.drawable.Drawable;

public class Icon
{
	public Drawable drawable;
}
