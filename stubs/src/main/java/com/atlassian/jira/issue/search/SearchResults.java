// Host stand-in: the results of a search.
package com.atlassian.jira.issue.search;

import java.util.List;

public class SearchResults<T> {
    private final List<T> results;

    public SearchResults(List<T> results) {
        this.results = results;
    }

    public List<T> getResults() {
        return results;
    }

    /**
     * Counts this list only; Jira counts every match.
     */
    public int getTotal() {
        return results.size();
    }
}
