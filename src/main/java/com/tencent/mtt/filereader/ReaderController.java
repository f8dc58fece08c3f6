/*
 * prepareReader picks readerType from the extension, and openFile then builds one page. Text files
 * get a scrolling spannable TextView, other files a centred name-and-size label, and the host's
 * note view can sit beneath either. The ready event is posted to the main looper, and doCommand
 * then drives find, reading colours, fullscreen and page jumps on that page. The search state
 * (matches, matchLength, currentMatch and one shared current-match span) lives in fields and is
 * reset by each search and by clearPage. destroy drops pending posts and the callback, so nothing
 * reaches the host afterwards.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.format.Formatter;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;

/**
 * The document view. Text formats are read and shown with find on the text; the other documents
 * (PDF, office, epub) need a renderer and get a plain page with the file's name and size. The
 * host talks to it through doCommand and hears back through Callback.onReaderEvent:
 * 5030 ready, 5042 search result {curIdx (0-based), total, isSearchFinished}, 5001/5002 show/hide
 * the bars on a tap (after asking 5000 whether they are animating), 5045 asks the title height.
 */
public class ReaderController extends FrameLayout {
	public interface Callback {
		void onReaderEvent(Integer id, Object data, Object extras);
	}

	/** "TXTReader", "PDFReader" or "MTTReader" (office formats), set by prepareReader. */
	public static String readerType = "";
	static int engineVersion = 0;

	static final int MATCH_COLOR = 0xffffeb3b;
	static final int CURRENT_MATCH_COLOR = 0xffff9632;
	/** Text files larger than this are shown up to this size. */
	static final int MAX_TEXT_BYTES = 4 * 1024 * 1024;

	private Callback callback;
	/**
	 * Posts run on the main thread, where the views live.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready = false;
	/**
	 * The reader's own record of the bars. It starts false, so the first tap asks the host to show
	 * them.
	 */
	private boolean barsShown = false;
	private boolean readingMode = false;
	private boolean fullscreen = false;
	private String fileExt;
	private String content;
	private ScrollView scrollView;
	private TextView textView;
	private View noteView;
	private final ArrayList<Integer> matches = new ArrayList<Integer>();
	private int matchLength = 0;
	private int currentMatch = 0;
	private final BackgroundColorSpan currentSpan = new BackgroundColorSpan(CURRENT_MATCH_COLOR);

	public ReaderController(Context context, Callback callback) {
		super(context);
		this.callback = callback;
	}

	/**
	 * Records the engine version the host was built against; it is reported with the ready event.
	 */
	public static void initialize(Context context, int version) {
		engineVersion = version;
	}

	/**
	 * Chooses the reader for the extension; false when the extension is not supported.
	 */
	public boolean prepareReader(String ext, boolean reload) {
		// An unsupported extension also clears readerType, while fileExt keeps its earlier value.
		if (!ReaderWizard.isSupportExt(ext)) {
			readerType = "";
			return false;
		}
		fileExt = ext;
		if (ReaderWizard.isTextFormat(ext)) {
			readerType = "TXTReader";
		} else if ("pdf".equalsIgnoreCase(ext)) {
			readerType = "PDFReader";
		} else {
			readerType = "MTTReader";
		}
		return true;
	}

