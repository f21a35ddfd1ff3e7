/*
 * Turns a parsed relations-function parameter string into settings on a
 * RelationsParameters.Builder by walking the ANTLR parse tree. Each exit callback for a recognised
 * alternative sets one builder property, such as a mode, a direction, a distance or an unquoted
 * string. Syntax errors arrive by two paths, the parser error listener attached in the constructor
 * and error nodes met during the walk, and both end in recordError. That method and the
 * isErrorRecorded flag let only the first error become a message: a parameter-specific one when an
 * enclosing parameter is found, and a whole-function usage message otherwise. The listener must
 * exist before the parser runs, or early parser errors are not heard.
 */
package vivid.trace.jql.relations;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.Map;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE15JqlFunctionParameterSyntax;
import vivid.lib.messages.VTE3JqlFunctionIncorrectFunctionUsage;
import vivid.trace.customfield.Direction;
import vivid.trace.jql.grammar.RelationsParameterBaseListener;
import vivid.trace.jql.grammar.RelationsParameterParser;

class RelationsParametersBuilderListener extends RelationsParameterBaseListener {

    /**
     * Passed in by the caller; this class only sets values on it and never builds it.
     */
    private final RelationsParameters.Builder builder;

    private final Option<MessageSet> messageSetOption;

    private final String functionName;
    private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;

    /**
     * Set by the first recordError call and never cleared, so one listener instance reports at
     * most one error.
     */
    private boolean isErrorRecorded = false;

    // Lower-cased function name -> i18n key of that function's usage text
    private static final Map<String, String> FUNCTION_USAGE_MAP =
        HashMap.of(
            "links".toLowerCase(), "vivid.trace.jql-function.links.usage",
            "parents".toLowerCase(), "vivid.trace.jql-function.parents.usage",
            "relations".toLowerCase(), "vivid.trace.jql-function.relations.usage",
            "relatesWith".toLowerCase(), "vivid.trace.jql-function.relates-with.usage",
            "subtasks".toLowerCase(), "vivid.trace.jql-function.sub-tasks.usage").toJavaMap();

    /**
     * Pairs a parameter's display name with the i18n key of its usage text, for use in the VTE15
     * message.
     */
    private static class Param {
        final String name;
        final String i18nKey;

        Param(String name, String i18nKey) {
            this.name = name;
            this.i18nKey = i18nKey;
        }
    }

    // Parameter parse context class -> parameter name and i18n key of its usage text
    private static final Map<Class<? extends RelationsParameterParser.ParameterContext>, Param> PARAMETER_USAGE_MAP =
        HashMap.<Class<? extends RelationsParameterParser.ParameterContext>, Param>of(
            RelationsParameterParser.ArtifactTypeParameterContext.class, new Param("artifactType", "vivid.trace.jql-function-parameter.artifact.usage"),
            RelationsParameterParser.DirectionParameterContext.class, new Param("direction", "vivid.trace.jql-function-parameter.direction.usage"),
            RelationsParameterParser.DistanceParameterContext.class, new Param("distance", "vivid.trace.jql-function-parameter.distance.usage"),
            RelationsParameterParser.InclusiveParameterContext.class, new Param("inclusive", "vivid.trace.jql-function-parameter.inclusive.usage"),
            RelationsParameterParser.IssueLinkTypeParameterContext.class, new Param("issueLinkType", "vivid.trace.jql-function-parameter.issuelinktype.usage"),
            RelationsParameterParser.JqlParameterContext.class, new Param("jql", "vivid.trace.jql-function-parameter.jql.usage")).toJavaMap();


    /**
     * Besides storing its arguments, attaches an error listener to the parser, so errors the
     * parser reports while parsing reach recordError.
     */
    RelationsParametersBuilderListener(
        RelationsParameters.Builder builder,
        Option<MessageSet> messageSetOption,
        String functionName,
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        RelationsParameterParser parser) {

        this.builder = builder;
        this.messageSetOption = messageSetOption;
        this.functionName = functionName;
        this.i18nResolverAdapterOption = i18nResolverAdapterOption;

        parser.addErrorListener(new MessageCollectingErrorListener());
    }

    /**
     * The lookup ignores case because the map keys are lower-cased, so "RelatesWith" and
     * "relateswith" both give the relates-with key. An unknown name gives null, as
     * java.util.Map.get does for an absent key.
     */
    private static String getUsageI18nKeyForFunction(String functionName) {
        return FUNCTION_USAGE_MAP.get(functionName.toLowerCase());
    }

    /**
     * The loop stops at the root, whose parent is null, or at a node that is its own parent.
     */
    private static Option<Param> getUsageI18nKeyForParameterContext(ParseTree errorCtx) {
        /*
         * Walk up from the error context and return the first
         * recognised parameter context, if any.
         */

        for (ParseTree ctx = errorCtx; ctx != null && ctx != ctx.getParent(); ctx = ctx.getParent()) {
            // Matches on the exact runtime class, so only the six listed context classes count.
            // For example, an error context nested anywhere below a DistanceParameterContext
            // yields the "distance" entry, while one outside all of them yields none.
            if (PARAMETER_USAGE_MAP.containsKey(ctx.getClass())) {
                return Option.of(PARAMETER_USAGE_MAP.get(ctx.getClass()));
            }
        }
        return Option.none();
    }


