/*
 * Turns copybook text into the syntax tree with a hand-written tokenizer and a recursive-descent
 * parser over one shared stream. Each grammar method inspects upcoming tokens through peek and
 * consumes them through next, which turns each RawToken into a NodeToken. The tokenizer reads them
 * lazily, one character ahead. Because the tokenizer reads in input order however far the parser
 * peeks, the pictureNext flag it sets on PIC or PICTURE always applies to the token that follows
 * in the text. CompilationUnit is the entry point; it consumes the reader through to the end
 * token, so a parser instance serves one copybook.
 */
package com.selverix.transform.util.Cobol;

import com.selverix.transform.util.Cobol.syntaxtree.CobolWord;
import com.selverix.transform.util.Cobol.syntaxtree.CompilationUnit;
import com.selverix.transform.util.Cobol.syntaxtree.ConditionName;
import com.selverix.transform.util.Cobol.syntaxtree.ConditionValueClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataBlankWhenZeroClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataDescriptionEntry;
import com.selverix.transform.util.Cobol.syntaxtree.DataDescriptionEntryClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataExternalClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataGlobalClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataJustifiedClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataName;
import com.selverix.transform.util.Cobol.syntaxtree.DataOccursClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataPictureClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataRedefinesClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataSignClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataSynchronizedClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataUsageClause;
import com.selverix.transform.util.Cobol.syntaxtree.DataValueClause;
import com.selverix.transform.util.Cobol.syntaxtree.FigurativeConstant;
import com.selverix.transform.util.Cobol.syntaxtree.FileDefinition;
import com.selverix.transform.util.Cobol.syntaxtree.FileName;
import com.selverix.transform.util.Cobol.syntaxtree.IndexName;
import com.selverix.transform.util.Cobol.syntaxtree.IntegerConstant;
import com.selverix.transform.util.Cobol.syntaxtree.LevelNumber;
import com.selverix.transform.util.Cobol.syntaxtree.Literal;
import com.selverix.transform.util.Cobol.syntaxtree.Node;
import com.selverix.transform.util.Cobol.syntaxtree.NodeChoice;
import com.selverix.transform.util.Cobol.syntaxtree.NodeList;
import com.selverix.transform.util.Cobol.syntaxtree.NodeListOptional;
import com.selverix.transform.util.Cobol.syntaxtree.NodeOptional;
import com.selverix.transform.util.Cobol.syntaxtree.NodeSequence;
import com.selverix.transform.util.Cobol.syntaxtree.NodeToken;
import com.selverix.transform.util.Cobol.syntaxtree.NonNumericConstant;
import com.selverix.transform.util.Cobol.syntaxtree.NumericConstant;
import com.selverix.transform.util.Cobol.syntaxtree.PictureChars;
import com.selverix.transform.util.Cobol.syntaxtree.PicturePunctuation;
import com.selverix.transform.util.Cobol.syntaxtree.PictureSign;
import com.selverix.transform.util.Cobol.syntaxtree.PictureString;
import com.selverix.transform.util.Cobol.syntaxtree.QualifiedDataName;
import com.selverix.transform.util.Cobol.syntaxtree.RenamesClause;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parser of the data division entries of a (preprocessed) copybook into the syntax tree that the
 * visitors in util.Cobol.visitor walk:
 * <pre>
 * CompilationUnit  ::= [FileDefinition] (DataDescriptionEntry)* EOF
 * FileDefinition   ::= FD FileName RECORDING MODE [IS] (CobolWord)* "."
 * DataDescriptionEntry ::= LevelNumber (DataName | FILLER) (DataDescriptionEntryClause)* "."
 *                        | LevelNumber(66) DataName RenamesClause "."
 *                        | 88 ConditionName ConditionValueClause "."
 * DataDescriptionEntryClause ::= picture | value | usage | redefines | external | global | sign
 *                        | occurs | synchronized | justified | blank-when-zero   (choices 0 to 10)
 * </pre>
 * Tokens are read from a CharStream as RawTokens and become NodeTokens through
 * CopybookTreeConverter. RawToken fields as used here: name = image, level/length = begin
 * line/column, size/offset = end line/column, decimals = kind, parent = next token.
 * A syntax error throws ParseException with its line and column.
 */
public class CobolParser {
  /**
   * Token kinds, stored in RawToken.decimals; EOF is zero, and it is the kind that stops the entry
   * loop in CompilationUnit.
   */
  static final int EOF = 0;
  static final int WORD = 1;
  static final int INTEGER = 2;
  static final int STRING = 3;       // 'abc' or "abc"
  static final int HEXSTRING = 4;    // X'C1', also Z, N and G literals
  static final int DOT = 5;          // the period that ends an entry
  static final int DOTCHAR = 6;      // a period inside a number
  static final int LPAREN = 7;
  static final int RPAREN = 8;
  static final int PLUS = 9;
  static final int MINUS = 10;
  static final int PICSTRING = 11;   // the character-string after PIC [IS]
  static final int OTHER = 12;

