/*
 * Holds the outcome of a relations query: the matched issue ids in insertion order, plus flags for
 * a truncated result, insufficient permissions and an elapsed traversal time limit. Results are
 * assembled through Builder, whose flags start false and can only be switched on.
 */
package vivid.trace.jql;

import io.vavr.control.Option;

import java.util.LinkedHashSet;

public class RelationsResults {

    /**
     * Built without any issues set, so its issue set is null, every flag is false and it has no
     * soft maximum.
     */
    public static final RelationsResults EMPTY_RESULTS = new Builder().build();

    private final LinkedHashSet<Long> issues;
    private final boolean issueCountSoftMaximumTruncation;
    private final Option<Integer> issueCountSoftMaximumOption;
    private final boolean insufficientPermissions;
    private final boolean graphTraversalTimeLimitElapsed;

    public RelationsResults(final LinkedHashSet<Long> issues,
                            final boolean issueCountSoftMaximumTruncation,
                            final Option<Integer> issueCountSoftMaximumOption,
                            final boolean insufficientPermissions,
                            final boolean noteGraphTraversalTimeLimitElapsed) {

        this.issues = issues;
        this.issueCountSoftMaximumTruncation = issueCountSoftMaximumTruncation;
        this.issueCountSoftMaximumOption = issueCountSoftMaximumOption;
        this.insufficientPermissions = insufficientPermissions;
        this.graphTraversalTimeLimitElapsed = noteGraphTraversalTimeLimitElapsed;
    }

    /**
     * Returns the set that was passed in, not a copy, so any change made to it is seen by every
     * holder of this result.
     */
    public LinkedHashSet<Long> getIssues() {

        return issues;
    }

    public boolean isIssueCountSoftMaximumTruncation() {

        return issueCountSoftMaximumTruncation;
    }

    public Option<Integer> getIssueCountSoftMaximumOption() {

        return issueCountSoftMaximumOption;
    }

    public boolean isInsufficientPermissions() {

        return insufficientPermissions;
    }

    public boolean isGraphTraversalTimeLimitElapsed() {

        return graphTraversalTimeLimitElapsed;
    }

    public static class Builder {

        private LinkedHashSet<Long> issues;
        private boolean             issueCountSoftMaximumTruncation = false;
        private boolean             insufficientPermissions         = false;
        private boolean             graphTraversalTimeLimitElapsed  = false;
        private Option<Integer>     issueCountSoftMaximum           = Option.none();

        public Builder issues(final LinkedHashSet<Long> issues) {

            this.issues = issues;

            return this;
        }

        /**
         * Sets the truncation flag whatever the option holds, so a truncated result may carry no
         * maximum. A later call replaces the stored maximum.
         */
        public Builder noteIssueCountSoftMaximumTruncation(Option<Integer> issueCountSoftMaximum) {

            this.issueCountSoftMaximumTruncation = true;
            this.issueCountSoftMaximum = issueCountSoftMaximum;
            return this;
        }

        public Builder noteInsufficientPermissions() {

            this.insufficientPermissions = true;
            return this;
        }

        public Builder noteGraphTraversalTimeLimitElapsed() {

            this.graphTraversalTimeLimitElapsed = true;
            return this;
        }

        /**
         * Issues stay null when issues(...) was never called.
         */
        public RelationsResults build() {

            return new RelationsResults(issues, issueCountSoftMaximumTruncation, issueCountSoftMaximum, insufficientPermissions, graphTraversalTimeLimitElapsed);
        }
    }
}
