package vivid.trace.servlets;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.Either;
import vivid.trace.components.Factory;
import vivid.trace.license.License;
import vivid.trace.license.VividIssuedLicense;
import vivid.trace.messages.Message;
import vivid.trace.messages.MessageFormat;
import vivid.trace.messages.MessageSet;
import vivid.trace.messages.MessageType;
import vivid.trace.messages.VTE17LicenseInvalid;
import vivid.trace.messages.VTW13LicenseUpdatedButInvalid;

/**
 * Shows the active add-on license and lets system administrators store or remove a license key.
 */
@Scanned
public class AddOnLicenseServlet extends HttpServlet 
{
  private static final long serialVersionUID = 1L;

  private static final String VIEW_TEMPLATE_FILENAME = "/addon-admin/addon-license.vm";

  private final transient Factory factory;
  
  /**
   * These are request parameter names. Their presence, not their value, selects the POST action,
   * and update is checked first when both are sent.
   */
  private static final String REMOVE_VIVID_ISSUED_STORED_LICENSE_COMMAND = "remove";
  private static final String UPDATE_VIVID_ISSUED_STORED_LICENSE_COMMAND = "update";

  public AddOnLicenseServlet(Factory factory)
  {
    this.factory = Preconditions.checkNotNull(factory);
  }

