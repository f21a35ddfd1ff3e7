package vivid.trace.components;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.springframework.beans.factory.annotation.Qualifier;

import vivid.trace.customfield.DirectionsCustomFieldManager;

/**
 * Tracks the lifecycle stages of this add-on.
 * <p>
 * The add-on is initialized once all of the following stages have been observed, in any order:
 * <ul>
 * <li>the Spring context has started;
 * <li>the plugin has been enabled;
 * <li>the {@link LifecycleAware#onStart()} callback has been called.
 * </ul>
 */
@ExportAsService
@Named
public class AddOnLifecycle implements LifecycleAware {

    private final DirectionsCustomFieldManager directionsCustomFieldManager;
    private final EventPublisher eventPublisher;

    /**
     * Stages can be reported from different threads, hence the synchronized set. Adding a stage
     * already present changes nothing, so the size counts distinct stages only.
     */
    private final Set<PluginLifecycleStage> pluginLifecycleStages = Collections
            .synchronizedSet(new HashSet<PluginLifecycleStage>(PluginLifecycleStage
                    .values().length));

    /**
     * Both dependencies are required; a null argument fails here rather than at first use.
     */
    @Inject
    public AddOnLifecycle(DirectionsCustomFieldManager directionsCustomFieldManager,
            @ComponentImport @Qualifier("eventPublisher") EventPublisher eventPublisher) {
        this.directionsCustomFieldManager = Preconditions.checkNotNull(directionsCustomFieldManager);
        this.eventPublisher = Preconditions.checkNotNull(eventPublisher);
    }

    private enum PluginLifecycleStage {
        SPRING_STARTED, PLUGIN_ENABLED,
        LIFECYCLE_AWARE_STARTED;
    }

    private void initializeAddOn() {
        this.directionsCustomFieldManager.idempotentCreateAndLockCustomField();
    }

    /**
     * Registers this component with the event publisher so that it receives {@link PluginEnabledEvent}s, and records that the Spring context has started.
     */
    @PostConstruct
    public void onSpringContextStarted() {
        // Registration must come before any enable event can be delivered, otherwise
        // PLUGIN_ENABLED would never be recorded.
        this.eventPublisher.register(this);
        this.onPluginLifecycleStage(PluginLifecycleStage.SPRING_STARTED);
    }

    /**
     * Records that this add-on has been enabled. Enabled events of other plugins are ignored.
     * 
     * @param pluginEnabledEvent
     *            The enabled event of interest.
     */
    @EventListener
    public final void onPluginStarted(final PluginEnabledEvent pluginEnabledEvent) {
        // Only this add-on's own key counts; enable events of other plugins are ignored.
        if (("vivid.trace".equals(pluginEnabledEvent.getPlugin().getKey()))) {
            this.onPluginLifecycleStage(PluginLifecycleStage.PLUGIN_ENABLED);
        }
    }

    /**
     * Records that the {@link LifecycleAware} start callback has been called.
     */
    @Override
    public void onStart() {
        this.onPluginLifecycleStage(PluginLifecycleStage.LIFECYCLE_AWARE_STARTED);
    }

    /**
     * Recorded stages are kept on stop, so nothing is undone here.
     */
    @Override
    public void onStop() {
    }

    /**
     * Initialisation runs once all three distinct stages are present, whatever their order. A
     * stage reported again after that still finds the size at 3 and runs it again, so the called
     * method may run more than once.
     */
    private void onPluginLifecycleStage(PluginLifecycleStage newPhase) {
        this.pluginLifecycleStages.add(newPhase);
        if (this.pluginLifecycleStages.size() == PluginLifecycleStage.values().length) {
            this.initializeAddOn();
        }
    }

    /**
     * {@code @}PreDestroy means that this method should be called right before the bean is destroyed.
     */
    @PreDestroy
    public void onSpringContextStopped() {
        // Stops event delivery to a bean that is being destroyed.
        this.eventPublisher.unregister(this);
    }
}
