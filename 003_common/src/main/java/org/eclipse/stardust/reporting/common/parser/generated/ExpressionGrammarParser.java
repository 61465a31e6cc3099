/*
 * Recognizes filter expressions made of conditions joined by AND or OR, reading a token stream and
 * building a tree through a replaceable tree adaptor. parseExpression is the entry rule: it calls
 * condition_statement, which reads an optional NOT, a left unit and then a comparison, IS [NOT]
 * NULL, BETWEEN or IN tail. Those tails call unit again for their operands, and unit descends
 * through base_unit to the literal rules or recurses for parenthesized operands. Each rule picks
 * its branch from one token of lookahead against the token type constants, several of which are
 * tested as numeric ranges. Each rule catches its own recognition errors, reports them through the
 * optional error handler, resynchronizes using the follow sets at the end of the class and returns
 * an error node, so a caller still gets a tree back for bad input.
 */
package org.eclipse.stardust.reporting.common.parser.generated;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.TreeAdaptor;
import org.eclipse.stardust.reporting.common.parser.IErrorHandler;

/**
 * Extends the runtime Parser, which supplies match, pushFollow, reportError, recover and the
 * shared state whose follow stack and errorRecovery flag the rules below update.
 */
public class ExpressionGrammarParser extends Parser
{
   /**
    * Indexed by token type: each name sits at the index equal to its constant below, for example
    * LPAREN at 4 and WS at 30, with the first four slots holding the runtime's invalid,
    * end-of-rule, down and up markers. Error messages turn a token type into text through this
    * array, so adding or renumbering a token means changing both together.
    */
   public static final String[] tokenNames = new String[] {
      "<invalid>", "<EOR>", "<DOWN>", "<UP>", "LPAREN", "RPAREN", "QUOTED_STRING",
      "DOUBLEQUOTED_STRING", "NULL", "ID", "REPORTING_PARAMETER", "TRUE", "FALSE",
      "NUMBER_VALUE", "EQ", "NOT_EQ", "LT", "LEQ", "GT", "GEQ", "LIKE", "IS", "NOT",
      "BETWEEN", "AND", "IN", "COMMA", "OR", "POINT", "INTEGER", "WS"
   };

   /**
    * These values must match the token types carried by the TokenStream passed in. Several rules
    * test ranges of them, for instance 6 to 13 for any start of an operand and 14 to 20 for the
    * comparison operators, so the relative order of the values decides which branch is taken.
    */
   public static final int LT = 16;
   public static final int POINT = 28;
   public static final int DOUBLEQUOTED_STRING = 7;
   public static final int NULL = 8;
   public static final int NOT = 22;
   public static final int AND = 24;
   public static final int ID = 9;
   /**
    * Same value as the runtime's end-of-input type; parseExpression matches it last so that
    * nothing may trail the expression.
    */
   public static final int EOF = -1;
   public static final int TRUE = 11;
   public static final int LPAREN = 4;
   public static final int NOT_EQ = 15;
   public static final int RPAREN = 5;
   public static final int WS = 30;
   public static final int IN = 25;
   public static final int COMMA = 26;
   public static final int IS = 21;
   public static final int OR = 27;
   public static final int NUMBER_VALUE = 13;
   public static final int GT = 18;
   public static final int QUOTED_STRING = 6;
   public static final int GEQ = 19;
   public static final int REPORTING_PARAMETER = 10;
   public static final int EQ = 14;
   public static final int FALSE = 12;
   public static final int BETWEEN = 23;
   public static final int LIKE = 20;
   public static final int LEQ = 17;
   public static final int INTEGER = 29;

   /**
    * Starts with fresh shared state, so the error count, follow stack and recovery flag belong to
    * this parser alone.
    */
   public ExpressionGrammarParser(TokenStream input) {
       this(input, new RecognizerSharedState());
   }
   /**
    * Lets a caller pass an existing RecognizerSharedState, whose follow stack, errorRecovery flag
    * and syntax error count this parser then reads and updates.
    */
   public ExpressionGrammarParser(TokenStream input, RecognizerSharedState state) {
      super(input, state);

   }

   /**
    * Builds every node of the result. Each rule reads this field while it runs, so a replacement
    * must be set before a rule is called; a null value would fail at the first nil() call.
    */
   protected TreeAdaptor adaptor = new CommonTreeAdaptor();

