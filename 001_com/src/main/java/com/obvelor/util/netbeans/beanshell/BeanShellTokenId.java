/*
 * Defines the BeanShell token kinds and the lexer Language under the "text/beanshell" MIME type.
 * Every token kind has a null fixed text and only a category name, so each token's text comes from
 * the lexer. The Language is built once and handed out by language().
 */
package com.obvelor.util.netbeans.beanshell;

import java.util.Collection;
import java.util.EnumSet;

import org.netbeans.api.lexer.Language;
import org.netbeans.api.lexer.TokenId;
import org.netbeans.spi.lexer.LanguageHierarchy;
import org.netbeans.spi.lexer.Lexer;
import org.netbeans.spi.lexer.LexerRestartInfo;

public enum BeanShellTokenId
implements TokenId {

	/**
	 * The second argument is the category name that the lexer framework reports as
	 * primaryCategory.
	 */
	ERROR(null, "error"),
	
	ANY_COMMENT(null, "comment"),
	ANY_KEYWORD(null,"keyword"),
	ANY_IDENTIFIER(null, "identifier"),
	ANY_NUMBER_LITERAL(null, "number"),
	ANY_STRING_LITERAL(null, "string"),
	ANY_OPERATOR(null, "operator"),
	ANY_WHITESPACE(null, "whitespace"),
	ANY_SEPARATOR(null, "separator");

	public static final String BEANSHELL_MIME_TYPE = "text/beanshell";

	private final String fixedText;
	private final String primaryCategory;

	BeanShellTokenId(String fixedText, String primaryCategory) {
		this.fixedText = fixedText;
		this.primaryCategory = primaryCategory;
	}

	public String fixedText() {
		return fixedText;
	}

	public String primaryCategory() {
		return primaryCategory;
	}

	/**
	 * Built once when the enum class initializes. Each lexer restart gets a new BeanShellLexer
	 * through createLexer.
	 */
	private static final Language<BeanShellTokenId> language = new LanguageHierarchy<BeanShellTokenId>() {

		@Override
		protected String mimeType() {
			return BEANSHELL_MIME_TYPE;
		}

		@Override
		protected Collection<BeanShellTokenId> createTokenIds() {
			// Registers every constant as a token id, so a constant added to the enum is picked up
			// here.
			return EnumSet.allOf(BeanShellTokenId.class);
		}

		@Override
		protected Lexer<BeanShellTokenId> createLexer(LexerRestartInfo<BeanShellTokenId> lexerRestartInfo) {
			return new BeanShellLexer(lexerRestartInfo);
		}
		
	}.language();

	public static Language<BeanShellTokenId> language() {
		return language;
	}
}
