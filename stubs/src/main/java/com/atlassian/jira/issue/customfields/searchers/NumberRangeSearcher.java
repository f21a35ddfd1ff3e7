// Host stand-in: the number range searcher of number custom fields; the host gives its descriptor at start.
package com.atlassian.jira.issue.customfields.searchers;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.FieldVisibilityManager;

public class NumberRangeSearcher implements CustomFieldSearcher {
    private CustomFieldSearcherModuleDescriptor descriptor;

    /**
     * This stub ignores all five arguments, unlike the host's searcher, which keeps them.
     */
    public NumberRangeSearcher(JqlOperandResolver jqlOperandResolver, DoubleConverter doubleConverter,
            CustomFieldInputHelper customFieldInputHelper, I18nHelper.BeanFactory beanFactory,
            FieldVisibilityManager fieldVisibilityManager) {
    }

    public void init(CustomFieldSearcherModuleDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public CustomFieldSearcherModuleDescriptor getDescriptor() {
        return descriptor;
    }
}
