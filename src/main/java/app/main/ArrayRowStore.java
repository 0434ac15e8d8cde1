package app.main;

import java.util.ArrayList;

/** A row's terms: variables and their coefficients, kept in insertion order. */
public class ArrayRowStore {
    /**
     * size must always equal the length of vars and values, and every change keeps the three in
     * step.
     */
    public int size = 0;
    private final ArrayList<Variable> vars = new ArrayList<>();
    private final ArrayList<Float> values = new ArrayList<>();

    /**
     * The row and the cache are not kept.
     */
    public ArrayRowStore(SolverRow row, SolverCache cache) {
    }

    public Variable getVariable(int i) {
        return this.vars.get(i);
    }

    public float getVariableValue(int i) {
        return this.values.get(i);
    }

    /** Sets v's coefficient, adding the term at the end if v is new. */
    public void put(Variable v, float amount) {
        // Variable does not override equals, so lookup is by identity and scans every term.
        int i = this.vars.indexOf(v);
        if (i >= 0) {
            this.values.set(i, amount);
        } else {
            this.vars.add(v);
            this.values.add(amount);
            this.size++;
        }
    }

    /** Adds amount to v's coefficient; a sum of 0 drops the term. The flag is not used here. */
    public void add(Variable v, float amount, boolean flag) {
        int i = this.vars.indexOf(v);
        float sum = (i >= 0 ? this.values.get(i) : 0.0f) + amount;
        // This is an exact compare. 0.1f plus -0.1f drops the term, but a tiny rounding leftover
        // keeps it.
        if (sum == 0.0f) {
            remove(v, flag);
        } else {
            put(v, sum);
        }
    }

    /** Drops v's term and returns its coefficient, 0 if v has none. The flag is not used here. */
    public float remove(Variable v, boolean flag) {
        int i = this.vars.indexOf(v);
        if (i < 0) {
            return 0.0f;
        }
        this.vars.remove(i);
        this.size--;
        // i is an int, so this calls the index overload, which keeps values aligned with vars and
        // returns the removed coefficient.
        return this.values.remove(i);
    }

    public boolean contains(Variable v) {
        return this.vars.contains(v);
    }

    public void clear() {
        this.vars.clear();
        this.values.clear();
        this.size = 0;
    }

    /**
     * A zero amount turns every coefficient into an infinity or NaN.
     */
    public void divideAll(float amount) {
        for (int i = 0; i < this.size; i++) {
            this.values.set(i, this.values.get(i) / amount);
        }
    }

    public void invert() {
        for (int i = 0; i < this.size; i++) {
            this.values.set(i, -this.values.get(i));
        }
    }

    /**
     * The first restricted variable with a negative coefficient that avoid (indexed by id, may be
     * null) does not mark and that is not exclude; null if none.
     */
    public Variable getPivotCandidate(boolean[] avoid, Variable exclude) {
        for (int i = 0; i < this.size; i++) {
            Variable v = this.vars.get(i);
            // avoid is indexed by id, so it must be longer than every id in the row.
            if (v.restriction != Variable.Type.UNRESTRICTED && this.values.get(i) < 0.0f
                    && (avoid == null || !avoid[v.id]) && v != exclude) {
                return v;
            }
        }
        return null;
    }

    /**
     * The variable to solve the row for: the first unrestricted one with a non-zero coefficient,
     * else the first restricted one with a negative coefficient, else null.
     */
    public Variable findInColumn(EquationSystem system) {
        for (int i = 0; i < this.size; i++) {
            if (this.vars.get(i).restriction == Variable.Type.UNRESTRICTED && this.values.get(i) != 0.0f) {
                return this.vars.get(i);
            }
        }
        return getPivotCandidate(null, null);
    }
}
