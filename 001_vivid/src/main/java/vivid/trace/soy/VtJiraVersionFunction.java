/*
 * Exposes one Soy template function that compares the running JIRA major version against a number
 * using a named comparison operator, for both server-side and client-side templates. Both paths
 * turn the operator name into a VersionComparator through the authentication context and ask
 * AddOnInformation for the answer. The client path runs the comparison while generating
 * JavaScript, so the browser gets a fixed true or false literal rather than code that checks the
 * version itself.
 */
package vivid.trace.soy;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.soy.renderer.JsExpression;
import com.atlassian.soy.renderer.SoyClientFunction;
import com.atlassian.soy.renderer.SoyServerFunction;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.inject.Inject;

import vivid.cherimoya.annotation.Constant;
import vivid.trace.Static;
import vivid.trace.components.AddOnInformation;
import vivid.trace.components.VersionComparator;
import vivid.trace.messages.VTE19InternalError;

/**
 * Soy function vtJiraVersion(string, number) : bool
 * <p/>
 * Returns true if the JIRA major version is {@code op major}.
 */
@Scanned
public class VtJiraVersionFunction
    implements SoyClientFunction, SoyServerFunction<Boolean>
{
    /**
     * Shared by getName and the error text, so the registered name and the message always match.
     */
    @Constant private static final String FUNCTION_NAME = "vtJiraVersion";

    private final AddOnInformation addOnInformation;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    public VtJiraVersionFunction(AddOnInformation addOnInformation, JiraAuthenticationContext jiraAuthenticationContext) {
        this.addOnInformation = addOnInformation;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * For the server-side Soy function.
     */
    @Override
    public Boolean apply(Object... args)
    {
        // Only an exact Integer is accepted as the version; any other argument types fall through
        // to the IllegalArgumentException below.
        if (args[0] instanceof String && args[1] instanceof Integer) {
            return addOnInformation.isJiraVersion(VersionComparator.fromString((String)args[0], jiraAuthenticationContext),
                                                  (Integer)args[1]);
        } else {
            throw new IllegalArgumentException(VTE19InternalError.message(
                Optional.of(jiraAuthenticationContext.getI18nHelper()),
                "Soy function " + FUNCTION_NAME + "() accepts a VersionComparator operator name as a String followed by " +
                    "an integer indicating the JIRA version." ).getMessage());
        }
    }

    /**
     * For the client-side Soy function.
     */
    @Override
    public String getName() {
        return FUNCTION_NAME;
    }

    @Override
    public JsExpression generate(JsExpression... args)
    {
        // The argument text is a JavaScript literal, so the operator name arrives quoted and must
        // be unquoted before lookup.
        VersionComparator comparator = VersionComparator.fromString(Static.unquoted(args[0].getText()), jiraAuthenticationContext);
        Integer majorVersion = decodeInteger(args[1].getText());
        Boolean returnValue = addOnInformation.isJiraVersion(comparator, majorVersion);
        // For example, a comparison that holds emits the expression text true.
        return new JsExpression(returnValue.toString());
    }

    private Integer decodeInteger(String value)
    {
        try {
            // The version text must be a plain decimal integer such as 7; anything else becomes an
            // IllegalArgumentException carrying a localised internal-error message.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(VTE19InternalError.message(
                Optional.of(jiraAuthenticationContext.getI18nHelper()), "Could not parse Integer from '" + value + "'").getMessage());
        }
    }

    @Override
    public Set<Integer> validArgSizes() {
        // Both the operator and the version are required, so two is the only arity.
        return ImmutableSet.of(2);
    }
}
