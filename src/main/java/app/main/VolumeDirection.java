package app.main;

/**
 * The volume key that caused a change.
 */
public enum VolumeDirection {
    /**
     * Exactly two constants; each change comes from one key or the other.
     */
    VOLUP, VOLDOWN
}
