/*
 * Turns the lexer's token stream into one item per data description entry, each entry ending at a
 * dot. parse calls item until the lexer peeks end of text; item reads a level number, an optional
 * name, then clauses, and stores those that shape the layout in the item's clause map under
 * lower-case keys such as picture, usage, occurs, occurs-min, depending-on, value and
 * sign-position. The helpers peek one token ahead to drop optional words, so the lexer must offer
 * peek without consuming. Any token out of place raises a ParserException that carries that token.
 */
package com.obvelor.lisa.ext.copybook.scc.parser;

import com.obvelor.lisa.ext.copybook.scc.lexer.Lexer;
import com.obvelor.lisa.ext.copybook.scc.lexer.LexerException;
import com.obvelor.lisa.ext.copybook.scc.node.AItem;
import com.obvelor.lisa.ext.copybook.scc.node.Start;
import com.obvelor.lisa.ext.copybook.scc.node.Token;
import com.obvelor.lisa.ext.copybook.scc.node.Token.Kind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the data description entries of a copybook:
 * <pre>
 * entry   = level [name | FILLER] clause* "."
 * clause  = REDEFINES name | PIC[TURE] [IS] picture | [USAGE [IS]] usage
 *         | OCCURS n [TO m] [TIMES] [DEPENDING [ON] name] [(ASCENDING|DESCENDING) [KEY] [IS] name+] [INDEXED [BY] name+]
 *         | VALUE[S] [IS|ARE] literal [THRU literal] ... | [SIGN [IS]] (LEADING|TRAILING) [SEPARATE [CHARACTER]]
 *         | SYNC[HRONIZED] [LEFT|RIGHT] | JUST[IFIED] [RIGHT] | BLANK [WHEN] ZERO | EXTERNAL | GLOBAL
 * </pre>
 */
public class Parser {

    /**
     * Words that open a clause or stand alone as a usage; a word in this set is never taken as an
     * entry name or as a key or index name, so such a list stops at the next clause.
     */
    private static final Set<String> CLAUSES = new HashSet<>(Arrays.asList(
        "REDEFINES", "PIC", "PICTURE", "USAGE", "OCCURS", "VALUE", "VALUES", "SIGN", "LEADING", "TRAILING",
        "SYNC", "SYNCHRONIZED", "JUST", "JUSTIFIED", "BLANK", "EXTERNAL", "GLOBAL", "DISPLAY", "BINARY",
        "COMP", "COMP-1", "COMP-2", "COMP-3", "COMP-4", "COMP-5", "COMPUTATIONAL", "COMPUTATIONAL-1",
        "COMPUTATIONAL-2", "COMPUTATIONAL-3", "COMPUTATIONAL-4", "COMPUTATIONAL-5", "PACKED-DECIMAL", "INDEX",
        "POINTER", "ASCENDING", "DESCENDING", "INDEXED"));

    /**
     * Figurative constants accepted as VALUE literals; ALL is here so that a value list goes on
     * when the next token is ALL.
     */
    private static final Set<String> FIGURATIVE = new HashSet<>(Arrays.asList(
        "ZERO", "ZEROS", "ZEROES", "SPACE", "SPACES", "HIGH-VALUE", "HIGH-VALUES", "LOW-VALUE", "LOW-VALUES",
        "QUOTE", "QUOTES", "NULL", "NULLS", "ALL"));

    private final Lexer lexer;

    public Parser(Lexer lexer) {
        this.lexer = lexer;
    }

    /**
     * @return the syntax tree of the whole text
     */
    public Start parse() throws ParserException, LexerException, IOException {
        List<AItem> items = new ArrayList<>();
        // Each pass reads one whole entry through its dot; text with no entries gives a Start with
        // no items.
        while (lexer.peek().getKind() != Kind.EOF) {
            items.add(item());
        }
        return new Start(items);
    }

