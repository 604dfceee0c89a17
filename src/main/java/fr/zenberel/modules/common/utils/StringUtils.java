package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;

import androidx.core.text.HtmlCompat;

import com.google.common.net.InternetDomainName;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public final class StringUtils {

	/**
	 * 0X XX XX XX XX, or +33 / 0033 instead of the leading 0; groups may be separated by spaces,
	 * dots or dashes.
	 */
	private static final Pattern FRENCH_PHONE = Pattern.compile("^(?:(?:\\+|00)33[\\s.-]?(?:\\(0\\))?|0)[1-9](?:[\\s.-]?\\d{2}){4}$");

	private StringUtils() {
	}

	/**
	 * Spaces count as text.
	 */
	public static boolean hasLength(CharSequence s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmpty(CharSequence s) {
		return !hasLength(s);
	}

	public static boolean equals(String a, String b) {
		return Objects.equals(a, b);
	}

	/**
	 * Null sorts first.
	 */
	public static int compare(String a, String b) {
		// Comparison is case-sensitive, by UTF-16 code unit, so "Z" sorts before "a" and accented
		// letters after ASCII.
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	public static String stringOrEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Joins the toString() of each element; a null collection gives "".
	 */
	public static String collectionToDelimitedString(Collection<?> c, String delimiter) {
		// A null element is joined as the text "null".
		return c == null ? "" : TextUtils.join(delimiter, c);
	}

	public static String collectionToCommaDelimitedString(Collection<?> c) {
		return collectionToDelimitedString(c, ", ");
	}

	/**
	 * Never null: a null input gives an empty Spanned.
	 */
	public static Spanned fromHtml(String html) {
		// Legacy mode separates block elements with blank lines.
		return HtmlCompat.fromHtml(stringOrEmpty(html), HtmlCompat.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * Puts every case-insensitive occurrence of highlight in bold. The text is returned as is when
	 * it is null or when highlight is empty.
	 */
	public static CharSequence selectText(CharSequence text, String highlight) {
		if (text == null || isEmpty(highlight)) {
			return text;
		}
		String source = text.toString();
		// The copy keeps any spans already on text.
		SpannableString result = new SpannableString(text);
		int length = highlight.length();
		int i = 0;
		// Matches never overlap. With "aa" in "aaa", only the first two letters turn bold.
		while (i + length <= source.length()) {
			if (source.regionMatches(true, i, highlight, 0, length)) {
				result.setSpan(new StyleSpan(Typeface.BOLD), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += length;
			} else {
				i++;
			}
		}
		return result;
	}

	/**
	 * Wraps an HTML fragment in a full document for a WebView.
	 *
	 * @param margin body margin, in CSS pixels
	 */
	public static String buildHTML(Context context, String body, float margin) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>body{margin:" + margin + "px;font-family:sans-serif;word-wrap:break-word;}"
				+ "img,video,iframe{max-width:100%;height:auto;}</style>"
				+ "</head><body>" + stringOrEmpty(body) + "</body></html>";
	}

	/**
	 * Groups the thousands of a number with the current locale; a non-numeric input is returned
	 * unchanged.
	 */
	public static String formatNumber(String digits) {
		try {
			// For example, "1234567" gives "1 234 567" in French. Null, spaces, decimals or values
			// beyond long all give the input back.
			return NumberFormat.getIntegerInstance().format(Long.parseLong(digits));
		} catch (NumberFormatException e) {
			return digits;
		}
	}

	public static boolean isValidMail(String mail) {
		return mail != null && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}

	public static boolean isValidFrenchPhone(String phone) {
		// phone must not be null, or matcher() throws.
		return FRENCH_PHONE.matcher(phone).matches();
	}

	/**
	 * Lower case without accents, for searching.
	 */
	public static String standardize(String s) {
		if (s == null) {
			return null;
		}
		// NFD splits "É" into "E" plus a combining mark that \p{M} removes, so "Élève" gives
		// "eleve". Locale.ROOT keeps "I" from becoming a dotless i.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/**
	 * The registrable part of the url's host, e.g. "example.com" for "https://www.a.example.com/x".
	 * A host outside any public suffix (IP address, localhost) is returned whole; no host (e.g. a file url) gives null.
	 */
	public static String getMainDomainName(String url) {
		// Uri.parse does not throw. A url without a scheme, such as "example.com", has no host and
		// gives null.
		String host = url == null ? null : Uri.parse(url).getHost();
		if (isEmpty(host)) {
			return null;
		}
		try {
			// from() rejects IP addresses, and topPrivateDomain() throws for a host that is itself
			// a public suffix or lies under none. Both cases give back the host.
			return InternetDomainName.from(host).topPrivateDomain().toString();
		} catch (IllegalArgumentException | IllegalStateException e) {
			return host;
		}
	}

	/**
	 * Hook applied to every REST url; it currently leaves the url unchanged.
	 */
	public static String getTransformedUri(String url) {
		return url;
	}
}
