/*
 * Builds and rearranges one linear row of the form key = constant + sum of coefficient times
 * variable, which is the form describe prints. The terms are held in an ArrayRowStore. The create
 * and set builders put fixed coefficient patterns for one relation between variables and return
 * this, so calls can chain. setKey then pivots the row so a chosen variable becomes the key,
 * dividing the constant and every term to match. makePositive, isValid and the pivot pickers read
 * the same key and constant the builders write.
 */
package app.main;

public class SolverRow implements EquationSystem.Row {
    /**
     * The row's right-hand constant; builders overwrite it and setKey divides it when pivoting.
     */
    public float constant = 0.0f;
    /**
     * Set by removeFromColumn when no terms remain and by setKeyWithConstant; only reset clears
     * it, clear does not.
     */
    public boolean isEnabled = false;
    public Variable key = null;
    public boolean isNew;
    /**
     * Term storage bound to this row and the shared cache; every builder writes coefficients here
     * through put.
     */
    public final ArrayRowStore variables;

    public SolverRow(SolverCache cache) {
        this.variables = new ArrayRowStore(this, cache);
    }

    @Override
    public void copyFrom(EquationSystem.Row row) {
        // Rows of any other type are ignored, leaving this row untouched.
        if (row instanceof SolverRow) {
            SolverRow copiedRow = (SolverRow) row;
            // Only the key and the terms are replaced; the constant and flags keep their current
            // values.
            this.key = null;
            this.variables.clear();
            int i = 0;
            while (true) {
                if (i < copiedRow.variables.size) {
                    Variable v = copiedRow.variables.getVariable(i);
                    float amount = copiedRow.variables.getVariableValue(i);
                    this.variables.add(v, amount, true);
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public Variable getKey() {
        return this.key;
    }

    // The weight grows by a factor of 1000 per variable type level
    @Override
    public void updateFromVariable(Variable v) {
        // Types other than 1 to 5 keep the default weight of 1.0.
        float amount = 1.0f;
        int i = v.type;
        if (i == 1) {
            amount = 1.0f;
        } else if (i == 2) {
            amount = 1000.0f;
        } else if (i == 3) {
            amount = 1000000.0f;
        } else if (i == 4) {
            amount = 1.0E9f;
        } else if (i == 5) {
            amount = 1.0E12f;
        }
        this.variables.put(v, amount);
    }

    @Override
    public Variable pickPivot(EquationSystem system, boolean[] avoid) {
        return this.variables.getPivotCandidate(avoid, null);
    }

    @Override
    public void clear() {
        this.variables.clear();
        this.key = null;
        this.constant = 0.0f;
    }

    /**
     * Adds an error pair of one strength, +1 on the "ep" variable and -1 on the "em" variable, so
     * the row can deviate either way.
     */
    public SolverRow addError(EquationSystem system, int strength) {
        this.variables.put(system.createErrorVariable(strength, "ep"), 1.0f);
        this.variables.put(system.createErrorVariable(strength, "em"), -1.0f);
        return this;
    }

    public SolverRow addVariable(Variable variable, int weight) {
        this.variables.put(variable, weight);
        return this;
    }

    /**
     * Returns true when findInColumn finds nothing, and false after pivoting the row onto the
     * variable it found.
     */
    public boolean removeFromColumn(EquationSystem system) {
        Variable v = this.variables.findInColumn(system);
        boolean notFound;
        if (v == null) {
            notFound = true;
        } else {
            setKey(v);
            notFound = false;
        }
        // A row left with no terms is marked enabled whether or not a key was found.
        if (this.variables.size == 0) {
            this.isEnabled = true;
        }
        return notFound;
    }

    /**
     * Encodes a position between two spans with four cases: shared middle variable, an exact half,
     * a ratio clamped to either end, and a general weighted mix.
     */
    public SolverRow createRatioRow(Variable v1, Variable v2, int offset1, float ratio, Variable v3, Variable v4, int offset2) {
        // When v2 and v3 are the same variable the row is v1 + v4 - 2*v2, placing v2 midway
        // between v1 and v4; ratio and offsets are ignored.
        if (v2 == v3) {
            this.variables.put(v1, 1.0f);
            this.variables.put(v4, 1.0f);
            this.variables.put(v2, -2.0f);
            return this;
        }
        if (ratio == 0.5f) {
            this.variables.put(v1, 1.0f);
            this.variables.put(v2, -1.0f);
            this.variables.put(v3, -1.0f);
            this.variables.put(v4, 1.0f);
            // The constant becomes offset2 - offset1 only if either offset is positive; otherwise
            // it keeps its previous value.
            if (offset1 > 0 || offset2 > 0) {
                this.constant = -offset1 + offset2;
            }
        } else if (ratio <= 0.0f) {
            this.variables.put(v1, -1.0f);
            this.variables.put(v2, 1.0f);
            this.constant = offset1;
        } else if (ratio >= 1.0f) {
            this.variables.put(v3, -1.0f);
            this.variables.put(v4, 1.0f);
            this.constant = offset2;
        } else {
            // Weights are 1-ratio on the first pair and ratio on the second. For example, ratio
            // 0.25 with offsets 8 and 4 gives f 0.75 and constant -6 + 1 = -5.
            float f = 1.0f - ratio;
            this.variables.put(v1, f);
            this.variables.put(v2, -f);
            this.variables.put(v3, -ratio);
            this.variables.put(v4, ratio);
            if (offset1 > 0 || offset2 > 0) {
                this.constant = -offset1 * f;
                this.constant += offset2 * ratio;
            }
        }
        return this;
    }

    /**
     * Sets the key, gives it and the constant the value and marks the row enabled. Existing terms
     * are kept.
     */
    public SolverRow setKeyWithConstant(Variable key, int value) {
        this.key = key;
        this.constant = key.value = value;
        this.isEnabled = true;
        return this;
    }

    /**
     * Puts -v1 + (1-ratio)*v2 + ratio*v3, so a zero row makes v1 the interpolation between v2 and
     * v3; ratio 0.3 gives v1 = 0.7*v2 + 0.3*v3.
     */
    public SolverRow createRowWithRatio(Variable v1, Variable v2, Variable v3, float ratio) {
        this.variables.put(v1, -1.0f);
        this.variables.put(v2, 1.0f - ratio);
        this.variables.put(v3, ratio);
        return this;
    }

    /**
     * Puts -v1 + v2 + ratio*v3 - ratio*v4, so a zero row means v2 - v1 = ratio * (v4 - v3).
     */
    public SolverRow createRowWithRatios(Variable v1, Variable v2, Variable v3, Variable v4, float ratio) {
        this.variables.put(v1, -1.0f);
        this.variables.put(v2, 1.0f);
        this.variables.put(v3, ratio);
        this.variables.put(v4, -ratio);
        return this;
    }

    public SolverRow createRowDimensionRatio(float ratioType, float v, float height, Variable v1, Variable v2, Variable v3, Variable v4) {
        this.constant = 0.0f;
        // The mixed ratio applies only when v is non-zero and ratioType differs from height;
        // otherwise the spans are made equal.
        if (v != 0.0f && ratioType != height) {
            if (ratioType == 0.0f) {
                // A zero ratioType puts v1 - v2 alone, and a zero height puts v3 - v4 alone.
                this.variables.put(v1, 1.0f);
                this.variables.put(v2, -1.0f);
            } else if (height == 0.0f) {
                this.variables.put(v3, 1.0f);
                this.variables.put(v4, -1.0f);
            } else {
                // v cancels out, so the ratio is ratioType / height; ratioType 4, v 2, height 8
                // gives (4/2)/(8/2) = 0.5.
                float ratio = (ratioType / v) / (height / v);
                this.variables.put(v1, 1.0f);
                this.variables.put(v2, -1.0f);
                this.variables.put(v4, ratio);
                this.variables.put(v3, -ratio);
            }
        } else {
            // Equal weights: v1 - v2 = v3 - v4 when the row is zero.
            this.variables.put(v1, 1.0f);
            this.variables.put(v2, -1.0f);
            this.variables.put(v4, 1.0f);
            this.variables.put(v3, -1.0f);
        }
        return this;
    }

    /**
     * Both branches encode v = value with a non-negative constant: value -5 gives 5 + v, and value
     * 5 gives 5 - v.
     */
    public SolverRow setConstant(Variable v, int value) {
        if (value < 0) {
            this.constant = -value;
            this.variables.put(v, 1.0f);
        } else {
            this.constant = value;
            this.variables.put(v, -1.0f);
        }
        return this;
    }

    /**
     * Both branches encode A = B + margin when the row is zero. margin 3 gives 3 - A + B; margin
     * -3 gives 3 + A - B.
     */
    public SolverRow createRowEquals(Variable variableA, Variable variableB, int margin) {
        boolean inverted = false;
        // A zero margin leaves the constant at its current value.
        if (margin != 0) {
            if (margin < 0) {
                margin = -margin;
                inverted = true;
            }
            this.constant = margin;
        }
        if (!inverted) {
            this.variables.put(variableA, -1.0f);
            this.variables.put(variableB, 1.0f);
        } else {
            this.variables.put(variableA, 1.0f);
            this.variables.put(variableB, -1.0f);
        }
        return this;
    }

    /**
     * Both sign branches give A = B + margin + slack when the row is zero.
     */
    public SolverRow createRowGreaterThan(Variable variableA, Variable variableB, Variable slack, int margin) {
        boolean inverted = false;
        if (margin != 0) {
            if (margin < 0) {
                margin = -margin;
                inverted = true;
            }
            this.constant = margin;
        }
        if (!inverted) {
            this.variables.put(variableA, -1.0f);
            this.variables.put(variableB, 1.0f);
            this.variables.put(slack, 1.0f);
        } else {
            this.variables.put(variableA, 1.0f);
            this.variables.put(variableB, -1.0f);
            this.variables.put(slack, -1.0f);
        }
        return this;
    }

    /**
     * Both sign branches give A = B + margin - slack when the row is zero.
     */
    public SolverRow createRowLowerThan(Variable variableA, Variable variableB, Variable slack, int margin) {
        boolean inverted = false;
        if (margin != 0) {
            if (margin < 0) {
                margin = -margin;
                inverted = true;
            }
            this.constant = margin;
        }
        if (!inverted) {
            this.variables.put(variableA, -1.0f);
            this.variables.put(variableB, 1.0f);
            this.variables.put(slack, -1.0f);
        } else {
            this.variables.put(variableA, 1.0f);
            this.variables.put(variableB, -1.0f);
            this.variables.put(slack, 1.0f);
        }
        return this;
    }

    /**
     * A zero row means the midpoint of C and D minus the midpoint of A and B equals bias.
     */
    public SolverRow createRowCentering(Variable variableA, Variable variableB, Variable variableC, Variable variableD, float bias) {
        this.variables.put(variableC, 0.5f);
        this.variables.put(variableD, 0.5f);
        this.variables.put(variableA, -0.5f);
        this.variables.put(variableB, -0.5f);
        this.constant = -bias;
        return this;
    }

    /**
     * Negates the constant and every coefficient together, so the equation keeps its meaning; a
     * constant of -4 becomes 4. The key is not touched.
     */
    public void makePositive() {
        if (this.constant < 0.0f) {
            this.constant *= -1.0f;
            this.variables.invert();
        }
    }

    /**
     * A row without a key is never valid. A keyed row is valid if its key is unrestricted or its
     * constant is not below zero; a NaN constant passes.
     */
    public boolean isValid() {
        return this.key != null && (this.key.restriction == Variable.Type.UNRESTRICTED || !(this.constant < 0.0f));
    }

    public boolean hasVariable(Variable v) {
        return this.variables.contains(v);
    }

    /**
     * True only for a row with no key, a zero constant and no terms.
     */
    public boolean isEmpty() {
        return this.key == null && this.constant == 0.0f && this.variables.size == 0;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * Excludes one variable from pivot selection and passes no avoid array.
     */
    public Variable getVariableWithout(Variable variableToTake) {
        return this.variables.getPivotCandidate(null, variableToTake);
    }

    /**
     * Pivots the row so v becomes the key. For example, with no key, constant 6 and terms 2x - y,
     * setKey(x) divides by -2 to give x = -3 + 0.5y.
     */
    public void setKey(Variable v) {
        Variable solverVariable = this.key;
        // An existing key is first moved into the terms with coefficient -1, turning key = c + sum
        // into 0 = c + sum - key.
        if (solverVariable != null) {
            this.variables.put(solverVariable, -1.0f);
            this.key = null;
        }
        // The coefficient removed for v is negated, since v = -(c + rest) / coefficient.
        float amount = this.variables.remove(v, true) * -1.0f;
        this.key = v;
        // A coefficient of 1 needs no division, so it is skipped.
        if (amount != 1.0f) {
            this.constant /= amount;
            this.variables.divideAll(amount);
        }
    }

    /**
     * Unlike clear, this also resets isEnabled.
     */
    public void reset() {
        this.key = null;
        this.variables.clear();
        this.constant = 0.0f;
        this.isEnabled = false;
    }

    /**
     * Prints "key = constant + terms". A missing key shows as "0", and a zero constant is omitted.
     * For example, key x with terms -2y and z gives "x = - 2.0 y + z".
     */
    public String describe() {
        String s;
        boolean addedOne;
        if (this.key == null) {
            s = "0";
        } else {
            s = "" + this.key;
        }
        String s2 = s + " = ";
        if (this.constant != 0.0f) {
            addedOne = true;
            s = s2 + this.constant;
        } else {
            addedOne = false;
            s = s2;
        }
        int count = this.variables.size;
        for (int i = 0; i < count; i++) {
            Variable v = this.variables.getVariable(i);
            // Null entries and zero coefficients are skipped entirely.
            if (v != null) {
                float amount = this.variables.getVariableValue(i);
                if (amount != 0.0f) {
                    String name = v.toString();
                    // The first printed item gets only a leading "- " when it is negative; later
                    // items get " + " or " - ".
                    if (!addedOne) {
                        if (amount < 0.0f) {
                            s += "- ";
                            amount *= -1.0f;
                        }
                    } else if (amount > 0.0f) {
                        s += " + ";
                    } else {
                        s += " - ";
                        amount *= -1.0f;
                    }
                    // A coefficient of 1 is printed as the bare variable name.
                    if (amount == 1.0f) {
                        s += name;
                    } else {
                        s += amount + " " + name;
                    }
                    addedOne = true;
                }
            }
        }
        // When neither a constant nor a term was printed, the right side reads "0.0".
        if (!addedOne) {
            return s + "0.0";
        }
        return s;
    }
}
