// Host stand-in: plugin settings held in memory, one map for the global namespace and one per key.
package vivid.stubs;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryPluginSettingsFactory implements PluginSettingsFactory {
    private final InMemoryPluginSettings global = new InMemoryPluginSettings();
    private final Map<String, InMemoryPluginSettings> byKey = new ConcurrentHashMap<>();

    @Override
    public InMemoryPluginSettings createGlobalSettings() {
        return global;
    }

    @Override
    public InMemoryPluginSettings createSettingsForKey(final String key) {
        return byKey.computeIfAbsent(key, k -> new InMemoryPluginSettings());
    }

    public static class InMemoryPluginSettings implements PluginSettings {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public Object get(final String key) {
            return values.get(key);
        }

        /**
         * Values of any type are kept; SAL allows only String, List, Map or Properties values, and
         * Jira rejects others.
         */
        public Object put(final String key, final Object value) {
            return value == null ? values.remove(key) : values.put(key, value);
        }

        @Override
        public Object remove(final String key) {
            return values.remove(key);
        }
    }
}