  /**
   * A usage's index in this list becomes the NodeChoice number in DataUsageClause, so reordering
   * it changes the tree. Any of these words can also start a usage clause without USAGE, e.g. a
   * bare COMP-3.
   */
  static final List USAGES = Arrays.asList(new String[] {
      "BINARY", "COMP", "COMP-1", "COMP-2", "COMP-3", "COMP-4", "COMPUTATIONAL", "COMPUTATIONAL-1",
      "COMPUTATIONAL-2", "COMPUTATIONAL-3", "COMPUTATIONAL-4", "DISPLAY", "DISPLAY-1", "INDEX",
      "PACKED-DECIMAL", "POINTER"});
  /**
   * The index of a figurative constant here is its NodeChoice number in Literal, so the order
   * matters here too.
   */
  static final List FIGURATIVES = Arrays.asList(new String[] {
      "ZERO", "ZEROS", "ZEROES", "SPACE", "SPACES", "HIGH-VALUE", "HIGH-VALUES", "LOW-VALUE",
      "LOW-VALUES", "QUOTE", "QUOTES", "NULL", "NULLS"});
  /**
   * Together with USAGES and FIGURATIVES, these words can never be names. That rule is what ends
   * the word list after RECORDING MODE and the name lists after ASCENDING, DESCENDING or INDEXED
   * BY.
   */
  static final List KEYWORDS = Arrays.asList(new String[] {
      "PIC", "PICTURE", "VALUE", "VALUES", "USAGE", "REDEFINES", "EXTERNAL", "GLOBAL", "SIGN",
      "LEADING", "TRAILING", "SEPARATE", "CHARACTER", "OCCURS", "TO", "TIMES", "DEPENDING", "ON",
      "ASCENDING", "DESCENDING", "KEY", "INDEXED", "BY", "SYNC", "SYNCHRONIZED", "LEFT", "RIGHT",
      "JUST", "JUSTIFIED", "BLANK", "WHEN", "IS", "ARE", "THRU", "THROUGH", "ALL", "FILLER",
      "RENAMES", "IN", "OF", "FD", "RECORDING", "MODE"});

  /**
   * Read only through read, with the character read ahead held in c.
   */
  private CharStream input;
  /** the tokens read ahead, first one next */
  private List ahead = new ArrayList();
  /** set after PIC or PICTURE: the next token but IS is the picture character-string */
  private boolean pictureNext = false;

  /**
   * No character is read here; the first read happens on the first peekChar.
   */
  public CobolParser(Reader reader) {
    input = new CharStream(reader);
  }

  // ---------------------------------------------------------------- grammar

  public CompilationUnit CompilationUnit() throws ParseException {
    // Only the first token decides whether a file definition is present.
    NodeOptional fd = new NodeOptional();
    if (isWord(peek(0), "FD")) {
      fd.addNode(FileDefinition());
    }
    NodeListOptional entries = new NodeListOptional();
    // Each pass consumes at least one token or throws, because DataDescriptionEntry rejects
    // anything that is not an INTEGER, so the loop cannot spin.
    while (peek(0).decimals != EOF) {
      entries.addNode(DataDescriptionEntry());
    }
    // Consuming the EOF token here makes it the last node of the unit.
    return new CompilationUnit(fd, entries, token(EOF, "end of copybook"));
  }

  /**
   * E.g. "FD F1 RECORDING MODE IS F." gives name F1, an IS that is dropped from the tree, and the
   * word list [F].
   */
  FileDefinition FileDefinition() throws ParseException {
    NodeToken fd = keyword("FD");
    FileName name = new FileName(CobolWord());
    NodeToken recording = keyword("RECORDING");
    NodeToken mode = keyword("MODE");
    if (isWord(peek(0), "IS")) {
      next();
    }
    NodeListOptional words = new NodeListOptional();
    // The word list stops at the first keyword or non-word, which must then be the ending period.
    while (peek(0).decimals == WORD && !isKeyword(peek(0))) {
      words.addNode(CobolWord());
    }
    return new FileDefinition(fd, name, recording, mode, words, token(DOT, "\".\""));
  }

