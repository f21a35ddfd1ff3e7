// Host stand-in: a search query: its where clause and JQL text.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

public interface Query {
    Clause getWhereClause();

    String getQueryString();
}
