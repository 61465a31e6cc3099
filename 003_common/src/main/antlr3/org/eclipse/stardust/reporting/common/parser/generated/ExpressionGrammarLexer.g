// The lexer of the filter expressions that ExpressionGrammarParser reads. The token numbers come
// from ExpressionGrammar.tokens, the ones the parser was generated with.
lexer grammar ExpressionGrammarLexer;

options
{
   tokenVocab = ExpressionGrammar;
}

@header
{
package org.eclipse.stardust.reporting.common.parser.generated;
}

LPAREN : '(' ;
RPAREN : ')' ;
COMMA : ',' ;
EQ : '=' ;
NOT_EQ : '<>' ;
LEQ : '<=' ;
GEQ : '>=' ;
LT : '<' ;
GT : '>' ;

// keywords in any case, before ID so that they win over it
NULL : N U L L ;
TRUE : T R U E ;
FALSE : F A L S E ;
LIKE : L I K E ;
IS : I S ;
NOT : N O T ;
BETWEEN : B E T W E E N ;
AND : A N D ;
IN : I N ;
OR : O R ;

// a quote inside is doubled
QUOTED_STRING : '\'' ( ~'\'' | '\'\'' )* '\'' ;
DOUBLEQUOTED_STRING : '"' ( ~'"' )* '"' ;
// a data set parameter, e.g. ${DataSetParameter.from}
REPORTING_PARAMETER : '${' ( ~'}' )+ '}' ;
NUMBER_VALUE : '-'? INTEGER ( POINT INTEGER )? ;
ID : ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' )* ;
WS : ( ' ' | '\t' | '\r' | '\n' )+ { $channel = HIDDEN; } ;

fragment POINT : '.' ;
fragment INTEGER : '0'..'9'+ ;

fragment A : 'a' | 'A' ;
fragment B : 'b' | 'B' ;
fragment D : 'd' | 'D' ;
fragment E : 'e' | 'E' ;
fragment F : 'f' | 'F' ;
fragment I : 'i' | 'I' ;
fragment K : 'k' | 'K' ;
fragment L : 'l' | 'L' ;
fragment N : 'n' | 'N' ;
fragment O : 'o' | 'O' ;
fragment R : 'r' | 'R' ;
fragment S : 's' | 'S' ;
fragment T : 't' | 'T' ;
fragment U : 'u' | 'U' ;
fragment W : 'w' | 'W' ;
