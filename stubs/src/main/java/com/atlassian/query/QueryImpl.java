// Host stand-in: a query of a where clause and the JQL text it was read from.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;
import java.util.Objects;

public class QueryImpl implements Query {
    private final Clause whereClause;
    private final String queryString;

    public QueryImpl(Clause whereClause, String queryString) {
        this.whereClause = whereClause;
        this.queryString = queryString;
    }

    @Override
    public Clause getWhereClause() {
        return whereClause;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Query && Objects.equals(((Query) o).getQueryString(), queryString)
                && Objects.equals(((Query) o).getWhereClause(), whereClause);
    }

    @Override
    public int hashCode() {
        return Objects.hash(whereClause, queryString);
    }

    @Override
    public String toString() {
        return queryString;
    }
}
