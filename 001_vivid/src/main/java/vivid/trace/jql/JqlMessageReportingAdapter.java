/*
 * Turns licensing and configuration problems found for a JQL function into messages added to a
 * MessageSet that the caller supplies. Each report method builds one message through the shared
 * Factory's i18n resolver and adds it to that set. The two warning methods add theirs only when
 * relations parameters were given and they select at least one relevant direction. An adapter
 * built with no relations parameters can therefore produce only the licence error and the
 * directions-field error.
 */
package vivid.trace.jql;

import com.atlassian.sal.api.ApplicationProperties;

import io.vavr.control.Option;

import java.util.EnumSet;

import vivid.lib.I18n;
import vivid.lib.atlassian.messages.MessageReportingAdapter;
import vivid.lib.messages.MessageFormat;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE16DirectionsCustomFieldInvalid;
import vivid.lib.messages.VTE17LicenseInvalid;
import vivid.lib.messages.VTW1JqlFunctionIssueLinkingDeactivated;
import vivid.lib.messages.VTW2JqlFunctionSubTasksDeactivated;
import vivid.trace.components.Factory;
import vivid.trace.customfield.Direction;
import vivid.trace.jql.relations.RelationsParameters;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.license.License;

public class JqlMessageReportingAdapter
  implements MessageReportingAdapter {

  private final AddOnLicensing addOnLicensing;
  private final Factory factory;
  /**
   * Name of the JQL function, inserted into the issue-linking and sub-task warnings.
   */
  private final String functionName;

  /**
   * If this option is none then the issue linking and sub-task warnings won't be reported.
   */
  private final Option<RelationsParameters> relationsParametersOption;

  public JqlMessageReportingAdapter(
    AddOnLicensing addOnLicensing,
    Factory factory,
    String functionName,
    Option<RelationsParameters> relationsParametersOption) {

    this.addOnLicensing = addOnLicensing;
    this.factory = factory;
    this.functionName = functionName;
    this.relationsParametersOption = relationsParametersOption;
  }

  /**
   * Builds the error detail from the active licence and adds one VTE17 message carrying it. The
   * admin-permission flag is not consulted on this path.
   */
  @Override
  public void reportAddOnUnlicensed(MessageSet messageSet, boolean hasAnyJiraGlobalAdminPermission) {

    final String errorDetail;
    final Option<? extends License> licenseOption = addOnLicensing.getActiveLicense(factory.i18nResolverAdapterOption);

    // No active licence gives a fixed "not found" phrase. Otherwise the detail comes from the
    // licence's own status messages.
    if (licenseOption.isEmpty()) {
      errorDetail = I18n.getText(factory.i18nResolverAdapterOption, "vivid.phrase.license-not-found");
    }
    else {
      final License license = licenseOption.get();
      final MessageSet statusMessages = license.getStatusMessages(
        factory.i18nResolverAdapterOption,
        factory.dateTimeFormatterFactory,
        factory.addOnInformation);
      // Only ERROR-type status messages are joined, one per line. Warnings and other types are
      // left out of the detail.
      errorDetail = statusMessages.joinMessagesOfTypes("\n", MessageType.ERROR);
    }

    messageSet.add(VTE17LicenseInvalid.messageWithLicenseError(
      factory.i18nResolverAdapterOption,
      errorDetail));
  }

  @Override
  public void reportDirectionsCustomFieldInvalid(MessageSet messageSet, boolean hasAnyJiraGlobalAdminPermission) {

    // The admin flag is passed through to the message builder, and the message is built in HTML
    // format.
    messageSet.add(VTE16DirectionsCustomFieldInvalid.message(
      factory.i18nResolverAdapterOption,
      hasAnyJiraGlobalAdminPermission,
      MessageFormat.HTML,
      factory.applicationProperties));
  }

  @Override
  public void reportIssueLinkingDeactivated(MessageSet messageSet, ApplicationProperties applicationProperties) {

    // Warns only when the query uses issue links in at least one direction, inward or outward.
    if (isInEffectiveDirections(Direction.INWARD_ISSUE_LINKS, Direction.OUTWARD_ISSUE_LINKS)) {

      messageSet.add(VTW1JqlFunctionIssueLinkingDeactivated.message(
        factory.i18nResolverAdapterOption,
        functionName));
    }
  }

  @Override
  public void reportSubTasksDisabled(MessageSet messageSet, ApplicationProperties applicationProperties) {

    // Warns only when the query walks parents or sub-tasks.
    if (isInEffectiveDirections(Direction.PARENTS, Direction.SUBTASKS)) {

      messageSet.add(VTW2JqlFunctionSubTasksDeactivated.message(
        factory.i18nResolverAdapterOption,
        functionName));
    }
  }

  /**
   * Returns true as soon as any given direction is in the effective set. With no relations
   * parameters it returns false, and that suppresses both warnings. Example: effective {PARENTS}
   * checked against INWARD_ISSUE_LINKS and OUTWARD_ISSUE_LINKS gives false.
   */
  private boolean isInEffectiveDirections(Direction... directions) {

    if (relationsParametersOption.isEmpty()) {
      return false;
    }

    final EnumSet<Direction> effectiveDirections = relationsParametersOption.get().getEffectiveDirections();

    for (Direction d : directions) {
      if (effectiveDirections.contains(d)) {
        return true;
      }
    }

    return false;
  }
}