  /**
   * Peeking without consuming lets each branch consume the level token itself with the kind check
   * of token().
   */
  DataDescriptionEntry DataDescriptionEntry() throws ParseException {
    RawToken t = peek(0);
    if (t.decimals != INTEGER) {
      throw error(t, "a level number");
    }
    // INTEGER tokens are digits only, so the level is compared by value: "05" is 5, and "088"
    // still takes the 88 branch.
    int level = Integer.parseInt(t.name);
    NodeSequence seq = new NodeSequence(4);
    int which;
    // The alternative numbers used are 0 for ordinary entries, 1 for level 66 and 3 for level 88.
    // Note that the 88 token is not wrapped in a LevelNumber.
    if (level == 88) {
      which = 3;
      seq.addNode(token(INTEGER, "88"));
      seq.addNode(new ConditionName(CobolWord()));
      seq.addNode(new ConditionValueClause(DataValueClause()));
    } else if (level == 66) {
      which = 1;
      seq.addNode(new LevelNumber(token(INTEGER, "66")));
      seq.addNode(DataName());
      seq.addNode(RenamesClause());
    } else {
      which = 0;
      seq.addNode(new LevelNumber(token(INTEGER, "a level number")));
      // FILLER is a keyword, so it must be taken here; DataName would reject it.
      if (isWord(peek(0), "FILLER")) {
        seq.addNode(new NodeChoice(next(), 1));
      } else {
        seq.addNode(new NodeChoice(DataName(), 0));
      }
      NodeListOptional clauses = new NodeListOptional();
      // At end of input with no period, the EOF token is not DOT, so DataDescriptionEntryClause is
      // called and throws instead of looping.
      while (peek(0).decimals != DOT) {
        clauses.addNode(DataDescriptionEntryClause());
      }
      seq.addNode(clauses);
    }
    // Each branch has added three nodes, so the period makes the fourth.
    seq.addNode(token(DOT, "\".\""));
    return new DataDescriptionEntry(new NodeChoice(seq, which));
  }

  DataDescriptionEntryClause DataDescriptionEntryClause() throws ParseException {
    RawToken t = peek(0);
    // Non-words give "", which matches no branch and ends in the error below.
    String w = t.decimals == WORD ? t.name.toUpperCase() : "";
    // A leading IS is looked past, so the word after it picks the clause. The EXTERNAL and GLOBAL
    // builders consume the IS themselves with optional("IS").
    if ("IS".equals(w)) {
      w = peek(1).decimals == WORD ? peek(1).name.toUpperCase() : "";
    }
    Node clause;
    int which;
    if (w.equals("PIC") || w.equals("PICTURE")) {
      which = 0;
      clause = DataPictureClause();
    } else if (w.equals("VALUE") || w.equals("VALUES")) {
      which = 1;
      clause = DataValueClause();
    } else if (w.equals("USAGE") || USAGES.contains(w)) {
      which = 2;
      clause = DataUsageClause();
    } else if (w.equals("REDEFINES")) {
      which = 3;
      // next() consumes the REDEFINES word; the redefined item must follow as a plain name.
      clause = new DataRedefinesClause(next(), DataName());
    } else if (w.equals("EXTERNAL")) {
      which = 4;
      clause = new DataExternalClause(optional("IS"), keyword("EXTERNAL"));
    } else if (w.equals("GLOBAL")) {
      which = 5;
      clause = new DataGlobalClause(optional("IS"), keyword("GLOBAL"));
    } else if (w.equals("SIGN") || w.equals("LEADING") || w.equals("TRAILING")) {
      which = 6;
      clause = DataSignClause();
    } else if (w.equals("OCCURS")) {
      which = 7;
      clause = DataOccursClause();
    } else if (w.equals("SYNC") || w.equals("SYNCHRONIZED")) {
      which = 8;
      // choice numbers the word by its place, so SYNC is 0 and SYNCHRONIZED is 1, and likewise
      // LEFT 0 and RIGHT 1.
      NodeChoice sync = choice("SYNC", "SYNCHRONIZED");
      NodeOptional side = new NodeOptional();
      if (isWord(peek(0), "LEFT") || isWord(peek(0), "RIGHT")) {
        side.addNode(choice("LEFT", "RIGHT"));
      }
      clause = new DataSynchronizedClause(sync, side);
    } else if (w.equals("JUST") || w.equals("JUSTIFIED")) {
      which = 9;
      clause = new DataJustifiedClause(choice("JUST", "JUSTIFIED"), optional("RIGHT"));
    } else if (w.equals("BLANK")) {
      which = 10;
      clause = new DataBlankWhenZeroClause(next(), optional("WHEN"), choice("ZERO", "ZEROS", "ZEROES"));
    } else {
      // Reached also for a non-word token such as a stray string or parenthesis between clauses.
      throw error(t, "a data description clause or \".\"");
    }
    return new DataDescriptionEntryClause(new NodeChoice(clause, which));
  }

  DataPictureClause DataPictureClause() throws ParseException {
    // By now the tokenizer has set pictureNext on PIC, so the token after an optional IS is
    // already a whole PICSTRING.
    NodeChoice pic = choice("PIC", "PICTURE");
    NodeOptional is = optional("IS");
    RawToken t = peek(0);
    // t is captured before next() so PictureString still has the raw image and its begin line and
    // column.
    if (t.decimals != PICSTRING) {
      throw error(t, "a picture character-string");
    }
    next();
    return new DataPictureClause(pic, is, PictureString(t));
  }

