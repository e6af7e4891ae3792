package javax.microedition;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Robolectric never loads javax.* classes in its sandbox, so the layer would meet the plain
 * android-all classes. This loader defines the layer (and the test bodies beside it) afresh on top
 * of the sandbox, so they see Robolectric's Android. Each instance starts with fresh static state.
 */
public final class InSandbox extends ClassLoader
{
	private InSandbox()
	{
		super(Thread.currentThread().getContextClassLoader());
	}

	/**
	 * Runs the public Callable class body, with a no-argument constructor, in a fresh loader.
	 */
	public static void call(String body) throws Exception
	{
		((Callable<?>) new InSandbox().loadClass(body).getDeclaredConstructor().newInstance()).call();
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		if(!name.startsWith("javax.microedition.") || name.equals(InSandbox.class.getName()))
			return super.loadClass(name, resolve);

		synchronized(getClassLoadingLock(name))
		{
			Class<?> loaded = findLoadedClass(name);

			if(loaded == null)
			{
				try(InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class"))
				{
					if(in == null)
						throw new ClassNotFoundException(name);

					byte[] code = in.readAllBytes();
					loaded = defineClass(name, code, 0, code.length);
				}
				catch(IOException e)
				{
					throw new ClassNotFoundException(name, e);
				}
			}

			return loaded;
		}
	}
}
