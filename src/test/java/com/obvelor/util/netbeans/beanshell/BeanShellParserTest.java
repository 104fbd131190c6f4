/*
 * Checks the BeanShell support two ways. One test runs a short script through the NetBeans lexer
 * API and compares the category and text of every token that is not whitespace. The other feeds
 * scripts to BeanShellParser through a Parser.Job and compares the errors its listener collects.
 * The parse helper keeps the finished event in a one-slot array, turns any reported exception into
 * a test failure and returns each error as its offset plus the message up to "at line N".
 */
package com.obvelor.util.netbeans.beanshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.netbeans.api.lexer.TokenHierarchy;
import org.netbeans.api.lexer.TokenSequence;
import org.netbeans.modules.gsf.api.Error;
import org.netbeans.modules.gsf.api.ParseEvent;
import org.netbeans.modules.gsf.api.ParseListener;
import org.netbeans.modules.gsf.api.Parser;
import org.netbeans.modules.gsf.api.ParserFile;
import org.netbeans.modules.gsf.api.SourceFileReader;

/**
 * BeanShell: the lexer's token kinds, and parse and lexical errors marked at the start of their
 * line.
 */
public class BeanShellParserTest {

   @Test
   public void lexer() {
      // The script holds a line comment, a hex literal, an exponent literal, a string with an
      // escaped quote and a call, so several token categories show up in one pass.
      String text = "// c\nint n = 0x1F + 2.5e-3;\nString s = \"a\\\"b\";\nfoo(s);";
      List<String> tokens = new ArrayList<String>();
      TokenSequence<BeanShellTokenId> sequence = TokenHierarchy.create(text, BeanShellTokenId.language())
         .tokenSequence(BeanShellTokenId.language());
      while (sequence.moveNext()) {
         // Only whitespace is dropped, so comments stay in the list and the expected string does
         // not depend on spacing.
         if (sequence.token().id() != BeanShellTokenId.ANY_WHITESPACE) {
            tokens.add(sequence.token().id().primaryCategory() + " " + sequence.token().text());
         }
      }
      // String comes out as an identifier, not a keyword, while int is a keyword.
      assertEquals("[comment // c, keyword int, identifier n, operator =, number 0x1F, operator +, number 2.5e-3, "
         + "separator ;, identifier String, identifier s, operator =, string \"a\\\"b\", separator ;, "
         + "identifier foo, separator (, identifier s, separator ), separator ;]", tokens.toString());
   }

   @Test
   public void errorsAtLineStart() {
      // Input with CRLF line ends and no mistakes gives an empty list.
      assertEquals("[]", parse("int a = 1;\r\nprint(a);\r\n").toString());
      // a parse error on line 3 (after "\r\n" and "\n"), a lexical error (string the line ends in) on line 2
      assertEquals("[19 In file: <unknown> Encountered \"=\" at line 3]", parse("int a = 1;\r\nb = 2;\nc = = 3;\n").toString());
      assertEquals("[5 Lexical error at line 2]", parse("x();\ns = \"abc\n;").toString());
   }

   // each error as its start offset and the first words of its message
   private static List<String> parse(final String text) {
      // The anonymous listener can only capture effectively final locals, so results go into a
      // final list and a one-slot array.
      final List<String> errors = new ArrayList<String>();
      final ParseEvent[] done = new ParseEvent[1];
      ParseListener listener = new ParseListener() {
         public void started(ParseEvent event) {
         }
         public void finished(ParseEvent event) {
            done[0] = event;
         }
         public void error(Error error) {
            // The regex keeps the message only up to and including "at line N", so column numbers
            // and the rest of the text don't affect the expected strings.
            errors.add(error.getStartPosition() + " " + error.getDescription().replaceAll("(at line \\d+).*", "$1").trim());
         }
         public void exception(Exception exception) {
            // An exception sent to the listener fails the test instead of being ignored.
            throw new AssertionError(exception);
         }
      };
      // The lambda compiles, so ParserFile has a single abstract method here; the reader ignores
      // the file it is given and returns the script text.
      ParserFile file = () -> null;
      SourceFileReader reader = f -> text;
      // done[0] is read right after this call, so the finished event must have been delivered by
      // the time parseFiles returns, or the next line throws NullPointerException.
      new BeanShellParser().parseFiles(new Parser.Job(Collections.singletonList(file), listener, reader));
      // A result must exist even when errors were reported.
      assertNotNull(done[0].getResult());
      return errors;
   }
}
