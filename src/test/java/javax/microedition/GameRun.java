package javax.microedition;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.Midlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;

import server.AnalyticsServer;
import server.RankingServer;

/**
 * Starts the game as a device would, with Robolectric as the host: it builds ActivityMain, hands the
 * game's surface a holder that draws into a bitmap, lets time pass while idling the main looper and
 * plays a script of taps and keys. Run: mvn test -Dtest=GameRun -Dscript=FILE [-Dout=DIR] [-Ddata=DIR].
 * Script lines: "wait MS", "tap X Y" (game pixels), "drag X1 Y1 X2 Y2", "key CODE", "menu LABEL" (the
 * MENU key's options menu, picking that item), "shot NAME", "state" (logs the game state); "#" starts
 * a comment. The app's data dir is copied from and back to -Ddata (default target/run/data), all but the
 * ranking stand-in's own file there, so a second run starts as the app does after a restart.
 */
@RunWith(LayerTestRunner.class)
public class GameRun
{
	static final class BitmapHolder implements SurfaceHolder
	{
		final Bitmap bitmap;
		final Canvas canvas;
		/** The last posted frame: a shot taken while the game thread paints would show half a frame. */
		final Bitmap shown;

		BitmapHolder(int width, int height)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Robolectric's bitmap canvas fails on images that stick out; a surface trims them.
			canvas = new Canvas(bitmap)
			{
				@Override
				public void drawBitmap(Bitmap image, float left, float top, Paint paint)
				{
					int x = (int) left, y = (int) top, x0 = Math.max(0, -x), y0 = Math.max(0, -y);
					int w = Math.min(image.getWidth(), bitmap.getWidth() - x) - x0, h = Math.min(image.getHeight(), bitmap.getHeight() - y) - y0;
					if(w > 0 && h > 0)
						super.drawBitmap(w == image.getWidth() && h == image.getHeight() ? image : Bitmap.createBitmap(image, x0, y0, w, h), x + x0, y + y0, paint);
				}
			};
		}

		public Canvas lockCanvas()
		{
			return canvas;
		}

		public Canvas lockCanvas(Rect dirty)
		{
			return lockCanvas();
		}

		/** Keeps the finished frame; Robolectric's own canvas keeps a history of every draw, cleared here. */
		public void unlockCanvasAndPost(Canvas canvas)
		{
			synchronized(shown)
			{
				new Canvas(shown).drawBitmap(bitmap, 0, 0, null);
			}
			if(Shadow.extract(canvas) instanceof ShadowLegacyCanvas)
			{
				((ShadowLegacyCanvas) Shadow.extract(canvas)).resetCanvasHistory();
				((ShadowLegacyBitmap) Shadow.extract(bitmap)).setDescription("");
				((ShadowLegacyBitmap) Shadow.extract(shown)).setDescription("");
			}
		}

		public void addCallback(Callback callback)
		{
		}

		public void removeCallback(Callback callback)
		{
		}

		public boolean isCreating()
		{
			return false;
		}

		public void setType(int type)
		{
		}

		public void setFixedSize(int width, int height)
		{
		}

		public void setSizeFromLayout()
		{
		}

		public void setFormat(int format)
		{
		}

		public void setKeepScreenOn(boolean screenOn)
		{
		}

		public Surface getSurface()
		{
			return null;
		}

