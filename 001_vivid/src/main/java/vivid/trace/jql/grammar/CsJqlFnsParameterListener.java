package vivid.trace.jql.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link CsJqlFnsParameterParser}.
 */
public interface CsJqlFnsParameterListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentIssueParameter}.
	 * @param ctx the parse tree
	 */
	void enterComponentIssueParameter(CsJqlFnsParameterParser.ComponentIssueParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentIssueParameter}.
	 * @param ctx the parse tree
	 */
	void exitComponentIssueParameter(CsJqlFnsParameterParser.ComponentIssueParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentLeadParameter}.
	 * @param ctx the parse tree
	 */
	void enterComponentLeadParameter(CsJqlFnsParameterParser.ComponentLeadParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentLeadParameter}.
	 * @param ctx the parse tree
	 */
	void exitComponentLeadParameter(CsJqlFnsParameterParser.ComponentLeadParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentProjectParameter}.
	 * @param ctx the parse tree
	 */
	void enterComponentProjectParameter(CsJqlFnsParameterParser.ComponentProjectParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentProjectParameter}.
	 * @param ctx the parse tree
	 */
	void exitComponentProjectParameter(CsJqlFnsParameterParser.ComponentProjectParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusParameter}.
	 * @param ctx the parse tree
	 */
	void enterComponentStatusParameter(CsJqlFnsParameterParser.ComponentStatusParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusParameter}.
	 * @param ctx the parse tree
	 */
	void exitComponentStatusParameter(CsJqlFnsParameterParser.ComponentStatusParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionIssueParameter}.
	 * @param ctx the parse tree
	 */
	void enterVersionIssueParameter(CsJqlFnsParameterParser.VersionIssueParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionIssueParameter}.
	 * @param ctx the parse tree
	 */
	void exitVersionIssueParameter(CsJqlFnsParameterParser.VersionIssueParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionProjectParameter}.
	 * @param ctx the parse tree
	 */
	void enterVersionProjectParameter(CsJqlFnsParameterParser.VersionProjectParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionProjectParameter}.
	 * @param ctx the parse tree
	 */
	void exitVersionProjectParameter(CsJqlFnsParameterParser.VersionProjectParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusParameter}.
	 * @param ctx the parse tree
	 */
	void enterVersionStatusParameter(CsJqlFnsParameterParser.VersionStatusParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusParameter}.
	 * @param ctx the parse tree
	 */
	void exitVersionStatusParameter(CsJqlFnsParameterParser.VersionStatusParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionTypeParameter}.
	 * @param ctx the parse tree
	 */
	void enterVersionTypeParameter(CsJqlFnsParameterParser.VersionTypeParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionTypeParameter}.
	 * @param ctx the parse tree
	 */
	void exitVersionTypeParameter(CsJqlFnsParameterParser.VersionTypeParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentLead}.
	 * @param ctx the parse tree
	 */
	void enterComponentLead(CsJqlFnsParameterParser.ComponentLeadContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentLead}.
	 * @param ctx the parse tree
	 */
	void exitComponentLead(CsJqlFnsParameterParser.ComponentLeadContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusActive}.
	 * @param ctx the parse tree
	 */
	void enterComponentStatusActive(CsJqlFnsParameterParser.ComponentStatusActiveContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusActive}.
	 * @param ctx the parse tree
	 */
	void exitComponentStatusActive(CsJqlFnsParameterParser.ComponentStatusActiveContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusArchived}.
	 * @param ctx the parse tree
	 */
	void enterComponentStatusArchived(CsJqlFnsParameterParser.ComponentStatusArchivedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusArchived}.
	 * @param ctx the parse tree
	 */
	void exitComponentStatusArchived(CsJqlFnsParameterParser.ComponentStatusArchivedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusDeleted}.
	 * @param ctx the parse tree
	 */
	void enterComponentStatusDeleted(CsJqlFnsParameterParser.ComponentStatusDeletedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#componentStatusDeleted}.
	 * @param ctx the parse tree
	 */
	void exitComponentStatusDeleted(CsJqlFnsParameterParser.ComponentStatusDeletedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#issue_p}.
	 * @param ctx the parse tree
	 */
	void enterIssue_p(CsJqlFnsParameterParser.Issue_pContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#issue_p}.
	 * @param ctx the parse tree
	 */
	void exitIssue_p(CsJqlFnsParameterParser.Issue_pContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#projectParameter}.
	 * @param ctx the parse tree
	 */
	void enterProjectParameter(CsJqlFnsParameterParser.ProjectParameterContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#projectParameter}.
	 * @param ctx the parse tree
	 */
	void exitProjectParameter(CsJqlFnsParameterParser.ProjectParameterContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusArchived}.
	 * @param ctx the parse tree
	 */
	void enterVersionStatusArchived(CsJqlFnsParameterParser.VersionStatusArchivedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusArchived}.
	 * @param ctx the parse tree
	 */
	void exitVersionStatusArchived(CsJqlFnsParameterParser.VersionStatusArchivedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusUnarchived}.
	 * @param ctx the parse tree
	 */
	void enterVersionStatusUnarchived(CsJqlFnsParameterParser.VersionStatusUnarchivedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusUnarchived}.
	 * @param ctx the parse tree
	 */
	void exitVersionStatusUnarchived(CsJqlFnsParameterParser.VersionStatusUnarchivedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusReleased}.
	 * @param ctx the parse tree
	 */
	void enterVersionStatusReleased(CsJqlFnsParameterParser.VersionStatusReleasedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusReleased}.
	 * @param ctx the parse tree
	 */
	void exitVersionStatusReleased(CsJqlFnsParameterParser.VersionStatusReleasedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusUnreleased}.
	 * @param ctx the parse tree
	 */
	void enterVersionStatusUnreleased(CsJqlFnsParameterParser.VersionStatusUnreleasedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionStatusUnreleased}.
	 * @param ctx the parse tree
	 */
	void exitVersionStatusUnreleased(CsJqlFnsParameterParser.VersionStatusUnreleasedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionTypeAffected}.
	 * @param ctx the parse tree
	 */
	void enterVersionTypeAffected(CsJqlFnsParameterParser.VersionTypeAffectedContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionTypeAffected}.
	 * @param ctx the parse tree
	 */
	void exitVersionTypeAffected(CsJqlFnsParameterParser.VersionTypeAffectedContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#versionTypeFix}.
	 * @param ctx the parse tree
	 */
	void enterVersionTypeFix(CsJqlFnsParameterParser.VersionTypeFixContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#versionTypeFix}.
	 * @param ctx the parse tree
	 */
	void exitVersionTypeFix(CsJqlFnsParameterParser.VersionTypeFixContext ctx);
	/**
	 * Enter a parse tree produced by {@link CsJqlFnsParameterParser#string}.
	 * @param ctx the parse tree
	 */
	void enterString(CsJqlFnsParameterParser.StringContext ctx);
	/**
	 * Exit a parse tree produced by {@link CsJqlFnsParameterParser#string}.
	 * @param ctx the parse tree
	 */
	void exitString(CsJqlFnsParameterParser.StringContext ctx);
}
