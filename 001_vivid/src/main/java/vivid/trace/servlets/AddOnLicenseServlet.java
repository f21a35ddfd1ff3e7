/*
 * Lets JIRA system administrators view, set or remove the add-on's license key. GET only renders
 * the page. POST checks permission, then the XSRF token, and then applies the update or remove
 * command found among the request parameters. Its outcome is collected as action messages in a
 * partial parameter map. Both paths end in generateContent, which starts from that partial map and
 * adds the localization helper, summary messages and license details before rendering the Velocity
 * template.
 */
package vivid.trace.servlets;

import com.atlassian.jira.template.TemplateSources;
import com.google.common.base.Preconditions;

import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import vivid.lib.I18n;
import vivid.lib.atlassian.Servlets;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageFormat;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE17LicenseInvalid;
import vivid.lib.messages.VTE34InvalidXSRFToken;
import vivid.lib.messages.VTW13LicenseUpdatedButInvalid;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jira.servlets.ValidateXsrfToken;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.license.License;
import vivid.trace.license.VividIssuedLicense;

public class AddOnLicenseServlet extends HttpServlet 
{
  private static final long serialVersionUID = 1L;

  private static final String VIEW_TEMPLATE_FILENAME = "/addon-admin/addon-license.vm";

  /**
   * Reads the active license and stores or removes the license key for the POST commands.
   */
  private final transient AddOnLicensing addOnLicensing;

  private final transient Factory factory;
  
  /**
   * These are request parameter names, and only their presence selects a command; their values are
   * not read.
   */
  private static final String REMOVE_VIVID_ISSUED_STORED_LICENSE_COMMAND = "remove";
  private static final String UPDATE_VIVID_ISSUED_STORED_LICENSE_COMMAND = "update";

  public AddOnLicenseServlet(AddOnLicensing addOnLicensing, Factory factory)
  {
    this.addOnLicensing = Preconditions.checkNotNull(addOnLicensing);
    this.factory = Preconditions.checkNotNull(factory);
  }

  @Override protected void doGet(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException
  {
    if (!requireJiraSystemAdministratorsPermission(request, response))
    {
      return;
    }

    generateContent(response, Option.none());
  }
  
  /**
   * The partial entries are copied first, so the "i18n", "summaryMessages" and "license" keys put
   * afterwards replace any partial entries of the same name. From POST the partial map carries
   * "actionMessages".
   */
  private void generateContent(HttpServletResponse response, Option<Map<String, Object>> partial) 
  throws IOException
  {
    final Option<I18n.ResolverAdapter> i18n = this.factory.i18nResolverAdapterOption;

    final Map<String, Object> velocityParams = new HashMap<String, Object>();

    if (partial.isDefined())
    {
      velocityParams.putAll(partial.get());
    }

    velocityParams.put("i18n", I18n.i18nGetTextMethod(i18n));

    final MessageSet summaryMessages = new MessageSet();
    // The set is put into the map before it is filled; the map holds the same object, so messages
    // added below still reach the template.
    velocityParams.put("summaryMessages", summaryMessages);

    final Option<? extends License> licenseOptional = addOnLicensing.getActiveLicense(i18n);

    if (licenseOptional.isDefined())
    {
      final License license = licenseOptional.get();

      // A valid license adds one INFO summary, while an invalid license and a missing license both
      // add the VTE17 message.
      if (license.isValid())
      {
        summaryMessages.add(Message.of(MessageType.INFO, I18n.getText(i18n, "vivid.trace.add-on-licensing.summary.valid")));
      }
      else
      {
        summaryMessages.add(
        VTE17LicenseInvalid.message(
        i18n, 
        true,
        MessageFormat.PLAINTEXT, 
        Option.none()
        )
        );
      }
      
      // Only a license of type VividIssuedLicense exposes its raw key to the template. getOrNull
      // can put null here, which HashMap accepts.
      if (license instanceof VividIssuedLicense)
      {
        velocityParams.put("rawLicense", license.getRawLicenseKeyOptional().getOrNull());
      }
    }
    else
    {
      summaryMessages.add(
      VTE17LicenseInvalid.message(
      i18n, 
      true, 
      MessageFormat.PLAINTEXT, 
      Option.none()
      )
      );
    }

    velocityParams.put("license", licenseDetails(licenseOptional));

    factory.requireOwnWebResource("addon-admin-web-resources");

    response.setContentType("text/html;charset=utf-8");
    response.getWriter().print(factory.velocityTemplatingEngine.render(TemplateSources.file(VIEW_TEMPLATE_FILENAME)).applying(velocityParams).asHtml());
  }

  /**
   * @return Whether the user has JIRA system administrator permission.
   */
  private boolean requireJiraSystemAdministratorsPermission(HttpServletRequest request, HttpServletResponse response) 
  throws IOException
  {
    // On failure the redirect has already been issued, so callers must return immediately when
    // this yields false.
    boolean hasJiraSystemAdministratorsPermission = 
    Jira.hasJiraSystemAdministratorsPermission(this.factory.globalPermissionManager, this.factory.jiraAuthenticationContext.getLoggedInUser());

    if (!hasJiraSystemAdministratorsPermission)
    {
      Servlets.redirectToLogin(this.factory.loginUriProvider, request, response);
    }

    return hasJiraSystemAdministratorsPermission;
  }

  /**
   * For a license, the details map gets supplier, organization, purchaseDate and statusMessages,
   * plus supportEntitlementNumber and type only when defined. Without a license, the map holds
   * only an "unlicensed" INFO status message.
   */
  private Map<String, Object> licenseDetails(Option<? extends License> licenseOptional)
  {
    final Option<I18n.ResolverAdapter> i18n = this.factory.i18nResolverAdapterOption;

    final Map<String, Object> details = new HashMap<String, Object>();

    if (licenseOptional.isDefined())
    {
      final License license = licenseOptional.get();

      details.put("supplier", license.getIssuer(i18n));
      details.put("organization", license.getOrganization());
      details.put(
      "purchaseDate", 
      Jira.formatDateForLoggedInUser(license.getIssueDate(), this.factory.dateTimeFormatterFactory)
      );

      final Option<String> supportEntitlementNumber = license.getSupportEntitlementNumber();
      if (supportEntitlementNumber.isDefined())
      {
        details.put("supportEntitlementNumber", supportEntitlementNumber.get());
      }

      // The license type is shown as the localized text of its i18n key; no type leaves the "type"
      // key out.
      final Option<String> type = license.getLicenseType().map(t -> I18n.getText(i18n, t.i18nKey));
      if (type.isDefined())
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
      Message.of(MessageType.INFO, I18n.getText(i18n, "vivid.trace.addon-licensing.details.status.unlicensed"))
      )
      );
    }

