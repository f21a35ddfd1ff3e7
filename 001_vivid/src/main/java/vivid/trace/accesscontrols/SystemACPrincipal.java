/*
 * Describes the built-in system principals, which are matched by fixed ids such as everyone and
 * signed-in-users rather than by any lookup.
 */
package vivid.trace.accesscontrols;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.trace.components.Factory;

public class SystemACPrincipal implements ACPrincipal {
    public final static String TYPE_system = "system";
    public final static String ID_everyone = "everyone";
    public final static String ID_owner = "owner";

    final static String ID_signed_in_users = "signed-in-users";
    final static String ID_defined = "defined";

    /**
     * Maps lower-case ids to the message keys that nameFor resolves through I18n.
     */
    private static final HashMap<String, String> SECURITY_PRINCIPAL_NAME_I18N_KEYS =
            HashMap.of(ID_everyone, "vivid.trace.access.principal.everyone",
                    ID_signed_in_users, "vivid.trace.access.principal.signed-in-users");

    /**
     * Without a Factory the raw id is returned. With one, only ids in the key table get a
     * translated name, matched case-insensitively, and any other id gives none.
     */
    @Override
    public Option<String> nameFor(String id, Option<Factory> factoryOption) {
        if (factoryOption.isEmpty()) {
            return Option.of(id);
        }
        return SECURITY_PRINCIPAL_NAME_I18N_KEYS.get(id.toLowerCase())
                .map(k -> I18n.getText(factoryOption.get().i18nResolverAdapterOption, k));
    }

    @Override
    public boolean isEqual(final String id, final Context context) {
        // Matches on the id, case-insensitively; signed-in-users also needs a user in the context.
        return ID_everyone.equalsIgnoreCase(id) || (ID_signed_in_users.equalsIgnoreCase(id) && context.user != null);
    }

    @Override
    public String getKey() {
        return TYPE_system;
    }
}
