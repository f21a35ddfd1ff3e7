package vivid.trace.jql;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.IntStream;

/**
 * Input stream whose look-ahead is upper-cased, so the lexer matches the grammars' upper-case
 * keywords in any case. Token text is read from the original data and keeps its case.
 */
public class CaseInsensitiveANTLRInputStream
  extends ANTLRInputStream {

  public CaseInsensitiveANTLRInputStream(final String input) {
    super(input);
  }

  @Override
  public int LA(final int i) {
    final int c = super.LA(i);
    return c == IntStream.EOF ? c : Character.toUpperCase(c);
  }
}
