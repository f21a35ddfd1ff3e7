/*
 * Registers Jira's stock NumberRangeSearcher as a named injectable component. It forwards five
 * imported Jira services straight to the superclass constructor and adds no behavior of its own,
 * so any searching behavior comes entirely from NumberRangeSearcher.
 */
package vivid.trace.customfield;

import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.searchers.NumberRangeSearcher;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import jakarta.inject.Inject;
import jakarta.inject.Named;

@Named
public class MyNumberRangeSearcher extends NumberRangeSearcher
{
    @Inject
    public MyNumberRangeSearcher
        (
            @ComponentImport final JqlOperandResolver jqlOperandResolver,
            @ComponentImport final DoubleConverter doubleConverter,
            @ComponentImport final CustomFieldInputHelper customFieldInputHelper,
            @ComponentImport final I18nHelper.BeanFactory beanFactory,
            @ComponentImport final FieldVisibilityManager fieldVisibilityManager
        )
    {
        super(jqlOperandResolver, doubleConverter, customFieldInputHelper,
            beanFactory, fieldVisibilityManager);
    }
}