    return details;
  }

  @Override protected void doPost(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException
  {
    final Option<I18n.ResolverAdapter> i18n = this.factory.i18nResolverAdapterOption;
    
    // Permission is checked before the XSRF token, so a user without permission is redirected
    // rather than given 403.
    if (!requireJiraSystemAdministratorsPermission(request, response))
    {
      return;
    }

    // A POST without a valid XSRF token changes nothing and is answered 403 with VTE-34.
    if (ValidateXsrfToken.validateXsrfToken(request, this.factory).isDefined())
    {
      Servlets.responseWithMessage(response, Response.Status.FORBIDDEN, VTE34InvalidXSRFToken.message(i18n));
      return;
    }

    final Map<String, Object> partial = new HashMap<String, Object>();

    final MessageSet actionMessages = new MessageSet();
    partial.put("actionMessages", actionMessages);

    final Map<?, ?> parameterMap = request.getParameterMap();

    // Update is tested first, so a request carrying both parameters updates. A request with
    // neither changes nothing and re-renders the page with an empty action message set.
    if (parameterMap.containsKey(UPDATE_VIVID_ISSUED_STORED_LICENSE_COMMAND))
    {
      String licenseKey = (String) request.getParameter("licenseKey");

      // A blank or whitespace-only key is treated as removal. Any other key is stored trimmed, so
      // " ABC " is set as "ABC".
      if (licenseKey.trim().isEmpty())
      {
        this.addOnLicensing.removeVividIssuedLicense();
        actionMessages.add(Message.of(MessageType.SUCCESS, I18n.getText(i18n, "vivid.trace.addon-licensing.action.removed")));
      }
      else
      {
        Either<Message, VividIssuedLicense> result = 
        this.addOnLicensing.setVividIssuedLicense(licenseKey.trim(), i18n);

        // Right holds the license object returned for the key, which may still be invalid and then
        // gives a VTW13 warning instead of success. Left holds a message describing the rejection,
        // which is added as it stands.
        if (result.isRight())
        {
          VividIssuedLicense license = result.get();

          if (!license.isValid())
          {
            actionMessages.add(
            VTW13LicenseUpdatedButInvalid.message(i18n)
            );
          }
          else
          {
            actionMessages.add(
            Message.of(MessageType.SUCCESS, I18n.getText(i18n, "vivid.trace.addon-licensing.action.updated"))
            );
          }
        }
        else
        {
          Message message = result.getLeft();

          actionMessages.add(message);
        }
      }
    }
    else if (parameterMap.containsKey(REMOVE_VIVID_ISSUED_STORED_LICENSE_COMMAND))
    {
      this.addOnLicensing.removeVividIssuedLicense();
      actionMessages.add(Message.of(MessageType.SUCCESS, I18n.getText(i18n, "vivid.trace.addon-licensing.action.removed")));
    }

    // The POST answers with the rendered page itself, including the action messages.
    generateContent(response, Option.of(partial));
  }
}
