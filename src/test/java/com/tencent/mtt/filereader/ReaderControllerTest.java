/*
 * Drives ReaderController through its public commands. Each test writes a file into the cache dir,
 * asks the controller to prepare a reader for the extension, and opens the file with a params
 * bundle. The test then idles the main looper so loading finishes, and reads the shown text or the
 * search spans. Reader events land in a list, and search results (event 5042) are kept as the last
 * result bundle.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.env.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderControllerTest {
	Activity activity;
	/**
	 * Event ids in the order the callback receives them; the tests check for them by value, such
	 * as 5030 after opening and 5001 after a tap.
	 */
	ArrayList<Integer> events = new ArrayList<Integer>();
	Bundle lastResult;
	ReaderController reader;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.initialize(activity);
		ResourceLoader.loadResourceApk(activity, System.getProperty("miniqb.res"));
		reader = new ReaderController(activity, new ReaderController.Callback() {
			public void onReaderEvent(Integer id, Object data, Object extras) {
				events.add(id);
				// Only event 5042 carries a Bundle, holding the "total", "curIdx" and
				// "isSearchFinished" keys read by the search tests.
				if (id.intValue() == 5042) {
					lastResult = (Bundle) data;
				}
			}
		});
		// The controller is attached to the activity so its views are laid out and can take
		// clicks.
		activity.setContentView(reader);
	}

	/**
	 * Writes the bytes to the cache dir under this name and replaces any earlier file with that
	 * name.
	 */
	File writeFile(String name, byte[] bytes) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	/**
	 * prepareReader must accept the extension before openFile runs; the idle afterwards lets the
	 * asynchronous load finish before the test asserts.
	 */
	void open(File file, String ext) {
		assertTrue(reader.prepareReader(ext, false));
		Bundle params = new Bundle();
		params.putString("filePath", file.getPath());
		params.putString("fileExt", ext);
		reader.openFile(params, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first TextView in child order, or null when the tree has
	 * none.
	 */
	static TextView findText(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the highlight span whose colour is CURRENT_MATCH_COLOR and returns its start; -1 means
	 * no current match is highlighted.
	 */
	int currentMatchStart() {
		Spannable text = (Spannable) findText(reader).getText();
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
			if (span.getBackgroundColor() == ReaderController.CURRENT_MATCH_COLOR) {
				return text.getSpanStart(span);
			}
		}
		return -1;
	}

	@Test
	public void textFileIsShownAndSearched() throws Exception {
		// The body holds "Apple", "apple" and "APPLE", so a case-insensitive search for "apple"
		// should count 3; the Chinese word for apple does not match.
		String body = "Apple pie. An apple a day.\n苹果 and APPLE again";
		open(writeFile("a.txt", body.getBytes("UTF-8")), "txt");
		assertTrue(events.contains(5030));
		assertTrue(reader.isReaderReady());
		assertEquals(body, findText(reader).getText().toString());
		findText(reader).performClick();
		assertEquals(Integer.valueOf(5001), events.get(events.size() - 1));

		// Command 5038 starts a search. Results arrive asynchronously, hence the idle, and the
		// first match, "Apple" at 0, becomes current.
		reader.doCommand(5038, "apple", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lastResult.getInt("total"));
		assertEquals(0, lastResult.getInt("curIdx"));
		assertTrue(lastResult.getBoolean("isSearchFinished"));
		assertEquals(0, currentMatchStart());
		// 5039 steps to the second match: "Apple pie. An " is 14 characters, so "apple" starts at
		// 14.
		reader.doCommand(5039, null, null);
		assertEquals(body.indexOf("apple"), currentMatchStart());
		// Two 5040 steps from the second match must land on the third match, "APPLE".
		reader.doCommand(5040, null, null);
		reader.doCommand(5040, null, null);
		assertEquals(body.indexOf("APPLE"), currentMatchStart());

		// A search with no hits reports total 0 and removes the current-match highlight.
		reader.doCommand(5038, "banana", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lastResult.getInt("total"));
		assertEquals(-1, currentMatchStart());
	}

	@Test
	public void gbkTextIsDecoded() throws Exception {
		// The file holds GBK bytes rather than UTF-8, so the reader must detect the encoding to
		// show the original text.
		open(writeFile("b.log", "中文日志".getBytes("GBK")), "log");
		assertEquals("中文日志", findText(reader).getText().toString());
	}

	@Test
	public void documentGetsStandInWithNameAndSize() throws Exception {
		// A PDF of 2048 zero bytes is shown as a text placeholder: the file name, a newline, then
		// a size beginning with "2".
		open(writeFile("c.pdf", new byte[2048]), "pdf");
		assertEquals("PDFReader", ReaderController.readerType);
		assertTrue(findText(reader).getText().toString().startsWith("c.pdf\n2"));
		// Searching the placeholder finds nothing, even though its text contains "c".
		reader.doCommand(5038, "c", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lastResult.getInt("total"));
		assertTrue(events.contains(5030));
	}

	@Test
	public void sessionListsOpenedFilesNewestFirst() {
		ReaderSessionManager sessions = ReaderSessionManager.getInstance();
		sessions.getRecentFiles().clear(); // the singleton outlives other tests' opened files
		// Reopening a.txt moves it to the front without duplicating it. For the JSON entry,
		// filePath comes from "path" and originalPath keeps the whole string. The stored
		// ReadRecord_PATHS list is joined with "|", newest first.
		sessions.onFileOpened("/sdcard/a.txt");
		sessions.onFileOpened("{\"path\":\"/sdcard/b.pdf\",\"token\":\"t\"}");
		sessions.onFileOpened("/sdcard/a.txt");
		ArrayList<FSFileInfo> files = sessions.getRecentFiles();
		assertEquals("/sdcard/a.txt", files.get(0).filePath);
		assertEquals("/sdcard/b.pdf", files.get(1).filePath);
		assertEquals("{\"path\":\"/sdcard/b.pdf\",\"token\":\"t\"}", files.get(1).originalPath);
		assertEquals(2, files.size());
		assertEquals("/sdcard/a.txt|/sdcard/b.pdf",
				ReaderPrefs.getInstance().getString("ReadRecord_PATHS", ""));
	}
}
