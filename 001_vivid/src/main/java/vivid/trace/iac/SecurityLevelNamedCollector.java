/*
 * Records the name of the issue's security level under "securitylevel", resolved from its id
 * through the context's security level manager.
 */
package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;

import java.util.Map;

class SecurityLevelNamedCollector implements NamedCollector {
    private static final String ATTRIBUTE_KEY = "securitylevel";

    @Override
    public String attributeName() { return ATTRIBUTE_KEY; }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueAttributeCollector context) {
        Long securityLevelId = issue.getSecurityLevelId();
        // Skipped when the issue has no level or the context holds no manager, so neither case
        // throws.
        if ( securityLevelId != null && context.getIssueSecurityLevelManager() != null ) {
            IssueAttributeCollector.putStringInAttributes(attributes, ATTRIBUTE_KEY,
                    context.getIssueSecurityLevelManager().getIssueSecurityName(securityLevelId));
        }
    }
}
