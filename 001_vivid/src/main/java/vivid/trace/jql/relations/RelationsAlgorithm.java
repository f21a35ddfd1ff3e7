/*
 * Collects the ids of issues reachable from the seed issues by a breadth-first walk over parent,
 * sub-task, inward-link and outward-link edges. Each issue's directions field, intersected with
 * the effective directions, limits the walk, along with artifact-type and link-type filters, an
 * optional hop distance, a soft issue-count cap and a deadline. execute runs either one shared
 * traversal or one traversal per seed, and IssueTraversalAdapter decides which vertices to skip,
 * mark and expand. Observers hear of each marked issue and each relation found, and the inclusive
 * strategy trims the visited set before it becomes the results.
 */
package vivid.trace.jql.relations;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.I18n;
import vivid.lib.messages.VTW12DiscrepencyBetweenCustomFieldAndJira;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.customfield.Direction;
import vivid.trace.customfield.DirectionsCFType;
import vivid.trace.jira.lib.Jira;

@Named
public class RelationsAlgorithm {

	private static final Logger log = LoggerFactory.getLogger(RelationsAlgorithm.class);

	/**
	 * None means unlimited depth, and traverse passes none on unchanged instead of counting down.
	 */
	private static final Option<Integer> INFINITE_DISTANCE = Option.none();

	private final Factory f;
	private final ProjectConfigurations projectConfiguration;

	@Inject
	public RelationsAlgorithm(final Factory factory, final ProjectConfigurations projectConfiguration) {
		this.f = Objects.requireNonNull(factory);
		this.projectConfiguration = Objects.requireNonNull(projectConfiguration);
	}

	private static class QEntry<V> {
		final V vertex;
		final Option<Integer> distance;

		private QEntry(final V vertex, final Option<Integer> distance) {
			this.vertex = vertex;
			this.distance = distance;
		}

		/**
		 * Example: a seed at distance 2 gives its neighbours 1 and their neighbours 0. An entry at
		 * 0 is marked but gets no queue in breadthFirstTraversal.
		 */
		private QEntry<V> traverse(final V to) {
			return new QEntry<V>(to, distance.isDefined() ? Option.of(distance.get() - 1) : INFINITE_DISTANCE);
		}

		/**
		 * Compares the vertex with the argument as given and ignores distance.
		 */
		@Override
		public boolean equals(final Object o) {
			return this.vertex.equals(o);
		}

		@Override
		public int hashCode() {
			return vertex.hashCode();
		}
	}

	/**
	 * Hooks for breadthFirstTraversal. isMarked skips a vertex, and mark records it or halts the
	 * walk by returning false. adj enqueues neighbours only when a queue is supplied.
	 */
	private static interface TraversalAdapter<V> {
		boolean isMarked(V vertex);
		boolean mark(V vertex);
		void adj(QEntry<V> current, Option<Queue<QEntry<V>>> visitQueueOption);
	}

	/**
	 * A relation is reported as outward issue, outward relation name, inward issue.
	 */
	public static interface TraversalAdapterObserver {
		void markedVertex(Issue vertex);
		void notedRelation(Issue outwardIssue, String relationOutwardName, Issue inwardIssue);
	}

	private static void logVTW_12(final Option<I18n.ResolverAdapter> i18nResolverAdapterOption, final Issue issue, final String relation) {
		log.debug(VTW12DiscrepencyBetweenCustomFieldAndJira.message(i18nResolverAdapterOption, "VTDirections", issue.getKey(), relation)
				.getMessage());
	}

	/**
	 * Returns an absolute deadline in epoch milliseconds, comparable with System.currentTimeMillis
	 * in mark.
	 */
	private static Long millisFromNow(final int offset) {
		return System.currentTimeMillis() + offset;
	}

	/**
	 * Holds the state of one traversal. It is non-static so it can use the enclosing factory f.
	 * visited is either a per-seed set or execute's shared set, depending on mode.
	 */
	class IssueTraversalAdapter implements TraversalAdapter<Issue> {

		private final RelationsParameters params;
		private final ApplicationUser user;
		private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;
		private final boolean securityOverride;
		private final Collection<Long> visited;
		private final Option<? extends TraversalAdapterObserver> traversalAdapterObserverOption;
		private final Option<Integer> issueCountSoftMaximum;
		private final Option<Long> processingTimeLimit;
		private final RelationsResults.Builder results;
		private final Collection<String> effectiveArtifactTypesOverride;
		private final Collection<Long> effectiveIssueLinkTypesOverride;