    private AItem item() throws ParserException, LexerException, IOException {
        Token level = lexer.next();
        // Only a NUMBER token made of digits passes, so 05 is a level but a number with a sign or
        // a point is rejected.
        if (level.getKind() != Kind.NUMBER || !level.getText().matches("\\d+")) {
            throw new ParserException(level, "Expecting a level number, found " + level);
        }
        AItem item = new AItem(level);
        Map<String, String> clauses = item.getClauses();
        // A word that is not a clause is the name: in 05 CUST-ID PIC X(5). the item is named
        // CUST-ID, while 05 PIC X(5). leaves it unnamed; FILLER is kept as a name.
        if (lexer.peek().getKind() == Kind.WORD && !isClause(lexer.peek())) {
            item.setName(lexer.next().getText());
        }
        Token t;
        // Any token that is not a word, end of text included, ends in an exception, so an entry
        // without its dot fails here.
        while ((t = lexer.next()).getKind() != Kind.DOT) {
            if (t.getKind() != Kind.WORD) {
                throw new ParserException(t, "Expecting a clause or '.', found " + t);
            }
            String w = t.getText().toUpperCase();
            if (w.equals("REDEFINES")) {
                clauses.put("redefines", expect(Kind.WORD).getText());
            } else if (w.startsWith("PIC")) {
                skip("IS");
                // Matches both PIC and PICTURE; the lexer must give the picture string as a single
                // PICTURE token.
                clauses.put("picture", expect(Kind.PICTURE).getText());
            } else if (w.equals("USAGE")) {
                skip("IS");
                clauses.put("usage", usage(expect(Kind.WORD)));
            } else if (w.equals("OCCURS")) {
                // OCCURS 1 TO 10 stores occurs-min 1 and occurs 10; OCCURS 5 stores only occurs 5.
                String n = integer();
                if (skip("TO")) {
                    clauses.put("occurs-min", n);
                    n = integer();
                }
                clauses.put("occurs", n);
                skip("TIMES");
                if (skip("DEPENDING")) {
                    skip("ON");
                    clauses.put("depending-on", expect(Kind.WORD).getText());
                }
            } else if (w.equals("ASCENDING") || w.equals("DESCENDING") || w.equals("INDEXED")) {
                skip("KEY");
                skip("IS");
                skip("BY");
                // Key and index names are read and dropped; the loop stops at a clause word or at
                // any token that is not a word, such as the dot.
                while (lexer.peek().getKind() == Kind.WORD && !isClause(lexer.peek())) {
                    lexer.next();
                }
            } else if (w.startsWith("VALUE")) {
                // VALUE and VALUES both reach this branch, with IS or ARE optional.
                if (!skip("IS")) {
                    skip("ARE");
                }
                clauses.put("value", values());
            } else if (w.equals("SIGN")) {
                skip("IS");
                Token p = expect(Kind.WORD);
                if (!p.is("LEADING") && !p.is("TRAILING")) {
                    throw new ParserException(p, "Expecting LEADING or TRAILING, found " + p);
                }
                // SIGN IS LEADING and a bare LEADING end in the same stored form.
                sign(clauses, p);
            } else if (w.equals("LEADING") || w.equals("TRAILING")) {
                sign(clauses, t);
            } else if (w.startsWith("SYNC")) {
                if (!skip("LEFT")) {
                    skip("RIGHT");
                }
            } else if (w.startsWith("JUST")) {
                skip("RIGHT");
            } else if (w.equals("BLANK")) {
                skip("WHEN");
                // The word after BLANK WHEN is consumed without checking that it is ZERO.
                expect(Kind.WORD);
            } else if (w.equals("EXTERNAL") || w.equals("GLOBAL")) {
                // no effect on the layout
            } else if (isClause(t)) {
                // A usage written without USAGE, such as COMP-3, lands here because it is a clause
                // word matched by no branch above.
                clauses.put("usage", usage(t));
            } else {
                throw new ParserException(t, "Unknown clause " + t);
            }
        }
        return item;
    }

    private void sign(Map<String, String> clauses, Token position) throws LexerException, IOException {
        // Stored lower-cased, as leading or trailing; sign-separate is set only when SEPARATE
        // follows.
        clauses.put("sign-position", position.getText().toLowerCase());
        if (skip("SEPARATE")) {
            skip("CHARACTER");
            clauses.put("sign-separate", "true");
        }
    }

    /** Reads a list of literals and ranges: <code>'A', 'B'</code>, <code>1 THRU 5</code>. */
    private String values() throws ParserException, LexerException, IOException {
        StringBuilder sb = new StringBuilder();
        // VALUE 1 THRU 5 9 gives the text 1 THRU 5, 9: one element per literal or range, joined by
        // a comma.
        do {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(literal());
            if (skip("THRU") || skip("THROUGH")) {
                sb.append(" THRU ").append(literal());
            }
        } while (lexer.peek().getKind() == Kind.NUMBER || lexer.peek().getKind() == Kind.STRING
            || isFigurative(lexer.peek()));
        return sb.toString();
    }

    private String literal() throws ParserException, LexerException, IOException {
        Token t = lexer.next();
        // ALL joins the literal after it, so ALL SPACES gives ALL SPACES; only the second token's
        // kind is checked.
        if (t.is("ALL")) {
            return t.getText() + " " + literal();
        }
        if (t.getKind() != Kind.NUMBER && t.getKind() != Kind.STRING && !isFigurative(t)) {
            throw new ParserException(t, "Expecting a literal, found " + t);
        }
        return t.getText();
    }

    /** @return the usage in its long form: computational-3 for COMP-3 and PACKED-DECIMAL, and so on */
    private static String usage(Token t) throws ParserException {
        String u = t.getText().toLowerCase();
        if (u.equals("packed-decimal")) {
            return "computational-3";
        }
        // COMP-3 becomes comp-3 and then computational-3, COMP becomes computational; the long
        // forms pass through unchanged.
        if (u.startsWith("comp") && !u.startsWith("computational")) {
            u = "computational" + u.substring(4);
        }
        // Clause words that are not usages, such as LEADING, pass isClause but fail the pattern; a
        // word not in CLAUSES fails isClause.
        if (!isClause(t) || !u.matches("computational(-[1-5])?|display|binary|index|pointer")) {
            throw new ParserException(t, "Unknown usage " + t);
        }
        return u;
    }

    private String integer() throws ParserException, LexerException, IOException {
        Token t = expect(Kind.NUMBER);
        // OCCURS counts must be plain digits, like level numbers.
        if (!t.getText().matches("\\d+")) {
            throw new ParserException(t, "Expecting a whole number, found " + t);
        }
        return t.getText();
    }

    private Token expect(Kind kind) throws ParserException, LexerException, IOException {
        Token t = lexer.next();
        if (t.getKind() != kind) {
            throw new ParserException(t, "Expecting " + kind.name().toLowerCase() + ", found " + t);
        }
        return t;
    }

    /** Consumes the next token if it is the given word. */
    private boolean skip(String word) throws LexerException, IOException {
        // Consumes nothing unless the next token matches; is() needs a WORD token, so a number or
        // string never matches.
        if (lexer.peek().is(word)) {
            lexer.next();
            return true;
        }
        return false;
    }

    private static boolean isClause(Token t) {
        // Upper-casing makes the lookup ignore case, so pic and Pic match like PIC.
        return t.getKind() == Kind.WORD && CLAUSES.contains(t.getText().toUpperCase());
    }

    private static boolean isFigurative(Token t) {
        return t.getKind() == Kind.WORD && FIGURATIVE.contains(t.getText().toUpperCase());
    }
}