  @Override protected void doGet(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException
  {
    if (!requireJiraSystemAdministratorsPermission(request, response))
    {
      return;
    }

    generateContent(response, Optional.<Map<String, Object>>absent());
  }
  
  /**
   * Entries from partial are copied first, so any of the fixed keys below overwrites a same-named
   * entry from the caller.
   */
  private void generateContent(HttpServletResponse response, Optional<Map<String, Object>> partial) 
  throws IOException
  {
    I18nHelper i18n = this.factory.getI18nHelper();

    final Map<String, Object> velocityParams = new HashMap<String, Object>();

    if (partial.isPresent())
    {
      velocityParams.putAll(partial.get());
    }

    velocityParams.put("i18n", i18n);

    final MessageSet summaryMessages = new MessageSet();
    // The set is registered before it is filled, and the later adds go into the same object.
    velocityParams.put("summaryMessages", summaryMessages);

    final Optional<? extends License> licenseOptional = factory.addOnLicensing.getActiveLicense(i18n);

    // A missing license and an invalid license both produce the VTE17 message in the summary.
    if (licenseOptional.isPresent())
    {
      final License license = licenseOptional.get();

      if (license.isValid())
      {
        summaryMessages.add(Message.of(MessageType.INFO, license.getSummaryHtml(i18n)));
      }
      else
      {
        summaryMessages.add(
        VTE17LicenseInvalid.message(
        i18n, 
        true,
        MessageFormat.PLAINTEXT, 
        Optional.<String>absent()
        )
        );
      }
      
      // rawLicense is set only for a VividIssuedLicense. For other license kinds the key is absent
      // from the parameters.
      if (license instanceof VividIssuedLicense)
      {
        velocityParams.put("rawLicense", license.getRawLicense());
      }
    }
    else
    {
      summaryMessages.add(
      VTE17LicenseInvalid.message(
      i18n, 
      true, 
      MessageFormat.PLAINTEXT, 
      Optional.<String>absent()
      )
      );
    }

    velocityParams.put("license", licenseDetails(licenseOptional));

    factory.requireOwnWebResource("addon-admin-web-resources");

    Static.renderVelocityTemplateToServletResponse(response, velocityParams, VIEW_TEMPLATE_FILENAME, this.factory);
  }

  /**
   * @return Whether the user has JIRA system administrator permission.
   */
  private boolean requireJiraSystemAdministratorsPermission(HttpServletRequest request, HttpServletResponse response) 
  throws IOException
  {
    boolean hasJiraSystemAdministratorsPermission = 
    vivid.trace.Static.hasJiraSystemAdministratorsPermission(this.factory.globalPermissionManager, VJCLibrary.getUser(this.factory.jiraAuthenticationContext));

    // Callers must stop and write nothing more when this returns false, because the redirect has
    // already been issued.
    if (!hasJiraSystemAdministratorsPermission)
    {
      Static.redirectToLogin(this.factory.loginUriProvider, request, response);
    }

    return hasJiraSystemAdministratorsPermission;
  }

  /**
   * supportEntitlementNumber and type are added only when present. When there is no license, only
   * statusMessages is set.
   */
  private Map<String, Object> licenseDetails(Optional<? extends License> licenseOptional)
  {
    I18nHelper i18n = this.factory.getI18nHelper();

    final Map<String, Object> details = new HashMap<String, Object>();

    if (licenseOptional.isPresent())
    {
      final License license = licenseOptional.get();

      details.put("supplier", license.getSupplier(i18n));
      details.put("organization", license.getOrganization());
      details.put(
      "purchaseDate", 
      vivid.trace.Static.formatDateForLoggedInUser(license.getPurchaseDate(), this.factory.dateTimeFormatterFactory)
      );

      final Optional<String> supportEntitlementNumber = license.getSupportEntitlementNumber();
      if (supportEntitlementNumber.isPresent())
      {
        details.put("supportEntitlementNumber", supportEntitlementNumber.get());
      }

      final Optional<String> type = license.getType(i18n);
      if (type.isPresent())
      {
        details.put("type", type.get());
      }

      details.put(
      "statusMessages", 
      license.getStatusMessages(i18n, this.factory.dateTimeFormatterFactory, this.factory.addOnInformation)
      );
    }
    else
    {
      details.put(
      "statusMessages", 
      MessageSet.of(
      Message.of(MessageType.INFO, i18n.getText("vivid.trace.addon-licensing.details.status.unlicensed"))
      )
      );
    }

    return details;
  }

  @Override protected void doPost(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException
  {
    final I18nHelper i18n = this.factory.getI18nHelper();
    
    // Checked before any parameter is read, so no license change happens without permission.
    if (!requireJiraSystemAdministratorsPermission(request, response))
    {
      return;
    }

    final Map<String, Object> partial = new HashMap<String, Object>();

    final MessageSet actionMessages = new MessageSet();
    partial.put("actionMessages", actionMessages);

    final Map<?, ?> parameterMap = request.getParameterMap();

    if (parameterMap.containsKey(UPDATE_VIVID_ISSUED_STORED_LICENSE_COMMAND))
    {
      String licenseKey = (String) request.getParameter("licenseKey");

      // A blank or whitespace-only key removes the stored license, the same as the remove command.
      if (licenseKey.trim().isEmpty())
      {
        this.factory.addOnLicensing.removeVividIssuedLicense();
        actionMessages.add(Message.of(MessageType.SUCCESS, i18n.getText("vivid.trace.addon-licensing.action.removed")));
      }
      else
      {
        // The trimmed key is stored. A parsed license that is still invalid is kept and produces a
        // warning instead of a success message.
        Either<VividIssuedLicense, Message> result = 
        this.factory.addOnLicensing.setVividIssuedLicense(licenseKey.trim(), i18n);

        if (result.isLeft())
        {
          VividIssuedLicense license = result.getLeft();

          if (!license.isValid())
          {
            actionMessages.add(
            VTW13LicenseUpdatedButInvalid.message(i18n)
            );
          }
          else
          {
            actionMessages.add(
            Message.of(MessageType.SUCCESS, i18n.getText("vivid.trace.addon-licensing.action.updated"))
            );
          }
        }
        else
        {
          Message message = result.getRight();

          actionMessages.add(message);
        }
      }
    }
    else if (parameterMap.containsKey(REMOVE_VIVID_ISSUED_STORED_LICENSE_COMMAND))
    {
      this.factory.addOnLicensing.removeVividIssuedLicense();
      actionMessages.add(Message.of(MessageType.SUCCESS, i18n.getText("vivid.trace.addon-licensing.action.removed")));
    }

    // The page is rendered directly in the POST response, carrying the action messages.
    generateContent(response, Optional.of(partial));
  }
}
