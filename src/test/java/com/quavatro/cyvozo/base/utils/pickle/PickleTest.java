package com.quavatro.cyvozo.base.utils.pickle;

import com.quavatro.cyvozo.base.utils.pickle.impl.FileStorage;
import com.quavatro.cyvozo.base.utils.pickle.impl.ObjectConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A file pickle (as the red dot cache builds it) gives back what was put under a key, from a new
 * Pickle on the same folder too; a null value or unreadable text reads as nothing.
 */
public class PickleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static class Dot {
		String id;
		int count;
	}

	private Pickle open(File dir) {
		return new PickleBuilder().setStorage(new FileStorage(dir)).setConverter(new ObjectConverter()).build();
	}

	@Test
	public void valuesSurviveANewPickleOnTheSameFolder() throws Exception {
		File dir = folder.newFolder("pickle");
		Dot dot = new Dot();
		dot.id = "tab/me";
		dot.count = 3;
		open(dir).put("tab/me", dot);

		Dot back = open(dir).get("tab/me", Dot.class);
		assertEquals("tab/me", back.id);
		assertEquals(3, back.count);

		open(dir).put("tab/me", null);
		assertNull(open(dir).get("tab/me", Dot.class));
	}

	@Test
	public void unreadableTextReadsAsNothing() throws Exception {
		File dir = folder.newFolder("broken");
		FileStorage storage = new FileStorage(dir);
		storage.write("k", "{not json");
		assertNull(open(dir).get("k", Dot.class));
		assertNull(open(dir).get("missing", Dot.class));
	}
}
