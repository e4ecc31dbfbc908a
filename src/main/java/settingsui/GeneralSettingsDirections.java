package settingsui;

import android.os.Bundle;

import com.gallarex.btbattery.R;

import navigation.Action;

/**
 * Navigation actions that leave the general settings page: the sync warning's link opens the
 * login screen, the vessels link ("read more") the help page.
 */
public abstract class GeneralSettingsDirections {

    public static Action actionSyncWarningLink() {
        return new PlainAction(R.id.actionSyncWarningLink);
    }

    public static Action actionVesselsLink() {
        return new PlainAction(R.id.actionVesselsLink);
    }

    private static final class PlainAction implements Action {
        private final int actionId;

        private PlainAction(int actionId) {
            this.actionId = actionId;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @Override
        public Bundle getArguments() {
            return new Bundle();
        }
    }
}
