/*
 * Carries the outcome of a relations traversal: the matching issue ids in insertion order, plus
 * flags for truncation at a soft maximum, missing permissions and an elapsed time limit. Builder
 * starts with all flags false and no soft maximum, and each note method switches one on. build
 * then passes the builder's current fields to a new instance.
 */
package vivid.trace.jql.relations;

import io.vavr.control.Option;

import java.util.LinkedHashSet;

/**
 * The results returned by the relations algorithm.
 */
public class RelationsResults {
	
	/**
	 * Built with no builder calls, so every flag is false, the soft maximum is none and the issues
	 * reference is null.
	 */
	public static final RelationsResults EMPTY_RESULTS = 
			new RelationsResults.Builder()
			.build();

	/**
	 * LinkedHashSet keeps issue ids in the order they were added.
	 */
	private final LinkedHashSet<Long> issues;
	
	private final boolean issueCountSoftMaximumTruncation;
	private final Option<Integer> issueCountSoftMaximumOption;
	private final boolean insufficientPermissions;
	private final boolean graphTraversalTimeLimitElapsed;
	
	public RelationsResults(
			LinkedHashSet<Long> issues,
			boolean issueCountSoftMaximumTruncation,
			Option<Integer> issueCountSoftMaximumOption,
			boolean insufficientPermissions,
			boolean noteGraphTraversalTimeLimitElapsed) {
		this.issues = issues;
		this.issueCountSoftMaximumTruncation = issueCountSoftMaximumTruncation;
		this.issueCountSoftMaximumOption = issueCountSoftMaximumOption;
		this.insufficientPermissions = insufficientPermissions;
		this.graphTraversalTimeLimitElapsed = noteGraphTraversalTimeLimitElapsed;
	}

	/**
	 * Returns the stored set itself, so changes made through it show in this result.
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
		private boolean issueCountSoftMaximumTruncation = false;
		private boolean insufficientPermissions = false;
		private boolean graphTraversalTimeLimitElapsed = false;
		private Option<Integer> issueCountSoftMaximum = Option.none();		
		
		public Builder() {
		}
		
		public Builder issues(LinkedHashSet<Long> issues) {
			this.issues = issues;
			return this;
		}
		
		/**
		 * Always sets the truncation flag; the option, which may be none, only records the maximum
		 * that applied.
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
		 * Each call makes a new instance, but all of them share the one issues set given to
		 * issues().
		 */
		public RelationsResults build() {
			return new RelationsResults(
					this.issues,
					this.issueCountSoftMaximumTruncation,
					this.issueCountSoftMaximum,
					this.insufficientPermissions,
					this.graphTraversalTimeLimitElapsed);				
		}
	}
}