		/**
		 * Resolved once per adapter rather than for every vertex adj expands.
		 */
		private final CustomField directionsField;

		IssueTraversalAdapter(final RelationsParameters params, final ApplicationUser user, final Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
				final boolean securityOverride, final Collection<Long> visited,
				final Option<? extends TraversalAdapterObserver> traversalAdapterObserverOption, final Option<Integer> issueCountSoftMaximum,
				final Option<Long> processingTimeLimit, final RelationsResults.Builder results, final Collection<String> effectiveArtifactTypesOverride,
				final Collection<Long> effectiveIssueLinkTypesOverride) {
			super();
			this.params = params;
			this.user = user;
			this.i18nResolverAdapterOption = i18nResolverAdapterOption;
			this.securityOverride = securityOverride;
			this.visited = visited;
			this.traversalAdapterObserverOption = traversalAdapterObserverOption;
			this.issueCountSoftMaximum = issueCountSoftMaximum;
			this.processingTimeLimit = processingTimeLimit;
			this.results = results;
			this.effectiveArtifactTypesOverride = effectiveArtifactTypesOverride;
			this.effectiveIssueLinkTypesOverride = effectiveIssueLinkTypesOverride;
			this.directionsField = DirectionsCFType.getCustomField(f.customFieldManager);
		}

		@Override
		public void adj(final QEntry<Issue> current, final Option<Queue<QEntry<Issue>>> visitQueueOption) {
			// With no queue and no observer, expansion would have no effect, so links are not
			// read. This happens for distance-zero entries when there is no observer.
			if (visitQueueOption.isEmpty() && traversalAdapterObserverOption.isEmpty()) {
				return;
			}
			final Double directionsValue = (Double) current.vertex.getCustomFieldValue(directionsField);
			// Only directions both set on the issue and allowed by the parameters are followed.
			// Example: if the field has PARENTS and SUBTASKS but the effective set has only
			// SUBTASKS, only sub-tasks are expanded.
			EnumSet<Direction> d = Direction.decode(directionsValue);
			d.retainAll(params.getEffectiveDirections());
			// Parents
			if (d.contains(Direction.PARENTS)) {
				final com.atlassian.jira.issue.Issue parent = current.vertex.getParentObject();
				if (parent != null) {
					if (Jira.isArtifactTypeVisitable(effectiveArtifactTypesOverride, parent.getIssueTypeId())) {
						if (visitQueueOption.isDefined()) {
							visitQueueOption.get().add(current.traverse(parent));
						}
						// The parent is reported on the outward side of the Sub-task relation,
						// matching the sub-task branch below.
						notifyObserversOfNotedRelation(parent, "Sub-task", current.vertex);
					}
				} else {
					// A null here only produces a debug log line, and the other directions are
					// still expanded.
					logVTW_12(i18nResolverAdapterOption, current.vertex, "parent issue(s)");
				}
			}
			// Subtasks
			if (d.contains(Direction.SUBTASKS)) {
				final Collection<Issue> subTasks = current.vertex.getSubTaskObjects();
				if (subTasks != null) {
					for (final Issue subTask : subTasks) {
						if (Jira.isArtifactTypeVisitable(effectiveArtifactTypesOverride, subTask.getIssueTypeId())) {
							if (visitQueueOption.isDefined()) {
								visitQueueOption.get().add(current.traverse(subTask));
							}
							notifyObserversOfNotedRelation(current.vertex, "Sub-task", subTask);
						}
					}
				} else {
					logVTW_12(i18nResolverAdapterOption, current.vertex, "sub-task issue(s)");
				}
			}
			// Inward issue-links
			if (d.contains(Direction.INWARD_ISSUE_LINKS)) {
				// For inward links the neighbour is the link source, but the relation is still
				// reported source to destination under the link type's outward name.
				final List<IssueLink> issueLinks = f.issueLinkManager.getInwardLinks(current.vertex.getId());
				if (issueLinks != null) {
					for (final IssueLink link : issueLinks) {
						if (Jira.isIssueLinkTypeTraversable(effectiveIssueLinkTypesOverride, link)) {
							if (Jira.isArtifactTypeVisitable(effectiveArtifactTypesOverride, link.getSourceObject().getIssueTypeId())) {
								if (visitQueueOption.isDefined()) {
									visitQueueOption.get().add(current.traverse(link.getSourceObject()));
								}
								notifyObserversOfNotedRelation(link.getSourceObject(), link.getIssueLinkType().getOutward(),
										link.getDestinationObject());
							}
						}
					}
				} else {
					logVTW_12(i18nResolverAdapterOption, current.vertex, "inward issue link(s)");
				}
			}
			// Outward issue-links
			if (d.contains(Direction.OUTWARD_ISSUE_LINKS)) {
				// Outward links lead to the destination issue. Only the link-type filter and then
				// the destination's issue type decide whether it is queued.
				final List<IssueLink> issueLinks = f.issueLinkManager.getOutwardLinks(current.vertex.getId());
				if (issueLinks != null) {
					for (final IssueLink link : issueLinks) {
						if (Jira.isIssueLinkTypeTraversable(effectiveIssueLinkTypesOverride, link)) {
							if (Jira.isArtifactTypeVisitable(effectiveArtifactTypesOverride, link.getDestinationObject().getIssueTypeId())) {
								if (visitQueueOption.isDefined()) {
									visitQueueOption.get().add(current.traverse(link.getDestinationObject()));
								}
								notifyObserversOfNotedRelation(link.getSourceObject(), link.getIssueLinkType().getOutward(),
										link.getDestinationObject());
							}
						}
					}
				} else {
					logVTW_12(i18nResolverAdapterOption, current.vertex, "outward issue link(s)");
				}
			}
		}

