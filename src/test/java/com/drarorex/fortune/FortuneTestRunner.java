package com.drarorex.fortune;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import api.ApiServer;

/**
 * Runs the app as Android would, against the API stand-in started once per JVM on a free loopback
 * port. Before each test the stand-in's data and the app's process-wide singletons are reset, as a
 * new app process would find them.
 */
public class FortuneTestRunner extends RobolectricTestRunner {
	/**
	 * One server serves every test in the JVM. Its data is reset before each test, not restarted.
	 */
	public static final ApiServer SERVER;
	static {
		try {
			// Port 0 lets the system choose a free port.
			SERVER = ApiServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Must be set before any app code reads "fortune.api". This static block runs when the
		// runner class loads, before the first test.
		System.setProperty("fortune.api", "http://127.0.0.1:" + SERVER.getPort() + "/api/");
	}

	/** Singletons whose instances live in static fields of their own type. */
	private static final String[] SINGLETONS = { "com.drarorex.fortune.core.FortuneApi",
			"com.drarorex.fortune.service.UserService", "com.drarorex.fortune.service.DiscountService",
			"com.drarorex.fortune.cache.ImageCacheManager", "com.drarorex.fortune.utils.DatabaseHelper",
			"com.drarorex.fortune.GameActivity" };

	public FortuneTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the stand-in server lives outside the sandbox, shared by the runner and the tests
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("api.").doNotAcquireClass(FortuneTestRunner.class.getName()).build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
			throws Throwable {
		// Fresh seed data for each test.
		SERVER.reset();
		ClassLoader loader = sandbox.getRobolectricClassLoader();
		for (String name : SINGLETONS) {
			// Loaded through the sandbox's loader, because those are the classes the test actually
			// uses.
			Class<?> type = loader.loadClass(name);
			for (Field field : type.getDeclaredFields()) {
				// Only non-final static fields of the class's own type are cleared. Other statics
				// keep their values.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		Class<?> application = loader.loadClass("com.drarorex.fortune.FortuneApplication");
		((Collection<?>) application.getField("activityList").get(null)).clear();
		// the bus outlives activities that never unregister: drop the last test's subscribers
		Object bus = loader.loadClass("com.drarorex.fortune.event.FortuneBus").getField("main").get(null);
		// Walks up the bus's superclasses, since its subscriber maps may be declared in a parent
		// class.
		for (Class<?> type = bus.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Map.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					((Map<?, ?>) field.get(bus)).clear();
				}
			}
		}
		// Called last, so the test starts from the reset state.
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
