/*
 * Resolves message keys through an optional resolver adapter. When no adapter is present, getText
 * falls back to plain text naming the key and its parameters. i18nGetTextMethod binds the option
 * into a ResolverAdapter lambda, so callers need not carry the option around.
 */
package vivid.lib;

import io.vavr.control.Option;

import java.io.Serializable;
import java.util.stream.Stream;

public class I18n {

  public interface ResolverAdapter {
    String getText(String key, Serializable... params);
  }

  public static ResolverAdapter i18nGetTextMethod(Option<ResolverAdapter> i18nResolverAdapterOption) {
    return (i18nKey, params) -> getText(i18nResolverAdapterOption, i18nKey, params);
  }

  /**
   * For example, key k with params 1 and x gives "i18nKey k with params: 1, x".
   */
  private static String rawI18nKeyWithParams(String i18nKey, Serializable... params) {
    return "i18nKey "+ i18nKey +" with params: "+
       String.join(", ", Stream.of(params).map(Object::toString).toArray(String[]::new));
  }

  public static String getText(Option<ResolverAdapter> i18nResolverAdapterOption, String i18nKey, Serializable... params) {
    return i18nResolverAdapterOption.isDefined()
      ? i18nResolverAdapterOption.get().getText(i18nKey, params)
      : rawI18nKeyWithParams(i18nKey, params);
  }
}
