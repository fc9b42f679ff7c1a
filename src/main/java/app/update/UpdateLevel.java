/*
 * Outcomes of the version check, ordered from no prompt, through a dismissible hint, to a required
 * update.
 */
package app.update;

public enum UpdateLevel {
    NONE,
    HINT,
    REQUIRED
}
