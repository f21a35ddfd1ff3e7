/*
 * Describes group principals, whose id is the group name. isEqual looks the group up by that name
 * and checks the context user's membership. nameFor returns the id unchanged, and provideData
 * lists every group as an id, name and type map under the group key.
 */
package vivid.trace.accesscontrols;

import com.atlassian.crowd.embedded.api.Group;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

public class GroupACPrincipal implements ACPrincipal, Providers.Provider<Factory> {
    public final static String TYPE_group = "group";

    @Override
    public String getKey() {
        return TYPE_group;
    }

    @Override
    public boolean isEqual(final String id, final Context context) {
        return context.f.groupManager.isUserInGroup(context.user, context.f.groupManager.getGroup(id));
    }

    @Override
    public Option<String> nameFor(final String id, final Option<Factory> factoryOption) {
        return Option.of(id);
    }

    /**
     * id and name are both the group name, matching how entries and nameFor treat group ids.
     */
    @Override
    public void provideData(Factory factory, java.util.Map<String, Object> accumulator) {
        Collection<Group> systemGroups = factory.groupManager.getAllGroups();
        List<Map<String, String>> groups = new ArrayList<>(systemGroups.size());
        for (Group group: systemGroups) {
            groups.add(HashMap.of("id", group.getName(), "name", group.getName(), "type", TYPE_group).toJavaMap());
        }
        accumulator.put(getKey(), groups);
    }
}
