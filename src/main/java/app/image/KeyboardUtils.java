/*
 * Hides the soft keyboard for a view or a fragment, using whichever view can supply a window
 * token.
 */
package app.image;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

public abstract class KeyboardUtils {

    public static void hideKeyboard(@NonNull View anyView) {
        // The service lookup can return null, which is checked before use.
        InputMethodManager inputManager =
                (InputMethodManager) ContextCompat.getSystemService(anyView.getContext(), InputMethodManager.class);

        if (inputManager != null) {
            // HIDE_NOT_ALWAYS keeps a keyboard that was opened with SHOW_FORCED visible.
            inputManager.hideSoftInputFromWindow(anyView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Falls back to the focused view of the hosting activity when the fragment has no view
    public static void hideKeyboardFor(@NonNull Fragment fragment) {
        View rootView = fragment.getView();
        if (rootView != null) {
            hideKeyboard(rootView);
        } else if (fragment.getActivity() != null) {
            // With no fragment view, the focused view in the activity's window supplies the token;
            // if nothing has focus, nothing is hidden.
            View anyInputView = fragment.getActivity().getCurrentFocus();
            if (anyInputView != null) {
                hideKeyboard(anyInputView);
            }
        }
    }
}
