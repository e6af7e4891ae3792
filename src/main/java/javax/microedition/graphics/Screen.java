package javax.microedition.graphics;

/**
 * A displayable built from Android views rather than drawn on a canvas.
 */
public abstract class Screen extends Displayable
{
}
