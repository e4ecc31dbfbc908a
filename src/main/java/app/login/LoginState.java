/*
 * Parcelable snapshot of the login form fields. LoginPresenter builds it through LoginStateBuilder
 * in saveState and reads it back through the getters when restoring. CREATOR rebuilds it from a
 * Parcel by reading the fields in the same order that writeToParcel wrote them.
 */
package app.login;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

public class LoginState implements Parcelable {

    private final String username;
    private final String password;
    private final boolean loginAllowed;
    private boolean syncAllowed;
    private boolean emailError;

    /**
     * Defaults the builder uses when the matching setter never ran; both are false.
     */
    private static boolean defaultSyncAllowedValue() {
        return false;
    }

    private static boolean defaultEmailErrorValue() {
        return false;
    }

    static boolean defaultSyncAllowed() {
        return defaultSyncAllowedValue();
    }

    static boolean defaultEmailError() {
        return defaultEmailErrorValue();
    }

    @Override
    public int describeContents() {
        // Zero, because no special objects such as file descriptors are written.
        return 0;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public boolean isLoginAllowed() {
        return loginAllowed;
    }

    public boolean isEmailError() {
        return emailError;
    }

    public boolean isSyncAllowed() {
        return syncAllowed;
    }

    private LoginState(String username, String password, boolean allowLogin,
                       boolean syncAllowed, boolean emailError) {
        this.username = username;
        this.password = password;
        this.loginAllowed = allowLogin;
        this.syncAllowed = syncAllowed;
        this.emailError = emailError;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads username, password, loginAllowed,
        // syncAllowed and emailError back in exactly this sequence, so changing the order on one
        // side only would shift every later value.
        dest.writeString(username);
        dest.writeString(password);
        ParcelCompat.writeBoolean(dest, loginAllowed);
        ParcelCompat.writeBoolean(dest, syncAllowed);
        ParcelCompat.writeBoolean(dest, emailError);
    }

    /**
     * Android's Parcelable mechanism looks up this public static CREATOR field to rebuild
     * instances.
     */
    public static final Creator<LoginState> CREATOR = new Creator<LoginState>() {

        @Override
        public LoginState createFromParcel(Parcel source) {
            return new LoginState(source);
        }

        @Override
        public LoginState[] newArray(int size) {
            return new LoginState[size];
        }
    };

    /**
     * Mirror of writeToParcel and must read in the same order; readString returns null for a
     * string that was written as null.
     */
    private LoginState(Parcel in) {
        username = in.readString();
        password = in.readString();
        loginAllowed = ParcelCompat.readBoolean(in);
        syncAllowed = ParcelCompat.readBoolean(in);
        emailError = ParcelCompat.readBoolean(in);
    }

    /**
     * An unset username or password stays null and an unset loginAllowed stays false; syncAllowed
     * and emailError use the class defaults unless their setters ran, which syncSet and
     * emailErrorSet record.
     */
    public static class LoginStateBuilder {

        private String username;
        private String password;
        private boolean loginAllowed;
        private boolean syncAllowed;
        private boolean emailError;
        private boolean syncSet;
        private boolean emailErrorSet;

        /**
         * Example: new LoginStateBuilder().setUsername("u").build() gives a null password, with
         * loginAllowed, syncAllowed and emailError all false. The view-state default for sync is
         * true, so a snapshot built without setSyncAllowed restores with sync off.
         */
        public LoginState build() {
            boolean syncAllowed = this.syncAllowed;
            if (!syncSet) {
                syncAllowed = LoginState.defaultSyncAllowed();
            }

            boolean shouldShowEmailError = this.emailError;
            if (!emailErrorSet) {
                shouldShowEmailError = LoginState.defaultEmailError();
            }
            return new LoginState(username, password, loginAllowed, syncAllowed,
                    shouldShowEmailError);
        }

        public LoginStateBuilder setLoginAllowed(boolean loginAllowed) {
            this.loginAllowed = loginAllowed;
            return this;
        }

        public LoginStateBuilder setSyncAllowed(boolean syncAllowed) {
            this.syncAllowed = syncAllowed;
            this.syncSet = true;
            return this;
        }

        public LoginStateBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public LoginStateBuilder setEmailError(boolean emailError) {
            this.emailError = emailError;
            this.emailErrorSet = true;
            return this;
        }

        public LoginStateBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public String toString() {
            return "LoginContract.SavedState.SavedStateBuilder(username=" + this.username + ", password=" + this.password + ", isLoginAllowed=" + this.loginAllowed + ", isSyncAllowed$value=" + this.syncAllowed + ", shouldShowEmailError$value=" + this.emailError + ")";
        }

        /**
         * Package-private, so only code in app.login can create a builder.
         */
        LoginStateBuilder() {
        }
    }
}
