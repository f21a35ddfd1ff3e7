/*
 * Base of the per-type custom field collectors; it holds the custom field to read and the
 * attribute key under which each subclass writes the value.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.fields.CustomField;

import vivid.trace.ifc.Collector;

public abstract class CFTypeCollector implements Collector {

  protected final CustomField customField;
  /**
   * Key in the attributes map that subclasses write to.
   */
  protected final String customFieldIdStr;

  protected CFTypeCollector(CustomField customField, String customFieldIdStr) {
    this.customField = customField;
    this.customFieldIdStr = customFieldIdStr;
  }
}