		@Override
		public boolean isMarked(final Issue vertex) {
			// An already visited id counts as marked. So does an issue that Jira.getIssueSecure
			// rejects for this user, which makes the traversal skip it.
			if (visited.contains(vertex.getId())) {
				return true;
			} else {
				final Either<Jira.Reason, Issue> x = Jira.getIssueSecure(vertex, user, securityOverride, f.permissionManager);
				if (x.isLeft()) {
					// Only the permission reason is recorded in the results. Other failure reasons
					// skip the issue without a note.
					if (x.getLeft() == Jira.Reason.InsufficientPermissions) {
						results.noteInsufficientPermissions();
					}
				}
				return x.isLeft(); // is-failure
			}
		}

		@Override
		public boolean mark(final Issue vertex) {
			// The cap is checked before adding an id. Example: with a maximum of 3 and 3 ids
			// already visited, the fourth is refused and this traversal stops.
			if (issueCountSoftMaximum.isDefined() && (visited.size() >= issueCountSoftMaximum.get())) {
				results.noteIssueCountSoftMaximumTruncation(issueCountSoftMaximum);
				return false;
			}
			// The deadline was fixed once in execute, so all traversals of a run share one time
			// budget.
			if (processingTimeLimit.isDefined() && (System.currentTimeMillis() >= processingTimeLimit.get())) {
				results.noteGraphTraversalTimeLimitElapsed();
				return false;
			}
			visited.add(vertex.getId());
			notifyObserversOfMarkedVertex(vertex);
			return true;
		}

		private void notifyObserversOfMarkedVertex(final Issue vertex) {
			if (traversalAdapterObserverOption.isDefined()) {
				traversalAdapterObserverOption.get().markedVertex(vertex);
			}
		}

		private void notifyObserversOfNotedRelation(final Issue outwardIssue, final String relationOutwardName, final Issue inwardIssue) {
			if (traversalAdapterObserverOption.isDefined()) {
				traversalAdapterObserverOption.get().notedRelation(outwardIssue, relationOutwardName, inwardIssue);
			}
		}

	}

	/**
	 * Entries are processed first in, first out. A marked entry is skipped, and a refused mark
	 * ends the loop, leaving the rest of the queue unprocessed. Otherwise the entry is expanded
	 * with the queue unless its distance is defined and at most zero.
	 */
	private <V> void breadthFirstTraversal(final Queue<QEntry<V>> visitQueue, final TraversalAdapter<V> adapter) {
		while (!visitQueue.isEmpty()) {
			final QEntry<V> current = visitQueue.remove();
			if (adapter.isMarked(current.vertex)) {
				continue;
			}
			if (!adapter.mark(current.vertex)) {
				break;
			}
			// A vertex at zero still reaches adj, without a queue, so observers learn of its
			// relations without the walk going further.
			if (current.distance.isDefined() && current.distance.get() <= 0) {
				adapter.adj(current, Option.none());
			} else {
				adapter.adj(current, Option.of(visitQueue));
			}
		}
	}

