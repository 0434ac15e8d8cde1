package app.main;

/**
 * Per-view value holder; it holds nothing yet.
 */
public class ViewValues {
}
