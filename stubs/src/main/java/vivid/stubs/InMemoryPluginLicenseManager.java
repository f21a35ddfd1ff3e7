// Host stand-in: the Marketplace licence manager; answers "no licence" unless test code hands it one.
package vivid.stubs;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class InMemoryPluginLicenseManager implements PluginLicenseManager {
    private volatile PluginLicense license;

    @Override
    public Option<PluginLicense> getLicense() {
        final PluginLicense l = license;
        return l == null ? Option.none() : Option.some(l);
    }

    // For test code only: the start and the host stand-in never call this.
    public void setLicenseForTests(final PluginLicense license) {
        this.license = license;
    }
}
