/*
 * Mutable state of the login form that LoginPresenter edits in place and hands to LoginStateView
 * for rendering. username and password are kept non-null: the constructor, both setters and both
 * builder setters throw NullPointerException on null. The builder records which fields were set
 * and fills the rest from the default methods. So builder().build() yields an empty username and
 * password, email valid, login disallowed and sync allowed.
 */
package app.login;

public class LoginViewState {

    private String username;
    private String password;
    private boolean emailValid;
    private boolean loginAllowed;
    private boolean syncAllowed;

    /**
     * Each default lives in one private method and is reached through a package-level accessor, so
     * changing a default means editing just that method.
     */
    private static boolean emailValidInitialValue() {
        return true;
    }

    private static boolean loginAllowedInitialValue() {
        return false;
    }

    /**
     * Sync starts allowed here, unlike LoginState's builder default of false.
     */
    private static boolean syncAllowedInitialValue() {
        return true;
    }

    private static String passwordInitialValue() {
        return "";
    }

    private static String usernameInitialValue() {
        return "";
    }

    static boolean defaultEmailValid() {
        return emailValidInitialValue();
    }

    static boolean defaultLoginAllowed() {
        return loginAllowedInitialValue();
    }

    static boolean defaultSyncAllowed() {
        return syncAllowedInitialValue();
    }

    static String defaultPassword() {
        return passwordInitialValue();
    }

    static String defaultUsername() {
        return usernameInitialValue();
    }

    /**
     * Package-private, so outside code goes through builder(); only the two strings need a null
     * check.
     */
    LoginViewState(String username, String password, boolean emailValid,
                   boolean loginAllowed, boolean syncAllowed) {
        if (username == null)
            throw new NullPointerException("username is marked non-null but is null");
        if (password == null)
            throw new NullPointerException("password is marked non-null but is null");
        this.username = username;
        this.password = password;
        this.emailValid = emailValid;
        this.loginAllowed = loginAllowed;
        this.syncAllowed = syncAllowed;
    }

    public static LoginViewStateBuilder builder() {
        return new LoginViewStateBuilder();
    }

    public String getPassword() {
        return this.password;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isEmailValid() {
        return this.emailValid;
    }

    public boolean isLoginAllowed() {
        return this.loginAllowed;
    }

    public boolean isSyncAllowed() {
        return this.syncAllowed;
    }

    public void setEmailValid(boolean emailValid) {
        this.emailValid = emailValid;
    }

    /**
     * Plain setter: nothing here ties loginAllowed to the field contents, and
     * LoginPresenter.updateLoginAllowed recomputes it after each edit.
     */
    public void setLoginAllowed(boolean loginAllowed) {
        this.loginAllowed = loginAllowed;
    }

    @SuppressWarnings("NullableProblems")
    public void setPassword(String iPassword) {
        // Rejecting null lets updateLoginAllowed and validateEmail call isEmpty and contains
        // without their own null checks.
        if (iPassword == null)
            throw new NullPointerException("iPassword is marked non-null but is null");
        password = iPassword;
    }

    public void setSyncAllowed(boolean syncAllowed) {
        this.syncAllowed = syncAllowed;
    }

    @SuppressWarnings("NullableProblems")
    public void setUsername(String iUsername) {
        if (iUsername == null)
            throw new NullPointerException("iUsername is marked non-null but is null");
        username = iUsername;
    }

    /**
     * Each value has a companion Set flag, so an explicit value is kept rather than replaced by
     * the default. For example, setEmailValid(false) gives false, while leaving it unset gives
     * true.
     */
    public static class LoginViewStateBuilder {

        private String username;
        private boolean usernameSet;
        private String password;
        private boolean passwordSet;
        private boolean emailValid;
        private boolean emailValidSet;
        private boolean loginAllowed;
        private boolean loginAllowedSet;
        private boolean syncAllowed;
        private boolean syncAllowedSet;

        /**
         * Example: builder().setSyncAllowed(false).setUsername("bob").build() gives username
         * "bob", password "", emailValid true, loginAllowed false and syncAllowed false.
         */
        public LoginViewState build() {
            String username = this.username;
            if (!usernameSet)
                username = LoginViewState.defaultUsername();

            String password = this.password;
            if (!passwordSet)
                password = LoginViewState.defaultPassword();

            boolean emailValid = this.emailValid;
            if (!emailValidSet)
                emailValid = LoginViewState.defaultEmailValid();

            boolean loginAllowed = this.loginAllowed;
            if (!loginAllowedSet)
                loginAllowed = LoginViewState.defaultLoginAllowed();

            boolean syncAllowed = this.syncAllowed;
            if (!syncAllowedSet)
                syncAllowed = LoginViewState.defaultSyncAllowed();

            return new LoginViewState(username, password, emailValid, loginAllowed, syncAllowed);
        }

        /**
         * Marks the value as explicit, so false here overrides the true default.
         */
        public LoginViewStateBuilder setEmailValid(boolean emailValid) {
            this.emailValid = emailValid;
            this.emailValidSet = true;
            return this;
        }

        public LoginViewStateBuilder setLoginAllowed(boolean loginAllowed) {
            this.loginAllowed = loginAllowed;
            this.loginAllowedSet = true;
            return this;
        }

        public LoginViewStateBuilder setSyncAllowed(boolean syncAllowed) {
            this.syncAllowed = syncAllowed;
            this.syncAllowedSet = true;
            return this;
        }

        @SuppressWarnings("NullableProblems")
        public LoginViewStateBuilder setPassword(String password) {
            // The null check runs before the value and its flag are stored, so a rejected call
            // leaves the builder unchanged.
            if (password == null)
                throw new NullPointerException("password is marked non-null but is null");
            this.password = password;
            this.passwordSet = true;
            return this;
        }

        @SuppressWarnings("NullableProblems")
        public LoginViewStateBuilder setUsername(String username) {
            if (username == null)
                throw new NullPointerException("username is marked non-null but is null");
            this.username = username;
            this.usernameSet = true;
            return this;
        }

        public String toString() {
            return "LoginContract.ViewState.ViewStateBuilder(username$value="
                    + this.username + ", password$value=" + this.password +
                    ", isEmailValid$value=" + this.emailValid + ", isLoginAllowed$value="
                    + this.loginAllowed + ", isSyncAllowed$value=" + this.syncAllowed + ")";
        }

        /**
         * Package-private; builder() is the public way to create one.
         */
        LoginViewStateBuilder() {
        }
    }
}
