package app.main;

/** Shared solver state handed to each row's store; the store needs nothing from it yet. */
public class SolverCache {
}