	public RelationsResults execute(final RelationsParameters params, final ApplicationUser user,
			final Option<I18n.ResolverAdapter> i18nResolverAdapterOption, final boolean securityOverride,
			final Option<? extends TraversalAdapterObserver> traversalAdapterObserverOption,
			final Option<Integer> issueCountSoftMaximum, final Option<Integer> graphTraversalTimeLimit) {

		// Insertion order is kept, so result ids follow the order in which issues were marked.
		final LinkedHashSet<Long> visited = new LinkedHashSet<Long>();
		final RelationsResults.Builder results = new RelationsResults.Builder();
		final MemoizedArtifactTypes memoizedArtifactTypes = new MemoizedArtifactTypes(params, projectConfiguration);
		final MemoizedIssueLinkTypes memoizedIssueLinkTypes = new MemoizedIssueLinkTypes(params, projectConfiguration);

		// The deadline is computed once, before any traversal. None means there is no time limit.
		final Option<Long> processingTimeLimit = (graphTraversalTimeLimit.isDefined()
				? Option.of(millisFromNow(graphTraversalTimeLimit.get()))
				: Option.none());

		// Per-seed traversals are used when reachability can depend on the seed. With a distance,
		// each seed needs a fresh visited set so its hop counts are not cut short by another seed.
		// With the deprecated flag, each seed uses its own project's filters.
		if (params.getDistance().isDefined() || !params.isIssueLinkTypesFullComplement() || params.isProjectConfigDeprecatedFlag()) {
			// separate traversal for each seed issue
			for (final Issue seedIssue : params.getSeedIssues()) {
				// mark inside a traversal only sees the per-seed set, so the cap across seeds is
				// enforced here. Example: with a cap of 10 and 10 merged ids, the loop stops
				// before the next seed.
				if (issueCountSoftMaximum.isDefined() && (visited.size() >= issueCountSoftMaximum.get())) {
					results.noteIssueCountSoftMaximumTruncation(issueCountSoftMaximum);
					break;
				}
				final LinkedList<QEntry<Issue>> visitQueue = new LinkedList<QEntry<Issue>>();
				visitQueue.add(new QEntry<Issue>(seedIssue, params.getDistance()));
				// An issue reached from two seeds is walked by both traversals but merged only
				// once into visited.
				final Collection<Long> scopedVisited = new HashSet<Long>(); // clear for this seed issue
				final Collection<String> effectiveArtifactTypeOverride = memoizedArtifactTypes.get(seedIssue.getProjectObject());
				final Collection<Long> effectiveIssueLinkTypeOverride = memoizedIssueLinkTypes.get(seedIssue.getProjectObject());
				breadthFirstTraversal(visitQueue, new IssueTraversalAdapter(params, user, i18nResolverAdapterOption, securityOverride, scopedVisited,
						traversalAdapterObserverOption, issueCountSoftMaximum, processingTimeLimit, results, effectiveArtifactTypeOverride,
						effectiveIssueLinkTypeOverride));
				visited.addAll(scopedVisited);
			}
		} else {
			// single traversal for all seed issues
			// possible only when distance is none, comprehensive issue link types, and *not* deprecated project config
			final LinkedList<QEntry<Issue>> visitQueue = new LinkedList<QEntry<Issue>>();
			// Seeds are enqueued and drained one at a time on a shared visited set. An issue
			// already reached from an earlier seed, including a later seed itself, is skipped
			// rather than expanded again.
			for (final Issue seedIssue : params.getSeedIssues()) {
				visitQueue.add(new QEntry<Issue>(seedIssue, INFINITE_DISTANCE));
				final Collection<String> effectiveArtifactTypeOverride = memoizedArtifactTypes.get(seedIssue.getProjectObject());
				final Collection<Long> effectiveIssueLinkTypeOverride = memoizedIssueLinkTypes.get(seedIssue.getProjectObject());
				breadthFirstTraversal(visitQueue, new IssueTraversalAdapter(params, user, i18nResolverAdapterOption, securityOverride, visited,
						traversalAdapterObserverOption, issueCountSoftMaximum, processingTimeLimit, results, effectiveArtifactTypeOverride,
						effectiveIssueLinkTypeOverride));
			}
		}

		// Runs after every traversal, so the strategy sees all visited ids, seeds included, and
		// may remove seeds in place.
		params.getInclusiveStrategy().execute(params, visited);

		// The builder already carries any truncation, deadline and permission notes recorded
		// during traversal.
		return results.issues(visited).build();
	}
}
