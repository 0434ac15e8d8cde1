package app.main;

/** The command builder ShellFactory hands out; the flag makes it run as root. */
public class JobImpl extends JobBase {
    /**
     * root picks su over sh, and root() can still turn it on later.
     */
    public JobImpl(boolean root) {
        super(root);
    }
}
