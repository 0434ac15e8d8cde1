/*
 * Activity with no members of its own; all behavior comes from BaseActivity2.
 */
package app.main;

public class PermissionSetupActivity extends BaseActivity2 {

}