    /**
     * Forwards parser-reported syntax errors to recordError with the rule context the parser was
     * in at that moment and the column of the offending token.
     */
    private class MessageCollectingErrorListener extends BaseErrorListener {

        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
            // The cast holds because instances are created only in the constructor, which attaches
            // them to a RelationsParameterParser.
            RelationsParameterParser parser = (RelationsParameterParser) recognizer;
            RelationsParametersBuilderListener.this.recordError(
                parser.getContext(),
                charPositionInLine);
        }
    }

    /**
     * Later calls return at once, so when both the parser listener and visitErrorNode report, only
     * the earlier report becomes a message.
     */
    private void recordError(ParseTree context, int charPositionInLine) {

        if (isErrorRecorded) {
            return;
        }

        Option<Param> parameterInformation = getUsageI18nKeyForParameterContext(context);

        // Inside a known parameter, the VTE15 message names that parameter, gives the column and
        // carries that parameter's usage text.
        if (parameterInformation.isDefined()) {
            MessageSet.addMessageTo(
                messageSetOption,
                VTE15JqlFunctionParameterSyntax.message(
                    i18nResolverAdapterOption,
                    functionName,
                    charPositionInLine,
                    parameterInformation.get().name,
                    I18n.getText(
                        i18nResolverAdapterOption,
                        parameterInformation.get().i18nKey)));
        } else {
            // Not within a known parameter: report the function's usage instead
            MessageSet.addMessageTo(
                messageSetOption,
                VTE3JqlFunctionIncorrectFunctionUsage.message(
                    i18nResolverAdapterOption,
                    functionName,
                    I18n.getText(
                        i18nResolverAdapterOption,
                        getUsageI18nKeyForFunction(functionName))));
        }

        /*
         * Only the first error is recorded, to avoid
         * reporting multiple errors for a single
         * malformed parameter.
         */
        isErrorRecorded = true;
    }

    /**
     * An error node is a terminal, so the search for an enclosing parameter starts at its parent
     * rule context, while the column comes from the node's own token.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {

        this.recordError(
            node.getParent(),
            node.getSymbol().getCharPositionInLine());
    }

    @Override
    public void exitArtifactTypeAdditive(RelationsParameterParser.ArtifactTypeAdditiveContext ctx) {
        builder.artifactType(RelationsParameters.Mode.ADDITIVE);
    }

    @Override
    public void exitArtifactTypeSubtractive(RelationsParameterParser.ArtifactTypeSubtractiveContext ctx) {
        builder.artifactType(RelationsParameters.Mode.SUBTRACTIVE);
    }

    @Override
    public void exitArtifacttype(RelationsParameterParser.ArtifacttypeContext ctx) {
        // Strings.unquoted strips the quotes, so the builder receives only the bare artifact type
        // text.
        builder.artifactType(Strings.unquoted(ctx.string().getText()));
    }

    @Override
    public void exitDirectionAdditive(RelationsParameterParser.DirectionAdditiveContext ctx) {
        builder.direction(RelationsParameters.Mode.ADDITIVE);
    }

    @Override
    public void exitDirectionSubtractive(RelationsParameterParser.DirectionSubtractiveContext ctx) {
        builder.direction(RelationsParameters.Mode.SUBTRACTIVE);
    }

    @Override
    public void exitDirectionInward(RelationsParameterParser.DirectionInwardContext ctx) {
        builder.direction(Direction.INWARD_ISSUE_LINKS);
    }

    @Override
    public void exitDirectionOutward(RelationsParameterParser.DirectionOutwardContext ctx) {
        builder.direction(Direction.OUTWARD_ISSUE_LINKS);
    }

    @Override
    public void exitDirectionParents(RelationsParameterParser.DirectionParentsContext ctx) {
        builder.direction(Direction.PARENTS);
    }

    @Override
    public void exitDirectionSubtasks(RelationsParameterParser.DirectionSubtasksContext ctx) {
        builder.direction(Direction.SUBTASKS);
    }

    @Override
    public void exitDistance_p(RelationsParameterParser.Distance_pContext ctx) {
        // ctx.exception is set when this rule failed to match, and INT() may then be absent. In
        // that case the distance is left unset and the failure reaches the user through the error
        // listener instead.
        if (ctx.exception == null) {
            // The distance is passed on as the token's digit text, with no conversion to a number
            // here.
            builder.distance(ctx.INT().getText());
        }
    }

    @Override
    public void exitInclusiveYes(RelationsParameterParser.InclusiveYesContext ctx) {
        builder.inclusive(true);
    }

    @Override
    public void exitInclusiveNo(RelationsParameterParser.InclusiveNoContext ctx) {
        builder.inclusive(false);
    }

    @Override
    public void exitIssueLinkTypeAdditive(RelationsParameterParser.IssueLinkTypeAdditiveContext ctx) {
        builder.issueLinkType(RelationsParameters.Mode.ADDITIVE);
    }

    @Override
    public void exitIssueLinkTypeSubtractive(RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx) {
        builder.issueLinkType(RelationsParameters.Mode.SUBTRACTIVE);
    }

    @Override
    public void exitIssuelinktype(RelationsParameterParser.IssuelinktypeContext ctx) {
        builder.issueLinkType(Strings.unquoted(ctx.string().getText()));
    }

    @Override
    public void exitIssue_p(RelationsParameterParser.Issue_pContext ctx) {
        // Casing preserved
        builder.issue(ctx.getText());
    }

    @Override
    public void exitJqlquery(RelationsParameterParser.JqlqueryContext ctx) {
        builder.jql(Strings.unquoted(ctx.string().getText()));
    }

    /**
     * The flag carries no value; its presence alone calls projectConfig on the builder.
     */
    @Override
    public void exitProjectConfigDeprecatedFlag(RelationsParameterParser.ProjectConfigDeprecatedFlagContext ctx) {
        builder.projectConfig();
    }
}
