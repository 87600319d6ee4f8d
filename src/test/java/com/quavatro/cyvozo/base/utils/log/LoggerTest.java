/*
 * Exercises Logger's message formatting and its recording path under Robolectric. The export test
 * runs in a fixed order: set the app context, init the logger, record two lines, then export and
 * wait on a latch for the callback that hands over the zip. readAll joins that zip's entries as
 * UTF-8 text. The test then sends a "log" command to Recorder and waits until one of three
 * callbacks fires, expecting a file.
 */
package com.quavatro.cyvozo.base.utils.log;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.log.recorder.FileAppender;
import com.quavatro.cyvozo.base.utils.log.recorder.LogRecorder;
import com.quavatro.cyvozo.base.utils.log.recorder.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Messages fill their %s places (or get the args appended when they don't fit), and recorded
 * lines end up in the zip that an export or a "log" command hands over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

	@Test
	public void formatFillsPlacesOrAppendsArgs() {
		assertEquals("net apn:wifi", Logger.format("net apn:%s", "wifi"));
		// The message has no %s place, so the argument is appended in brackets after it.
		assertEquals("initUMeng [initUMeng:store]", Logger.format("initUMeng", "initUMeng:store"));
		// With no arguments, a lone % leaves the text unchanged.
		assertEquals("100% done", Logger.format("100% done"));
		// %d is not a place the formatter fills, so "x" is appended rather than inserted.
		assertEquals("rate %d [x]", Logger.format("rate %d", "x"));
	}

	@Test
	public void recordedLinesAreExported() throws Exception {
		AppContexts.setAppContext(RuntimeEnvironment.getApplication());
		Logger.init();
		// The first flag decides whether the line is recorded: true here and false below, which
		// the zip contents confirm. With 42 filled in, this line reads "enter room 42".
		Logger.infoRecord(true, "enter room %s", 42);
		Logger.infoRecord(false, "not kept");

		final AtomicReference<File> zipped = new AtomicReference<>();
		final CountDownLatch done = new CountDownLatch(1);
		Logger.exportLogs(new LogRecorder.ExportCallback() {
			@Override
			public void onExported(File file) {
				zipped.set(file);
				done.countDown();
			}
		});
		// Export reports through a callback, so the latch holds the test until it runs and fails
		// after five seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotNull(zipped.get());
		String text = readAll(zipped.get());
		assertTrue(text, text.contains("enter room 42"));
		assertTrue(text, !text.contains("not kept"));

		final AtomicReference<Object> answer = new AtomicReference<>();
		final CountDownLatch commandDone = new CountDownLatch(1);
		// Every callback stores what it got and releases the latch. A result string or an error
		// also ends the wait, but then fails the instanceof check with that value printed as the
		// message.
		Recorder.handleCommand("{\"cmd\":\"log\"}", new FileAppender.Callback() {
			@Override
			public void onFileCreated(File file) {
				answer.set(file);
				commandDone.countDown();
			}

			@Override
			public void onResult(String info) {
				answer.set(info);
				commandDone.countDown();
			}

			@Override
			public void onError(Exception e) {
				answer.set(e);
				commandDone.countDown();
			}
		});
		assertTrue(commandDone.await(5, TimeUnit.SECONDS));
		assertTrue(String.valueOf(answer.get()), answer.get() instanceof File);
	}

	/**
	 * Concatenates the text of all entries in the zip, so the contains checks don't depend on
	 * which entry holds the line.
	 */
	private static String readAll(File zip) throws Exception {
		StringBuilder text = new StringBuilder();
		ZipFile file = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				java.io.InputStream in = file.getInputStream(entry);
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					text.append(new String(buffer, 0, read, "UTF-8"));
				}
				in.close();
			}
		} finally {
			file.close();
		}
		return text.toString();
	}
}
