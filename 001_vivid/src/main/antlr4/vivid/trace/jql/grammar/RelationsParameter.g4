// One argument of the relations JQL functions (relations, links, parents, subtasks, relatesWith).
// Keywords are upper case: the lexer reads through CaseInsensitiveANTLRInputStream, whose
// look-ahead is upper-cased, while token text keeps the original case.
grammar RelationsParameter;

parameter
    : ARTIFACTTYPE '=' artifactTypeValue EOF                  #artifactTypeParameter
    | DIRECTION '=' directionValue EOF                        #directionParameter
    | DISTANCE '=' distance_p EOF                             #distanceParameter
    | INCLUSIVE '=' inclusiveValue EOF                        #inclusiveParameter
    | ISSUELINKTYPE '=' issueLinkTypeValue EOF                #issueLinkTypeParameter
    | issue_p EOF                                             #issueParameter
    | JQL '=' jql_p EOF                                       #jqlParameter
    | PROJECTCONFIG '=' projectConfigDeprecatedFlag EOF       #projectConfigParameter
    ;

// No sign or '+' admits only the listed values, '-' admits all but them.
artifactTypeValue
    : '+'? artifacttypes                                      #artifactTypeAdditive
    | '-' artifacttypes                                       #artifactTypeSubtractive
    ;

artifacttypes : artifacttype (',' artifacttype)* ;

artifacttype : string ;

directionValue
    : '+'? directions                                         #directionAdditive
    | '-' directions                                          #directionSubtractive
    ;

directions : direction (',' direction)* ;

direction
    : INWARD                                                  #directionInward
    | OUTWARD                                                 #directionOutward
    | PARENTS                                                 #directionParents
    | SUBTASKS                                                #directionSubtasks
    ;

distance_p : INT ;

inclusiveValue
    : yesval                                                  #inclusiveYes
    | noval                                                   #inclusiveNo
    ;

issueLinkTypeValue
    : '+'? issuelinktypes                                     #issueLinkTypeAdditive
    | '-' issuelinktypes                                      #issueLinkTypeSubtractive
    ;

issuelinktypes : issuelinktype (',' issuelinktype)* ;

issuelinktype : string ;

// Issue key or issue id
issue_p : ISSUE_KEY | INT ;

jql_p : jqlquery ;

jqlquery : string ;

projectConfigDeprecatedFlag : yesval | noval ;

noval : NO | FALSE ;

// Quoted, or one word, id or issue-key-like name
string : STRING | WORD | INT | ISSUE_KEY ;

yesval : YES | TRUE ;

ARTIFACTTYPE  : 'ARTIFACTTYPE' ;
DIRECTION     : 'DIRECTION' ;
DISTANCE      : 'DISTANCE' ;
INCLUSIVE     : 'INCLUSIVE' ;
ISSUELINKTYPE : 'ISSUELINKTYPE' ;
JQL           : 'JQL' ;
PROJECTCONFIG : 'PROJECTCONFIG' ;
INWARD        : 'INWARD' ;
OUTWARD       : 'OUTWARD' ;
PARENTS       : 'PARENTS' ;
SUBTASKS      : 'SUBTASKS' ;
YES           : 'YES' ;
NO            : 'NO' ;
TRUE          : 'TRUE' ;
FALSE         : 'FALSE' ;

INT       : [0-9]+ ;
ISSUE_KEY : [A-Z] [A-Z0-9_]* '-' [0-9]+ ;
STRING    : '"' ~'"'* '"' | '\'' ~'\''* '\'' ;
WORD      : ~[ \t\r\n"'=,+\-] ~[ \t\r\n"'=,]* ;
WS        : [ \t\r\n]+ -> skip ;
