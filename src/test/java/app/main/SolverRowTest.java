package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SolverRowTest {
    private final Variable x = v("x"), a = v("a"), b = v("b"), c = v("c"), d = v("d");
    private final Variable s = new Variable(Variable.Type.SLACK, "s");
    private final Variable e = new Variable(Variable.Type.ERROR, "e");

    private static Variable v(String name) {
        return new Variable(Variable.Type.UNRESTRICTED, name);
    }

    private static SolverRow r() {
        return new SolverRow(new SolverCache());
    }

    private static void is(String want, SolverRow row) {
        assertEquals(want, row.describe());
    }

    @Test
    public void buildsDescribesAndReworksRows() {
        SolverRow row = r();
        is("0 = 0.0", row);
        row.key = x;
        is("x = 2.0 a - b", row.addVariable(a, 2).addVariable(b, -1));
        // addError adds a plus and a minus error variable with opposite signs.
        is("x = 2.0 a - b + ep1 - em2", row.addError(new EquationSystem(), 2));
        SolverRow weights = r();
        // Index 2 holds ep1, and its weight row gets coefficient 1000.
        weights.updateFromVariable(row.variables.getVariable(2));
        is("0 = 1000.0 ep1", weights);
        SolverRow copy = r();
        copy.copyFrom(row);
        // makePositive negates a row whose constant is negative: -3 becomes 3 and every
        // coefficient flips sign.
        copy.constant = -3;
        copy.makePositive();
        is("0 = 3.0 - 2.0 a + b - ep1 + em2", copy);
        // With no key set, the row is solved for a by dividing by -2: 2a = 3 + b - ep1 + em2, so a
        // = 1.5 + 0.5 b - 0.5 ep1 + 0.5 em2.
        assertFalse(copy.removeFromColumn(null));
        is("a = 1.5 + 0.5 b - 0.5 ep1 + 0.5 em2", copy);
        is("x = 5.0", r().setKeyWithConstant(x, 5));
        is("0 = - a + 0.7 b + 0.3 c", r().createRowWithRatio(a, b, c, 0.3f));
        is("0 = - a + b + 2.0 c - 2.0 d", r().createRowWithRatios(a, b, c, d, 2));
        is("0 = a - b + 2.0 d - 2.0 c", r().createRowDimensionRatio(2, 1, 1, a, b, c, d));
        is("0 = 3.0 + a", r().setConstant(a, -3));
        is("0 = 2.0 - a + b + s", r().createRowGreaterThan(a, b, s, 2));
        is("0 = 2.0 + a - b + s", r().createRowLowerThan(a, b, s, -2));
        is("0 = -1.0 + 0.5 c + 0.5 d - 0.5 a - 0.5 b", r().createRowCentering(a, b, c, d, 1));
    }

    @Test
    public void setKeySolvesForVariable() {
        SolverRow row = r();
        row.key = x;
        row.constant = 4;
        // Solving x = 4 + 2a - 6b for a gives a = -2 + 3b + 0.5x, so the old key moves into the
        // terms.
        row.addVariable(a, 2).addVariable(b, -6).setKey(a);
        is("a = -2.0 + 3.0 b + 0.5 x", row);
        row = r();
        row.constant = 5;
        // Without an old key, no key term is added: 0 = 5 - a + b gives a = 5 + b.
        row.addVariable(a, -1).addVariable(b, 1).setKey(a);
        is("a = 5.0 + b", row);
    }

    @Test
    public void createRowEqualsFlipsSignsOnNegativeMargin() {
        // A negative margin is stored as its absolute value with the signs of a and b flipped: -4
        // gives 4 + a - b.
        is("0 = 4.0 + a - b", r().createRowEquals(a, b, -4));
        is("0 = 3.0 - a + b", r().createRowEquals(a, b, 3));
        SolverRow row = r();
        row.constant = 7;
        // A margin of 0 keeps the constant already in the row.
        is("0 = 7.0 - a + b", row.createRowEquals(a, b, 0));
    }

    @Test
    public void createRatioRowBranches() {
        // When the second pair reuses b, the two b terms merge into - 2.0 b.
        is("0 = a + d - 2.0 b", r().createRatioRow(a, b, 3, 0.3f, b, d, 4));
        is("0 = 3.0 + a - b - c + d", r().createRatioRow(a, b, 2, 0.5f, c, d, 5));
        is("0 = a - b - c + d", r().createRatioRow(a, b, -2, 0.5f, c, d, -1));
        // Ratio 0 uses only the first pair and its margin. Ratio 1 uses only the second pair.
        is("0 = 4.0 - a + b", r().createRatioRow(a, b, 4, 0f, c, d, 6));
        is("0 = 6.0 - c + d", r().createRatioRow(a, b, 4, 1f, c, d, 6));
        // Otherwise both pairs are weighted, 0.75 on a and b and 0.25 on c and d. The constant is
        // -0.75·8 + 0.25·4 = -5.
        is("0 = -5.0 + 0.75 a - 0.75 b - 0.25 c + 0.25 d", r().createRatioRow(a, b, 8, 0.25f, c, d, 4));
    }

    @Test
    public void removeFromColumnAndPivotPicks() {
        // Unrestricted a is chosen over slack s as the key: a = 0.5 s.
        SolverRow row = r().addVariable(s, -1).addVariable(a, 2);
        assertFalse(row.removeFromColumn(null));
        is("a = 0.5 s", row);
        // With only slack and error variables, the error variable e becomes the key.
        row = r().addVariable(s, 1).addVariable(e, -1);
        assertFalse(row.removeFromColumn(null));
        is("e = s", row);
        row = r().addVariable(s, 1);
        // A lone slack variable gives no key: the row returns true, keeps a null key and is
        // disabled.
        assertTrue(row.removeFromColumn(null));
        assertNull(row.key);
        assertFalse(row.isEnabled);
        row = r();
        // An empty row also returns true but stays enabled.
        assertTrue(row.removeFromColumn(null));
        assertTrue(row.isEnabled);
        // These ids index the boolean arrays passed to pickPivot below.
        s.id = 1;
        e.id = 2;
        row = r().addVariable(a, -1).addVariable(s, -1).addVariable(e, -1);
        assertSame(s, row.pickPivot(null, null));
        // true at index 1 excludes s, so e is picked.
        assertSame(e, row.pickPivot(null, new boolean[] {false, true, false}));
        assertSame(e, row.getVariableWithout(s));
        r().setKeyWithConstant(s, 7);
        // Excluding e at index 2 brings s back.
        assertSame(s, row.pickPivot(null, new boolean[] {false, false, true}));
    }

    @Test
    public void isValidRules() {
        SolverRow row = r();
        // A row without a key is invalid. An unrestricted key is valid even with a negative
        // constant, but a slack key is not.
        assertFalse(row.isValid());
        row.key = a;
        row.constant = -1;
        assertTrue(row.isValid());
        row.key = s;
        assertFalse(row.isValid());
        // A NaN constant is accepted with the slack key.
        row.constant = Float.NaN;
        assertTrue(row.isValid());
    }

    @Test
    public void addDropsTermSummingToZero() {
        ArrayRowStore store = r().variables;
        store.add(a, 2, true);
        store.add(b, 1, true);
        store.add(a, -2, true);
        store.add(b, 1, true);
        // The 2 and -2 for a cancel, so a is dropped. b sums to 2 and now sits at index 0.
        assertEquals(1, store.size);
        assertFalse(store.contains(a));
        assertEquals(2f, store.getVariableValue(0), 0f);
    }
}
