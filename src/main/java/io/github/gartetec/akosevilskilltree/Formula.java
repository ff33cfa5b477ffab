package io.github.gartetec.akosevilskilltree;

import java.util.function.DoubleUnaryOperator;

/**
 * A tree's {@code progress_formula}: arithmetic over {@code n}, the number of points earned so far,
 * giving the progress needed for the next point. Numbers, {@code + - * / ^}, unary minus and
 * parentheses, with the usual precedence; {@code ^} binds tightest and to the right.
 */
public final class Formula {

    private final DoubleUnaryOperator expression;

    private Formula(DoubleUnaryOperator expression) {
        this.expression = expression;
    }

    /**
     * Parse {@code text}.
     *
     * @throws IllegalArgumentException with a readable message when the formula is malformed
     */
    public static Formula of(String text) {
        Parser p = new Parser(text);
        DoubleUnaryOperator e = p.sum();
        if (p.peek() != 0) throw p.error("unexpected '" + p.peek() + "'");
        return new Formula(e);
    }

    /** The progress needed for the next point when {@code n} points have been earned. */
    public double cost(int n) {
        return expression.applyAsDouble(n);
    }

    /** Recursive descent: sum of products of unary terms of powers of atoms. */
    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        /** The next non-blank character, or 0 at the end. */
        char peek() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        boolean eat(char c) {
            if (peek() != c) return false;
            pos++;
            return true;
        }

        IllegalArgumentException error(String problem) {
            return new IllegalArgumentException("bad progress_formula \"" + text + "\": " + problem + " at position " + (pos + 1));
        }

        DoubleUnaryOperator sum() {
            DoubleUnaryOperator left = product();
            while (true) {
                DoubleUnaryOperator l = left;
                if (eat('+')) {
                    DoubleUnaryOperator r = product();
                    left = n -> l.applyAsDouble(n) + r.applyAsDouble(n);
                } else if (eat('-')) {
                    DoubleUnaryOperator r = product();
                    left = n -> l.applyAsDouble(n) - r.applyAsDouble(n);
                } else {
                    return left;
                }
            }
        }

        DoubleUnaryOperator product() {
            DoubleUnaryOperator left = unary();
            while (true) {
                DoubleUnaryOperator l = left;
                if (eat('*')) {
                    DoubleUnaryOperator r = unary();
                    left = n -> l.applyAsDouble(n) * r.applyAsDouble(n);
                } else if (eat('/')) {
                    DoubleUnaryOperator r = unary();
                    left = n -> l.applyAsDouble(n) / r.applyAsDouble(n);
                } else {
                    return left;
                }
            }
        }

        DoubleUnaryOperator unary() {
            if (eat('-')) {
                DoubleUnaryOperator u = unary();
                return n -> -u.applyAsDouble(n);
            }
            DoubleUnaryOperator base = atom();
            if (!eat('^')) return base;
            DoubleUnaryOperator exponent = unary(); // right-associative, and 2^-1 is allowed
            return n -> Math.pow(base.applyAsDouble(n), exponent.applyAsDouble(n));
        }

        DoubleUnaryOperator atom() {
            char c = peek();
            if (eat('(')) {
                DoubleUnaryOperator inner = sum();
                if (!eat(')')) throw error("missing ')'");
                return inner;
            }
            if (eat('n')) return n -> n;
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            if (start == pos) throw error(c == 0 ? "unexpected end" : "unexpected '" + c + "'");
            try {
                double value = Double.parseDouble(text.substring(start, pos));
                return n -> value;
            } catch (NumberFormatException e) {
                pos = start;
                throw error("bad number");
            }
        }
    }
}
