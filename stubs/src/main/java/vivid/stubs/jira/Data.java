// Host stand-in: the records the sample data file (vivid-stubs/sample-data.json) is read into, in one Jackson pass.
package vivid.stubs.jira;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

record Data(String version, String locale, String timeZone, Boolean subTasksEnabled, Boolean linkingEnabled,
            Map<String, String> properties, Map<String, Integer> licences,
            Map<String, List<String>> globalPermissions, Map<String, List<String>> projectPermissions,
            List<Usr> users, List<String> groups, List<Named> roles, Map<Long, String> securityLevels,
            List<Named> issueTypes, List<Named> statuses, List<Named> priorities, List<Named> resolutions,
            List<LinkType> linkTypes, List<Proj> projects, List<Field> customFields, List<Iss> issues,
            List<Link> links) {

    static Data read(final InputStream json) throws IOException {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(json, Data.class);
    }

    static <T> List<T> list(final List<T> l) {
        return l == null ? List.of() : l;
    }

    record Usr(String name, String key, String displayName, String email, String password, Boolean active,
               List<String> groups, String locale, String timeZone) { }

    record Named(String id, String name, String description, String icon, boolean subtask) { }

    record LinkType(Long id, String name, String outward, String inward, String style) { }

    record Proj(Long id, String key, String name, String lead, @JsonProperty("public") boolean anyoneMayBrowse,
                String workflow, List<Comp> components, List<Ver> versions, Map<String, Actors> roles) { }

    record Comp(Long id, String name, String lead, boolean archived, boolean deleted) { }

    record Ver(Long id, String name, boolean released, boolean archived) { }

    record Actors(List<String> users, List<String> groups) { }

    record Field(Long id, String name, String type, String description, List<String> options, List<String> projects) { }

    record Iss(Long id, String key, String type, String status, String priority, String resolution,
               String summary, String description, String environment,
               String assignee, String reporter, String creator,
               String created, String updated, String due, String resolved,
               List<String> fixVersions, List<String> affectsVersions, List<String> components, List<String> labels,
               Long votes, Long watches, Long security, Long originalEstimate, Long estimate, Long timeSpent,
               String parent, Map<String, Object> fields) { }

    record Link(String type, String from, String to) { }
}
