/*
 * Recursive-descent parser that turns a query string into a tree of keyword, comparison, AND and
 * OR nodes. nextToken scans one token and stores it in the shared current-token fields.
 * parseExpression handles OR and parseTerm handles AND, so AND binds tighter; parseFactor handles
 * parentheses, bare words and comparisons. Each parse method leaves its node in currentResult and
 * the next unread token in currentToken for its caller. Syntax errors throw IllegalStateException.
 */
package org.hp.symphony.rest.server.util.boolexpr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QueryParser {

	private final String query;
	private final int queryLen;
	private int currentPos;
	private Token currentToken;
	private String currentTokenValue;
	private QueryExpression currentResult;
	
	private enum Token {
		
		STRING,
		
		OPERATOR,
		
		AND,
		
		OR,
		
		LPAREN,
		
		RPAREN,
		
		EOF;
	}
	
	public QueryParser(String query) {
		if (query == null) {
			throw new NullPointerException();
		}
		this.query = query;
		this.queryLen = query.length();
		this.currentPos = 0;
		this.currentResult = null;
	}
	
	
	/**
	 * currentToken is null only before the first call, so later calls return the same tree without
	 * parsing again. An empty or blank query returns null.
	 */
	public QueryExpression parse() {
		// Handle re-entrance
		if (currentToken == null) {
			nextToken();
			parseExpression();
			
			if (currentToken != Token.EOF) {
				reportError("Expected end or Boolean operator");
			}
		}
		
		return currentResult;
	}
	
	private void parseExpression() {
		List<QueryExpression> subExpr = new ArrayList<QueryExpression>();
		do {
			if (!subExpr.isEmpty()) {
				nextToken();
			}
			
			parseTerm();
			
			// A null operand after an OR was consumed means the query ended there, as in "a or".
			if (currentResult == null && !subExpr.isEmpty()) {
				reportError("Missing second OR operand.");
			}
			
			// Flattening: for "a or (b or c)", the parenthesised OR is merged in, giving one OR of
			// three keywords.
			if (currentResult instanceof OrExpression) {
				subExpr.addAll(((OrExpression)currentResult).getSubExpressions());
			} else if (currentResult != null) {
				subExpr.add(currentResult);
			}
		} while (currentToken == Token.OR);
		
		if (newNodeNeeded(subExpr)) {
			currentResult = new OrExpression(subExpr);
		}
	}
	
	private void parseTerm() {
		List<QueryExpression> subExpr = new ArrayList<QueryExpression>();
		do {
			if (!subExpr.isEmpty()) {
				nextToken();
			}
			
			parseFactor();
			
			if (currentResult == null && !subExpr.isEmpty()) {
				reportError("Missing second AND operand.");
			}
			
			// Same flattening for AND: "a and (b and c)" gives one AND of three operands.
			if (currentResult instanceof AndExpression) {
				subExpr.addAll(((AndExpression)currentResult).getSubExpressions());
			} else if (currentResult != null) {
				subExpr.add(currentResult);
			}
		} while (currentToken == Token.AND);

		if (newNodeNeeded(subExpr)) {
			currentResult = new AndExpression(subExpr);
		}
	}
	
	/**
	 * Zero operands clear the result and one operand is passed up unwrapped, so a lone keyword
	 * never gets a wrapper. Only two or more need a new node, which is also the minimum the node
	 * constructor accepts.
	 */
	private boolean newNodeNeeded(List<QueryExpression> subExpr) {
		if (subExpr.isEmpty()) {
			currentResult = null;
			return false;
		} else if (subExpr.size() == 1) {
			currentResult  = subExpr.get(0);
			return false;
		} else {
			return true;
		}
	}
	
	private void parseFactor() {
		// Only here can an operand come out null; the callers turn that into "missing operand"
		// unless the query is empty.
		if (currentToken == Token.EOF) {
			currentResult = null;
			return;
		} else if (currentToken == Token.LPAREN) {
			nextToken();
			parseExpression();
			if (currentToken != Token.RPAREN) {
				reportError("Missing closing ).");
			}
			// Consumes the ")" so the caller sees the token after the group.
			nextToken();
			return;
		} else if (currentToken != Token.STRING) {
			reportError("Expected operand.");
		}
		
		String lhs = currentTokenValue;
		// Peeks without consuming: for "size>=10" the next token is an operator and a comparison
		// is built; otherwise the word becomes a keyword.
		Token nextToken = checkNextToken();
		if (nextToken != Token.OPERATOR) {
			currentResult = new KeywordExpression(lhs);
			nextToken();
			return;
		}
		
		nextToken(); // Operator
		String operator = currentTokenValue;
		if (nextToken() != Token.STRING) {
			reportError("Expected the second operand");
		}
		currentResult = new CompareExpression(
				lhs, operator, currentTokenValue);
		nextToken(); 
	}
	
	/**
	 * Saves the scan position and token fields, reads one token, then restores them in finally, so
	 * the lookahead leaves the parser's state as it was.
	 */
	private Token checkNextToken() {
		skipWhiteSpace();
		int currentPosBck = currentPos;
		Token currentTokenBck = currentToken;
		String currentTokenValueBck = currentTokenValue;
		try {
			return nextToken();
		} finally {
			currentPos = currentPosBck;
			currentToken = currentTokenBck;
			currentTokenValue = currentTokenValueBck;
		}
	}
	
	private Token nextToken() {
		skipWhiteSpace();
		
		if (currentPos >= queryLen) {
			return setState(Token.EOF, null);
		}
		
		char curCh = query.charAt(currentPos);
		if (curCh == '(') {
			currentPos++;
			return setState(Token.LPAREN, null);
		} else if (curCh == ')') {
			currentPos++;
			return setState(Token.RPAREN, null);
		} else if (isOperatorChar(curCh)) {
			StringBuilder buffer = new StringBuilder();
			while (currentPos < queryLen && isOperatorChar(curCh)) {
				curCh = appendCurrentChar(buffer, curCh);
			}
			return setState(Token.OPERATOR, buffer.toString());
		} else {
			// A word ends at whitespace, a parenthesis or an operator character. "and" and "or"
			// match in any letter case, so "AND" and "Or" both act as operators.
			StringBuilder buffer = new StringBuilder();
			while (currentPos < queryLen && 
				curCh != '(' && curCh != ')' && 
				!Character.isWhitespace(curCh) && !isOperatorChar(curCh)) {
				curCh = appendCurrentChar(buffer, curCh);
			}
			String value = buffer.toString();
			String lcValue = value.toLowerCase(Locale.ENGLISH);
			if ("and".equals(lcValue)) {
				return setState(Token.AND, null);
			} else if ("or".equals(lcValue)) {
				return setState(Token.OR, null);
			} else {
				return setState(Token.STRING, value);
			}
		}
	}
	
	private char appendCurrentChar(StringBuilder buffer, char curCh) {
		buffer.append(curCh);
		currentPos++;
		// Past the end this returns char 0, but the callers' loops also test currentPos, so that
		// char is never appended.
		return (currentPos < queryLen) ? query.charAt(currentPos) : (char)0;
	}
	
	private Token setState(Token token, String value) {
		this.currentToken = token;
		this.currentTokenValue = value;
		return token;
	}
	
	private void skipWhiteSpace() {
		while (currentPos < queryLen && Character.isWhitespace(query.charAt(currentPos))) {
			currentPos++;
		}
	}
	
	private boolean isOperatorChar(char ch) {
		switch (ch) {
		case '=':
		case '~':
		case '!':
		case '>':
		case '<':
			return true;
		default:
			return false;
		}
	}
	
	private void reportError(String detailedMessage) {
		// currentPos is where scanning stopped, which is after the most recently read token.
		String message = "Query '" + query + "' is invalid at position " + currentPos + ".";
		if (detailedMessage != null) {
			message = message + " " + detailedMessage;
		}
		throw new IllegalStateException(message);
	}
}
