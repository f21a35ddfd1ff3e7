/*
 * A calculated custom field whose value for an issue is the Direction bit mask of the relation
 * kinds it has: a parent, subtasks, inward links and outward links. Links of a subtask link type
 * are left out of the inward and outward counts. Values are stored and parsed as Double strings,
 * and the field is not rendered.
 */
package vivid.trace.customfield;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.List;

public class DirectionsCFType extends CalculatedCFType<Double, Double>
{
    /**
     * Name under which the field is looked up; DirectionsCustomFieldManager creates and validates
     * the field by this name.
     */
    public static final String DIRECTIONS_CUSTOM_FIELD_NAME = "VTDirections";

    private final IssueLinkManager issueLinkManager;

    public DirectionsCFType(@ComponentImport final IssueLinkManager issueLinkManager)
    {
        this.issueLinkManager = issueLinkManager;
    }

    public static CustomField getCustomField(final CustomFieldManager customFieldManager)
    {
        return customFieldManager.getCustomFieldObjectByName(DIRECTIONS_CUSTOM_FIELD_NAME);
    }

    @Override
    public String getStringFromSingularObject(final Double singularObject)
    {
        // A null value is written as "0.0", the same as an issue with no directions.
        return (singularObject != null) ? singularObject.toString() : Double.toString(0);
    }

    @Override
    public Double getSingularObjectFromString(final String string)
        throws FieldValidationException
    {
        // A null string reads as 0. A non-numeric string throws NumberFormatException from
        // Double.valueOf.
        return (string != null) ? Double.valueOf(string) : 0D;
    }

    @Override
    public Double getValueFromIssue(final CustomField field, final Issue issue)
    {
        // Worked example: an issue with a parent and one ordinary outward link gives 1 | 8 = 9,
        // returned as 9.0. A null issue gives 0.0.
        int v = Direction.NONE;
        if (issue != null)
        {
            if (issue.getParentId() != null)
                v |= Direction.PARENTS.getEncoding();

            final Collection<Issue> subTasks = issue.getSubTaskObjects();
            if (subTasks != null && !subTasks.isEmpty())
                v |= Direction.SUBTASKS.getEncoding();

            final List<IssueLink> inward = issueLinkManager.getInwardLinks(issue.getId());
            if (sizeOfNonSubTaskLinks(inward) >= 1)
                v |= Direction.INWARD_ISSUE_LINKS.getEncoding();

            final List<IssueLink> outward = issueLinkManager.getOutwardLinks(issue.getId());
            if (sizeOfNonSubTaskLinks(outward) >= 1)
                v |= Direction.OUTWARD_ISSUE_LINKS.getEncoding();
        }
        return (double) v;
    }

    @Override
    public boolean isRenderable()
    {
        return false;
    }

    /**
     * Counts the links and subtracts those whose type is a subtask link type, so a list holding
     * only subtask links counts 0. A null list also counts 0.
     */
    private int sizeOfNonSubTaskLinks(final List<IssueLink> issueLinks)
    {
        if (issueLinks == null) return 0;

        int size = issueLinks.size();
        for (final IssueLink link : issueLinks)
            if (link.getIssueLinkType().isSubTaskLinkType())
                --size;

        return size;
    }
}