		public Rect getSurfaceFrame()
		{
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	static BitmapHolder holder;
	static final String RANKING_STATE = "ranking-server";

	/** Builds ActivityMain and gives the game's surface its holder once startApp has made it. */
	public static ActivityController<ActivityMain> start()
	{
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		holder = new BitmapHolder(AppState.getScreenWidth(), AppState.getScreenHeight());
		Midlet.ms_vMain.surface.surfaceCreated(holder);
		return controller;
	}

	/**
	 * Lets ms pass in 20 ms steps: the game thread runs on the real clock, the main looper on
	 * Robolectric's, so both move on together.
	 */
	public static void pass(long ms) throws InterruptedException
	{
		for(long t = 0; t < ms; t += 20)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Ends the game thread, as the game's own exit does. */
	public static void stop() throws InterruptedException
	{
		BubbleGame.exitRequested = true;
		Midlet.ms_vThread.join(5000);
	}

	/** Lets time pass until the game is in the state and has set it up, for at most ms; returns whether it got there. */
	public static boolean until(int state, long ms) throws InterruptedException
	{
		for(long t = 0; t < ms && !in(state); t += 100)
			pass(100);
		return in(state);
	}

	/** The state has run its set-up and a first frame (BubbleGame counts frames from the switch). */
	static boolean in(int state)
	{
		return BubbleGame.state == state && BubbleGame.stateFrames > 0;
	}

	/** Taps (x, y) every half second until the game is in the state, for at most ms. */
	public static boolean tapUntil(int x, int y, int state, long ms) throws InterruptedException
	{
		for(long t = 0; t < ms && !in(state); t += 700)
		{
			tap(x, y);
			until(state, 500);
		}
		return in(state);
	}

	static MotionEvent touch(int action, int x, int y)
	{
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x / AppState.scaleX, y / AppState.scaleY, 0);
	}

	/** Presses and releases at game pixel (x, y), as a finger on the view would. */
	public static void tap(int x, int y) throws InterruptedException
	{
		Midlet.ms_vMain.surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		pass(100);
		Midlet.ms_vMain.surface.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		pass(100);
	}

	public static void drag(int x1, int y1, int x2, int y2) throws InterruptedException
	{
		Midlet.ms_vMain.surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x1, y1));
		for(int i = 1; i <= 5; i++)
		{
			pass(40);
			Midlet.ms_vMain.surface.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5));
		}
		pass(40);
		Midlet.ms_vMain.surface.onTouchEvent(touch(MotionEvent.ACTION_UP, x2, y2));
		pass(100);
	}

	public static void key(int code) throws InterruptedException
	{
		Midlet.ms_vMain.surface.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		pass(100);
		Midlet.ms_vMain.surface.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		pass(100);
	}

	static void copy(Path from, Path to) throws Exception
	{
		if(!Files.isDirectory(from))
			return;
		try(Stream<Path> paths = Files.walk(from))
		{
			for(Path p : (Iterable<Path>) paths::iterator)
			{
				String relative = from.relativize(p).toString();
				if(relative.equals(RANKING_STATE))
					continue;
				Path target = to.resolve(relative);
				if(Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	static String post(String url, String form) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.ISO_8859_1));
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/** A ranking server has other players on it: five submit their scores, as the game would. */
	static void otherPlayers(String url) throws Exception
	{
		String code = post(url + "/getInstallationCode", "gamecode=sweetandbubbleads_001&gameversion=1.0&language=english&totalgames=0&family=renrolia&firstexecutiondate=2026-01-01+10:00:00")
				.replaceAll(".*\"installationcode\":\"(\\d+)\".*", "$1");
		String[] names = {"ALICE", "BRUNO", "CARLA", "DIEGO", "ELENA"};
		for(int i = 0; i < names.length; i++)
			post(url + "/addOnlineScore", "installationcode=" + code + "&gamecode=sweetandbubbleads_001&name=" + names[i] + "&avatar=2000000" + i
					+ "&totalgames=1&bestscoretable1=" + (1000 * (i + 1)) + "&bestscoretable2=" + (800 * (i + 1)) + "&language=english");
	}

	@Test
	public void run() throws Exception
	{
		File out = new File(System.getProperty("out", "target/run"));
		Path data = new File(System.getProperty("data", new File(out, "data").getPath())).toPath();
		out.mkdirs();
		data.toFile().mkdirs();
		File rankingState = new File(data.toFile(), RANKING_STATE);
		boolean fresh = !rankingState.exists();
		RankingServer ranking = RankingServer.start(0, rankingState);
		System.setProperty("raltator.url", ranking.getUrl());
		if(fresh)
			otherPlayers(ranking.getUrl());
		AnalyticsServer analytics = AnalyticsServer.start(0);
		System.setProperty("analytics.opx.baseurl", analytics.getOpxBaseUrl());
		Path appData = org.robolectric.RuntimeEnvironment.getApplication().getDataDir().toPath();
		copy(data, appData);

		try(PrintWriter log = new PrintWriter(new FileWriter(new File(out, "log.txt"))))
		{
			ActivityController<ActivityMain> controller = start();
			List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath());
			for(String line : lines)
			{
				String[] w = line.trim().split("\\s+");
				if(w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				log.println("> " + line.trim() + "   (state " + BubbleGame.state + ")");
				switch(w[0])
				{
					case "wait": pass(Long.parseLong(w[1])); break;
					case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
					case "drag": drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
					case "key": key(Integer.parseInt(w[1])); break;
					case "state": log.println("state " + BubbleGame.state); break;
					case "menu":
						// The MENU key opens the Activity's options menu; this picks the item so labelled.
						Menu menu = new RoboMenu(controller.get());
						controller.get().onCreateOptionsMenu(menu);
						for(int i = 0; i < menu.size(); i++)
							if(menu.getItem(i).getTitle().toString().equals(w[1]))
								((RoboMenuItem) menu.getItem(i)).click();
						pass(200);
						log.println("finishing " + controller.get().isFinishing());
						break;
					case "shot":
						try(FileOutputStream png = new FileOutputStream(new File(out, w[1] + ".png")))
						{
							synchronized(holder.shown)
							{
								holder.shown.compress(Bitmap.CompressFormat.PNG, 100, png);
							}
						}
						break;
					default: throw new IllegalArgumentException("unknown script line: " + line);
				}
			}
			log.println("analytics events: " + analytics.getEvents());
			for(ShadowLog.LogItem item : ShadowLog.getLogs())
				log.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
			controller.pause().stop();
			copy(appData, data);
			stop();
		}
		finally
		{
			ranking.stop();
			analytics.stop();
		}
	}
}