  /**
   * Splits the picture character-string into its parts: a leading sign, groups of picture
   * characters each with an optional repeat count, punctuation followed by more groups, and a
   * trailing sign. E.g. "-ZZ,ZZ9.99" or "S9(5)V99".
   */
  PictureString PictureString(RawToken t) throws ParseException {
    // The picture image is split by position here, not by re-tokenizing it.
    String pic = t.name;
    // A one-element array is used so the helper methods can all advance one shared cursor.
    int[] pos = new int[] {0};
    NodeOptional leading = new NodeOptional();
    // The length test keeps a lone "+" or "-" from being taken as a sign; it then fails in
    // PictureGroups for having no groups.
    if (pic.length() > 1 && (pic.charAt(0) == '+' || pic.charAt(0) == '-')) {
      leading.addNode(PictureSign(t, pos));
    }
    NodeList groups = PictureGroups(t, pos);
    NodeOptional punctuated = new NodeOptional();
    NodeList more = new NodeList();
    // For "-ZZ,ZZ9.99": the leading sign "-", groups [ZZ], then "," with [ZZ9] and "." with [99].
    while (pos[0] < pic.length() && ".,/".indexOf(pic.charAt(pos[0])) >= 0) {
      NodeSequence seq = new NodeSequence(2);
      seq.addNode(new PicturePunctuation(new NodeChoice(picToken(t, pos, 1),
          ".,/".indexOf(pic.charAt(pos[0] - 1)))));
      seq.addNode(PictureGroups(t, pos));
      more.addNode(seq);
    }
    // punctuated stays empty when no punctuation follows the first groups.
    if (more.size() > 0) {
      punctuated.addNode(more);
    }
    NodeOptional trailing = new NodeOptional();
    if (pos[0] < pic.length() && (pic.charAt(pos[0]) == '+' || pic.charAt(pos[0]) == '-')) {
      // A trailing sign is always recorded as choice 0 of its NodeChoice, whatever the sign.
      trailing.addNode(new NodeChoice(PictureSign(t, pos), 0));
    }
    // Any character left over is an error. E.g. "X@" at column 12 fails at column 13, the token
    // column plus the cursor.
    if (pos[0] < pic.length()) {
      throw new ParseException("Invalid picture string \"" + pic + "\" at line " + t.level
          + ", column " + (t.length + pos[0]) + ".");
    }
    return new PictureString(leading, groups, punctuated, trailing);
  }

  /**
   * Consumes a run of the same sign character, e.g. "--9" gives two '-' tokens and choice 1; '+'
   * gives choice 0.
   */
  private PictureSign PictureSign(RawToken t, int[] pos) {
    char sign = t.name.charAt(pos[0]);
    NodeList signs = new NodeList();
    while (pos[0] < t.name.length() && t.name.charAt(pos[0]) == sign) {
      signs.addNode(picToken(t, pos, 1));
    }
    return new PictureSign(new NodeChoice(signs, sign == '+' ? 0 : 1));
  }

  /** (PictureChars ["(" IntegerConstant ")"])+ */
  private NodeList PictureGroups(RawToken t, int[] pos) throws ParseException {
    String pic = t.name;
    NodeList groups = new NodeList();
    // A group is a run of letters, digits, '$' and '*', so "S9(5)V99" yields S9 with repeat (5),
    // then V99.
    while (pos[0] < pic.length()) {
      int end = pos[0];
      while (end < pic.length() && isPictureChar(pic.charAt(end))) {
        end++;
      }
      // A non-picture character, such as punctuation, a sign or a second '(' as in "9(3)(2)", ends
      // the groups for the caller to handle.
      if (end == pos[0]) {
        break;
      }
      // A group of digits only, like "99", is choice 0; a group with any other character, like
      // "S9", is choice 1.
      boolean digits = pic.substring(pos[0], end).matches("[0-9]+");
      NodeSequence group = new NodeSequence(2);
      group.addNode(new NodeList(new PictureChars(new NodeChoice(picToken(t, pos, end - pos[0]),
          digits ? 0 : 1))));
      NodeOptional repeat = new NodeOptional();
      if (pos[0] < pic.length() && pic.charAt(pos[0]) == '(') {
        int close = pic.indexOf(')', pos[0]);
        // The count must be digits up to the first ')': "9(3" and "9()" are both rejected.
        if (close < 0 || !pic.substring(pos[0] + 1, close).matches("[0-9]+")) {
          throw new ParseException("Invalid repeat count in picture string \"" + pic
              + "\" at line " + t.level + ", column " + (t.length + pos[0]) + ".");
        }
        // Three tokens: "(", the count, and ")". pos then sits just past the ')'.
        NodeSequence count = new NodeSequence(3);
        count.addNode(picToken(t, pos, 1));
        count.addNode(new IntegerConstant(new NodeChoice(picToken(t, pos, close - pos[0]), 0)));
        count.addNode(picToken(t, pos, 1));
        repeat.addNode(count);
      }
      group.addNode(repeat);
      groups.addNode(group);
    }
    // Fails when the picture has no group where one is required, e.g. a picture that starts with
    // "." or a sign right after a punctuation mark.
    if (groups.size() == 0) {
      throw new ParseException("Invalid picture string \"" + pic + "\" at line " + t.level
          + ", column " + (t.length + pos[0]) + ".");
    }
    return groups;
  }

