package javax.microedition;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes in its sandbox, so the J2ME layer (and the game above it)
 * would meet the plain android-all classes. This runner has the sandbox load javax.microedition too,
 * and gives each test a sandbox of its own, so each starts with the game's statics fresh, as a new
 * process would.
 */
public class LayerTestRunner extends RobolectricTestRunner
{
	public LayerTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
		{
			@Override
			public boolean shouldAcquire(String name)
			{
				return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")) || super.shouldAcquire(name);
			}

			@Override
			public boolean equals(Object other)
			{
				return this == other;
			}

			@Override
			public int hashCode()
			{
				return System.identityHashCode(this);
			}
		};
	}
}
