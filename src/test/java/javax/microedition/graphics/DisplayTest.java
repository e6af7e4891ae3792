package javax.microedition.graphics;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.renrolia.sweetandbubbleads.Midlet;

import javax.microedition.ActivityMain;
import javax.microedition.GameRun;
import javax.microedition.LayerTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LayerTestRunner.class)
public class DisplayTest
{
	@After
	public void endTheGame() throws Exception
	{
		GameRun.stop();
	}

	@Test
	public void setCurrentPutsTheCanvasOnScreen()
	{
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GameCanvas canvas = (GameCanvas) Midlet.ms_vDisplay.getCurrent();
		assertSame(Midlet.ms_vMain, canvas);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		assertSame(canvas.surface, layout.getChildAt(0));
		assertTrue(canvas.shown);
	}
}
