/*
 * String helpers: null-safe equality and blank checks, quote stripping, a comma-separated encoding
 * for sets, and builders for HTML anchor tags.
 */
package vivid.lib;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

public class Strings {

  public static final String HTML_BLANK_TARGET = "_blank";
  public static final String HTML_SLASH_A = "</a>";
  public static final String UTF_8_ENCODING = "UTF-8";
  private Strings() {}

  public static boolean stringEq(final String a, final String b) {
    return Objects.equals(a, b);
  }

  public static boolean isBlank(final String s) {
    return (s == null) || (s.trim().length() <= 0 );
  }

  public static boolean isQuoted(final String s, final char quote) {
    // The length must exceed 2, so a bare pair of quotes such as "''" is not treated as quoted,
    // and unquoted returns it unchanged.
    return ((s != null) && (s.length() > 2) && (s.charAt(0) == quote) && (s.charAt(s.length() - 1) == quote));
  }

  public static String unquoted(final String s) {
    return (isQuoted(s, '\'') || isQuoted(s, '"')) ?
      s.substring(1, s.length() - 1).trim() :
      s;
  }

  private static final String CSV_SEPARATOR = ",";
  private static final String EMPTY_MARKER = "__EMPTY__";

  public static Set<String> readFromCsvString(final String csvString) {
    final Set<String> entries = new HashSet<>();
    // The marker that writeToCsvString writes for an empty collection reads back as an empty set.
    // StringTokenizer also merges adjacent separators, so "a,,b" yields {a, b}.
    if (EMPTY_MARKER.equals(csvString)) {
      return entries;
    }
    final StringTokenizer tokenizer = new StringTokenizer(csvString, CSV_SEPARATOR);
    while (tokenizer.hasMoreTokens()) {
      final String entry = tokenizer.nextToken();
      entries.add(entry);
    }
    return entries;
  }

  public static String writeToCsvString(final Collection<String> entries) {
    final String s = String.join(CSV_SEPARATOR, entries);
    // An empty join is replaced by the marker, so the stored text is never empty. A collection
    // holding one empty string also joins to "" and becomes the marker.
    return (s.length() >= 1) ? s : EMPTY_MARKER;
  }

  public static String htmlA(final String href) {
    return "<a href=\"" + href + "\">";
  }

  public static String htmlA(final String href, final String target) {
    return "<a href=\"" + href + "\" target=\"" + target + "\">";
  }
}