	/**
	 * Keys of params: filePath, fileExt, set_content_view_height (px). noteView, when not null,
	 * is shown under the document.
	 */
	public void openFile(Bundle params, View noteView) {
		// Resets ready and removes the old page first, so a second openFile replaces the page
		// rather than stacking a new one.
		clearPage();
		String path = params.getString("filePath");
		// A fileExt in params overrides the one from prepareReader, and it decides below whether
		// the file is read as text.
		if (params.getString("fileExt") != null) {
			fileExt = params.getString("fileExt");
		}
		// A null path becomes "", which is not a file, so the label page is shown.
		File file = new File(path == null ? "" : path);
		Context context = getContext();
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		int height = params.getInt("set_content_view_height", -1);
		// A height of 0 or less, or none given, means fill the parent.
		addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height > 0 ? height : LayoutParams.MATCH_PARENT));

		Bundle titleInfo = new Bundle();
		// The question is answered synchronously: the host puts TitleHeight into the Bundle, and
		// the text gets that much extra top padding so its first line starts below the title bar.
		// It is 0 if the host sets nothing.
		sendEvent(5045, null, titleInfo);
		int topPadding = titleInfo.getInt("TitleHeight", 0);
		int side = UiUtils.dipToPx(16f);
		textView = new TextView(context);
		textView.setTextSize(16);
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleBars();
			}
		});
		// A text extension whose file is missing or is a directory falls through to the label
		// page; a missing file shows "0 B".
		if (ReaderWizard.isTextFormat(fileExt) && file.isFile()) {
			content = readText(file);
			// SPANNABLE makes getText return a Spannable, which search and showCurrentMatch cast
			// to.
			textView.setText(content, TextView.BufferType.SPANNABLE);
			textView.setPadding(side, topPadding + side, side, side);
			textView.setLineSpacing(0, 1.2f);
			scrollView = new ScrollView(context);
			scrollView.addView(textView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			page.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		} else {
			content = null;
			textView.setGravity(Gravity.CENTER);
			textView.setText(file.getName() + "\n"
					+ (file.isFile() ? Formatter.formatFileSize(context, file.length()) : "0 B"));
			page.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
		applyColors();
		this.noteView = noteView;
		if (noteView != null) {
			// A view can have only one parent, so the note view is detached from the previous page
			// to avoid an IllegalStateException on addView.
			if (noteView.getParent() instanceof ViewGroup) {
				((ViewGroup) noteView.getParent()).removeView(noteView);
			}
			page.addView(noteView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		ready = true;
		final Bundle info = new Bundle();
		info.putString("readerType", readerType);
		info.putString("fileExt", fileExt);
		info.putInt("version", engineVersion);
		handler.post(new Runnable() {
			public void run() {
				// Skipped if clearPage or destroy ran before the post; the info bundle carries
				// readerType, fileExt and engineVersion.
				if (ready) {
					sendEvent(5030, info, null);
				}
			}
		});
	}

	public void doCommand(Integer cmd, Object arg, Object result) {
		switch (cmd.intValue()) {
		case 58:
			// The host asks whether the reader reports scrolling itself
			// (extra_scroll_query_support); it does not, so the host toggles its bars on the
			// reader's taps (5001/5002).
			if (result instanceof Bundle) {
				((Bundle) result).putBoolean("extra_supported", false);
			}
			break;
		case 5038:
			// A non-String argument is treated like 5041 and only clears the marks.
			search(arg instanceof String ? (String) arg : null);
			break;
		case 5039:
			moveMatch(1);
			break;
		case 5040:
			moveMatch(-1);
			break;
		case 5041:
			search(null);
			break;
		case 5015:
			readingMode = !readingMode;
			applyColors();
			break;
		case 5035:
			fullscreen = !fullscreen;
			if (noteView != null) {
				// Only the note view reacts; the document page itself is left unchanged.
				noteView.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
			}
			break;
		case 307:
			// Ignored unless the Bundle has jumppage set to true; progress is read as a page
			// index.
			if (arg instanceof Bundle && ((Bundle) arg).getBoolean("jumppage")) {
				jumpToPage(((Bundle) arg).getInt("progress"));
			}
			break;
		default:
			break;
		}
	}

	public boolean isReaderReady() {
		return ready;
	}

	public void resize(int w, int h) {
		// Only has an effect once the view has layout params from its parent.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = w;
			lp.height = h;
			setLayoutParams(lp);
		}
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		clearPage();
		callback = null;
	}

	private void clearPage() {
		ready = false;
		removeAllViews();
		matches.clear();
		content = null;
		scrollView = null;
		textView = null;
		noteView = null;
	}

	private void sendEvent(int id, Object data, Object extras) {
		if (callback != null) {
			callback.onReaderEvent(id, data, extras);
		}
	}

	private void toggleBars() {
		Bundle state = new Bundle();
		sendEvent(5000, null, state);
		// A tap during the host's bar animation is ignored, so barsShown stays in step with what
		// the host shows.
		if (!state.getBoolean("is_bar_animating")) {
			barsShown = !barsShown;
			sendEvent(barsShown ? 5001 : 5002, null, null);
		}
	}

	/**
	 * Finds every case-insensitive, non-overlapping occurrence, marks them and selects the first.
	 * A null keyword clears the marks; a document without text has no matches.
	 */
	private void search(String keyword) {
		matches.clear();
		currentMatch = 0;
		if (content != null) {
			// Removes every BackgroundColorSpan, both the match marks and currentSpan.
			Spannable text = (Spannable) textView.getText();
			for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
				text.removeSpan(span);
			}
		}
		if (keyword == null) {
			return;
		}
		matchLength = keyword.length();
		Spannable text = content == null ? null : (Spannable) textView.getText();
		// An empty keyword gives matchLength 0 and no matches, but a result with total 0 is still
		// sent.
		for (int i = 0; text != null && matchLength > 0 && i + matchLength <= content.length(); i++) {
			if (content.regionMatches(true, i, keyword, 0, matchLength)) {
				matches.add(i);
				text.setSpan(new BackgroundColorSpan(MATCH_COLOR), i, i + matchLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Together with the loop's own i++, scanning resumes right after the match: "aaaa"
				// searched for "aa" gives matches at 0 and 2, never at 1.
				i += matchLength - 1;
			}
		}
		// currentMatch is 0 here, so the first match is highlighted and scrolled to, and curIdx
		// reports the same index.
		showCurrentMatch();
		final Bundle result = new Bundle();
		result.putInt("curIdx", 0);
		result.putInt("total", matches.size());
		result.putBoolean("isSearchFinished", true);
		// Answered after the call returns, as the find bar stores its keyword after asking.
		handler.post(new Runnable() {
			public void run() {
				sendEvent(5042, result, null);
			}
		});
	}

	/**
	 * Steps through the matches, wrapping at both ends, as the find bar's own count does.
	 */
	private void moveMatch(int step) {
		if (matches.isEmpty()) {
			return;
		}
		// Adding the size keeps the value non-negative. With 3 matches, a step of -1 from 0 gives
		// 2, and a step of +1 from 2 gives 0.
		currentMatch = (currentMatch + step + matches.size()) % matches.size();
		showCurrentMatch();
	}

	private void showCurrentMatch() {
		if (matches.isEmpty()) {
			return;
		}
		// Because the one currentSpan object is reused, setting it again moves the highlight:
		// setting an already-attached span updates its range instead of adding a second one.
		int start = matches.get(currentMatch).intValue();
		((Spannable) textView.getText()).setSpan(currentSpan, start, start + matchLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Layout layout = textView.getLayout();
		// Before the first layout pass, getLayout is null and no scroll happens.
		if (layout != null && scrollView != null) {
			int y = textView.getPaddingTop() + layout.getLineTop(layout.getLineForOffset(start));
			// The match's line is placed a third of the way down the visible height; near the top
			// of the text, max keeps the scroll from going negative.
			scrollView.scrollTo(0, Math.max(0, y - scrollView.getHeight() / 3));
		}
	}

	/**
	 * A page is one screen of the scrolled text; page 0 is the top.
	 */
	private void jumpToPage(int page) {
		if (scrollView != null && page >= 0) {
			// Example: page 2 in an 800 px scroll view scrolls to 1600, and ScrollView clamps
			// positions past the end of the text. Label pages have no scroll view, so nothing
			// happens.
			scrollView.scrollTo(0, page * scrollView.getHeight());
		}
	}

	private void applyColors() {
		// Before openFile there is no text view and no colour changes; openFile calls this again
		// once the view exists.
		if (textView != null) {
			int background = readingMode ? 0xfff5ecd9 : Color.WHITE;
			setBackgroundColor(background);
			textView.setTextColor(readingMode ? 0xff5b4636 : 0xff333333);
		}
	}

	/**
	 * UTF-8 when the bytes are valid UTF-8, otherwise GBK, the usual encoding of Chinese text.
	 */
	static String readText(File file) {
		byte[] bytes;
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of file, which ends the loop.
				while (out.size() < MAX_TEXT_BYTES && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				bytes = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any read failure gives empty text rather than an error.
			return "";
		}
		// A leading UTF-8 byte order mark is skipped before decoding.
		int offset = bytes.length >= 3 && bytes[0] == (byte) 0xef && bytes[1] == (byte) 0xbb
				&& bytes[2] == (byte) 0xbf ? 3 : 0;
		try {
			// REPORT makes invalid UTF-8 throw instead of inserting replacement characters, and
			// that throw is what sends the bytes to GBK.
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset)).toString();
		} catch (CharacterCodingException e) {
			// The GBK fallback decodes the whole array.
			return new String(bytes, Charset.forName("GBK"));
		}
	}
}
