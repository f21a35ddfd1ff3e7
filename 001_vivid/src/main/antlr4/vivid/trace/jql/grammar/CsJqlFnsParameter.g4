// One argument of the cs JQL functions. Keywords are upper case: the lexer reads through
// CaseInsensitiveANTLRInputStream, whose look-ahead is upper-cased, while token text keeps the
// original case.
grammar CsJqlFnsParameter;

components_fn_parameter
    : issue_p EOF                                             #componentIssueParameter
    | LEAD '=' componentLead (',' componentLead)* EOF         #componentLeadParameter
    | projectParameter EOF                                    #componentProjectParameter
    | STATUS '=' componentStatus (',' componentStatus)* EOF   #componentStatusParameter
    ;

versions_fn_parameter
    : issue_p EOF                                             #versionIssueParameter
    | projectParameter EOF                                    #versionProjectParameter
    | STATUS '=' versionStatus (',' versionStatus)* EOF       #versionStatusParameter
    | TYPE '=' versionType (',' versionType)* EOF             #versionTypeParameter
    ;

componentLead : string ;

componentStatus
    : ACTIVE                                                  #componentStatusActive
    | ARCHIVED                                                #componentStatusArchived
    | DELETED                                                 #componentStatusDeleted
    ;

// Issue key or issue id
issue_p : ISSUE_KEY | INT ;

// Project key or name
projectParameter : WORD | STRING ;

versionStatus
    : ARCHIVED                                                #versionStatusArchived
    | UNARCHIVED                                              #versionStatusUnarchived
    | RELEASED                                                #versionStatusReleased
    | UNRELEASED                                              #versionStatusUnreleased
    ;

versionType
    : AFFECTED                                                #versionTypeAffected
    | FIX                                                     #versionTypeFix
    ;

string : WORD | STRING | INT | ISSUE_KEY ;

LEAD       : 'LEAD' ;
STATUS     : 'STATUS' ;
TYPE       : 'TYPE' | 'VERSIONTYPE' ;
ACTIVE     : 'ACTIVE' ;
ARCHIVED   : 'ARCHIVED' ;
DELETED    : 'DELETED' ;
UNARCHIVED : 'UNARCHIVED' ;
RELEASED   : 'RELEASED' ;
UNRELEASED : 'UNRELEASED' ;
AFFECTED   : 'AFFECTED' ;
FIX        : 'FIX' ;

INT       : [0-9]+ ;
ISSUE_KEY : [A-Z] [A-Z0-9_]* '-' [0-9]+ ;
STRING    : '"' ~'"'* '"' | '\'' ~'\''* '\'' ;
WORD      : ~[ \t\r\n"'=,]+ ;
WS        : [ \t\r\n]+ -> skip ;
