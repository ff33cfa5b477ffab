/*
 * Checks Formula's precedence, associativity and error messages, then how SkillAPI.progressCost
 * chooses the cost for a currency: the tree's formula, a registered coded cost in its place, or
 * PROGRESS_PER_POINT when the formula doesn't parse.
 */
package io.github.gartetec.akosevilskilltree;

import static io.github.gartetec.akosevilskilltree.TestServer.id;
import static io.github.gartetec.akosevilskilltree.TestServer.tree;
import static io.github.gartetec.akosevilskilltree.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FormulaTest {

    @Test
    void arithmeticRules() {
        assertEquals(14, Formula.of("2 + 3 * 4").cost(0));
        assertEquals(20, Formula.of("(2 + 3) * 4").cost(0));
        assertEquals(1, Formula.of("8 / 4 / 2").cost(0));
        // ^ is right-associative: 3 ^ 2 = 9 first, then 2 ^ 9 = 512. Unary minus takes the whole
        // power, so -2 ^ 2 is -(2 ^ 2).
        assertEquals(512, Formula.of("2 ^ 3 ^ 2").cost(0));
        assertEquals(-4, Formula.of("-2 ^ 2").cost(0));
        assertEquals(0.5, Formula.of("2 ^ -1").cost(0));
        // With n = 5: 2 * 25 + 4 - (-5) = 59.
        assertEquals(59, Formula.of("2 * n ^ 2 + 4 - -n").cost(5));
        for (String bad : new String[] {"2 +", "(n", "n n", "x", "1..2", ""}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Formula.of(bad));
            assertTrue(e.getMessage().contains("bad progress_formula"), e.getMessage());
        }
    }

    @Test
    void progressCostFollowsTheTreeFormula() {
        write("formula", "{'points': 'test:formula', 'progress_formula': '10 * (n + 1)'}");
        // The cost registered in code for test:coded wins over the formula in its file, giving 7
        // instead of 30.
        write("formula_coded", "{'points': 'test:coded', 'progress_formula': '10 * (n + 1)'}");
        tree("formula_bad", "{'points': 'test:bad', 'progress_formula': '10 * (n'}");
        SkillAPI.registerProgressCost(id("test:coded"), n -> 7);

        // 10 * (2 + 1) = 30.
        assertEquals(30, SkillAPI.progressCost(id("test:formula"), false).applyAsDouble(2));
        assertEquals(7, SkillAPI.progressCost(id("test:coded"), false).applyAsDouble(2));
        assertEquals(SkillAPI.PROGRESS_PER_POINT, SkillAPI.progressCost(id("test:bad"), false).applyAsDouble(2));
    }
}
