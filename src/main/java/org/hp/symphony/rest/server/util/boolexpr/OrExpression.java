/*
 * Disjunction node: holds two or more operands, dispatches to the visitor's OR case and prints
 * them joined by OR.
 */
package org.hp.symphony.rest.server.util.boolexpr;

import java.util.List;

public class OrExpression extends BooleanExpression {
	
	OrExpression(List<QueryExpression> subExpressions) {
		super(subExpressions);
	}
	
	@Override
	public void accept(QueryExpression.Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		return toString("OR");
	}
}
