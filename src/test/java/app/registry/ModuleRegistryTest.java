package app.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;

import app.errors.MessageException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The startup modules that the manifest's metadata names, created with their dependencies first. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest
{
	static final List<String> created = new ArrayList<>();

	/** A module that notes its creation under its name. */
	static class Module implements Initializer<String>
	{
		private final String name;
		private final List<Class<? extends Initializer<?>>> dependencies;

		@SafeVarargs
		Module(String name, Class<? extends Initializer<?>>... dependencies)
		{
			this.name = name;
			this.dependencies = Arrays.asList(dependencies);
		}

		@Override
		public String create(Context context)
		{
			created.add(name);
			return name;
		}

		@Override
		public List<Class<? extends Initializer<?>>> dependencies()
		{
			return dependencies;
		}
	}

	public static class Storage extends Module
	{
		public Storage()
		{
			super("storage");
		}
	}

	public static class Push extends Module
	{
		public Push()
		{
			super("push", Storage.class);
		}
	}

	public static class Loop extends Module
	{
		public Loop()
		{
			super("loop", Loop.class);
		}
	}

	@Test
	public void markedModulesAreCreatedOnceAfterTheirDependencies()
	{
		created.clear();
		Context context = RuntimeEnvironment.getApplication();
		Bundle metadata = new Bundle();
		String marker = context.getString(0x7f11009e);
		metadata.putString(Push.class.getName(), marker);
		metadata.putString(Storage.class.getName(), marker);
		metadata.putString(Loop.class.getName(), "something else");
		metadata.putString(String.class.getName(), marker);
		ModuleRegistry registry = new ModuleRegistry(context);

		registry.registerModules(metadata);

		assertEquals(Arrays.asList("storage", "push"), created);
		assertEquals("push", registry.components.get(Push.class));
		assertEquals(2, registry.moduleClasses.size());
	}

	@Test
	public void aModuleThatNeedsItselfIsRefused()
	{
		Context context = RuntimeEnvironment.getApplication();
		Bundle metadata = new Bundle();
		metadata.putString(Loop.class.getName(), context.getString(0x7f11009e));

		MessageException error = assertThrows(MessageException.class, () -> new ModuleRegistry(context).registerModules(metadata));
		assertTrue(error.getCause().getMessage().contains("Cycle detected"));
	}
}
