/*
 * Shared base for AND and OR nodes: keeps a read-only operand list of at least two entries, visits
 * each child in order, and renders them in parentheses.
 */
package org.hp.symphony.rest.server.util.boolexpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class BooleanExpression extends QueryExpression {

	private final List<QueryExpression> subExpressions;
	
	protected BooleanExpression(List<QueryExpression> subExpressions) {
		if (subExpressions.size() < 2) {
			throw new IllegalArgumentException("At least two members expected: " + subExpressions);
		}
		// The list is copied before wrapping, so later changes to the caller's list cannot reach
		// this node.
		this.subExpressions = Collections.unmodifiableList(new ArrayList<QueryExpression>(subExpressions));
	}

	public List<QueryExpression> getSubExpressions() {
		return subExpressions;
	}
	
	public void visitChildren(Visitor visitor) {
		for (QueryExpression subExpr: subExpressions) {
			subExpr.accept(visitor);
		}
	}
	
	protected String toString(String boolOp) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("(");
		for (QueryExpression expr: getSubExpressions()) {
			// Only "(" is buffered before the first operand, so the operator precedes every
			// operand but the first: (a AND b AND c).
			if (buffer.length() > 1) {
				buffer.append(' ');
				buffer.append(boolOp);
				buffer.append(' ');
			}
			buffer.append(expr.toString());
		}
		buffer.append(")");
		
		return buffer.toString();
	}
}
