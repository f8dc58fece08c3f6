/*
 * Shows a document in a full-screen dialog, for a file given either as a plain path or as a JSON
 * string with "path", "ext" and "token" keys. The constructor reads caller parameters (menu data,
 * style, top bar color) and builds a paged ContentContainer. Its main page (id 101) holds a title
 * bar, the ReaderController view and an optional bottom bar. Outline, search, recent-files and
 * annotation pages are pushed with snapToNext and popped with snapToPrevious. The reader reports
 * through onReaderEvent with integer event ids, and the dialog drives it back with doCommand.
 * Upgrade prompts record a pending action that installListener runs when an install finishes.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.common.utils.LoginUtils;
import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.base.MiniQbController;
import com.tencent.mtt.miniqb.base.FeatureSwitches;
import com.tencent.mtt.miniqb.base.ui.menu.UpgradeMenuView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.UiHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.OpenWithCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.OpenWithDialog;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StorageUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadListener2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadManager2;
import com.tencent.mtt.miniqb.download.business.upgrade.DownloadParams;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.PageChangeListener;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileReaderView extends Dialog implements ReaderController.Callback {
	/**
	 * Lower-case extensions that isTextExtension matches after lower-casing its input.
	 * getBottomBarFlags gives these files no bottom bar buttons.
	 */
	private static final String[] TEXT_EXTENSIONS = { "ini", "log", "bat",
			"php", "js", "lrc" };
	Context hostContext;
	TitleBarView titleBar;
	LinearLayout contentLayout;
	FrameLayout rootLayout;
	private ReaderController readerController;
	/**
	 * Path or JSON string of the file shown now; changeFile replaces it. Every helper below takes
	 * either form and extracts the real path and extension itself.
	 */
	private String filePath;
	/**
	 * Set to 48dp in initViews. It is used for the title bar, for top-margin layout and as the
	 * height answered to reader events 5045 and 5047.
	 */
	private int titleBarHeight;
	/**
	 * Sub-directory created under the temp root by getTempDirPath and handed to the reader as
	 * "tempPath".
	 */
	private final String tempDirName;
	/**
	 * Temp root used when StorageUtils reports an sdcard; otherwise the app cache dir is used.
	 */
	private final String externalTempDir;

	/**
	 * Paged container whose current page id (100 preview, 101 main, 102 outline, 103 search, 104
	 * recent files, 106 annotation) drives back handling and closing.
	 */
	private ContentContainer contentContainer;
	private MenuPopup menuPopup;
	private FindInPageBar findBar;

	/**
	 * Together with keepScreenHeight, chooses which content height openReaderSdkView passes to the
	 * reader. Both start false here.
	 */
	private boolean hasTopMargin;
	private boolean keepScreenHeight;

	/**
	 * Style parsed from the "style" caller parameter and compared against ReaderStyle.Style
	 * ordinals; 0 when missing or not an integer.
	 */
	int styleId;

	Bitmap backgroundBitmap;
	/**
	 * Built by applyStyleParams; holds the final top bar color as a decimal int string under
	 * "topBarBgColor".
	 */
	Map<String, String> extraParams;

	private Map<String, String> callerParams;
	/**
	 * Optional "thirdCtx" object from menuData, sent back as a string with forwarded custom menu
	 * clicks.
	 */
	JSONObject thirdPartyCtx;
	/**
	 * Component built from menuData's pkgName and className; custom menu item clicks are started
	 * against it.
	 */
	ComponentName callerComponent;
	/**
	 * Extra key, broadcast action and permission used by dismiss to send the exit broadcast for
	 * one host package.
	 */
	private String exitBroadcastExtraKey;
	private String messagePermission;
	private String callbackAction;

	/**
	 * First file string passed to the constructor; changeFile does not touch it, so exit tokens
	 * and forwarded menu clicks refer to this file.
	 */
	String originalPath;
	/**
	 * Latest bar height reported by reader event 5046; resetState restores it to titleBarHeight.
	 */
	int barHeight;
	/**
	 * Whether the reader supports scroll search. It is set asynchronously after event 5030 and
	 * read by canToggleBars.
	 */
	boolean searchSupported;
	/**
	 * Lazily created note view handed to the reader on openFile; it exists only when the advanced
	 * feature switch is on.
	 */
	private ProgressUpgradeView quickView;
	/**
	 * Currently pushed recent-files (id 104) or annotation (id 106) page, or null.
	 */
	private View overlayView;
	/**
	 * One-way latch: after the first hideTitleBar call, later calls do nothing.
	 */
	private boolean titleHidden;
	OutlineMenuView outlineView;
	SearchPanel searchPanel;
	BottomBarView bottomBar;
	boolean barVisible;
	private boolean isMttReaderMode;
	/**
	 * Latched true the first time setMttReaderMode(true) runs; the bottom bar toggle button 4 only
	 * switches mode after this.
	 */
	private boolean mttReaderFirstSeen;
	/**
	 * Last enabled state reported for bottom bar button 1024 by event 5037; combined with reader
	 * mode in setMttReaderMode.
	 */
	private boolean bottomBarFlag;
	boolean fullscreenMode;
	private boolean barAnimating;

	/**
	 * Action that installListener runs once an install finishes: -1 none, 0 open the external
	 * reader, 2 open it in edit mode, 1 open recent files.
	 */
	private int pendingInstallAction;
	private ReaderConfig readerConfig;

	/**
	 * Install callback shared by every upgrade prompt in this dialog; it dispatches on
	 * pendingInstallAction, so setInstallAction must run before a prompt is shown.
	 */
	private DownloadParams installListener;

	/**
	 * Bundle used to open the file in the reader; reused in onReaderEvent.
	 */
	Bundle contentParams;

	/**
	 * Key under which reader error events store a feature id.
	 */
	private String featureIdKey;

	/**
	 * filePath may be a plain path or JSON; callerParams may be null, in which case style and menu
	 * data keep their defaults.
	 */
	public FileReaderView(Context context, String filePath,
			Map<String, String> callerParams) {
		super(context);
		titleHidden = false;
		barAnimating = false;
		featureIdKey = "REQ_FEATURE_ID";
		tempDirName = "TbsReaderTemp";
		externalTempDir = Environment.getExternalStorageDirectory()
				+ File.separator + "tencent" + File.separator + "tbs";
		contentContainer = null;
		menuPopup = null;
		findBar = null;
		hasTopMargin = false;
		keepScreenHeight = false;
		styleId = 0;
		backgroundBitmap = null;
		extraParams = null;
		this.callerParams = null;
		thirdPartyCtx = null;
		callerComponent = null;
		exitBroadcastExtraKey = "filereader_exit_broadcast_data";
		messagePermission = "com.tencent.mm.permission.MM_MESSAGE";
		callbackAction = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
		barHeight = titleBarHeight;
		searchSupported = false;
		quickView = null;
		overlayView = null;
		outlineView = null;
		searchPanel = null;
		barVisible = true;
		isMttReaderMode = false;
		mttReaderFirstSeen = false;
		bottomBarFlag = false;
		fullscreenMode = false;
		pendingInstallAction = -1;
		readerConfig = new ReaderConfig(true);
		// Runs the recorded pending action when an install completes and always reports the event
		// handled; the installing and uninstall callbacks are left unhandled.
		installListener = new DownloadParams() {
			public boolean onInstallFinished() {
				if (pendingInstallAction != -1) {
					if (pendingInstallAction == 0) {
						FileReaderView.this.openSdkReader(false);
					} else if (pendingInstallAction == 2) {
						FileReaderView.this.openSdkReader(true);
					} else if (pendingInstallAction == 1) {
						FileReaderView.this.openRecentFiles();
					}
				}
				return true;
			}

			public boolean onInstalling() {
				return false;
			}

			public boolean onUninstallFinished() {
				return false;
			}
		};
		contentParams = null;
		this.filePath = filePath;
		originalPath = filePath;
		this.callerParams = callerParams;
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
			}
		});
		// menuPopup must exist before parseMenuData and applyStyleParams, since both write into
		// it; initViews runs last because it reads filePath, menuPopup and the parsed style.
		menuPopup = new MenuPopup(context);
		parseMenuData(callerParams);
		applyStyleParams(callerParams);
		initViews(context);
	}

	/**
	 * Converts caller parameters into the Bundle for the external reader, or returns null for null
	 * input or malformed menuData. style defaults to "0", and an absent or unparseable
	 * topBarBgColor is simply omitted. Each menu item's iconResId is resolved to a Bitmap and then
	 * replaced with its list index. For example, items with ids r1 and r2 give resArray [bmp1,
	 * bmp2] and iconResIds 0 and 1, so the receiver can index into "resArray" without this app's
	 * resources.
	 */
	private static Bundle buildOptionBundle(Context context,
			Map<String, String> inParams) {
		Bundle bundle = null;
		if (inParams == null) {
			bundle = null;
		} else {
			try {
				bundle = new Bundle();
				String styleString = "0";
				if (inParams.get("style") != null) {
					styleString = inParams.get("style");
				}
				bundle.putString("style", styleString);
				try {
					bundle.putInt("topBarBgColor",
							Color.parseColor(inParams.get("topBarBgColor")));
				} catch (Exception e) {
				}
				// Failure of one item is swallowed inside the loop; failure parsing menuData
				// itself drops the whole bundle.
				if ((inParams != null) && (inParams.containsKey("menuData"))) {
					String menuDataJson = inParams.get("menuData");
					JSONObject jsonObj = new JSONObject(menuDataJson);
					JSONArray itemArray = jsonObj.getJSONArray("menuItems");
					if (itemArray != null) {
						ArrayList<Bitmap> iconBmpList = new ArrayList<Bitmap>();
						for (int i = 0; i < itemArray.length(); i++) {
							try {
								JSONObject itemObj = (JSONObject) itemArray
										.get(i);
								int resId = itemObj.getInt("iconResId");
								Bitmap iconBitmap = ((BitmapDrawable) context
										.getResources().getDrawable(resId))
										.getBitmap();
								iconBmpList.add(i, iconBitmap);
								itemObj.put("iconResId", i);
							} catch (Exception e) {
							}
						}
						bundle.putParcelableArrayList("resArray", iconBmpList);
					}
					bundle.putString("menuData", jsonObj.toString());
				}
			} catch (Exception e) {
				bundle = null;
			}
		}
		return bundle;
	}

	/**
	 * Builds the view tree: contentContainer > contentLayout (id 101) > rootLayout with the title
	 * bar, reader and bottom bar. It then configures the dialog window and starts with the bars
	 * hidden.
	 */
	private void initViews(Context context) {
		// Window features must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hostContext = context;
		contentLayout = new LinearLayout(getContext());
		FrameLayout.LayoutParams mFrameLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(mFrameLayoutParams);
		titleBarHeight = UiUtils.dipToPx(48.0f);
		// On rotation it applies the matching window flags and leaves reader fullscreen when going
		// to portrait. It resizes the reader to the new screen and closes the find dialog and
		// menu, which would otherwise stay anchored to the old layout.
		rootLayout = new FrameLayout(getContext()) {
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				// Portrait restores the status bar and leaves reader fullscreen. Landscape hides the
				// status bar.
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					applyWindowFlagsNormal();
					if (fullscreenMode) {
						FileReaderView.this.resetLayout();
					}
				} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					applyWindowFlagsFull();
				}
				int winWidth = DeviceUtils.getScreenWidth(hostContext);
				int winHeight = DeviceUtils.getScreenHeight(hostContext);
				// Height excludes the status bar only while the window shows one. For example,
				// 1920 px with a 72 px status bar resizes the reader to 1848.
				if (DeviceUtils.hasStatusBar(FileReaderView.this.getWindow())) {
					winHeight -= DeviceUtils.getStatusBarHeight();
				}
				if (readerController != null) {
					readerController.resize(winWidth, winHeight);
				}
				if (FindInPageDialog.getInstance() != null
						&& FindInPageDialog.getInstance().isShowing()) {
					FindInPageDialog.getInstance().dismiss();
				}
				if ((menuPopup != null) && menuPopup.isMenuShowing()) {
					menuPopup.dismissMenu();
				}
				super.onConfigurationChanged(newConfig);
			}
		};
		LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(frameLayoutParams);
		contentLayout.addView(rootLayout);
		titleBar = new DefaultTitleBar(getContext(), titleBarHeight);
		titleBar.setTitleHeight(titleBarHeight);
		// Back on the title bar snaps the container to the page before the main one. When
		// setPreview put the id 100 page there, onPageChanged then closes the dialog.
		titleBar.setBackClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatManager.getInstance().report("AHNG75");
				hideTitleBar();
			}
		});
		// Falls back to a fixed title when no file name can be derived.
		String titleString = FileReaderView.getDisplayName(filePath);
		if (TextUtils.isEmpty(titleString)) {
			titleString = "\u6587\u4ef6";
		}
		titleBar.setTitle(titleString);
		titleBar.setMenuButton(true, new View.OnClickListener() {
			public void onClick(View v) {
				StatManager.getInstance().report("AHNG703");
				View.OnClickListener listener = createMenuClickListener();
				// Style 101 in reader fullscreen, 100 otherwise. The menu's right edge is placed
				// 8dp left of the title bar's anchor point.
				menuPopup.setMenuStyle(fullscreenMode ? 101 : 100);
				menuPopup.setOnItemClickListener(listener);
				menuPopup.showAt(
						titleBar.getMenuAnchorX() - menuPopup.getMenuWidth() - UiUtils.dipToPx(8.0f),
						titleBar.getMenuAnchorY());
			}
		});
		rootLayout.addView(titleBar);
		contentContainer = new ContentContainer(context);
		contentContainer.setDragEnabled(false);
		// Id 101 marks the main page; onBackPressed hides the title bar when this page is current.
		contentLayout.setId(101);
		contentContainer.addView(contentLayout);
		contentContainer.layoutPages();
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentContainer.setLayoutParams(contentLayoutParams);
		contentContainer
				.setPageChangeListener(new PageChangeListener() {
					@Override
					public void onScrollStart() {
					}

					@Override
					public void onScroll(float f, int l) {
					}

					@Override
					public void onScrollStateChanged(int l) {
					}

					@Override
					public void onPageChanged(int diff, boolean byUser) {
						// the background page (id 100) being shown means the dialog was swiped away
						int id = (contentContainer.getCurrentPage() != null ? contentContainer
								.getCurrentPage().getId() : 100);
						if (id == 100) {
							close();
							StatManager.getInstance().report("AHNG705");
						}
					}
				});
		// Opens the reader only when both the platform and the extension are supported. Otherwise
		// the upgrade prompt for unsupported formats is added in place of the reader.
		if (isSupported(context, filePath)) {
			ReaderSessionManager.getInstance().onFileOpened(filePath);
			openReaderSdkView(context, filePath);
		} else {
			showUnsupportedDialog();
		}
		// Set after the reader view has been added to rootLayout, so the whole tree is attached at
		// once.
		super.setContentView(contentContainer);
		Window dialogWindow = getWindow();
		// Clearing these leaves the area behind undimmed and lets the dialog take key input such as
		// back.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Clearing FLAG_NOT_FOCUSABLE lets the dialog receive key input such as back, and clearing
		// FLAG_DIM_BEHIND leaves the area behind undimmed.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The full-size window is pinned to the top-left corner.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		super.setCanceledOnTouchOutside(true);
		ReaderController.initialize(getContext(), 5016);
		// The bottom bar is added after the reader, and setBarsVisible(false, false) then brings
		// both bars in front of it without animation.
		initBottomBar();
		setBarsVisible(false, false);
	}

	/**
	 * Does nothing unless the edit gray switch is on. On the first call ever it also starts the
	 * download once and clears the first-time setting. The prompt uses action type 2, so a
	 * finished install opens the external reader in edit mode.
	 */
	private void showEditUpgradeDialog(String showCode, String extraParam) {
		if (FeatureSwitches.getInstance(hostContext).isEditButtonGrayEnabled()) {
			if (MidPageSettings.getXlsSwitchFirstTimeOpen(hostContext)) {
				DownloadManager2.getInstance().startQbDownload();
				MidPageSettings.setXlsSwitchFirstTimeOpen(hostContext, false);
			}
			StatManager.getInstance().report(showCode);
			StatManager.getInstance().report("AHNG93");
			Bundle bundle = UpgradeMenuView
					.createStatBundle(MiniQbController.fileReaderPosId,
							"MiniQB", extraParam);
			StatCodes codes = new StatCodes("AHNG94", "AHNG95", "AHNG96");
			startDownloadInstall(
					getContext(),
					"\u7f16\u8f91\u529f\u80fd\u9700\u8981\u5347\u7ea7QQ\u6d4f\u89c8\u5668\u6587\u4ef6\u670d\u52a1\uff0c\u786e\u5b9a\u5347\u7ea7\uff1f",
					null, "\u5347\u7ea7", null, false, 2, codes, bundle);
		}
	}

	/**
	 * pkgName, className and menuItems are required: if any is missing, the outer catch returns
	 * with callerComponent still null and no menu items set. thirdCtx and itemShowFlag are
	 * optional and have their own catch, so a bad value there keeps itemShowFlag at -1.
	 */
	private void parseMenuData(Map<String, String> params) {
		try {
			if ((params != null) && (params.containsKey("menuData"))) {
				String menuDataJson = params.get("menuData");
				JSONObject jsonObj = new JSONObject(menuDataJson);
				String pkgName = jsonObj.getString("pkgName");
				String clsName = jsonObj.getString("className");
				JSONArray itemArray = jsonObj.getJSONArray("menuItems");
				int itemShowFlag = -1;
				try {
					if (!jsonObj.isNull("thirdCtx")) {
						this.thirdPartyCtx = jsonObj.getJSONObject("thirdCtx");
					}
					if (!jsonObj.isNull("itemShowFlag")) {
						itemShowFlag = jsonObj.getInt("itemShowFlag");
					}
				} catch (Exception e) {
				}
				callerComponent = new ComponentName(pkgName, clsName);
				menuPopup.setMenuItems(itemArray, itemShowFlag);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * When hiding, both bars are brought to the front first, bottom then title, so they stay above
	 * the reader while they animate out. The bottom bar is null when the advanced feature is off.
	 */
	private void setBarsVisible(boolean visible, boolean animate) {
		if (!visible) {
			if (bottomBar != null) {
				bottomBar.bringToFront();
			}
			titleBar.bringToFront();
		}
		if (bottomBar != null) {
			bottomBar.setBarState(visible, animate);
		}
		titleBar.setBarState(visible, animate);
	}

	/**
	 * Accepts a path or JSON string. An unsupported extension is reported with the extension
	 * appended to the stat code, even when the platform check also fails.
	 */
	public static boolean isSupported(Context context, String jsonString) {
		final boolean hasSupportedPlatform = ReaderWizard
				.isSupportCurrentPlatform(context);
		final boolean hasSupportedExt = ReaderWizard.isSupportExt(FileReaderView.getFileExtension(jsonString));
		if (!hasSupportedExt) {
			StatManager.getInstance().report("AHNG711"+FileReaderView.getFileExtension(jsonString));
		}
		return hasSupportedPlatform && hasSupportedExt;
	}

	/**
	 * Opens the file in the QQ Browser document reader.
	 * 
	 * @param sdkType
	 *            0 for a local file path, 1 for a url
	 */
	public static boolean openInReaderSdk(Context context, String sdkPath,
			int sdkType, String fileExt, HashMap<String, String> params,
			Bundle extraParams) {
		// Returns true once startActivity returns. It returns false on any exception, including
		// when no activity handles the action.
		boolean ret = false;
		try {
			Intent locatIntent = new Intent(
					"com.tencent.QQBrowser.action.sdk.document");
			// add params
			if (params != null) {
				Set<String> keySet = params.keySet();
				if (keySet != null) {
					// Empty or null parameter values are skipped rather than sent as extras.
					for (String key : keySet) {
						String value = params.get(key);
						if (!TextUtils.isEmpty(value)) {
							locatIntent.putExtra(key, value);
						}
					}
				}
			}
			File file = new File(sdkPath);
			// The sdk id is 1 when the host package name contains a fixed prefix and 3 otherwise.
			if (context.getApplicationContext().getApplicationInfo().packageName
					.contains("com.tencent.mm")) {
				locatIntent.putExtra("key_reader_sdk_id", 1);
			} else {
				locatIntent.putExtra("key_reader_sdk_id", 3);
			}
			locatIntent.putExtra("key_reader_sdk_type", sdkType);
			// Type 0 sends the path and type 1 sends a url. The data Uri is built from the same
			// string with Uri.fromFile in both cases.
			if (sdkType == 0) {
				locatIntent.putExtra("key_reader_sdk_path", sdkPath);
			} else if (sdkType == 1) {
				locatIntent.putExtra("key_reader_sdk_url", sdkPath);
			}
			locatIntent.putExtra("key_reader_sdk_format", fileExt);
			locatIntent.setData(Uri.fromFile(file));
			locatIntent
					.putExtra("loginType",
							LoginUtils.getLoginType(context.getApplicationContext()));
			if (extraParams != null) {
				locatIntent.putExtra("key_reader_sdk_extrals", extraParams);
			}
			context.startActivity(locatIntent);
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns null for an empty path, or after a toast when the resolved file does not exist. APKs
	 * are the only files opened without FLAG_ACTIVITY_NO_HISTORY.
	 */
	private Intent buildViewIntent(String filePath, String fileExt) {
		Intent intent = null;
		if (!TextUtils.isEmpty(filePath)) {
			String realPath = getFilePathFromJson(filePath);
			File tempFile = new File(realPath);
			if (!tempFile.exists()) {
				UiHelper.showToast("no file", Toast.LENGTH_SHORT);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// APKs are not opened without history.
				if (!realPath.endsWith(".apk")) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				try {
					String type = getMimeType(filePath);
					// epub gets an explicit MIME type when neither the format table nor
					// MimeTypeMap knows it.
					if (type == null && fileExt.equals("epub")) {
						type = "application/epub+zip";
					}
					intent.setDataAndType(Uri.fromFile(tempFile), type);
				} catch (Exception e) {
				}
			}
		}
		return intent;
	}

	/**
	 * The directory is created under the external root when StorageUtils reports an sdcard,
	 * otherwise under the app cache dir. Returns null if no root is available or creating the
	 * directory throws.
	 */
	private String getTempDirPath(Context context) {
		String path = null;
		File tempRoot;
		if (StorageUtils.hasSdcard(context)) {
			tempRoot = new File(externalTempDir);
		} else {
			tempRoot = FileUtils.getCacheDir(context);
		}
		if (tempRoot != null) {
			try {
				if (!tempRoot.exists()) {
					tempRoot.mkdir();
				}
				File tempDir = FileUtils.createDir(tempRoot, tempDirName);
				path = tempDir.getAbsolutePath();
			} catch (Exception e) {
			}
		}
		return path;
	}

	/**
	 * Resolves the real path. For example, "/sdcard/a.pdf" is not JSON and comes back unchanged.
	 * {"path":"/x/b.doc"} gives "/x/b.doc". JSON without a "path" key returns the whole JSON
	 * string.
	 */
	public static String getFilePathFromJson(String jsonStr) {
		String realFilePath = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			realFilePath = jsonStr;
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
				return realFilePath;
			}
			if (jsonObj != null) {
				if (!jsonObj.isNull("path")) {
					String path = jsonObj.optString("path");
					realFilePath = path;
				} else {
					realFilePath = jsonStr;
				}
			}
		}
		return realFilePath;
	}

	/**
	 * Writes the static ReaderStyle fields, so the last dialog configured sets the style seen by
	 * all others. Nothing changes when callParams is null.
	 */
	private void applyStyleParams(Map<String, String> callParams) {
		if (callParams != null) {
			try {
				if ((callParams != null)
						&& (callParams.containsKey("style"))) {
					String styleStr = callParams.get("style");
					if (!TextUtils.isEmpty(styleStr)) {
						// A non-numeric style throws into the catch and leaves styleId at 0.
						this.styleId = Integer.parseInt(styleStr);
					}
				}
			} catch (Exception e) {
			}
			ReaderStyle.currentStyle = this.styleId;
			// The default style gives a white top bar and the other named style a fixed dark
			// color; an explicit topBarBgColor such as "#FF0000" overrides either.
			if (styleId == ReaderStyle.Style.MINIQB_FILEREADER_DEFAULT_STYLE
					.ordinal()) {
				ReaderStyle.topBarColor = Color.WHITE;
			} else if (styleId == ReaderStyle.Style.MINIQB_FILEREADER_WECHAT_STYLE
					.ordinal()) {
				ReaderStyle.topBarColor = -13223363;
			}
			try {
				if ((callParams != null)
						&& (callParams.containsKey("topBarBgColor"))) {
					String colorStr = callParams.get("topBarBgColor");
					if (!TextUtils.isEmpty(colorStr)) {
						ReaderStyle.topBarColor = Color.parseColor(colorStr);
					}
				}
			} catch (Exception e) {
			}
			this.extraParams = new HashMap<String, String>();
			extraParams.put("topBarBgColor",
					Integer.toString(ReaderStyle.topBarColor));
			if ((this.menuPopup != null)) {
				this.menuPopup.setTopBarColor(ReaderStyle.topBarColor);
			}
		}
	}

	/**
	 * Case-insensitive match of the extracted extension against FormatTable.supportedExtensions;
	 * false when there is no extension.
	 */
	public static boolean isExtendedSupported(Context context, String filePath) {
		boolean isSupportedExt = false;
		String jsonExt = getFileExtension(filePath);
		if (!TextUtils.isEmpty(jsonExt)) {
			for (String ext : FormatTable.supportedExtensions) {
				if (ext.equalsIgnoreCase(jsonExt)) {
					isSupportedExt = true;
					break;
				}
			}
		}
		return isSupportedExt;
	}

	/**
	 * Picks the string to take a name from. For example, {"path":"/d/r.pdf"} gives "r.pdf". When
	 * "ext" is present but "path" is an empty string, the result is null and callers fall back to
	 * the default title.
	 */
	public static String getDisplayName(String jsonStr) {
		String displayName = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			String realPath = jsonStr;
			boolean hasJsonExt = false;
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
			}
			if (jsonObj != null) {
				if ((!jsonObj.isNull("ext"))
						&& (!TextUtils.isEmpty(jsonObj.optString("ext")))) {
					hasJsonExt = true;
				}
				if (!jsonObj.isNull("path")) {
					String path = jsonObj.optString("path");
					realPath = path;

				} else if (hasJsonExt) {
					realPath = jsonStr;
				}
			} else {
				realPath = jsonStr;
			}
			// The JSON "path" names the file, as in getFilePathFromJson; without one the name is
			// taken from the raw input string.
			if (hasJsonExt) {
				if (!TextUtils.isEmpty(realPath)) {
					displayName = FileUtils.getFileName(realPath);
				}
			} else {
				displayName = FileUtils.getFileName(realPath);
			}
		}
		return displayName;
	}

	/**
	 * The file path comes from this.filePath while the extension comes from the argument, so
	 * callers pass the same value for both. The Bundle is saved in the contentParams field so that
	 * event 5012 can reopen with identical settings.
	 */
	private boolean openReaderSdkView(Context context, String filePath) {
		Bundle contentParams = new Bundle();
		contentParams.putString("filePath", getFilePathFromJson(this.filePath));
		contentParams.putBoolean("menu_show", false);
		contentParams.putString("fileExt", getFileExtension(filePath));
		contentParams.putString("tempPath", getTempDirPath(context));
		// Content height: the screen minus title bar and status bar with a top margin, the full
		// screen height when keepScreenHeight is set, and otherwise the screen minus the status
		// bar. For example, 1920 - 72 = 1848.
		if (this.hasTopMargin) {
			try {
				WindowManager wm = (WindowManager) context
						.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				contentParams
						.putInt(
								"set_content_view_height",
								display.getHeight()
										- titleBarHeight
										- DeviceUtils.getStatusBarHeight());
			} catch (Throwable e) {
			}
		} else if (keepScreenHeight) {
			try {
				WindowManager wm = (WindowManager) context
						.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				contentParams.putInt("set_content_view_height",
						display.getHeight());
			} catch (Throwable e1) {
			}
		} else {
			try {
				WindowManager wm = (WindowManager) context
						.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				contentParams
						.putInt(
								"set_content_view_height",
								display.getHeight()
										- DeviceUtils.getStatusBarHeight());
			} catch (Throwable e2) {
			}
		}
		this.contentParams = contentParams;
		// The controller is created once and reused; resetState nulls it so changeFile gets a
		// fresh one.
		if (readerController == null) {
			readerController = new ReaderController(context, this);
		}
		// If prepareReader fails, openFile is skipped but the controller view is still added, so
		// event 5012 can open the file later.
		if (readerController.prepareReader(getFileExtension(this.filePath),
				false)) {
			readerController.openFile(contentParams, getNoteView());
		}
		FrameLayout.LayoutParams tempPrams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		if (this.hasTopMargin) {
			tempPrams.topMargin = titleBarHeight;
		}
		// Added after the title bar, so it draws over it until setBarsVisible brings the bars to
		// the front.
		rootLayout.addView(readerController, tempPrams);

		return true;
	}

	/**
	 * The suffix after the last dot of the resolved path wins; JSON "ext" is used only when the
	 * path yields none. For example, {"path":"/x/y.PDF","ext":"doc"} gives "PDF" with its case
	 * kept. "/a/b.c/file" yields "c/file", which contains a separator and is rejected. A trailing
	 * dot is rejected as well.
	 */
	public static String getFileExtension(String origStr) {
		String extension = null;
		String realPath = null;
		if (!TextUtils.isEmpty(origStr)) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(origStr);
			} catch (Exception e) {
			}
			if (jsonObj != null) {
				if (!jsonObj.isNull("ext")) {
					extension = jsonObj.optString("ext");
				}
				if (!jsonObj.isNull("path")) {
					String path = jsonObj.optString("path");
					realPath = path;
				} else {
					realPath = origStr;
				}
			} else {
				realPath = origStr;
			}
			if (TextUtils.isEmpty(realPath)) {
				realPath = origStr;
			}
			int index = realPath.lastIndexOf('.');
			if ((index > -1) && (index < realPath.length() - 1)) {
				String suffix = realPath.substring(index + 1);
				if (suffix.indexOf(File.separatorChar) <= -1) {
					extension = suffix;
				}
			}
		}
		return extension;
	}

	public static boolean isTextExtension(String ext) {
		boolean isTextExt = false;
		if (!TextUtils.isEmpty(ext)) {
			String lowerCaseExt = ext.toLowerCase();
			for (String item : TEXT_EXTENSIONS) {
				if (lowerCaseExt.equals(item)) {
					isTextExt = true;
					break;
				}
			}
		}
		return isTextExt;
	}

	/**
	 * The format table stores extensions with a leading dot and is matched case-sensitively.
	 * MimeTypeMap is the fallback, queried without the dot. The result is null when there is no
	 * extension.
	 */
	private String getMimeType(String jsonStr) {
		String mimeType = null;
		String fileExt = getFileExtension(jsonStr);
		if (!TextUtils.isEmpty(fileExt)) {
			fileExt = "." + fileExt;
			for (int i = 0; i < FormatTable.mimeTable.length; i++) {
				if (fileExt.equals(FormatTable.mimeTable[i][0])) {
					return FormatTable.mimeTable[i][1];
				}
			}
			MimeTypeMap map = MimeTypeMap.getSingleton();
			mimeType = map.getMimeTypeFromExtension(fileExt.substring(1));
		}
		return mimeType;
	}

	/**
	 * A package saved with "always open" is tried first. If starting it throws, including on a
	 * null intent for a missing file, that default is forgotten and the chooser dialog is shown
	 * instead.
	 */
	private void openWithOtherApp() {
		StatManager.getInstance().report("AHNG704");
		final String ext = getFileExtension(filePath);
		String pkg = ReaderPrefs.getInstance().getDefaultPackage(ext);
		if (pkg != null) {
			try {
				Intent intent = buildViewIntent(filePath, ext);
				intent.setPackage(pkg);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				hostContext.startActivity(intent);
				return;
			} catch (Exception e) {
				ReaderPrefs.getInstance().removeDefaultPackage(ext);
			}
		}
		Intent queryIntent = buildViewIntent(filePath, ext);
		if (queryIntent != null) {
			// Tracks whether a download was started from the dialog and removes its listener when
			// the dialog is dismissed. Choosing an app with alwaysOpen stores it as the default
			// for this extension. Finishing the dialog closes the reader.
			OpenWithCallback callBack = new OpenWithCallback() {
				boolean started = false;
				DownloadListener2 listener = null;

				@Override
				public void onDialogDismissed() {
					if (listener != null) {
						DownloadManager2.getInstance().removeListener(listener);
					}
				}

				@Override
				public void onAppSelected(Intent intent, ResolveInfo resolveInfo,
						boolean alwaysOpen) {
					try {
						ActivityInfo activityInfo = resolveInfo.activityInfo;
						if (activityInfo.name != null) {
							intent.setClassName(activityInfo.packageName,
									activityInfo.name);
						} else {
							intent.setPackage(activityInfo.packageName);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						hostContext.startActivity(intent);
						if (alwaysOpen) {
							ReaderPrefs.getInstance().setDefaultPackage(ext,
									activityInfo.packageName);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onDownloadRequested(String businessName,
						DownloadListener2 downloadListener) {
					started = true;
					listener = downloadListener;
					Bundle bundle = UpgradeMenuView.createStatBundle(
							MiniQbController.fileReaderPosId, "MiniQB", "0509");
					DownloadManager2.getInstance().download(hostContext, "AHNG707",
							"AHNG719", null, downloadListener, bundle);
				}

				@Override
				public boolean isDownloadEnabled() {
					return true;
				}

				@Override
				public File getFile() {
					return null;
				}

				@Override
				public boolean isDownloadStarted() {
					return started;
				}

				@Override
				public boolean hasExtraOption() {
					return false;
				}

				@Override
				public void onShow() {
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish() {
					close();
				}
			};
			OpenWithDialog d = new OpenWithDialog(
					hostContext, callBack, queryIntent);
			d.show();
			// Clears any pending install action, so an install started from the chooser does not
			// replay an earlier prompt's action.
			setInstallAction(-1);
			if (DownloadManager2.getInstance().isQbDownloaded()) {
				StatManager.getInstance().report("AHNG718");
				return;
			} else {
				StatManager.getInstance().report("AHNG706");
				return;
			}
		}
	}	

	/**
	 * Returns null when the advanced feature is off. Otherwise it returns one view reused for
	 * every openFile until resetState clears it.
	 */
	private View getNoteView() {
		if (!FeatureSwitches.getInstance(hostContext).isFileReaderAdvFeatureEnabled()) {
			return null;
		}
		if (quickView == null) {
			quickView = new ProgressUpgradeView(hostContext, this);
		}
		return quickView;
	}

	/**
	 * Created only with the advanced feature on. Button flags come from the file extension, and
	 * button 1024 starts disabled until reader event 5037 enables it.
	 */
	private void initBottomBar() {
		if (FeatureSwitches.getInstance(hostContext).isFileReaderAdvFeatureEnabled()) {
			bottomBar = new BottomBarView(getContext());
			int flags = getBottomBarFlags();
			bottomBar.setButtonFlags(flags);
			bottomBar.refresh();
			bottomBar.setListener(new BottomBarView.BottomBarListener() {
				@Override
				public void onShow() {
				}

				@Override
				public void onButtonLongClick(int id) {
				}

				@Override
				public void onFindClicked() {
					FindInPageDialog.showDialog(hostContext,
							createFindListener());
					FindInPageDialog.getInstance().show();
				}

				@Override
				public void onButtonClick(int id) {
					switch (id) {
					case 4:
					{
						// Toggling reader mode needs the mode to have been seen active once; the
						// command is sent either way.
						if (mttReaderFirstSeen) {
							setMttReaderMode(!isMttReaderMode);
						}
						readerController.doCommand(5015, null,
								null);
						break;
					}
					case 8: // enter fullscreen
					{
						setFullscreen(true);
						readerController.doCommand(5035, null,
								null);		
						break;
					}
					case 512:
					{
						readerController.doCommand(5015, null,
								null);
						break;
					}
					case 1024:
					{
						readerController.doCommand(5036, null,
								null);
						break;
					}
					case 2048:
					{
						showEditUpgradeDialog("AHNG90", "0502");
						break;
					}
					}
				}

				@Override
				public void onHide() {
				}

				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationEnd() {
				}

				@Override
				public void onDestroy() {
				}
			});
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					bottomBar.getBarHeight());
			l.gravity = Gravity.BOTTOM;
			rootLayout.addView(bottomBar, l);
			if ((flags & 1024) != 0) {
				bottomBar.setButtonState(1024, false);
			}
		}
	}

	/**
	 * True when more than a day has passed since the last upgrade popup. It is also true when the
	 * package is already downloaded but the file-reader popup status is still false. For example,
	 * a popup shown 25 hours ago gives true.
	 */
	private boolean shouldShowBanner() {
		long lastTime = MidPageSettings.getLastUpdateQbPopupShowedTime(hostContext);
		if ((System.currentTimeMillis() - lastTime > DateUtils.DAY_IN_MILLIS)
				|| ((DownloadManager2.getInstance().isQbDownloaded()) && (!MidPageSettings
						.getPopupShowFileReaderStatus(hostContext)))) {
			return true;
		}
		return false;

	}

	/**
	 * Shows the upgrade prompt 50 ms later on the calling thread's looper. Afterwards it records
	 * whichever condition of shouldShowBanner triggered it, so the same condition does not fire
	 * again. Action type 0 means a finished install opens the external reader.
	 */
	private void showUpgradeBannerDelayed() {
		if (FeatureSwitches.getInstance(hostContext).isUpgradeEnabled()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					StatManager.getInstance().report("AHNG50");
					String info;
					if (FeatureSwitches.getInstance(hostContext).isEditButtonGrayEnabled()) {
						info = "46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b\nXLSX\u53ef\u7f16\u8f91\uff0c\u624b\u673a\u5feb\u901f\u4fee\u6539\n\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u6863\uff0c\u4fbf\u6377\u5206\u7c7b";
					} else {
						info = "46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b\n\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u6863\uff0c\u4fbf\u6377\u5206\u7c7b";
					}
					Bundle bundle = UpgradeMenuView.createStatBundle(
							MiniQbController.fileReaderPosId, "MiniQB", "0507");
					StatCodes codes = new StatCodes("AHNG51", "AHNG52",
							"AHNG53");
					startDownloadInstall(getContext(),
							"\u5347\u7ea7QQ\u6d4f\u89c8\u5668\uff0c\u4eab\u53d7\u66f4\u591a\u6587\u4ef6\u7279\u6743\u3002",
							info, "\u5347\u7ea7", ResourceLoader.getDrawable("filereader_downloadqb_banner_small"),
							false, 0, codes, bundle);
					if ((DownloadManager2.getInstance().isQbDownloaded())
							&& (!MidPageSettings
									.getPopupShowFileReaderStatus(hostContext))) {
						MidPageSettings.setPopupShowFileReaderStatus(
								hostContext, true);
					} else {
						MidPageSettings
								.setLastUpdateQbPopupShowedTime(hostContext,
										System.currentTimeMillis());
					}
				}
			}, 50L);
		}
	}

	/**
	 * Clears FLAG_FULLSCREEN and sets FLAG_FORCE_NOT_FULLSCREEN, the exact opposite of
	 * applyWindowFlagsFull.
	 */
	public void applyWindowFlagsNormal() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		window.setAttributes(params);
	}

	@Override
	public void show() {
		DebugLog.log("FileReaderView", "FileReaderView::show");
		super.show();
	}

	public void applyWindowFlagsFull() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		window.setAttributes(params);
	}

	/**
	 * Reader events 5001 and 5002 may show or hide the bars only when scroll search is
	 * unsupported, in reader fullscreen, or in reader mode.
	 */
	private boolean canToggleBars() {
		return (!this.searchSupported) || (this.fullscreenMode)
				|| (this.isMttReaderMode);
	}

	/**
	 * Maps find-bar actions to reader commands. search always returns 0, and dismissed and cancel
	 * send the same command. attach keeps the bar so event 5042 can report match counts to it.
	 */
	FindInPageDialog.FindListener createFindListener() {
		return new FindInPageDialog.FindListener() {
			@Override
			public int search(String w) {
				readerController.doCommand(5038, w,
						null);
				return 0;
			}

			@Override
			public void previous() {
				readerController.doCommand(5040, null,
						null);
			}

			@Override
			public void attach(FindInPageBar b) {
				findBar = b;
			}

			@Override
			public void next() {
				readerController.doCommand(5039, null,
						null);
			}

			@Override
			public void dismissed() {
				readerController.doCommand(5041, null, null);
			}

			@Override
			public void cancel() {
				readerController.doCommand(5041, null, null);
			}
		};
	}

	/**
	 * Handled in priority order: leave reader fullscreen, close the find dialog, then act on the
	 * current page id. super is never called, so back never dismisses directly. From the main page
	 * it hides the title bar, which leads to closing through onPageChanged.
	 */
	@Override
	public void onBackPressed() {
		if (contentContainer != null) {
			if (contentContainer.getCurrentPage() != null) {
				if (fullscreenMode) {
					resetLayout();
				} else if (FindInPageDialog.getInstance() != null
						&& FindInPageDialog.getInstance().isShowing()) {
					FindInPageDialog.getInstance().dismiss();
				} else if (contentContainer.getCurrentPage().getId() == 102) {
					hideOutline();
				} else if (contentContainer.getCurrentPage().getId() == 103) {
					// The search panel gets the back press first and is closed only when it does
					// not consume it.
					if (!searchPanel.handleBack()) {
						hideSearchPanel();
					}
				} else if (contentContainer.getCurrentPage().getId() == 106) {
					hideOverlay();
				} else if (contentContainer.getCurrentPage().getId() == 101) {
					hideTitleBar();
				} else if (overlayView != null) {
					hideOverlay();
				}
			}
		}
	}

	/**
	 * Returns null for non-JSON input or for a missing or empty "token"; dismiss turns that into
	 * an empty extra.
	 */
	public String parseToken(String jsonStr) {
		String token = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(jsonStr);
			} catch (Exception e) {
			}
			if ((jsonObj != null) && (!jsonObj.isNull("token"))) {
				String jsonToken = jsonObj.optString("token");
				if (!TextUtils.isEmpty(jsonToken)) {
					token = jsonToken;
				}
			}
		}
		return token;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onStop() {
	}

	public void setInstallAction(int lastClickType) {
		pendingInstallAction = lastClickType;
	}

	/**
	 * Records the action type before showing the dialog so installListener knows what to run on
	 * completion. The StatCodes fields go to the download manager in cancel, show, click order.
	 */
	public void startDownloadInstall(Context context, String title,
			String description, String okString, Drawable icon, boolean silently,
			int type, FileReaderView.StatCodes statCodes, Bundle params) {
		setInstallAction(type);
		DownloadManager.getInstance().showUpdateDialog(getContext(), title, description,
				okString, icon, true, false, statCodes.cancelCode,
				statCodes.showCode, statCodes.clickCode, params, null,
				installListener, silently);
	}

	/**
	 * Inserts a background page at index 0 with id 100; snapping to it closes the dialog through
	 * onPageChanged. A null image gives a transparent page. Any failure, such as a null container
	 * after dismiss, is ignored.
	 */
	public void setPreview(Bitmap image) {
		try {
			View bgView = new View(hostContext);
			bgView.setId(100);
			if (image != null) {
				this.backgroundBitmap = image;
				bgView.setBackgroundDrawable(new BitmapDrawable(
						backgroundBitmap));
			} else {
				bgView.setBackgroundColor(Color.TRANSPARENT);
			}
			contentContainer.addView(bgView, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * ReaderController callback.
	 */
	@Override
	public void onReaderEvent(final Integer readerEventId, final Object data,
			Object extras) {
		// Dispatches reader callbacks by event id. For events 5045, 5047 and 5000 the extras
		// Bundle is an out parameter that this method fills.
		switch (readerEventId) {
		case 19: {
			boolean checkMoreMenu = false;
			if (data instanceof Bundle) {
				Bundle tempBundle = (Bundle) data;
				checkMoreMenu = tempBundle.getBoolean("more_menu");
			}
			break;
		}
		case 12: {
			boolean autoNotify = MidPageSettings
					.getWifiControlFileReaderStatus(hostContext);
			boolean isNotifyMayShow = FeatureSwitches.getInstance(hostContext).isSilentDownloadGrayEnabled();
			// The automatic download runs at most once per process because sdkInstallChecked is
			// static. It needs Wi-Fi, the silent-download gray switch and the Wi-Fi setting all
			// on.
			if (Apn.isWifiMode() && !sdkInstallChecked && isNotifyMayShow
					&& autoNotify) {
				sdkInstallChecked = true;
				DownloadManager2.getInstance().autoDownload(hostContext);
			}
			break;
		}
		case 5002: {
			if (canToggleBars()) {
				setBarsVisible(false, true);
			}
			break;
		}
		case 5001: {
			if (canToggleBars()) {
				setBarsVisible(true, true);
			}
			break;
		}
		case 5012: {
			
			// data must be an Integer here; 0 reopens the file with the Bundle saved by
			// openReaderSdkView.
			int ext = ((Integer)data).intValue();
			if (ext == 0) {
				readerController.openFile(contentParams, getNoteView());
			}
			
			break;
		}
		case 5008: {
			showOutline(((Bundle) data)
					.getParcelableArrayList("outlinedata"));
			break;
		}
		case 5049: {
			if (data instanceof Bundle) {
				final int actionType = ((Bundle) data).getInt("action_type",
						-1);
				// Posted to run after the current callback. Action type 1 (the menu's second item)
				// opens the edit upgrade prompt, and type 0 is accepted with no effect.
				new Handler().post(new Runnable() {
					public void run() {
						if (actionType == 1) {
							showEditUpgradeDialog("AHNG92", "0504");
						}
					}
				});
			}
			break;
		}
		case 5010: {
			Bundle bdl = new Bundle();
			bdl.putInt(featureIdKey, 4013);
			String errInfo = (String) data;
			break;
		}
		case 5046: {
			if (data instanceof Integer) {
				if (titleBar != null) {
					// The reported height goes to both bars and is kept in barHeight.
					titleBar.updateBarHeight(((Integer) data).intValue());
				}
				if (bottomBar != null) {
					bottomBar.updateBarHeight(((Integer) data).intValue());
				}
				barHeight = ((Integer) data).intValue();
			}
			break;
		}
		case 5045: {
			if (extras instanceof Bundle) {
				((Bundle) extras).putInt("TitleHeight", titleBarHeight);
			}
			break;
		}
		case 5047: {
			if (extras instanceof Bundle) {
				((Bundle) extras).putInt("VisbleTitleHeigh", titleBarHeight);
			}
			break;
		}
		case 5050:
			if ((data instanceof Boolean)) {
				boolean flag = ((Boolean) data).booleanValue();
				if (bottomBar != null) {
					// true hides the bottom bar and the note view, false shows both.
					bottomBar.setBarState(!flag, true);
				}
				if (quickView != null) {
					quickView.setVisibility(flag ? View.GONE : View.VISIBLE);
				}
			}
			break;
		case 5009: {
			Bundle bdl = new Bundle();
			bdl.putInt(featureIdKey, 4012);
			String errInfo = (String) data;
			break;
		}
		case 5030: {
			if (data instanceof Bundle) {
				// Posted so the reader can finish setting up before it is asked whether scroll
				// search is supported. Search counts as supported only if the reader says so and
				// also reports ready.
				new Handler().post(new Runnable() {
					public void run() {
						try {
							Bundle bundle = new Bundle();
							bundle.putBoolean("extra_scroll_query_support",
									true);

							Bundle resultBundle = new Bundle();
							readerController.doCommand(58,
									bundle, resultBundle);
							searchSupported = resultBundle.getBoolean(
									"extra_supported", false)
									&& readerController.isReaderReady();
						} catch (Exception e) {
						}
					}
				});
			}
			// Reader mode is on for one reader type and off for the other; any other type leaves
			// it unchanged.
			if (ReaderController.readerType.equals("MTTReader")) {
				setMttReaderMode(true);
			} else {
				if (ReaderController.readerType.equals("PDFReader")) {
					setMttReaderMode(false);
				}
			}
			if (!shouldShowBanner()) {
				break;
			}
			showUpgradeBannerDelayed();
			break;
		}
		case 5037: {
			boolean bFlag = false;
			if ((data instanceof Bundle)) {
				Bundle tempBundle = (Bundle) data;
				bFlag = tempBundle.getBoolean("bflag");
			}
			// The flag is kept so setMttReaderMode can combine it with reader mode later.
			bottomBarFlag = bFlag;
			if (bottomBar != null) {
				bottomBar.setButtonState(1024, bFlag);
			}
			break;
		}
		case 5042: {
			int curIdx = ((Bundle) data).getInt("curIdx");
			boolean isFinished = ((Bundle) data).getBoolean("isSearchFinished");
			int total = ((Bundle) data).getInt("total");
			// Match counts reach the find bar only once the search has finished and a bar has
			// attached.
			if (isFinished && findBar != null) {
				findBar.setMatch(curIdx, total, isFinished);
			}
			break;
		}
		case 5000: {
			Bundle resultBundle = extras instanceof Bundle ? (Bundle) extras
					: new Bundle();
			resultBundle.putBoolean("is_bar_animating", barAnimating);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The outline view is created once per file in the style-matching variant. It is re-added on
	 * each call because hideOutline removes it from the container.
	 */
	public void showOutline(ArrayList<PDFOutlineData> outlines) {
		if (outlineView == null) {
			OutlineMenuView.OnJumpListener listener = new OutlineMenuView.OnJumpListener() {
				@Override
				public void onJump(int pageIndex, Bundle locateData) {
					// Only entries flagged "jumppage" move the reader; the outline closes either
					// way.
					if (locateData.getBoolean("jumppage")) {
						readerController.doCommand(307,
								locateData, null);
					}
					hideOutline();
				}
			};
			if (styleId == ReaderStyle.Style.MINIQB_FILEREADER_WECHAT_STYLE
					.ordinal()) {
				outlineView = new WechatOutlineMenuView(hostContext, listener);
			} else {
				outlineView = new OutlineMenuView(hostContext, listener);
			}
			outlineView.setTitleBarColor(ReaderStyle.topBarColor);
			outlineView.setId(102);
		}
		outlineView.setOutlines(outlines);
		contentContainer.addView(outlineView);
		contentContainer.snapToNext(false);
	}

	/**
	 * Entering shows the bars with the fullscreen button set. Leaving hides them and restores the
	 * extension-based buttons from getBottomBarFlags.
	 */
	void setFullscreen(boolean fullScreen) {
		fullscreenMode = fullScreen;
		if (fullscreenMode) {
			setBarsVisible(true, true);
			if (bottomBar != null) {
				bottomBar.showFullscreenButtons();
				bottomBar.refresh();
			}
		} else {
			setBarsVisible(false, true);
			if (bottomBar != null) {
				bottomBar.setButtonFlags(getBottomBarFlags());
				bottomBar.refresh();
			}
		}
	}

	/**
	 * Built-in menu ids run local actions. Any other id is sent as a "ReaderSdkMenuClicked" intent
	 * to the caller's component with the menu id, the original file path and thirdCtx. Failures
	 * are swallowed, such as a null component when menuData was missing.
	 */
	View.OnClickListener createMenuClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				menuPopup.dismissMenu();
				switch (v.getId()) {
				case 131072:
					FileReaderView.this.openWithOtherApp();
					break;
				case 262144:
					FileReaderView.this.resetLayout();
					break;
				case 524288:
					FileReaderView.this.showAnnotationView();
					break;
				case 983040:
					FileReaderView.this.showUpgradeMenu();
					break;
				case 1048576:
					FileReaderView.this.showFileInfoView();
					break;
				case 2097152:
					DownloadManager2.getInstance().startQbDownload();
					break;
				case 4194304:
				{
					Bundle bundle = new Bundle();
					bundle.putInt("action_type", 0);
					FileReaderView.this.onReaderEvent(5049, bundle, null);
					break;
				}
				case 8388608:
				{
					Bundle bundle = new Bundle();
					bundle.putInt("action_type", 1);
					FileReaderView.this.onReaderEvent(5049, bundle, null);
					break;
				}
				default:
					try {
						Intent intent = new Intent("ReaderSdkMenuClicked");
						intent.setComponent(callerComponent);
						intent.putExtra("menuId", v.getId());
						intent.putExtra("filePath",
								getFilePathFromJson(originalPath));
						if (thirdPartyCtx != null) {
							intent.putExtra("thirdCtx",
									thirdPartyCtx.toString());
						}
						hostContext.startActivity(intent);
					} catch (Exception e) {
					}
					break;
				}
			}
		};
	}

	void setMttReaderMode(boolean active) {
		if (active) {
			mttReaderFirstSeen = true;
		}
		isMttReaderMode = active;
		if (bottomBar != null) {
			// Button 1024 is enabled only outside reader mode and only if the reader last reported
			// it as available.
			bottomBar.setButtonState(1024, !active && bottomBarFlag);
		}
	}

	/**
	 * Leaves fullscreen first so the bottom bar buttons are restored, then tells the reader and
	 * hides the bars without animation.
	 */
	void resetLayout() {
		setFullscreen(false);
		readerController.doCommand(5035, null, null);
		setBarsVisible(false, false);
	}

	/**
	 * Hands the file to the external reader with the process name as channel and the position id,
	 * plus EditMode in edit mode. It closes this dialog even if the launch returned false.
	 */
	public void openSdkReader(boolean isEditMode) {
		try {
			HashMap<String, String> locatParams = new HashMap<String, String>();
			locatParams.put("ChannelID", hostContext.getApplicationContext()
					.getApplicationInfo().processName);
			locatParams.put("PosID",
					Integer.toString(MiniQbController.fileReaderPosId));
			if (isEditMode) {
				locatParams.put("EditMode", "true");
			}
			String path = getFilePathFromJson(filePath);
			String ext = getFileExtension(filePath);
			Bundle oriParams = buildOptionBundle(hostContext,
					callerParams);
			openInReaderSdk(hostContext, path, 0, ext, 
					locatParams, oriParams);
			close();
		} catch (Exception e) {
		}
	}

	public void hideOutline() {
		if (outlineView != null) {
			contentContainer.snapToPrevious(false);
			contentContainer.removeView(outlineView);
		}
	}

	@Override
	public void dismiss() {
		// The window is dismissed before the reader is destroyed. The page references are then
		// dropped, so later show calls have no container to add to.
		super.dismiss();
		DebugLog.log("FileReaderView", "FileReaderView::dismiss");
		if (readerController != null) {
			readerController.destroy();
		}
		Context con = getContext();
		setInstallAction(-1);
		searchPanel = null;
		outlineView = null;
		contentContainer = null;
		quickView = null;
		if (con != null) {
			try {
				String pkg = null;
				if (con != null) {
					pkg = con.getPackageName();
				}
				// Only for one host package: broadcasts the exit with the file's token, or "" when
				// it has none. Only receivers holding messagePermission get it.
				if ((!TextUtils.isEmpty(pkg)) && (pkg.equals("com.tencent.mm"))) {
					Intent intent = new Intent(callbackAction);
					intent.setPackage(pkg);
					if (con != null) {
						String token = parseToken(originalPath);
						if (TextUtils.isEmpty(token)) {
							token = "";
						}
						intent.putExtra(exitBroadcastExtraKey, token);
						DebugLog.log("FileReaderView",
								"showFileReaderView: sendbroadcast");
					}
					con.sendBroadcast(intent, messagePermission);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * The panel is reused across openings; prepare runs each time before it is pushed.
	 */
	public void showSearchPanel() {
		StatManager.getInstance().report("AHNG82");
		if (searchPanel == null) {
			searchPanel = new SearchPanel(hostContext, this);
			searchPanel.setId(103);
		}
		searchPanel.prepare();
		contentContainer.addView(searchPanel);
		contentContainer.snapToNext(false);
	}

	/**
	 * Unlike the outline, the panel is destroyed and dropped, so the next showSearchPanel builds a
	 * new one.
	 */
	public void hideSearchPanel() {
		if (searchPanel != null) {
			contentContainer.snapToPrevious(false);
			contentContainer.removeView(searchPanel);
			searchPanel.destroy();
			searchPanel = null;
		}
	}

	public void changeFile(String filePath) {
		// Compares raw strings, so a JSON and a plain form of the same path count as different
		// files.
		if (!this.filePath.equals(filePath)) {
			// Tears down the old reader and bottom bar first. The title, bottom bar and reader are
			// then rebuilt for the new file, and the bars start hidden as in initViews.
			resetState();
			this.filePath = filePath;
			String titleString = getDisplayName(this.filePath);
			if (TextUtils.isEmpty(titleString)) {
				titleString = "\u6587\u4ef6";
			}
			titleBar.setTitle(titleString);
			initBottomBar();
			ReaderSessionManager.getInstance().onFileOpened(filePath);
			openReaderSdkView(hostContext, filePath);
			setBarsVisible(false, false);
		}
	}

	/**
	 * Returns per-file state to constructor defaults and removes the old reader and bottom bar
	 * from rootLayout. titleHidden, styleId and the caller menu are not touched.
	 */
	void resetState() {
		searchPanel = null;
		outlineView = null;
		quickView = null;
		if (bottomBar != null) {
			rootLayout.removeView(bottomBar);
			bottomBar = null;
		}
		if (readerController != null) {
			readerController.destroy();
			rootLayout.removeView(readerController);
		}
		readerController = null;
		barHeight = titleBarHeight;
		searchSupported = false;
		overlayView = null;
		outlineView = null;
		searchPanel = null;
		barVisible = true;
		isMttReaderMode = false;
		mttReaderFirstSeen = false;
		bottomBarFlag = false;
		fullscreenMode = false;
	}

	public void hideOverlay() {
		if (overlayView != null) {
			// The recent-files page (id 104) is released before removal; the annotation page is
			// only removed.
			if (overlayView.getId() == 104) {
				((RecentFilesPageView) overlayView).release();
			}
			contentContainer.snapToPrevious(false);
			contentContainer.removeView(overlayView);
			overlayView = null;
		}
	}

	/**
	 * Adds the upgrade view inline over rootLayout rather than as a dialog, and shows nothing if
	 * the stat bundle cannot be built. Action 0 means a finished install opens the file in the
	 * external reader.
	 */
	public void showUnsupportedDialog() {
		Bundle bundle = UpgradeMenuView.createStatBundle(
				MiniQbController.fileReaderPosId, "MiniQB", "0508");
		if (bundle == null) {
			return;
		}
		String ext = getFileExtension(filePath);
		StatManager.getInstance().report("AHNG71_"+ext);
		StatManager.getInstance().report("AHNG72");
		String format;
		// Uses a fixed word when there is no extension; otherwise the upper-cased extension, for
		// example "DOCX", goes into the message.
		if (TextUtils.isEmpty(ext)) {
			format = "\u6b64";
		} else {
			format = ext.toUpperCase();
		}
		String info1 = "\u6682\u4e0d\u652f\u6301" + format + "\u683c\u5f0f\uff0c";
		String info2 = "\u5347\u7ea7QQ\u6d4f\u89c8\u5668\uff0c\u7acb\u5373\u67e5\u770b\u3002";
		final String[] content = { info1, info2 };
		Drawable iconDrawable = ResourceLoader.getDrawable("filereader_unsupport_downloadqb_banner");
		UpgradeMenuView menu = new UpgradeMenuView(hostContext);
		menu.configure("\u5347\u7ea7\u6587\u4ef6\u670d\u52a1", null, content,
				iconDrawable, UiUtils.dipToPx(32.0f),
				UiUtils.dipToPx(16.0f), UiUtils.dipToPx(4.0f),
				UiUtils.dipToPx(28.0f), UiUtils.dipToPx(76.0f), -1,
				UiUtils.dipToPx(264.0f), false, false, null, null);
		menu.setDownloadParams(installListener);
		setInstallAction(0);
		menu.bindUpgradeAction(bundle, "AHNG73", "AHNG74",
				"AHNG84", null);
		menu.registerDownloadListener();
		menu.refreshState();
		rootLayout.addView(menu);
	}

	public void showUpgradeMenu() {
		Bundle bundle = UpgradeMenuView.createStatBundle(
				MiniQbController.fileReaderPosId, "MiniQB", "0501");
		if (bundle != null) {
			StatManager.getInstance().report("AHNG80");
			String info1 = "46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b";
			String info2 = "XLSX\u53ef\u7f16\u8f91\uff0c\u5feb\u901f\u4fee\u6539";
			String info3 = "\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u4ef6\uff0c\u4fbf\u6377\u5206\u7c7b";
			String[] fullContent = { info1, info2, info3 };

			String[] content = { info1, info3 };
			// The third feature line is shown only when the edit button gray switch is on.
			if (FeatureSwitches.getInstance(hostContext).isFileReaderEditButtonGray()) {
				content = fullContent;
			}

			Drawable iconDrawable = ResourceLoader.getDrawable("filereader_downloadqb_banner");
			UpgradeMenuView menu = new UpgradeMenuView(hostContext);
			menu.configure(
					"\u5347\u7ea7\u6587\u4ef6\u670d\u52a1",
					"\u5347\u7ea7QQ\u6d4f\u89c8\u5668\uff0c \u4eab\u53d7\u66f4\u591a\u6587\u4ef6\u7279\u6743",
					content, iconDrawable, UiUtils.dipToPx(32.0f),
					UiUtils.dipToPx(28.0f), UiUtils.dipToPx(4.0f),
					UiUtils.dipToPx(32.0f), UiUtils.dipToPx(76.0f), -1,
					UiUtils.dipToPx(264.0f), false, true, null, null);
			menu.setDownloadParams(this.installListener);
			setInstallAction(0);
			menu.bindUpgradeAction(bundle, "AHNG87", "AHNG88",
					"AHNG86", null);
			menu.showDialog();
			StatManager.getInstance().report("AHNG85");
		}
	}

	public DownloadParams getInstallListener() {
		return this.installListener;
	}

	public void showFileInfoView() {
		StatManager.getInstance().report("AHNG76");
		RecentFilesPageView recentView = new RecentFilesPageView(
				hostContext, this);
		recentView.setId(104);
		overlayView = recentView;
		contentContainer.addView(overlayView);
		contentContainer.snapToNext(false);
	}

	public void showAnnotationView() {
		StatManager.getInstance().report("AHNG81");
		AnnotationView view = new AnnotationView(hostContext,
				this);
		view.setId(106);
		overlayView = view;
		contentContainer.addView(overlayView);
		contentContainer.snapToNext(false);
	}

	/**
	 * Snaps back once; afterwards the latch blocks further calls.
	 */
	public void hideTitleBar() {
		if (!titleHidden) {
			this.titleHidden = true;
			contentContainer.snapToPrevious(false);
		}
	}

	/**
	 * Closes the reader and its menu without its dismiss listener, so a reader opened in its place
	 * keeps its callback; the host's MidPage.closeFileReader sends fileReaderClosed itself.
	 */
	public void destroy() {
		setOnDismissListener(null);
		if (menuPopup != null) {
			menuPopup.dismissMenu();
		}
		close();
	}

	public void close() {
		DebugLog.log("FileReaderView", "FileReaderView::close");
		dismiss();
		// Undoes either orientation's flags.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/**
	 * Case-sensitive: ppt or pptx gives 8, doc or docx 512, and xlsx 2048 only with the edit
	 * switch on. pdf gives 1028, which is 1024 | 4 and enables both of those button ids. Every
	 * other extension, including "PDF" in upper case, gives 0.
	 */
	int getBottomBarFlags() {
		int flags = 0;
		String ext = getFileExtension(filePath);
		if (ext == null) {
			return flags;
		}
		if (ext.equals("ppt") || (ext.equals("pptx"))) {
			flags = 8;
			return flags;
		} else if (ext.equals("doc") || (ext.equals("docx"))) {
			flags = 512;
			return flags;
		} else if (ext.equals("xlsx")) {
			if (FeatureSwitches.getInstance(hostContext)
					.isEditButtonGrayEnabled()) {
				flags = 2048;
				return flags;
			}
		} else if (ext.equals("xls")) {
			return flags;
		} else {
			if (ext.equals("pdf")) {
				flags = 1028;
				return flags;
			}
			if (isTextExtension(ext)) {
				return flags;
			}
		}
		return flags;
	}

	/**
	 * Opens a browser file page in a fixed package, passing the stored recent-file path and time
	 * strings ("" when absent). It closes the reader only after startActivity succeeds.
	 */
	public void openRecentFiles() {
		try {
			Intent goToQB = new Intent(Intent.ACTION_VIEW);
			goToQB.setPackage("com.tencent.mtt");
			goToQB.setData(Uri.parse("mttbrowser://url=qb://filesystem"));
			goToQB.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String paths = ReaderPrefs.getInstance().getString(
					"ReadRecord_PATHS", "");
			String time = ReaderPrefs.getInstance().getString("ReadRecord_TIMES", "");
			goToQB.putExtra("resent_doc_list_paths", paths);
			goToQB.putExtra("resent_doc_list_times", time);
			getContext().startActivity(goToQB);
			close();
		} catch (Exception e) {
		}
	}

	/**
	 * Stat codes for one upgrade prompt; the constructor takes click, cancel, show in that order.
	 */
	public static class StatCodes {
		public String cancelCode;
		public String clickCode;
		public String showCode;

		public StatCodes(String clickCode, String cancelCode, String showCode) {
			this.clickCode = clickCode;
			this.cancelCode = cancelCode;
			this.showCode = showCode;
		}
	}
	
	public int getTitleHeight(){
		return titleBarHeight;
	}

	/**
	 * Process-wide latch that keeps event 12 from starting the automatic download more than once;
	 * nothing in this class resets it.
	 */
	static boolean sdkInstallChecked = false;
}