  private static boolean isPictureChar(char c) {
    return Character.isLetterOrDigit(c) || c == '$' || c == '*';
  }

  /** the next len characters of the picture token as a NodeToken */
  private NodeToken picToken(RawToken t, int[] pos, int len) {
    // The sub-token keeps the picture's line and gets its own columns. E.g. in "S9(5)" at column
    // 20, the "(" part spans columns 22 to 22.
    RawToken part = RawToken.newOfKind(PICSTRING);
    part.name = t.name.substring(pos[0], pos[0] + len);
    part.level = t.level;
    part.length = t.length + pos[0];
    part.size = t.level;
    part.offset = part.length + len - 1;
    part.decimals = PICSTRING;
    pos[0] += len;
    return CopybookTreeConverter.toTreeNode(part);
  }

  /** (VALUE [IS] | VALUES [ARE]) (Literal [(THRU | THROUGH) Literal])+ */
  DataValueClause DataValueClause() throws ParseException {
    // VALUES is choice 1 and VALUE choice 0. Any other word fails in keyword("VALUE") with the
    // message that "VALUE" was expected.
    NodeSequence head = new NodeSequence(2);
    int which;
    if (isWord(peek(0), "VALUES")) {
      which = 1;
      head.addNode(next());
      head.addNode(optional("ARE"));
    } else {
      which = 0;
      head.addNode(keyword("VALUE"));
      head.addNode(optional("IS"));
    }
    NodeList values = new NodeList();
    // At least one literal is always read, and more follow while the next token can start a
    // literal. The tokenizer drops commas, so "VALUES 1, 2, 3" gives three values.
    do {
      NodeSequence value = new NodeSequence(2);
      value.addNode(Literal());
      NodeOptional range = new NodeOptional();
      if (isWord(peek(0), "THRU") || isWord(peek(0), "THROUGH")) {
        NodeSequence thru = new NodeSequence(2);
        thru.addNode(choice("THRU", "THROUGH"));
        thru.addNode(Literal());
        range.addNode(thru);
      }
      value.addNode(range);
      values.addNode(value);
    } while (startsLiteral(peek(0)));
    return new DataValueClause(new NodeChoice(head, which), values);
  }

  /**
   * Mirrors the branches of Literal plus a leading ALL, so the loop in DataValueClause stops
   * exactly where Literal would throw.
   */
  private boolean startsLiteral(RawToken t) {
    int k = t.decimals;
    return k == STRING || k == HEXSTRING || k == INTEGER || k == PLUS || k == MINUS
        || (k == WORD && (t.name.equalsIgnoreCase("ALL")
        || FIGURATIVES.contains(t.name.toUpperCase())));
  }

  /** [ALL] (NonNumericConstant | NumericConstant | FigurativeConstant) */
  Literal Literal() throws ParseException {
    NodeOptional all = optional("ALL");
    RawToken t = peek(0);
    Node constant;
    int which;
    if (t.decimals == STRING) {
      which = 0;
      // A quoted string is choice 0 wrapped in a one-element NodeList; a hex or other prefixed
      // literal is choice 1 on its own.
      constant = new NonNumericConstant(new NodeChoice(new NodeList(next()), 0));
    } else if (t.decimals == HEXSTRING) {
      which = 0;
      constant = new NonNumericConstant(new NodeChoice(next(), 1));
    } else if (t.decimals == INTEGER || t.decimals == PLUS || t.decimals == MINUS) {
      // "-12.50" is read as MINUS, INTEGER 12, DOTCHAR and INTEGER 50, since a period followed by
      // a digit is DOTCHAR, not DOT.
      which = 1;
      NodeOptional sign = new NodeOptional();
      if (t.decimals != INTEGER) {
        // The sign's choice is 0 for PLUS and 1 for MINUS.
        sign.addNode(new NodeChoice(next(), t.decimals == PLUS ? 0 : 1));
      }
      IntegerConstant whole = IntegerConstant();
      NodeOptional fraction = new NodeOptional();
      if (peek(0).decimals == DOTCHAR) {
        NodeSequence seq = new NodeSequence(2);
        seq.addNode(next());
        seq.addNode(IntegerConstant());
        fraction.addNode(seq);
      }
      constant = new NumericConstant(sign, whole, fraction);
    } else if (t.decimals == WORD && FIGURATIVES.contains(t.name.toUpperCase())) {
      which = 2;
      // The choice is the word's index in FIGURATIVES, e.g. SPACES is 4.
      constant = new FigurativeConstant(new NodeChoice(next(), FIGURATIVES.indexOf(t.name.toUpperCase())));
    } else {
      throw error(t, "a literal");
    }
    return new Literal(all, new NodeChoice(constant, which));
  }

