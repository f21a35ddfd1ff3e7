// Host stand-in: resolves JQL operands to values.
package com.atlassian.jira.jql.operand;

public interface JqlOperandResolver {
}
