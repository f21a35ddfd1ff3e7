// Host stand-in: a part of a JQL where clause.
package com.atlassian.query.clause;

public interface Clause {
    String getName();
}