  IntegerConstant IntegerConstant() throws ParseException {
    return new IntegerConstant(new NodeChoice(token(INTEGER, "an integer"), 0));
  }

  /** [USAGE [IS]] one of USAGES */
  DataUsageClause DataUsageClause() throws ParseException {
    NodeOptional usage = new NodeOptional();
    if (isWord(peek(0), "USAGE")) {
      NodeSequence seq = new NodeSequence(2);
      seq.addNode(next());
      seq.addNode(optional("IS"));
      usage.addNode(seq);
    }
    RawToken t = peek(0);
    // Non-words and words not in USAGES give -1 and end in the error.
    int which = t.decimals == WORD ? USAGES.indexOf(t.name.toUpperCase()) : -1;
    if (which < 0) {
      throw error(t, "a usage");
    }
    return new DataUsageClause(usage, new NodeChoice(next(), which));
  }

  /** [SIGN [IS]] (LEADING | TRAILING) [SEPARATE [CHARACTER]] */
  DataSignClause DataSignClause() throws ParseException {
    NodeOptional sign = new NodeOptional();
    if (isWord(peek(0), "SIGN")) {
      NodeSequence seq = new NodeSequence(2);
      seq.addNode(next());
      seq.addNode(optional("IS"));
      sign.addNode(seq);
    }
    // Throws when neither word follows, e.g. for "SIGN IS SEPARATE".
    NodeChoice position = choice("LEADING", "TRAILING");
    NodeOptional separate = new NodeOptional();
    if (isWord(peek(0), "SEPARATE")) {
      NodeSequence seq = new NodeSequence(2);
      seq.addNode(next());
      seq.addNode(optional("CHARACTER"));
      separate.addNode(seq);
    }
    return new DataSignClause(sign, position, separate);
  }

  /**
   * OCCURS [IntegerConstant TO] IntegerConstant [TIMES] [DEPENDING [ON] QualifiedDataName]
   * ((ASCENDING | DESCENDING) [KEY] [IS] (QualifiedDataName)+)* [INDEXED [BY] (IndexName)+]
   */
  DataOccursClause DataOccursClause() throws ParseException {
    NodeToken occurs = keyword("OCCURS");
    NodeOptional lower = new NodeOptional();
    // Two tokens of lookahead tell "OCCURS 1 TO 10" from "OCCURS 10". Only in the first case is a
    // lower bound taken before the required upper bound.
    if (peek(0).decimals == INTEGER && isWord(peek(1), "TO")) {
      NodeSequence seq = new NodeSequence(2);
      seq.addNode(IntegerConstant());
      seq.addNode(next());
      lower.addNode(seq);
    }
    IntegerConstant upper = IntegerConstant();
    NodeOptional times = optional("TIMES");
    NodeOptional depending = new NodeOptional();
    if (isWord(peek(0), "DEPENDING")) {
      NodeSequence seq = new NodeSequence(3);
      seq.addNode(next());
      seq.addNode(optional("ON"));
      seq.addNode(QualifiedDataName());
      depending.addNode(seq);
    }
    NodeListOptional keys = new NodeListOptional();
    while (isWord(peek(0), "ASCENDING") || isWord(peek(0), "DESCENDING")) {
      NodeSequence seq = new NodeSequence(4);
      seq.addNode(choice("ASCENDING", "DESCENDING"));
      seq.addNode(optional("KEY"));
      seq.addNode(optional("IS"));
      NodeList names = new NodeList(QualifiedDataName());
      // Names continue until a keyword such as INDEXED or a non-word, e.g. the period.
      while (isName(peek(0))) {
        names.addNode(QualifiedDataName());
      }
      seq.addNode(names);
      keys.addNode(seq);
    }
    NodeOptional indexed = new NodeOptional();
    if (isWord(peek(0), "INDEXED")) {
      NodeSequence seq = new NodeSequence(3);
      seq.addNode(next());
      seq.addNode(optional("BY"));
      // At least one index name is required after INDEXED [BY].
      NodeList names = new NodeList(new IndexName(CobolWord()));
      while (isName(peek(0))) {
        names.addNode(new IndexName(CobolWord()));
      }
      seq.addNode(names);
      indexed.addNode(seq);
    }
    return new DataOccursClause(occurs, lower, upper, times, depending, keys, indexed);
  }

  /** DataName ((IN | OF) DataName)* */
  QualifiedDataName QualifiedDataName() throws ParseException {
    NodeSequence seq = new NodeSequence(2);
    seq.addNode(DataName());
    NodeListOptional qualifiers = new NodeListOptional();
    // "A OF B IN C" gives A with two qualifiers, each a NodeSequence of the word and the name.
    while (isWord(peek(0), "IN") || isWord(peek(0), "OF")) {
      NodeSequence q = new NodeSequence(2);
      q.addNode(choice("IN", "OF"));
      q.addNode(DataName());
      qualifiers.addNode(q);
    }
    seq.addNode(qualifiers);
    return new QualifiedDataName(new NodeChoice(seq, 0));
  }

