/*
 * Shared base for the preference screens in this package. Once the screen is inflated in onCreate,
 * every leaf preference is routed to this fragment's onPreferenceChange hook, which subclasses
 * override. Optional lifecycle callbacks on the parent fragment manager watch for edit-text
 * preference dialogs. They set the dialog's input mode and attach a validator that drives the
 * positive button and error text as the user types. Subclasses also get helpers for navigation,
 * one-at-a-time dialogs, required preference lookup and row refresh.
 */
package app.settings.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceFragmentCompat;

import app.image.KeyboardUtils;
import app.ids.StyleIds;
import androidx.navigation.NavController;
import app.reflect.MathUtils;
import app.ui.ColorItemDecoration;
import app.ui.ThemeUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import util.Preconditions;
import util.StringUtils;

import app.collect.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import navigation.events.Navigator;
import navigation.events.NavigatorFactory;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;

/**
 * Base for preference screens: wires onPreferenceChange to every leaf preference, validates dialog
 * text input, and in onDestroyView closes the preference dialog and keyboard.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
   /**
    * The controller that navigationHelper was built from, compared by identity to decide when to
    * rebuild the helper.
    */
   private NavController cachedNavController;
   private Navigator navigationHelper;
   /**
    * Each callback is registered at most once and unregistered in onDestroy; null means it is not
    * registered.
    */
   private DialogInputModeCallbacks inputModeCallback;
   private DialogAttachCallbacks dialogCallback;

   /**
    * Depth-first walk that adds only leaf preferences. Groups are descended into but are never
    * added themselves.
    */
   private static void collectPreferences(Collection collection, PreferenceGroup group) {
      int i = group.getPreferenceCount();

      for (int i1 = 0; i1 < i; ++i1) {
         Preference preference = group.getPreference(i1);
         PreferenceGroup preferenceGroup = (PreferenceGroup) MathUtils.castIfInstance(preference, PreferenceGroup.class);
         if (preferenceGroup != null) {
            collectPreferences(collection, preferenceGroup);
         } else {
            collection.add(preference);
         }
      }

   }

   /**
    * Only afterTextChanged forwards the full text; the other two callbacks do nothing.
    */
   protected static TextWatcher createTextWatcher(Consumer consumer) {
      return new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            consumer.accept(text);
         }

         @Override
         public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
         }

         @Override
         public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
         }
      };
   }

   /**
    * Default checks used when a subclass does not override the validator factories: every value
    * passes.
    */
   private static boolean isAnyString(String text) {
      return true;
   }

   private static boolean isAnyInteger(Integer value) {
      return true;
   }

   /**
    * Empty text fails. Otherwise the text is parsed with MIN_VALUE as the failure sentinel, so
    * unparseable text and text that parses to exactly MIN_VALUE both fail before the predicate
    * sees a number.
    */
   private static boolean isValidIntegerText(Predicate predicate, String text) {
      if (StringUtils.isEmpty(text)) {
         return false;
      } else {
         int value = MathUtils.parseThousandths(text, Integer.MIN_VALUE);
         if (value == Integer.MIN_VALUE) {
            return false;
         } else {
            return predicate.test(value);
         }
      }
   }

   // Enables the positive button only for valid input and shows the helper text as the error otherwise.
   private static void updateDialogState(Predicate predicate, AlertDialog dialog, TextInputLayout layout, String text) {
      boolean isValid = predicate.test(text);
      dialog.getButton(-1).setEnabled(isValid);
      CharSequence error;
      // The error text changes only on a transition. Valid input clears a shown error, and invalid
      // input with no error shows the helper text. In the other two cases the layout already
      // matches, so nothing is set.
      if (isValid && layout.getError() != null) {
         error = null;
      } else {
         if (isValid || layout.getError() != null) {
            return;
         }

         error = layout.getHelperText();
      }

      layout.setError(error);
   }

   /**
    * Can be overridden per preference key; attachValidator uses this string check for every
    * edit-text dialog.
    */
   protected Predicate stringValidator(String string) {
      return text -> isAnyString((String) text);
   }

   protected Predicate integerValidator(String string) {
      return value -> isAnyInteger((Integer) value);
   }

   /**
    * Wraps the integer check for raw dialog text, so the predicate it returns takes a String, not
    * an Integer.
    */
   protected final Predicate integerRangeValidator(String string) {
      Predicate predicate = integerValidator(string);
      return text -> isValidIntegerText(predicate, (String) text);
   }

   protected final void dismissPreferenceDialog() {
      // Looks up the dialog by the tag PreferenceFragmentCompat uses for its preference dialogs;
      // if none is attached, nothing happens.
      DialogFragment dialog = (DialogFragment) MathUtils.castIfInstance(getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG"), DialogFragment.class);
      if (dialog != null) {
         dialog.dismiss();
      }

   }

   protected final Navigator getNavController() {
      NavController controller = NavHostFragment.findNavController(this);
      // Rebuilds the throttled navigator only when the controller instance differs, so repeated
      // calls share one navigator.
      boolean needsUpdate = cachedNavController == null || cachedNavController != controller;
      if (needsUpdate) {
         cachedNavController = controller;
         navigationHelper = NavigatorFactory.createThrottledNavigator(controller);
      }

      return navigationHelper;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // super.onCreate is where PreferenceFragmentCompat calls onCreatePreferences, so the
      // preference screen exists only after this line.
      super.onCreate(savedInstanceState);
      registerChangeListeners(getAllPreferences());
   }

   protected final Collection getAllPreferences() {
      ArrayList list = ListUtils.newMutableList();
      collectPreferences(list, getPreferenceScreen());
      return list;
   }

   protected final TextInputLayout findTextInputLayout(TextInputEditText editText) {
      ViewParent parent = editText.getParent();

      // Climbs the parent chain while each parent is a View and returns the first TextInputLayout.
      // It returns null once it passes the root of the view tree.
      for (Object current = parent; current instanceof View; current = ((ViewParent) current).getParent()) {
         if (current instanceof TextInputLayout) {
            return (TextInputLayout) current;
         }
      }

      return null;
   }

   protected final void hideKeyboard() {
      KeyboardUtils.hideKeyboardFor(this);
   }

   protected final void registerInputModeCallback() {
      // Registration is non-recursive, so only fragments added directly to the parent fragment
      // manager, where preference dialogs are shown, are seen.
      if (inputModeCallback == null) {
         inputModeCallback = new DialogInputModeCallbacks();
         getParentFragmentManager().registerFragmentLifecycleCallbacks(inputModeCallback, false);
      }

   }

   protected final void registerDialogCallback() {
      if (dialogCallback == null) {
         dialogCallback = new DialogAttachCallbacks();
         getParentFragmentManager().registerFragmentLifecycleCallbacks(dialogCallback, false);
      }

   }

   @Override
   public void onDestroy() {
      // Unregisters from the same manager used for registration and resets the field, so a later
      // register call would add the callback again.
      if (inputModeCallback != null) {
         getParentFragmentManager().unregisterFragmentLifecycleCallbacks(inputModeCallback);
         inputModeCallback = null;
      }

      if (dialogCallback != null) {
         getParentFragmentManager().unregisterFragmentLifecycleCallbacks(dialogCallback);
         dialogCallback = null;
      }

      super.onDestroy();
   }

   protected void attachValidator(AlertDialog dialog, String key) {
      // If the edit text is missing, or is not inside a TextInputLayout, the dialog is left
      // without validation.
      TextInputEditText editText = (TextInputEditText) dialog.findViewById(16908291);
      if (editText != null) {
         TextInputLayout layout = findTextInputLayout(editText);
         if (layout != null) {
            Predicate predicate = stringValidator(key);
            Consumer consumer = (input) -> updateDialogState(predicate, dialog, layout, (String) input);
            TextWatcher watcher = createTextWatcher(consumer);
            editText.addTextChangedListener(watcher);
            // Runs the check once on the current text, so the button and error match the initial
            // value before any typing.
            if (editText.getText() != null) {
               consumer.accept(editText.getText().toString());
            }

         }
      }
   }

   protected final void removePreferencesByKey(String... keys) {
      // For each key that has a row in the current adapter, the row is notified as changed so it
      // rebinds. Keys with no row are skipped, and nothing happens if the list uses another
      // adapter type.
      if (getListView().getAdapter() instanceof PreferenceGroupAdapter) {
         PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) getListView().getAdapter();

         for (String key : keys) {
            int position = adapter.getPreferenceAdapterPosition(key);
            if (position != -1L) {
               adapter.notifyItemChanged(position);
            }
         }

      }
   }

   @Override
   public void onDestroyView() {
      // The dialog and keyboard are closed before the view is torn down, so neither outlives the
      // screen that owns them.
      dismissPreferenceDialog();
      hideKeyboard();
      super.onDestroyView();
   }

   /**
    * The default accepts every change. An override that returns false makes the preference keep
    * its old value.
    */
   protected boolean onPreferenceChange(Preference preference, Object value) {
      return true;
   }

   protected final <T extends Preference> T findPreferenceOrThrow(String key) {
      T preference = findPreference(key);
      // Fails through checkState when the key is absent, so callers can use the result without a
      // null check.
      Preconditions.checkState(preference != null);
      return preference;
   }

   protected final void showDialogOnce(DialogFragment dialog) {
      // The fixed tag makes a second call a no-op while an earlier dialog is still attached. The
      // target fragment lets the dialog find this screen.
      if (getParentFragmentManager().findFragmentByTag("TAG_FRAGMENT_DIALOG") == null) {
         dialog.setTargetFragment(this, 0);
         dialog.show(getParentFragmentManager(), "TAG_FRAGMENT_DIALOG");
      }
   }

   /**
    * The method reference dispatches to subclass overrides of onPreferenceChange;
    * unregisterChangeListeners undoes this by setting null.
    */
   protected final void registerChangeListeners(Collection collection) {
      for (Preference preference : (Collection<Preference>) collection) {
         preference.setOnPreferenceChangeListener(this::onPreferenceChange);
      }

   }

   protected final void unregisterChangeListeners(Collection collection) {
      for (Preference preference : (Collection<Preference>) collection) {
         preference.setOnPreferenceChangeListener(null);
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (!TextUtils.isEmpty(getPreferenceScreen().getTitle())) {
         requireActivity().setTitle(getPreferenceScreen().getTitle());
      }

      // The divider color comes from the theme, with the literal used as the fallback when the
      // attribute is missing.
      int color = ThemeUtils.getThemeColor(requireContext(), StyleIds.decorationColor, -65281);
      getListView().addItemDecoration(new ColorItemDecoration(color));
   }

   /**
    * Waits until the dialog fragment's activity is created, when its dialog and window exist, then
    * sets the soft input mode for edit-text preference dialogs only.
    */
   private static final class DialogInputModeCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
      public @Override
      void onFragmentActivityCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
         super.onFragmentActivityCreated(fm, fragment, savedInstanceState);
         if (fragment instanceof EditTextPreferenceDialogFragmentCompat) {
            Window window = ((PreferenceDialogFragmentCompat) fragment).getDialog().getWindow();
            window.setSoftInputMode(37);
         }

      }
   }

   /**
    * Non-static so it can call attachValidator on the enclosing fragment, which lets a subclass's
    * validator overrides apply.
    */
   private final class DialogAttachCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
      private void onDialogShown(AlertDialog dialog, PreferenceDialogFragmentCompat fragment, DialogInterface dialogInterface) {
         attachValidator(dialog, fragment.getPreference().getKey());
      }

      public @Override
      void onFragmentActivityCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
         super.onFragmentActivityCreated(fm, fragment, savedInstanceState);
         if (fragment instanceof EditTextPreferenceDialogFragmentCompat) {
            PreferenceDialogFragmentCompat preferenceFragment = (PreferenceDialogFragmentCompat) fragment;
            final AlertDialog dialog = (AlertDialog) preferenceFragment.getDialog();
            // The show listener covers a dialog shown later, and the isShowing check covers one
            // already shown, so the validator is attached in either case.
            dialog.setOnShowListener((dialogInterface) -> onDialogShown(dialog, preferenceFragment, dialogInterface));
            if (dialog.isShowing()) {
               attachValidator(dialog, preferenceFragment.getPreference().getKey());
            }

         }
      }
   }

}
