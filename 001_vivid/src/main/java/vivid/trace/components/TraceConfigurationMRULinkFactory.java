/*
 * Supplies the global navigation menu with links to the logged-in user's recently used trace
 * configurations. getItems reads the user's recent list from TraceConfigurationMRU and drops
 * entries whose configuration can no longer be found. It turns at most five of the rest into menu
 * items in recency order. Each item is a minimal WebItem: its weight is its position, its id ends
 * with that position, and its URL opens the trace page for the configuration id.
 */
package vivid.trace.components;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.api.WebItem;
import com.atlassian.plugin.web.api.provider.WebItemProvider;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import vivid.trace.ao.MRUAO;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.datatypes.TraceConfigurations;

public class TraceConfigurationMRULinkFactory implements WebItemProvider {

	private static final String
		GLOBAL_NAVIGATION_MENU_LOCATION      = "vivid-trace-menu/vivid-trace-recent-traces-section";
	private static final int
		GLOBAL_NAVIGATION_MENU_MAX_ITEMS     = 5;

	private final Factory f;
	private final TraceConfigurationMRU traceConfigurationMRU;
	private final TraceConfigurations traceConfigurations;

	public TraceConfigurationMRULinkFactory(final Factory f,
										final TraceConfigurationMRU traceConfigurationMRU,
										final TraceConfigurations traceConfigurations) {
		this.f = f;
		this.traceConfigurationMRU = traceConfigurationMRU;
		this.traceConfigurations = traceConfigurations;
	}

	/**
	 * Hands out 0, 1, 2 and so on. It advances only for links actually added, so ids and weights
	 * stay contiguous when entries are skipped.
	 */
	private static class Counter {
		private int ctr = 0;
		public int next() {
			return ctr++;
		}
	}

	@Override
	public Iterable<WebItem> getItems(final Map<String, Object> context) {
		final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();

		final List<MRUAO> entities       = traceConfigurationMRU.getMRUs(user);
		final List<WebItem> links = new ArrayList<>();
		final Counter ctr = new Counter();

		for (final MRUAO mru : entities) {
			// skip entries whose trace configuration no longer exists
			final Option<TraceConfigurationAO> traceConfiguration =
				traceConfigurations.get(Integer.parseInt(mru.getObjectId()));
			if (traceConfiguration.isEmpty())
				continue;
			final int itemIndex = ctr.next();
			final String label = traceConfiguration.get().getName();
			links.add(newWebItem(itemIndex,
												"vivid-trace-trace-configuration-link-" + itemIndex,
												label,
												label,
												GLOBAL_NAVIGATION_MENU_LOCATION,
								f.getContextPath() +
												"/secure/trace/?trace=" +
												mru.getObjectId()));
			// Stops at five links. Skipped entries don't count toward the limit, so up to five
			// valid links are drawn from the recent list.
			if (links.size() >= GLOBAL_NAVIGATION_MENU_MAX_ITEMS) {
				break;
			}
		}
		return links;
	}

	@SuppressWarnings("ParameterHidesMemberVariable")
	private static WebItem newWebItem(final int weight,
																		final String id,
																		final String label,
																		final String title,
																		final String section,
																		final String url) {
		// The same name is passed as both label and title. Access key, entry point, complete key
		// and style class are empty strings, and params is an empty map.
		return new WebItem() {
			@Nonnull
			@Override
			public String getSection() {
				return section;
			}

			@Nonnull
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public String getAccessKey() {
				return "";
			}

			@Override
			public String getEntryPoint() {
				return "";
			}

			@Override
			public String getCompleteKey() {
				return "";
			}

			@Override
			public String getLabel() {
				return label;
			}

			@Override
			public String getTitle() {
				return title;
			}

			@Override
			public String getStyleClass() {
				return "";
			}

			@Override
			public String getId() {
				return id;
			}

			@Nonnull
			@Override
			public Map<String, String> getParams() {
				return Collections.emptyMap();
			}

			@Override
			public int getWeight() {
				return weight;
			}
		};
	}
}