  /** RENAMES QualifiedDataName [(THRU | THROUGH) QualifiedDataName] */
  RenamesClause RenamesClause() throws ParseException {
    // Called only after the level-66 name, and it requires the RENAMES word itself.
    NodeToken renames = keyword("RENAMES");
    QualifiedDataName from = QualifiedDataName();
    NodeOptional thru = new NodeOptional();
    if (isWord(peek(0), "THRU") || isWord(peek(0), "THROUGH")) {
      NodeSequence seq = new NodeSequence(2);
      seq.addNode(choice("THRU", "THROUGH"));
      seq.addNode(QualifiedDataName());
      thru.addNode(seq);
    }
    return new RenamesClause(renames, from, thru);
  }

  DataName DataName() throws ParseException {
    return new DataName(CobolWord());
  }

  /**
   * Rejects keywords, so an item named like a keyword, such as KEY, cannot be declared.
   */
  CobolWord CobolWord() throws ParseException {
    RawToken t = peek(0);
    if (!isName(t)) {
      throw error(t, "a name");
    }
    return new CobolWord(next());
  }

  // ---------------------------------------------------------------- token helpers

  private boolean isName(RawToken t) {
    return t.decimals == WORD && !isKeyword(t);
  }

  private boolean isKeyword(RawToken t) {
    // Case-insensitive: the lists hold upper case only.
    String w = t.name.toUpperCase();
    return KEYWORDS.contains(w) || USAGES.contains(w) || FIGURATIVES.contains(w);
  }

  private static boolean isWord(RawToken t, String word) {
    return t.decimals == WORD && t.name.equalsIgnoreCase(word);
  }

  private NodeToken keyword(String word) throws ParseException {
    if (!isWord(peek(0), word)) {
      throw error(peek(0), "\"" + word + "\"");
    }
    return next();
  }

  /**
   * An absent word gives an empty NodeOptional rather than null, so the tree has the same shape
   * either way.
   */
  private NodeOptional optional(String word) throws ParseException {
    return isWord(peek(0), word) ? new NodeOptional(next()) : new NodeOptional();
  }

  /** one of the words, the choice being its place in the list */
  private NodeChoice choice(String... words) throws ParseException {
    // E.g. choice("ZERO", "ZEROS", "ZEROES") on "zeros" consumes it with choice 1.
    for (int i = 0; i < words.length; i++) {
      if (isWord(peek(0), words[i])) {
        return new NodeChoice(next(), i);
      }
    }
    throw error(peek(0), "one of " + Arrays.asList(words));
  }

  private NodeToken token(int kind, String expected) throws ParseException {
    if (peek(0).decimals != kind) {
      throw error(peek(0), expected);
    }
    return next();
  }

  /**
   * Tokens leave the lookahead list here in the order they were read.
   */
  private NodeToken next() throws ParseException {
    RawToken t = peek(0);
    ahead.remove(0);
    return CopybookTreeConverter.toTreeNode(t);
  }

  private RawToken peek(int i) throws ParseException {
    // A token's parent is set only once its successor is read. That can happen after next() has
    // already converted it, if nothing peeked further first.
    while (ahead.size() <= i) {
      RawToken t = nextToken();
      if (!ahead.isEmpty()) {
        ((RawToken) ahead.get(ahead.size() - 1)).parent = t;
      }
      ahead.add(t);
    }
    return (RawToken) ahead.get(i);
  }

  private static ParseException error(RawToken t, String expected) {
    // The position shown is the token's begin line and column; the caller throws the result.
    String found = t.decimals == EOF ? "end of copybook" : "\"" + t.name + "\"";
    return new ParseException("Encountered " + found + " at line " + t.level + ", column "
        + t.length + ". Was expecting " + expected + ".");
  }

  // ---------------------------------------------------------------- token manager

  private int c = -2;   // the character read ahead, -1 at the end, -2 before the first read

  private int peekChar() throws ParseException {
    // The first character is fetched lazily, so the constructor does no I/O.
    if (c == -2) {
      c = read();
    }
    return c;
  }

  private int read() throws ParseException {
    try {
      return input.readChar();
    } catch (IOException e) {
      return -1;   // CharStream reports the end of input as IOException
    }
  }

  /** takes the character read ahead into the current token */
  private void take(StringBuffer sb) throws ParseException {
    // Appends the read-ahead character and reads the next one into c.
    sb.append((char) c);
    c = read();
  }

