package hilt;

/**
 * A Hilt-injected dialog that holds its component manager and hands out its generated component (Hilt's GeneratedComponentManagerHolder under the name the account dialogs use).
 */
public interface GeneratedComponent extends dagger.hilt.internal.GeneratedComponentManagerHolder {
}
