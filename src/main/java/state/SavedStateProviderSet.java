package state;

/** The saved-state registry's lock over its providers. */
public final class SavedStateProviderSet {
}
