// Stand-in for Couchbase Lite's com.couchbase.lite.Expression: a condition evaluated on each
// document's properties. A missing or null property matches no comparison.
package com.couchbase.lite;

import java.util.Map;
import java.util.regex.Pattern;

public final class Expression {

    private interface Eval {
        Object on(Map<String, Object> doc);
    }

    private final Eval eval;

    private Expression(Eval eval) {
        this.eval = eval;
    }

    Object evaluate(Map<String, Object> doc) {
        return eval.on(doc);
    }

    public static Expression property(String name) {
        return new Expression(doc -> doc.get(name));
    }

    public static Expression string(String value) {
        return new Expression(doc -> value);
    }

    public Expression equalTo(Expression other) {
        return new Expression(doc -> {
            Object value = evaluate(doc);
            return value != null && value.equals(other.evaluate(doc));
        });
    }

    /** Against Expression.string(null) this means "the property has a value". */
    public Expression notEqualTo(Expression other) {
        return new Expression(doc -> {
            Object value = evaluate(doc), that = other.evaluate(doc);
            return value != null && (that == null || !value.equals(that));
        });
    }

    public Expression and(Expression other) {
        return new Expression(doc -> Boolean.TRUE.equals(evaluate(doc)) && Boolean.TRUE.equals(other.evaluate(doc)));
    }

    /** True when the pattern is found anywhere in the string property. */
    public Expression regex(Expression pattern) {
        return new Expression(doc -> {
            Object value = evaluate(doc), regex = pattern.evaluate(doc);
            return value instanceof String && regex instanceof String && Pattern.compile((String) regex).matcher((String) value).find();
        });
    }
}
