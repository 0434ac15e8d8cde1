package app.main;

/** A solver variable: its strength, id, restriction, value and the name it prints as. */
public class Variable {
    public enum Type { UNRESTRICTED, SLACK, ERROR }

    /**
     * type holds the strength given to ERROR variables, and id indexes the avoid arrays.
     */
    public int type;
    public int id;
    public float value;
    public Type restriction;
    private final String name;

    public Variable(Type restriction, String name) {
        this.restriction = restriction;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
