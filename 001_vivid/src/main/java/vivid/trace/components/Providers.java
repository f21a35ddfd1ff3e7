/*
 * Routes data requests to providers by key. Each provider adds its entries to one shared map for a
 * given context, and the filled map is returned.
 */
package vivid.trace.components;

import io.vavr.Tuple2;
import io.vavr.collection.Stream;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Providers<C> {
  
  private final Map<String, Provider<C>> providers;
  
  public Providers(List<Provider<C>> providers) {
    this.providers = Stream.<Provider<C>>ofAll(providers)
        .toMap(provider -> new Tuple2<>(provider.getKey(), provider))
        .toJavaMap()
        ;
  }
  
  public Map<String, Object> fulfill(Collection<String> rawKeys, C context) {
    final var accumulator = new HashMap<String, Object>();
    // No requested keys means every registered provider contributes
    final var keys = rawKeys == null || rawKeys.isEmpty()
        ? Stream.<Provider<C>>ofAll(providers.values())
        .map(Provider::getKey)
        .toJavaList()
        : rawKeys;
  
    // Providers run in key order against one accumulator, so a later one can overwrite an earlier
    // one's entry; keys with no provider are skipped.
    for (var key : keys) {
      final var provider = providers.get(key);
      if (provider != null) {
        provider.provideData(context, accumulator);
      }
    }
    
    return accumulator;
  }
  
  public interface Provider<C> {
    String getKey();
    void provideData(C context, Map<String, Object> accumulator);
  }
  
}