   /**
    * Takes effect for the next rule invocation; trees already returned keep the nodes of the
    * adaptor that built them.
    */
   public void setTreeAdaptor(TreeAdaptor adaptor) {
      this.adaptor = adaptor;
   }
   public TreeAdaptor getTreeAdaptor() {
      return adaptor;
   }


   /**
    * Hands the runtime the name table above for its error messages.
    */
   public String[] getTokenNames() { return ExpressionGrammarParser.tokenNames; }
   /**
    * Returns a fixed, machine-specific path string naming the grammar; nothing in this class reads
    * it.
    */
   public String getGrammarFileName() { return "C:\\development\\workspaces\\trunk\\stardust\\reporting.rt\\org.eclipse.stardust.reporting.common\\src\\org\\eclipse\\stardust\\reporting\\common\\parser\\ExpressionGrammar.g"; }


   /**
    * Null until setErrorHandler is called; while null, syntax errors are still counted by the
    * runtime but shown nowhere.
    */
   private IErrorHandler errorHandler = null;

   public void setErrorHandler(IErrorHandler errorHandler)
   {
      this.errorHandler = errorHandler;
   }

   public IErrorHandler getErrorHandler()
   {
      return errorHandler;
   }

   /**
    * Replaces the runtime's default display of syntax errors. reportError calls this only when the
    * parser is not already recovering, so after one error further ones are suppressed until a
    * token is matched again. With no handler set, the message is dropped.
    */
   public void displayRecognitionError(String[] tokenNames,
           RecognitionException e)
   {
      // Read at each error, so a handler set or cleared between parses is honoured.
      if (null != errorHandler)
      {
         errorHandler.handleError(tokenNames, e);
      }
   }

   /**
    * Result of unit: the start and stop tokens inherited from ParserRuleReturnScope plus the built
    * subtree, reachable through getTree.
    */
   public static class unit_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Parses one operand: either a base_unit, or a unit wrapped in parentheses, recursing once per
    * nesting level. For ((5)) the outer call matches LPAREN, the inner call matches LPAREN again,
    * the innermost call takes base_unit for 5, and the two RPAREN tokens close in reverse order.
    * Parentheses group a single operand only, so a whole condition such as (a = 1) ends in a
    * mismatch at the equals sign, where RPAREN is expected.
    */
   public final ExpressionGrammarParser.unit_return unit() throws RecognitionException {
      ExpressionGrammarParser.unit_return retval = new ExpressionGrammarParser.unit_return();
      // Captured before anything is consumed, so the tree and any error node are bounded by this
      // rule's first token.
      retval.start = input.LT(1);

      Object root_0 = null;

      Token LPAREN2=null;
      Token RPAREN4=null;
      ExpressionGrammarParser.base_unit_return base_unit1 =null;

      ExpressionGrammarParser.unit_return unit3 =null;


      Object LPAREN2_tree=null;
      Object RPAREN4_tree=null;

      try {
         // ( base_unit | LPAREN unit RPAREN )
         int alt1=2;
         int LA1_0 = input.LA(1);

         // Types 6 through 13 are exactly the eight tokens base_unit can start with, from
         // QUOTED_STRING to NUMBER_VALUE, so one range test stands in for eight comparisons.
         if ( ((LA1_0>=QUOTED_STRING && LA1_0<=NUMBER_VALUE)) ) {
            alt1=1;
         }
         else if ( (LA1_0==LPAREN) ) {
            alt1=2;
         }
         else {
            // Any other token, such as RPAREN in an empty IN list, arrives here; the exception is
            // caught at the end of this method rather than reaching the caller.
            NoViableAltException nvae =
               new NoViableAltException("", 1, 0, input);

            throw nvae;
         }
         switch (alt1) {
            case 1 :
               // base_unit
               {
               // A nil root acts as a flat list, and adding a nil-rooted child tree adds that
               // tree's children instead, so nested rule results stay flat.
               root_0 = (Object)adaptor.nil();


               // Pushes the set of tokens that may follow this call so recover can resynchronize
               // on them; the _fsp decrement right after the call pops it again, and the two must
               // stay paired or the follow stack drifts.
               pushFollow(FOLLOW_base_unit_in_unit69);
               base_unit1=base_unit();

               state._fsp--;

               adaptor.addChild(root_0, base_unit1.getTree());

               }
               break;
            case 2 :
               // LPAREN unit RPAREN
               {
               root_0 = (Object)adaptor.nil();


               // match consumes the token when its type is the expected one and otherwise may
               // repair a single token or throw; the parentheses themselves become nodes of the
               // tree.
               LPAREN2=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_unit77); 
               LPAREN2_tree = (Object)adaptor.create(LPAREN2);
               adaptor.addChild(root_0, LPAREN2_tree);


               pushFollow(FOLLOW_unit_in_unit79);
               unit3=unit();

               state._fsp--;

               adaptor.addChild(root_0, unit3.getTree());

               RPAREN4=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_unit81); 
               RPAREN4_tree = (Object)adaptor.create(RPAREN4);
               adaptor.addChild(root_0, RPAREN4_tree);


               }
               break;

         }
         // LT(-1) is the last token consumed, that is the closing parenthesis or the literal.
         retval.stop = input.LT(-1);

