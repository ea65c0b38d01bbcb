package com.bradanor.sjt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend replacement once per JVM, resets its data, reads its SMS codes; waits for Volley's answers. */
public final class Server {
	static {
		try {
			backend.Backend.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Server() {
	}

	public static String get(String control) {
		try (InputStream in = new URL("http://" + System.getProperty("sjt.server.ip", "127.0.0.1") + "/_test/" + control).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Resets the server's data, and Glide: its engine outlives a test, while Robolectric drops the main looper's queued
	 * messages between tests, so a load whose answer was still queued would stay "running" and take later loads of the
	 * same picture with it. A new one is made at once: a late answer to an earlier test's screen can lay out its list as
	 * the next test starts, before its application knows the package that Glide reads its modules from.
	 */
	public static void reset() {
		get("reset");
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
		Glide.get(RuntimeEnvironment.getApplication());
	}

	public static String sms(String mobile) {
		return get("sms/" + mobile);
	}

	/**
	 * Runs the main looper until the condition holds (Volley answers arrive from its own threads); its clock moves on
	 * with the time waited, so delayed work (Volley's image hand-over) runs too.
	 */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
