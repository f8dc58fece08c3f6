/*
 * Starts external handlers for URLs met while browsing. handleUrl routes tel/dial, mail and intent
 * URLs to dial, sendMail and openIntentUri, which launch at once, while handleScheme asks the user
 * before opening another app for a custom scheme. handleScheme builds block rules once from config
 * list 128, consults the per-host refusals kept in allowedSchemes, and allows one prompt at a time
 * through dialogShowing. Launch errors are mostly caught and dropped.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.tbscommonbasemodule.tencent.common.utils.StringUtils;
import com.tbscommonbasemodule.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.AppState;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceLoader;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.HostRule;
import com.tencent.mtt.miniqb.basemodule.utils.HostUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentHandler {

	private Context context;

	/**
	 * Maps a pattern, searched anywhere in the full scheme string, to the referers it covers;
	 * filled by loadBlockRules.
	 */
	private Map<Pattern, HostRule> blockRules;

	/**
	 * Scheme prefix mapped to hosts for which the user pressed the negative button; such pairs get
	 * no prompt for the life of this handler.
	 */
	private Map<String, List<String>> allowedSchemes;

	/**
	 * True while a prompt is showing; handleScheme returns early until a button click clears it.
	 */
	boolean dialogShowing = false;

	/**
	 * This context serves dial, sendMail and openIntentUri; handleScheme uses the context passed
	 * to it.
	 */
	public IntentHandler(Context context) {
		this.context = context;
	}

	/**
	 * Each config line reads pattern|host|host...; for example "^abc:|a.com|b.com" maps the
	 * compiled pattern to a rule holding a.com and b.com, and a line with only a pattern gets "*".
	 * Empty or non-compiling patterns are skipped.
	 */
	private void loadBlockRules() {

		// An empty result leaves the map empty, so loading is tried again on the next call.
		if (blockRules != null && blockRules.size() > 0) {
			return;
		}

		blockRules = new HashMap<Pattern, HostRule>();

		List<String> lines = AppState.getInstance().getConfigList(128);

		if (lines != null) {
			for (String line : lines) {
				StringTokenizer tokenizer = new StringTokenizer(line, "|");
				if (tokenizer.countTokens() < 1) {
					continue;
				}

				Pattern p = null;
				String pattern = tokenizer.nextToken().trim();
				if (!TextUtils.isEmpty(pattern)) {
					try {
						p = Pattern.compile(pattern);
					} catch (Exception e) {
					}

					if (p != null) {
						HostRule rule = new HostRule();
						if (tokenizer.hasMoreTokens()) {
							while (tokenizer.hasMoreTokens()) {
								String host = tokenizer.nextToken().trim();
								if (!TextUtils.isEmpty(host)) {
									rule.add(host);
								}
							}
						} else {
							rule.add("*");
						}
						blockRules.put(p, rule);
					}
				}
			}
		}
	}

	/**
	 * The first pattern found in the scheme decides alone; HashMap order is unspecified, so with
	 * several matching patterns which rule applies is not fixed. No match means not blocked.
	 */
	private boolean matchesBlockRule(String scheme, String host) {
		boolean matches = false;
		Set<Pattern> keys = blockRules.keySet();
		for (Pattern pattern : keys) {
			Matcher m = pattern.matcher(scheme);
			if (m.find()) {
				HostRule rule = blockRules.get(pattern);
				matches = rule.matches(host);
				break;
			}
		}
		return matches;
	}

	/**
	 * True only for a scheme and host pair earlier stored by addAllowedScheme.
	 */
	private boolean isAllowedScheme(String scheme, String host) {
		boolean isAllowed = false;
		if (allowedSchemes != null && allowedSchemes.containsKey(scheme)) {
			List<String> allowedHosts = allowedSchemes.get(scheme);
			if (allowedHosts.contains(host)) {
				isAllowed = true;
			}
		}
		return isAllowed;
	}

	@SuppressLint("NewApi")
	public void handleScheme(final Context context, final String referer, final String scheme, final int clickPosition) {

		// wyciwyg and alipay schemes are ignored outright.
		if (TextUtils.isEmpty(scheme) || scheme.startsWith("wyciwyg://") || scheme.startsWith("alipay://"))
			return;

		Intent intent = null;
		try {
			intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
			// Clearing component and selector leaves the intent to resolve by action, data and
			// categories, so the URI cannot name a target component.
			intent.setComponent(null);
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}
		} catch (Exception ex) {

		}

		// A parse failure leaves intent null and ends here, as does an open prompt.
		if (intent == null || context == null || scheme == null || dialogShowing) {
			return;
		}

		try {
			// The prompt needs an Activity; other contexts return without launching.
			if (!(context instanceof Activity)) {
				return;
			}
			ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);

			boolean installed = intent != null && info != null;

			loadBlockRules();

			final String host = HostUtils.getHost(referer);
			// The block check gets the whole referer string, while the refusal check below uses
			// the host taken from it.
			boolean blocked = matchesBlockRule(scheme, referer);
			String cut = scheme.substring(0, scheme.indexOf(":"));
			boolean allowed = isAllowedScheme(cut, host);

			// Prompts only for an intent some activity resolves that no block rule or earlier
			// refusal covers; every other case launches nothing.
			if (installed && !blocked && !allowed) {

				final Activity activity = (Activity) context;

				PackageManager pm = activity.getPackageManager();
				ApplicationInfo appInfo = info.activityInfo.applicationInfo;
				CharSequence appName = pm.getApplicationLabel(appInfo);
				final Intent instance = intent;

				// The scheme_invoke resource is a format string taking the target app's label.
				String text = String.format(ResourceLoader.getString("scheme_invoke"), appName);

				DialogBuilder dialog = new DialogBuilder();
				dialog.setTitle(null);

				dialog.setPositiveButton(ResourceLoader.getString("scheme_invoke_allow"), 1);
				dialog.setNegativeButton(ResourceLoader.getString("scheme_invoke_denial"));
				dialog.setMessage(text);
				dialog.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Cleared on any click so a later scheme can prompt again.
						dialogShowing = false;
						boolean block = false;
						switch (v.getId()) {
						// The positive button launches the app. startActivityIfNeeded is used from API 16.
						case DialogBuilder.ID_POSITIVE: {
							try {
								// BROWSABLE is added only here, limiting targets to activities
								// that accept browser links.
								instance.addCategory(Intent.CATEGORY_BROWSABLE);
								if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
									activity.startActivity(instance);
								else
									activity.startActivityIfNeeded(instance, -1);
							} catch (Exception ex) {
							}
						}
							break;
						case DialogBuilder.ID_NEGATIVE: {
							// Stores the refusal so later calls for this scheme and host skip the
							// prompt and launch nothing.
							IntentHandler.this.addAllowedScheme(cut, host);
							block = true;
						}
							break;
						default: {
							block = true;
						}
							break;
						}

						HashMap<String, String> stat = new HashMap<String, String>();
						stat.put("scheme", cut);
						stat.put("block", block ? "1" : "0");
						stat.put("install", "1");
						stat.put("click", Integer.toString(clickPosition));
						stat.put("host", host);
					}
				});
				dialog.create().show();
				// Set after show so further calls return early while this prompt is up.
				dialogShowing = true;
			} else {
				HashMap<String, String> stat = new HashMap<String, String>();
				stat.put("scheme", cut);
				stat.put("block", ((blocked || allowed) ? "0" : "1"));
				stat.put("install", installed ? "1" : "0");
				stat.put("click", Integer.toString(clickPosition));
				stat.put("host", host);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * NEW_TASK is added because the stored context may not be an Activity; empty URLs and launch
	 * errors do nothing.
	 */
	public void dial(String url) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			if (context != null) {
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds host under scheme, creating the list on first use; a repeated pair is not added twice.
	 */
	void addAllowedScheme(final String scheme, final String host) {
		if (allowedSchemes == null) {
			allowedSchemes = new HashMap<String, List<String>>();
		}

		List<String> hosts = null;
		if (allowedSchemes.containsKey(scheme)) {
			hosts = allowedSchemes.get(scheme);
		} else {
			hosts = new ArrayList<String>();
			allowedSchemes.put(scheme, hosts);
		}

		if (!hosts.contains(host)) {
			hosts.add(host);
		}
	}

	public void sendMail(String address) {
		if (address == null) {
			return;
		}
		if (!address.startsWith("mailto")) {
			address = "mailto:" + address;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		try {
			if (context != null) {
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			try {
				Intent emailIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.email");
				context.startActivity(emailIntent);
			} catch (Exception ignored) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Parses and clears component and selector as handleScheme does, but launches at once with no
	 * prompt or block rules.
	 */
	public void openIntentUri(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}
			if (context != null) {
				context.startActivity(intent);
			}
		} catch (URISyntaxException e) {
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Tel and dial URLs are checked first, then mail, then intent; true means a handler was
	 * started even if the launch failed, and a mail URL with no address yields false.
	 */
	public boolean handleUrl(String url) {
		boolean handled = false;

		if (UrlUtils.isTelUrl(url) || UrlUtils.isDialUrl(url)) {
			dial(url);
			handled = true;
		} else if (UrlUtils.isMailUrl(url)) {
			String address = UrlUtils.getMailAddress(url);
			if (address != null) {
				sendMail(address);
				handled = true;
			}
		} else if (UrlUtils.isIntentUrl(url)) {
			openIntentUri(url);
			handled = true;
		}
		return handled;
	}

}
