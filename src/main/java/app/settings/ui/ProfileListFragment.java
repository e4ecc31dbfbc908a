/*
 * Screen listing saved controller profiles under a header row, letting the user open, copy or
 * delete one. The list is read from the profile service when the view is created and again each
 * time the service reports a cleared status, with a synthetic header item inserted first. A
 * profile id from the arguments is passed to the adapter to flash its row and is scrolled to after
 * the first list commit.
 */
package app.settings.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.databinding.RecyclerBinding;
import app.ids.StringResourceIds;
import app.ids.StyleIds;
import app.braromex.ControllerService;
import app.braromex.PeldevikControllerProfile;
import app.reflect.MathUtils;
import app.reflect.MutableDeviceState;
import app.ui.ColorItemDecoration;
import app.ui.ThemeUtils;

import com.gallarex.btbattery.MainApplication;

import app.collect.ListUtils;

import java.util.Optional;

import java.util.ArrayList;

import base.BaseFragment;

public final class ProfileListFragment extends BaseFragment {
   private ProfileListAdapter adapter;
   private RecyclerBinding binding;
   /**
    * Consumed once: read from the arguments in onCreate and cleared after the first scroll.
    */
   private String pendingHighlightId;
   private ControllerService profileRepository;
   private MutableDeviceState sequenceStore;
   /**
    * Only profile saves and removals (onStatusCleared) resubmit the list; onStatusChanged does nothing here.
    */
   private final ControllerService.StatusListener profileChangeListener = new ControllerService.StatusListener() {
      @Override
      public void onStatusChanged(String profileId) {
      }

      @Override
      public void onStatusCleared(String profileId) {
         submitProfileList();
      }
   };

   private void submitProfileList() {
      ArrayList profiles = ListUtils.copyList(profileRepository.listProfiles());
      // The header item's unique id is the value the adapter maps to the header layout.
      profiles.add(0, PeldevikControllerProfile.newBuilder().setUniqueId("dummy_header").setName("dummy_header").build());
      adapter.submitListWithHighlight(profiles, () -> scrollToPendingHighlight(), pendingHighlightId);
   }

   private void confirmDelete(PeldevikControllerProfile profile) {
      // The name is HTML-escaped because the message is parsed as HTML, so a name containing
      // markup is shown literally instead of styling the text.
      String safeName = TextUtils.htmlEncode(profile.getName());
      String message = getString(StringResourceIds.deleteMessage, safeName);
      (new AlertDialog.Builder(requireContext()))
          .setTitle(StringResourceIds.deleteTitle)
          .setMessage(HtmlCompat.fromHtml(message, 0))
          .setPositiveButton(StringResourceIds.deleteButton, (dialog, which) -> deleteProfile(profile, dialog, which))
          .setNegativeButton(StringResourceIds.cancelButton, null)
          .show();
   }

   private void copyProfile(PeldevikControllerProfile profile) {
      Optional existing = profileRepository.findProfile(profile.getUniqueId());
      // Nothing happens if the profile is no longer in the service. The copy number is one above
      // the highest stored level: with a highest level of 3, the copy is named with 4 and 4 is
      // stored, so the next copy uses 5.
      if (!existing.isEmpty()) {
         int copyLevel = sequenceStore.getHighestLevel() + 1;
         PeldevikControllerProfile.PeldevikControllerProfileBuilder builder = ((PeldevikControllerProfile) existing.get()).toBuilder();
         builder.setUniqueId("dummy");
         String copyName = getString(StringResourceIds.copyNameFormat, copyLevel, ((PeldevikControllerProfile) existing.get()).getName());
         builder.setName(copyName);
         profileRepository.saveProfile(builder.build());
         sequenceStore.setLevel(copyLevel);
      }
   }

   private void deleteProfile(PeldevikControllerProfile profile, DialogInterface dialog, int which) {
      // Called only from the positive button of the delete confirmation dialog.
      profileRepository.removeProfile(profile.getUniqueId());
   }

   private void onItemAction(PeldevikControllerProfile profile, ProfileListAdapter.ActionListener.ActionKind action) {
      switch (action) {
         case Copy:
            copyProfile(profile);
            break;
         case Delete:
            confirmDelete(profile);
      }

   }

   private void scrollToPendingHighlight() {
      // Runs as the commit callback of each submitted list. After the first run the id is null, so
      // later list updates do not scroll.
      if (pendingHighlightId != null) {
         int position = adapter.findPosition(pendingHighlightId);
         scrollToPosition(position);
         pendingHighlightId = null;
      }

   }

   public static ProfileListFragment newInstance(String profileId) {
      ProfileListFragment fragment = new ProfileListFragment();
      Bundle args = new Bundle(1);
      args.putString("profile_id", profileId);
      fragment.setArguments(args);
      return fragment;
   }

   private void navigateToProfile(PeldevikControllerProfile profile) {
      ProfileListDirections.OpenProfileAction action = ProfileListDirections.openProfile(profile.getUniqueId());
      getNavController().navigate(action);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MainApplication app = MainApplication.from(requireContext());
      profileRepository = app.getNotificationRegistry();
      sequenceStore = app.getAlarmScheduler();
      pendingHighlightId = requireArguments().getString("profile_id");
      // Removing the argument means a later onCreate with the same arguments, such as after
      // recreation, finds no id and does not highlight again.
      requireArguments().remove("profile_id");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      binding = RecyclerBinding.inflate(inflater, container, false);
      return binding.getRoot();
   }

   @Override
   public void onDestroyView() {
      // The listener is tied to the view's lifetime because submitProfileList uses the adapter
      // created in onViewCreated.
      profileRepository.removeStatusListener(profileChangeListener);
      super.onDestroyView();
      // The binding is valid only between onCreateView and onDestroyView.
      binding = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      adapter = new ProfileListAdapter();
      binding.recyclerView.setAdapter(adapter);
      int color = ThemeUtils.getThemeColor(requireContext(), StyleIds.decorationColor, -65281);
      binding.recyclerView.addItemDecoration(new ColorItemDecoration(color));
      SimpleItemAnimator manager = (SimpleItemAnimator) MathUtils.castIfInstance(binding.recyclerView.getItemAnimator(), SimpleItemAnimator.class);
      if (manager != null) {
         // With change animations off, changed rows rebind in place instead of crossfading between
         // two views.
         manager.setSupportsChangeAnimations(false);
      }

      profileRepository.addStatusListener(profileChangeListener);
      // Tapping a row opens the profile through a navigation action carrying its unique id; copy
      // and delete go through onItemAction.
      adapter.setSelectListener((profile) -> navigateToProfile(profile));
      adapter.setActionListener((profile, action) -> onItemAction(profile, action));
      submitProfileList();
   }

   public void scrollToPosition(int position) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
      if (layoutManager != null) {
         // The centering scroller ends with the target row in the middle of the list rather than
         // at its nearest edge. With no layout manager, nothing scrolls.
         RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(requireContext());
         scroller.setTargetPosition(position);
         layoutManager.startSmoothScroll(scroller);
      }

   }
}