         // A nil root holding one child becomes that child, so a bare literal comes back as a
         // single node and a parenthesized one as a list of LPAREN, the inner nodes and RPAREN.
         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         // Records the range of input tokens this tree covers.
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         // reportError counts the error and calls displayRecognitionError; recover then consumes
         // tokens until one in the current follow sets appears, and the error node stands in for
         // this rule's tree so the caller can carry on.
         reportError(re);
         recover(input,re);
    // The error node spans from this rule's start to the last consumed token, which after recover
    // can include skipped tokens.
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class base_unit_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Parses a single literal or name: a quoted or double-quoted string, a number, a boolean, NULL,
    * an ID or a reporting parameter. TRUE and FALSE share one alternative and go to boolean_unit,
    * NUMBER_VALUE goes to numeric_unit, and the other five are matched directly as one token each.
    */
   public final ExpressionGrammarParser.base_unit_return base_unit() throws RecognitionException {
      ExpressionGrammarParser.base_unit_return retval = new ExpressionGrammarParser.base_unit_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token QUOTED_STRING5=null;
      Token DOUBLEQUOTED_STRING6=null;
      Token NULL9=null;
      Token ID10=null;
      Token REPORTING_PARAMETER11=null;
      ExpressionGrammarParser.numeric_unit_return numeric_unit7 =null;

      ExpressionGrammarParser.boolean_unit_return boolean_unit8 =null;


      Object QUOTED_STRING5_tree=null;
      Object DOUBLEQUOTED_STRING6_tree=null;
      Object NULL9_tree=null;
      Object ID10_tree=null;
      Object REPORTING_PARAMETER11_tree=null;

      try {
         // ( QUOTED_STRING | DOUBLEQUOTED_STRING | numeric_unit | boolean_unit | NULL | ID | REPORTING_PARAMETER )
         int alt2=7;
         // The first switch only chooses an alternative from the lookahead type; nothing is
         // consumed until the second switch runs it.
         switch ( input.LA(1) ) {
         case QUOTED_STRING:
            {
            alt2=1;
            }
            break;
         case DOUBLEQUOTED_STRING:
            {
            alt2=2;
            }
            break;
         case NUMBER_VALUE:
            {
            alt2=3;
            }
            break;
         case TRUE:
         case FALSE:
            {
            alt2=4;
            }
            break;
         case NULL:
            {
            alt2=5;
            }
            break;
         case ID:
            {
            alt2=6;
            }
            break;
         case REPORTING_PARAMETER:
            {
            alt2=7;
            }
            break;
         default:
            // Decision 2, state 0 identifies this choice inside the exception; it is caught below
            // like any other recognition error in this method.
            NoViableAltException nvae =
               new NoViableAltException("", 2, 0, input);

            throw nvae;
         }

         switch (alt2) {
            case 1 :
               // QUOTED_STRING
               {
               root_0 = (Object)adaptor.nil();


               QUOTED_STRING5=(Token)match(input,QUOTED_STRING,FOLLOW_QUOTED_STRING_in_base_unit100); 
               QUOTED_STRING5_tree = (Object)adaptor.create(QUOTED_STRING5);
               adaptor.addChild(root_0, QUOTED_STRING5_tree);


               }
               break;
            case 2 :
               // DOUBLEQUOTED_STRING
               {
               root_0 = (Object)adaptor.nil();


               DOUBLEQUOTED_STRING6=(Token)match(input,DOUBLEQUOTED_STRING,FOLLOW_DOUBLEQUOTED_STRING_in_base_unit108); 
               DOUBLEQUOTED_STRING6_tree = (Object)adaptor.create(DOUBLEQUOTED_STRING6);
               adaptor.addChild(root_0, DOUBLEQUOTED_STRING6_tree);


               }
               break;
            case 3 :
               // numeric_unit
               {
               root_0 = (Object)adaptor.nil();


               // numeric_unit is entered only after NUMBER_VALUE was seen, so its match succeeds
               // on this path.
               pushFollow(FOLLOW_numeric_unit_in_base_unit116);
               numeric_unit7=numeric_unit();

               state._fsp--;

               adaptor.addChild(root_0, numeric_unit7.getTree());

               }
               break;
            case 4 :
               // boolean_unit
               {
               root_0 = (Object)adaptor.nil();


               // Entered only for TRUE or FALSE, so boolean_unit's set test passes on this path.
               pushFollow(FOLLOW_boolean_unit_in_base_unit124);
               boolean_unit8=boolean_unit();

               state._fsp--;

               adaptor.addChild(root_0, boolean_unit8.getTree());

               }
               break;
            case 5 :
               // NULL
               {
               root_0 = (Object)adaptor.nil();


               NULL9=(Token)match(input,NULL,FOLLOW_NULL_in_base_unit132); 
               NULL9_tree = (Object)adaptor.create(NULL9);
               adaptor.addChild(root_0, NULL9_tree);


               }
               break;
            case 6 :
               // ID
               {
               root_0 = (Object)adaptor.nil();


               ID10=(Token)match(input,ID,FOLLOW_ID_in_base_unit140); 
               ID10_tree = (Object)adaptor.create(ID10);
               adaptor.addChild(root_0, ID10_tree);


               }
               break;
            case 7 :
               // REPORTING_PARAMETER
               {
               root_0 = (Object)adaptor.nil();


               REPORTING_PARAMETER11=(Token)match(input,REPORTING_PARAMETER,FOLLOW_REPORTING_PARAMETER_in_base_unit148); 
               REPORTING_PARAMETER11_tree = (Object)adaptor.create(REPORTING_PARAMETER11);
               adaptor.addChild(root_0, REPORTING_PARAMETER11_tree);


               }
               break;

         }
         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         // Same reporting and recovery as in unit; the error node replaces the missing literal.
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class boolean_unit_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Accepts TRUE or FALSE as a set match: types 11 and 12 are adjacent, so one range test covers
    * both.
    */
   public final ExpressionGrammarParser.boolean_unit_return boolean_unit() throws RecognitionException {
      ExpressionGrammarParser.boolean_unit_return retval = new ExpressionGrammarParser.boolean_unit_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token set12=null;

      try {
         // ( TRUE | FALSE )
         {
         root_0 = (Object)adaptor.nil();


         // Captured before consume so the node is made from this token and not from the one after
         // it.
         set12=(Token)input.LT(1);
         if ( (input.LA(1)>=TRUE && input.LA(1)<=FALSE) ) {
            input.consume();
            adaptor.addChild(root_0, (Object)adaptor.create(set12));
            // A successful match ends any recovery in progress, so the next syntax error is
            // reported again.
            state.errorRecovery=false;
         }
         else {
            // Raised for any token outside the set, carrying no expected set, and caught at the
            // end of this method.
            MismatchedSetException mse =
               new MismatchedSetException(null,input);
            throw mse;
         }


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class numeric_unit_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Matches exactly one NUMBER_VALUE token and wraps it in a single node.
    */
   public final ExpressionGrammarParser.numeric_unit_return numeric_unit() throws RecognitionException {
      ExpressionGrammarParser.numeric_unit_return retval = new ExpressionGrammarParser.numeric_unit_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token NUMBER_VALUE13=null;

      Object NUMBER_VALUE13_tree=null;

      try {
         // NUMBER_VALUE
         {
         root_0 = (Object)adaptor.nil();


         NUMBER_VALUE13=(Token)match(input,NUMBER_VALUE,FOLLOW_NUMBER_VALUE_in_numeric_unit194); 
         NUMBER_VALUE13_tree = (Object)adaptor.create(NUMBER_VALUE13);
         adaptor.addChild(root_0, NUMBER_VALUE13_tree);


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class compare_statement_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Accepts one comparison operator. Types 14 to 20 run EQ, NOT_EQ, LT, LEQ, GT, GEQ, LIKE, so
    * the range test covers all seven; a new operator has to be numbered inside that range, or this
    * test and the switch in condition_statement both need changing.
    */
   public final ExpressionGrammarParser.compare_statement_return compare_statement() throws RecognitionException {
      ExpressionGrammarParser.compare_statement_return retval = new ExpressionGrammarParser.compare_statement_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token set14=null;

      try {
         // ( EQ | NOT_EQ | LT | LEQ | GT | GEQ | LIKE )
         {
         root_0 = (Object)adaptor.nil();


         set14=(Token)input.LT(1);
         if ( (input.LA(1)>=EQ && input.LA(1)<=LIKE) ) {
            input.consume();
            adaptor.addChild(root_0, (Object)adaptor.create(set14));
            state.errorRecovery=false;
         }
         else {
            MismatchedSetException mse =
               new MismatchedSetException(null,input);
            throw mse;
         }


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class is_null_statment_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Parses IS NULL or IS NOT NULL. For x IS NOT NULL the list gets IS, NOT, NULL, and for x IS
    * NULL just IS, NULL; any other token after IS fails at the NULL match.
    */
   public final ExpressionGrammarParser.is_null_statment_return is_null_statment() throws RecognitionException {
      ExpressionGrammarParser.is_null_statment_return retval = new ExpressionGrammarParser.is_null_statment_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token IS15=null;
      Token NOT16=null;
      Token NULL17=null;

      Object IS15_tree=null;
      Object NOT16_tree=null;
      Object NULL17_tree=null;

      try {
         // IS ( NOT )? NULL
         {
         root_0 = (Object)adaptor.nil();


         IS15=(Token)match(input,IS,FOLLOW_IS_in_is_null_statment258); 
         IS15_tree = (Object)adaptor.create(IS15);
         adaptor.addChild(root_0, IS15_tree);


         // ( NOT )?
         int alt3=2;
         // One token of lookahead decides the optional NOT; no other token is consumed here.
         int LA3_0 = input.LA(1);

         if ( (LA3_0==NOT) ) {
            alt3=1;
         }
         switch (alt3) {
            case 1 :
               // NOT
               {
               NOT16=(Token)match(input,NOT,FOLLOW_NOT_in_is_null_statment260); 
               NOT16_tree = (Object)adaptor.create(NOT16);
               adaptor.addChild(root_0, NOT16_tree);


               }
               break;

         }


         NULL17=(Token)match(input,NULL,FOLLOW_NULL_in_is_null_statment263); 
         NULL17_tree = (Object)adaptor.create(NULL17);
         adaptor.addChild(root_0, NULL17_tree);


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class between_statement_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Parses BETWEEN lower AND upper with an operand on each side. The AND is matched by this rule,
    * so in a BETWEEN 1 AND 5 AND b = 2 the first AND closes the range and only the second reaches
    * the AND/OR loop in parseExpression.
    */
   public final ExpressionGrammarParser.between_statement_return between_statement() throws RecognitionException {
      ExpressionGrammarParser.between_statement_return retval = new ExpressionGrammarParser.between_statement_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token BETWEEN18=null;
      Token AND20=null;
      ExpressionGrammarParser.unit_return unit19 =null;

      ExpressionGrammarParser.unit_return unit21 =null;


      Object BETWEEN18_tree=null;
      Object AND20_tree=null;

      try {
         // BETWEEN unit AND unit
         {
         root_0 = (Object)adaptor.nil();


         BETWEEN18=(Token)match(input,BETWEEN,FOLLOW_BETWEEN_in_between_statement282); 
         BETWEEN18_tree = (Object)adaptor.create(BETWEEN18);
         adaptor.addChild(root_0, BETWEEN18_tree);


         pushFollow(FOLLOW_unit_in_between_statement284);
         unit19=unit();

         state._fsp--;

         adaptor.addChild(root_0, unit19.getTree());

         // Only AND is accepted between the bounds; OR here is a mismatch.
         AND20=(Token)match(input,AND,FOLLOW_AND_in_between_statement286); 
         AND20_tree = (Object)adaptor.create(AND20);
         adaptor.addChild(root_0, AND20_tree);


         pushFollow(FOLLOW_unit_in_between_statement288);
         unit21=unit();

         state._fsp--;

         adaptor.addChild(root_0, unit21.getTree());

         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class in_statement_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Parses IN followed by a parenthesized, comma-separated list of at least one operand. For IN
    * (1, 2, 3) the first operand is read before the loop, each pass takes one COMMA and one
    * operand, and the loop stops on the first token that is not a comma, which must then be
    * RPAREN.
    */
   public final ExpressionGrammarParser.in_statement_return in_statement() throws RecognitionException {
      ExpressionGrammarParser.in_statement_return retval = new ExpressionGrammarParser.in_statement_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token IN22=null;
      Token LPAREN23=null;
      Token COMMA25=null;
      Token RPAREN27=null;
      ExpressionGrammarParser.unit_return unit24 =null;

      ExpressionGrammarParser.unit_return unit26 =null;


      Object IN22_tree=null;
      Object LPAREN23_tree=null;
      Object COMMA25_tree=null;
      Object RPAREN27_tree=null;

      try {
         // IN LPAREN unit ( COMMA unit )* RPAREN
         {
         root_0 = (Object)adaptor.nil();


         IN22=(Token)match(input,IN,FOLLOW_IN_in_in_statement309); 
         IN22_tree = (Object)adaptor.create(IN22);
         adaptor.addChild(root_0, IN22_tree);


         LPAREN23=(Token)match(input,LPAREN,FOLLOW_LPAREN_in_in_statement311); 
         LPAREN23_tree = (Object)adaptor.create(LPAREN23);
         adaptor.addChild(root_0, LPAREN23_tree);


         pushFollow(FOLLOW_unit_in_in_statement314);
         unit24=unit();

         state._fsp--;

         adaptor.addChild(root_0, unit24.getTree());

         // ( COMMA unit )*
         loop4:
         do {
            // Each pass looks one token ahead: a COMMA commits to another element, anything else
            // leaves the loop without consuming it. A trailing comma as in (1,) makes the next
            // unit call fail on RPAREN.
            int alt4=2;
            int LA4_0 = input.LA(1);

            if ( (LA4_0==COMMA) ) {
               alt4=1;
            }


            switch (alt4) {
          case 1 :
             // COMMA unit
             {
             COMMA25=(Token)match(input,COMMA,FOLLOW_COMMA_in_in_statement317); 
             COMMA25_tree = (Object)adaptor.create(COMMA25);
             adaptor.addChild(root_0, COMMA25_tree);


             pushFollow(FOLLOW_unit_in_in_statement319);
             unit26=unit();

             state._fsp--;

             adaptor.addChild(root_0, unit26.getTree());

             }
             break;

             default :
             break loop4;
            }
         } while (true);


         // An empty list never gets here intact: IN () already fails in unit on the RPAREN.
         RPAREN27=(Token)match(input,RPAREN,FOLLOW_RPAREN_in_in_statement324); 
         RPAREN27_tree = (Object)adaptor.create(RPAREN27);
         adaptor.addChild(root_0, RPAREN27_tree);


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class and_or_statement_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Accepts AND or OR. Their types, 24 and 27, are not adjacent, so each is compared separately
    * instead of as a range.
    */
   public final ExpressionGrammarParser.and_or_statement_return and_or_statement() throws RecognitionException {
      ExpressionGrammarParser.and_or_statement_return retval = new ExpressionGrammarParser.and_or_statement_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token set28=null;

      try {
         // ( AND | OR )
         {
         root_0 = (Object)adaptor.nil();


         set28=(Token)input.LT(1);
         if ( input.LA(1)==AND||input.LA(1)==OR ) {
            input.consume();
            adaptor.addChild(root_0, (Object)adaptor.create(set28));
            state.errorRecovery=false;
         }
         else {
            MismatchedSetException mse =
               new MismatchedSetException(null,input);
            throw mse;
         }


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class condition_statement_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Parses one condition: an optional leading NOT, the left operand, then a tail chosen by the
    * next token. For NOT a = 1 it records NOT, takes a as the operand, sees EQ and runs
    * compare_statement followed by the right operand; IS leads to is_null_statment, BETWEEN to
    * between_statement and IN to in_statement. The tail rules get no root of their own, so their
    * nodes join this rule's flat list.
    */
   public final ExpressionGrammarParser.condition_statement_return condition_statement() throws RecognitionException {
      ExpressionGrammarParser.condition_statement_return retval = new ExpressionGrammarParser.condition_statement_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token NOT29=null;
      ExpressionGrammarParser.unit_return unit30 =null;

      ExpressionGrammarParser.compare_statement_return compare_statement31 =null;

      ExpressionGrammarParser.unit_return unit32 =null;

      ExpressionGrammarParser.is_null_statment_return is_null_statment33 =null;

      ExpressionGrammarParser.between_statement_return between_statement34 =null;

      ExpressionGrammarParser.in_statement_return in_statement35 =null;


      Object NOT29_tree=null;

      try {
         // ( NOT )? unit ( compare_statement unit | is_null_statment | between_statement | in_statement )
         {
         root_0 = (Object)adaptor.nil();


         // ( NOT )?
         int alt5=2;
         int LA5_0 = input.LA(1);

         // Only a NOT right at the start counts here; a NOT after IS belongs to is_null_statment.
         if ( (LA5_0==NOT) ) {
            alt5=1;
         }
         switch (alt5) {
            case 1 :
               // NOT
               {
               NOT29=(Token)match(input,NOT,FOLLOW_NOT_in_condition_statement374); 
               NOT29_tree = (Object)adaptor.create(NOT29);
               adaptor.addChild(root_0, NOT29_tree);


               }
               break;

         }


         pushFollow(FOLLOW_unit_in_condition_statement378);
         unit30=unit();

         state._fsp--;

         adaptor.addChild(root_0, unit30.getTree());

         // ( compare_statement unit | is_null_statment | between_statement | in_statement )
         int alt6=4;
         // The seven operator cases equal the 14 to 20 range tested in compare_statement, so the
         // two must be kept in step.
         switch ( input.LA(1) ) {
         case EQ:
         case NOT_EQ:
         case LT:
         case LEQ:
         case GT:
         case GEQ:
         case LIKE:
            {
            alt6=1;
            }
            break;
         case IS:
            {
            alt6=2;
            }
            break;
         case BETWEEN:
            {
            alt6=3;
            }
            break;
         case IN:
            {
            alt6=4;
            }
            break;
         default:
            // An operand followed by anything else, for example a second operand or the end of
            // input, lands here.
            NoViableAltException nvae =
               new NoViableAltException("", 6, 0, input);

            throw nvae;
         }

         switch (alt6) {
            case 1 :
               // compare_statement unit
               {
               pushFollow(FOLLOW_compare_statement_in_condition_statement382);
               compare_statement31=compare_statement();

               state._fsp--;

               adaptor.addChild(root_0, compare_statement31.getTree());

               pushFollow(FOLLOW_unit_in_condition_statement384);
               unit32=unit();

               state._fsp--;

               adaptor.addChild(root_0, unit32.getTree());

               }
               break;
            case 2 :
               // is_null_statment
               {
               pushFollow(FOLLOW_is_null_statment_in_condition_statement389);
               is_null_statment33=is_null_statment();

               state._fsp--;

               adaptor.addChild(root_0, is_null_statment33.getTree());

               }
               break;
            case 3 :
               // between_statement
               {
               pushFollow(FOLLOW_between_statement_in_condition_statement393);
               between_statement34=between_statement();

               state._fsp--;

               adaptor.addChild(root_0, between_statement34.getTree());

               }
               break;
            case 4 :
               // in_statement
               {
               pushFollow(FOLLOW_in_statement_in_condition_statement397);
               in_statement35=in_statement();

               state._fsp--;

               adaptor.addChild(root_0, in_statement35.getTree());

               }
               break;

         }


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }
   public static class parseExpression_return extends ParserRuleReturnScope {
      Object tree;
      public Object getTree() { return tree; }
   };

   /**
    * Entry rule: a first condition, then any number of AND or OR connectors each followed by
    * another condition, then end of input. Connectors are kept in input order with no grouping or
    * precedence between AND and OR, so a = 1 OR b = 2 AND c = 3 yields one flat list of all three
    * conditions' tokens and both connectors. Since each rule recovers from its own errors, a tree
    * comes back even for bad input; callers learn of failures through the error handler or the
    * runtime's syntax error count.
    */
   public final ExpressionGrammarParser.parseExpression_return parseExpression() throws RecognitionException {
      ExpressionGrammarParser.parseExpression_return retval = new ExpressionGrammarParser.parseExpression_return();
      retval.start = input.LT(1);

      Object root_0 = null;

      Token EOF39=null;
      ExpressionGrammarParser.condition_statement_return condition_statement36 =null;

      ExpressionGrammarParser.and_or_statement_return and_or_statement37 =null;

      ExpressionGrammarParser.condition_statement_return condition_statement38 =null;


      Object EOF39_tree=null;

      try {
         // condition_statement ( and_or_statement condition_statement )* EOF
         {
         root_0 = (Object)adaptor.nil();


         pushFollow(FOLLOW_condition_statement_in_parseExpression422);
         condition_statement36=condition_statement();

         state._fsp--;

         adaptor.addChild(root_0, condition_statement36.getTree());

         // ( and_or_statement condition_statement )*
         loop7:
         do {
            int alt7=2;
            int LA7_0 = input.LA(1);

            // The loop continues only while the next token is AND or OR; any other token ends it
            // and must then be EOF.
            if ( LA7_0==AND||LA7_0==OR ) {
               alt7=1;
            }


            switch (alt7) {
          case 1 :
             // and_or_statement condition_statement
             {
             pushFollow(FOLLOW_and_or_statement_in_parseExpression425);
             and_or_statement37=and_or_statement();

             state._fsp--;

             adaptor.addChild(root_0, and_or_statement37.getTree());

             pushFollow(FOLLOW_condition_statement_in_parseExpression427);
             condition_statement38=condition_statement();

             state._fsp--;

             adaptor.addChild(root_0, condition_statement38.getTree());

             }
             break;

             default :
             break loop7;
            }
         } while (true);


         // Requires the whole input to be consumed, so a = 1 b = 2 fails here at b instead of
         // ignoring the rest. The EOF token also becomes the last node of the list.
         EOF39=(Token)match(input,EOF,FOLLOW_EOF_in_parseExpression431); 
         EOF39_tree = (Object)adaptor.create(EOF39);
         adaptor.addChild(root_0, EOF39_tree);


         }

         retval.stop = input.LT(-1);

         retval.tree = (Object)adaptor.rulePostProcessing(root_0);
         adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

      }
      catch (RecognitionException re) {
         reportError(re);
         recover(input,re);
    retval.tree = (Object)adaptor.errorNode(input, retval.start, input.LT(-1), re);
      }
      return retval;
   }


   /**
    * Follow sets, one per call site, pushed by pushFollow or passed to match; on an error, recover
    * consumes input until a token in the combined sets appears. Each set belongs to the rule
    * position in its name, so reshaping a rule changes its sets as well.
    */
   public static final BitSet FOLLOW_base_unit_in_unit69 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_LPAREN_in_unit77 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_unit79 = new BitSet(new long[]{0x0000000000000020L});
   public static final BitSet FOLLOW_RPAREN_in_unit81 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_QUOTED_STRING_in_base_unit100 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_DOUBLEQUOTED_STRING_in_base_unit108 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_numeric_unit_in_base_unit116 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_boolean_unit_in_base_unit124 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_NULL_in_base_unit132 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_ID_in_base_unit140 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_REPORTING_PARAMETER_in_base_unit148 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_set_in_boolean_unit0 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_NUMBER_VALUE_in_numeric_unit194 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_set_in_compare_statement213 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_IS_in_is_null_statment258 = new BitSet(new long[]{0x0000000000400100L});
   public static final BitSet FOLLOW_NOT_in_is_null_statment260 = new BitSet(new long[]{0x0000000000000100L});
   public static final BitSet FOLLOW_NULL_in_is_null_statment263 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_BETWEEN_in_between_statement282 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_between_statement284 = new BitSet(new long[]{0x0000000001000000L});
   public static final BitSet FOLLOW_AND_in_between_statement286 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_between_statement288 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_IN_in_in_statement309 = new BitSet(new long[]{0x0000000000000010L});
   public static final BitSet FOLLOW_LPAREN_in_in_statement311 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_in_statement314 = new BitSet(new long[]{0x0000000004000020L});
   public static final BitSet FOLLOW_COMMA_in_in_statement317 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_in_statement319 = new BitSet(new long[]{0x0000000004000020L});
   public static final BitSet FOLLOW_RPAREN_in_in_statement324 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_set_in_and_or_statement0 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_NOT_in_condition_statement374 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_condition_statement378 = new BitSet(new long[]{0x0000000002BFC000L});
   public static final BitSet FOLLOW_compare_statement_in_condition_statement382 = new BitSet(new long[]{0x0000000000003FD0L});
   public static final BitSet FOLLOW_unit_in_condition_statement384 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_is_null_statment_in_condition_statement389 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_between_statement_in_condition_statement393 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_in_statement_in_condition_statement397 = new BitSet(new long[]{0x0000000000000002L});
   public static final BitSet FOLLOW_condition_statement_in_parseExpression422 = new BitSet(new long[]{0x0000000009000000L});
   public static final BitSet FOLLOW_and_or_statement_in_parseExpression425 = new BitSet(new long[]{0x0000000000403FD0L});
   public static final BitSet FOLLOW_condition_statement_in_parseExpression427 = new BitSet(new long[]{0x0000000009000000L});
   public static final BitSet FOLLOW_EOF_in_parseExpression431 = new BitSet(new long[]{0x0000000000000002L});

}
