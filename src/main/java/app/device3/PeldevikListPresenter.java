package app.device3;

import app.hub.MultiplexedDevice;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.List;

/**
 * Lists the moonrays that can be added to a group and assigns the selected one to it.
 */
public class PeldevikListPresenter extends BasePresenter implements PeldevikAddView {

   private final ControllerService peldevikStore;
   private final DeviceStore visibilityRules;
   private final String groupName;

   public PeldevikListPresenter(ControllerService peldevikStore, DeviceStore visibilityRules, String groupName) {
      this.peldevikStore = peldevikStore;
      this.visibilityRules = visibilityRules;
      this.groupName = groupName;
   }

   /**
    * Only visible moonrays are listed, and the filter runs once, when the view attaches.
    */
   public void bindListView(PeldevikAssignView identifiedPeldevik) {
      super.attachView(identifiedPeldevik);
      List visibleMoonrays = (List) this.peldevikStore.listIdentifiers().stream()
                                           .filter((peldevik) -> this.isVisiblePeldevik((PeldevikController)peldevik))
                                           .collect(Collectors.toList());
      ((PeldevikAssignView) this.view).showMoonrays(visibleMoonrays);
   }

   @Override
   public void attachView(PresenterView contract) {
      this.bindListView((PeldevikAssignView)contract);
   }

   /**
    * Assigns the input PeldevikController to the group and shows the result.
    * @param peldevik the PeldevikController to assign.
    */
   @Override
   public void addPeldevik(PeldevikController peldevik) {
      // The assignment is stored before the group lookup, so a missing group throws after the
      // peldevik was already moved.
      this.peldevikStore.rename(peldevik.getId(), this.groupName);
      Optional group = this.peldevikStore.findByPath(this.groupName);
      if(!group.isPresent()) {
         throw new IllegalStateException("Group is missing: " + this.groupName);
      } else {
         ((PeldevikAssignView) this.view).showPeldevikAssigned((PeldevikGroup)group.get(), peldevik);
         ((PeldevikDoneView) this.contract).finish();
      }
   }

   // Moonrays on a silenced multiplexer are hidden.
   private boolean isVisiblePeldevik(PeldevikController peldevik) {
      // A peldevik that is not on a multiplexer is always shown.
      if(peldevik.getDeviceInfo().getType() != PhysicalDeviceType.Multiplexer) {
         return true;
      }
      // The lookup is by id and index; a device with no entry counts as visible and is shown.
      Optional device = this.visibilityRules.findDeviceByAddress(peldevik.getId(), peldevik.getIndex());
      return !device.isPresent()?true:!((MultiplexedDevice)device.get()).isSilenced();
   }
}
