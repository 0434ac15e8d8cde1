package app.main;

/** Makes the error variables rows use, and names the row interface the system works with. */
public class EquationSystem {
    private int count;

    /** A new ERROR variable of the given strength, named prefix plus a running number. */
    public Variable createErrorVariable(int strength, String prefix) {
        // Ids start at 1 and rise per system, so the third variable is prefix plus "3" with id 3.
        // An avoid array indexed by id needs count plus one entries.
        this.count++;
        Variable v = new Variable(Variable.Type.ERROR, prefix + this.count);
        v.type = strength;
        v.id = this.count;
        return v;
    }

    public interface Row {
        void copyFrom(Row row);

        Variable getKey();

        void updateFromVariable(Variable v);

        Variable pickPivot(EquationSystem system, boolean[] avoid);

        void clear();
    }
}
