package com.lannotia.core.accessibility.utils;

import android.view.accessibility.AccessibilityEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Text helpers for accessibility nodes and events: null-safe conversions and text comparison.
 */
public final class StringUtils {

	private static final String EMPTY_STRING = "";

	/**
	 * Labels seen on many screens, which tell little about which control was meant.
	 */
	private static final Set<String> MOST_COMMON_TEXTS = new HashSet<String>(Arrays.asList(
			"ok", "cancel", "yes", "no", "back", "next", "done", "close", "allow", "deny",
			"settings", "more options", "navigate up", "home", "search", "save", "apply", "on", "off"));

	public static String getStringFromCharSeq(CharSequence text) {
		return text == null ? EMPTY_STRING : text.toString();
	}

	public static String getNotNullString(CharSequence text) {
		return getStringFromCharSeq(text);
	}

	public static boolean isValidString(CharSequence text) {
		return text != null && text.toString().trim().length() > 0;
	}

	/**
	 * True when text contains any of the parts, ignoring case.
	 */
	public static boolean containsIgnoreCase(CharSequence text, String... parts) {
		if (text == null || parts == null) {
			return false;
		}
		String lower = text.toString().toLowerCase(Locale.ENGLISH);
		for (String part : parts) {
			if (part != null && lower.contains(part.toLowerCase(Locale.ENGLISH))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Launchers are told by their package name, e.g. com.android.launcher3 or
	 * com.google.android.apps.nexuslauncher.
	 */
	public static boolean isLauncherPackage(String packageName) {
		return packageName != null && packageName.toLowerCase(Locale.ENGLISH).contains("launcher");
	}

	public static boolean isMostCommonText(String text) {
		return text != null && MOST_COMMON_TEXTS.contains(text.trim().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Cosine of the word-count vectors of the two texts, ignoring case: 1 for the same words, 0
	 * for none in common or an empty text.
	 */
	public static double cosineSimilarity(String first, String second) {
		Map<String, Integer> firstCounts = wordCounts(first);
		Map<String, Integer> secondCounts = wordCounts(second);
		if (firstCounts.isEmpty() || secondCounts.isEmpty()) {
			return 0;
		}
		double dot = 0;
		for (Map.Entry<String, Integer> entry : firstCounts.entrySet()) {
			Integer other = secondCounts.get(entry.getKey());
			if (other != null) {
				dot += entry.getValue() * other;
			}
		}
		return dot / (norm(firstCounts) * norm(secondCounts));
	}

	/**
	 * The event's text, its parts joined by spaces, or else its content description.
	 */
	public static String getTextFromAccessibilityEvent(AccessibilityEvent event) {
		if (event == null) {
			return EMPTY_STRING;
		}
		StringBuilder builder = new StringBuilder();
		List<CharSequence> texts = event.getText();
		for (CharSequence text : texts) {
			if (isValidString(text)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(text);
			}
		}
		if (builder.length() == 0) {
			return getNotNullString(event.getContentDescription());
		}
		return builder.toString();
	}

	private static Map<String, Integer> wordCounts(String text) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		if (text != null) {
			for (String word : text.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}]+")) {
				if (!word.isEmpty()) {
					Integer count = counts.get(word);
					counts.put(word, count == null ? 1 : count + 1);
				}
			}
		}
		return counts;
	}

	private static double norm(Map<String, Integer> counts) {
		double sum = 0;
		for (int count : counts.values()) {
			sum += count * count;
		}
		return Math.sqrt(sum);
	}
}
