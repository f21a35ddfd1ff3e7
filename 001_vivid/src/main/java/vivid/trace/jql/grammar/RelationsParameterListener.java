package vivid.trace.jql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link RelationsParameterParser}.
 */
public interface RelationsParameterListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#artifactTypeParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterArtifactTypeParameter(RelationsParameterParser.ArtifactTypeParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#artifactTypeParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitArtifactTypeParameter(RelationsParameterParser.ArtifactTypeParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionParameter(RelationsParameterParser.DirectionParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionParameter(RelationsParameterParser.DirectionParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#distanceParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDistanceParameter(RelationsParameterParser.DistanceParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#distanceParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDistanceParameter(RelationsParameterParser.DistanceParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#inclusiveParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterInclusiveParameter(RelationsParameterParser.InclusiveParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#inclusiveParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitInclusiveParameter(RelationsParameterParser.InclusiveParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issueLinkTypeParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssueLinkTypeParameter(RelationsParameterParser.IssueLinkTypeParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issueLinkTypeParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssueLinkTypeParameter(RelationsParameterParser.IssueLinkTypeParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issueParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssueParameter(RelationsParameterParser.IssueParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issueParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssueParameter(RelationsParameterParser.IssueParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#jqlParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterJqlParameter(RelationsParameterParser.JqlParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#jqlParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitJqlParameter(RelationsParameterParser.JqlParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#projectConfigParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterProjectConfigParameter(RelationsParameterParser.ProjectConfigParameterContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#projectConfigParameter}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitProjectConfigParameter(RelationsParameterParser.ProjectConfigParameterContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#artifactTypeAdditive}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterArtifactTypeAdditive(RelationsParameterParser.ArtifactTypeAdditiveContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#artifactTypeAdditive}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitArtifactTypeAdditive(RelationsParameterParser.ArtifactTypeAdditiveContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#artifactTypeSubtractive}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterArtifactTypeSubtractive(RelationsParameterParser.ArtifactTypeSubtractiveContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#artifactTypeSubtractive}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitArtifactTypeSubtractive(RelationsParameterParser.ArtifactTypeSubtractiveContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#artifacttypes}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterArtifacttypes(RelationsParameterParser.ArtifacttypesContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#artifacttypes}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitArtifacttypes(RelationsParameterParser.ArtifacttypesContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#artifacttype}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterArtifacttype(RelationsParameterParser.ArtifacttypeContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#artifacttype}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitArtifacttype(RelationsParameterParser.ArtifacttypeContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionAdditive}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionAdditive(RelationsParameterParser.DirectionAdditiveContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionAdditive}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionAdditive(RelationsParameterParser.DirectionAdditiveContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionSubtractive}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionSubtractive(RelationsParameterParser.DirectionSubtractiveContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionSubtractive}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionSubtractive(RelationsParameterParser.DirectionSubtractiveContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directions}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirections(RelationsParameterParser.DirectionsContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directions}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirections(RelationsParameterParser.DirectionsContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionInward}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionInward(RelationsParameterParser.DirectionInwardContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionInward}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionInward(RelationsParameterParser.DirectionInwardContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionOutward}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionOutward(RelationsParameterParser.DirectionOutwardContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionOutward}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionOutward(RelationsParameterParser.DirectionOutwardContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionParents}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionParents(RelationsParameterParser.DirectionParentsContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionParents}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionParents(RelationsParameterParser.DirectionParentsContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#directionSubtasks}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDirectionSubtasks(RelationsParameterParser.DirectionSubtasksContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#directionSubtasks}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDirectionSubtasks(RelationsParameterParser.DirectionSubtasksContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#distance_p}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterDistance_p(RelationsParameterParser.Distance_pContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#distance_p}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitDistance_p(RelationsParameterParser.Distance_pContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#inclusiveYes}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterInclusiveYes(RelationsParameterParser.InclusiveYesContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#inclusiveYes}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitInclusiveYes(RelationsParameterParser.InclusiveYesContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#inclusiveNo}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterInclusiveNo(RelationsParameterParser.InclusiveNoContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#inclusiveNo}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitInclusiveNo(RelationsParameterParser.InclusiveNoContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issueLinkTypeAdditive}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssueLinkTypeAdditive(RelationsParameterParser.IssueLinkTypeAdditiveContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issueLinkTypeAdditive}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssueLinkTypeAdditive(RelationsParameterParser.IssueLinkTypeAdditiveContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issueLinkTypeSubtractive}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssueLinkTypeSubtractive(RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issueLinkTypeSubtractive}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssueLinkTypeSubtractive(RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issuelinktypes}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssuelinktypes(RelationsParameterParser.IssuelinktypesContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issuelinktypes}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssuelinktypes(RelationsParameterParser.IssuelinktypesContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issuelinktype}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssuelinktype(RelationsParameterParser.IssuelinktypeContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issuelinktype}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssuelinktype(RelationsParameterParser.IssuelinktypeContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#issue_p}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterIssue_p(RelationsParameterParser.Issue_pContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#issue_p}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitIssue_p(RelationsParameterParser.Issue_pContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#jql_p}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterJql_p(RelationsParameterParser.Jql_pContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#jql_p}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitJql_p(RelationsParameterParser.Jql_pContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#jqlquery}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterJqlquery(RelationsParameterParser.JqlqueryContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#jqlquery}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitJqlquery(RelationsParameterParser.JqlqueryContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#projectConfigDeprecatedFlag}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterProjectConfigDeprecatedFlag(RelationsParameterParser.ProjectConfigDeprecatedFlagContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#projectConfigDeprecatedFlag}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitProjectConfigDeprecatedFlag(RelationsParameterParser.ProjectConfigDeprecatedFlagContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#noval}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterNoval(RelationsParameterParser.NovalContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#noval}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitNoval(RelationsParameterParser.NovalContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#string}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterString(RelationsParameterParser.StringContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#string}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitString(RelationsParameterParser.StringContext ctx);

	/**
	 * Enter a parse tree produced by {@link RelationsParameterParser#yesval}.
	 *
	 * @param ctx The parse tree.
	 */
	void enterYesval(RelationsParameterParser.YesvalContext ctx);

	/**
	 * Exit a parse tree produced by {@link RelationsParameterParser#yesval}.
	 *
	 * @param ctx The parse tree.
	 */
	void exitYesval(RelationsParameterParser.YesvalContext ctx);
}