  private RawToken nextToken() throws ParseException {
    // blanks, and "," or ";" used as separators
    while (peekChar() != -1 && (Character.isWhitespace((char) c) || c == ',' || c == ';')) {
      c = read();
    }
    RawToken t = RawToken.newOfKind(OTHER);
    // The end token has an empty image and a zero-width position at the stream's end.
    if (c == -1) {
      t.decimals = EOF;
      t.name = "";
      t.level = t.size = input.getEndLine();
      t.length = t.offset = input.getEndColumn();
      return t;
    }
    // The begin position is the line and column the CharStream reports after c was read.
    t.level = input.getEndLine();
    t.length = input.getEndColumn();
    StringBuffer sb = new StringBuffer();
    // When the token after PIC is IS, the flag stays set and IS is read as a word, so the next
    // token becomes the picture. startsWord only looks ahead and leaves c and the stream in place
    // in that case.
    if (pictureNext && !startsWord("IS")) {
      pictureNext = false;
      // up to a blank, or up to a separator period, comma or semicolon
      while (c != -1 && !Character.isWhitespace((char) c)) {
        // A period, comma or semicolon ends the picture only when a blank or the end follows. So
        // "PIC 9(5).99." keeps the inner period, and the last one becomes a DOT token.
        if (c == '.' || c == ',' || c == ';') {
          int after = lookChar();
          if (after == -1 || Character.isWhitespace((char) after)) {
            break;
          }
        }
        take(sb);
      }
      t.decimals = PICSTRING;
    } else if (c == '\'' || c == '"') {
      readString(sb, t);
      t.decimals = STRING;
    } else if ("XxZzNnGg".indexOf(c) >= 0 && (lookChar() == '\'' || lookChar() == '"')) {
      take(sb);
      readString(sb, t);
      t.decimals = HEXSTRING;
    } else if (Character.isLetterOrDigit((char) c)) {
      // Digits alone make an INTEGER: "05" is an INTEGER and "9A" a WORD.
      while (c != -1 && (Character.isLetterOrDigit((char) c) || c == '-' || c == '_')) {
        take(sb);
      }
      // a word does not end with a hyphen
      while (sb.charAt(sb.length() - 1) == '-') {
        sb.setLength(sb.length() - 1);
        if (c != -1) {
          input.backup(1);
        }
        c = '-';
      }
      t.decimals = sb.toString().matches("[0-9]+") ? INTEGER : WORD;
      String w = sb.toString().toUpperCase();
      // Set by the word alone, whatever it stands for, so the next token other than IS is read as
      // a picture string.
      if (w.equals("PIC") || w.equals("PICTURE")) {
        pictureNext = true;
      }
    } else if (c == '.') {
      int after = lookChar();
      take(sb);
      // A period before a blank or the end is the entry terminator; otherwise, as in "12.5", it is
      // a DOTCHAR inside a number.
      t.decimals = (after == -1 || Character.isWhitespace((char) after)) ? DOT : DOTCHAR;
    } else {
      // Any other single character, e.g. '*', becomes OTHER, which no grammar rule accepts.
      t.decimals = c == '(' ? LPAREN : c == ')' ? RPAREN : c == '+' ? PLUS : c == '-' ? MINUS : OTHER;
      take(sb);
    }
    t.name = sb.toString();
    t.size = t.level;
    // Tokens lie on one line, so the end column is the start column plus the length minus one:
    // "REDEFINES" at column 12 ends at column 20.
    t.offset = t.length + t.name.length() - 1;
    return t;
  }

  /** a quoted literal; a doubled quote stands for one quote inside it */
  private void readString(StringBuffer sb, RawToken t) throws ParseException {
    // The image keeps the surrounding quotes, and a doubled quote is kept as two characters:
    // 'IT''S' stays as typed.
    int quote = c;
    take(sb);
    while (true) {
      // A literal may not cross a line; the error gives the literal's starting position.
      if (c == -1 || c == '\n' || c == '\r') {
        throw new ParseException("Unterminated literal at line " + t.level + ", column "
            + t.length + ".");
      }
      if (c == quote) {
        take(sb);
        if (c != quote) {
          return;
        }
      }
      take(sb);
    }
  }

  /** the character after the one read ahead, without consuming it */
  private int lookChar() throws ParseException {
    // Reads the character after c and pushes it back, leaving c unchanged.
    int after = read();
    if (after != -1) {
      input.backup(1);
    }
    return after;
  }

  /** whether the word starting at the character read ahead is the given word */
  private boolean startsWord(String word) throws ParseException {
    // The first character is compared in upper case, so word must be given in upper case.
    if (c == -1 || Character.toUpperCase((char) c) != word.charAt(0)) {
      return false;
    }
    StringBuffer sb = new StringBuffer();
    sb.append((char) c);
    int n = 0;
    int ch;
    // E.g. with c 'I' and then "S 9": 'S' and the blank are read, n is 2 and both are backed up,
    // giving "IS".
    while ((ch = read()) != -1) {
      n++;
      if (!Character.isLetterOrDigit((char) ch) && ch != '-') {
        break;
      }
      sb.append((char) ch);
    }
    if (n > 0) {
      input.backup(ch == -1 ? n - 1 : n);
    }
    return sb.toString().equalsIgnoreCase(word);
  }
}
