/*
 * Declares an activity type with no members of its own, so all behaviour comes from BaseLayout.
 */
package app.main;

public class FeedbackActivity extends BaseLayout {
}
