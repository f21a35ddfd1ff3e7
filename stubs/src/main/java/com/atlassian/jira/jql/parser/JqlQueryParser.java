// Host stand-in: reads JQL text into a query.
package com.atlassian.jira.jql.parser;

import com.atlassian.query.Query;

public interface JqlQueryParser {
    Query parseQuery(String jqlQuery) throws JqlParseException;
}
