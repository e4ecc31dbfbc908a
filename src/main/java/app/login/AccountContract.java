/*
 * Holds the mutable email shown on the account screen; the builder produces an instance with an
 * empty-string email unless emailSet is true, and setEmail later replaces it.
 */
package app.login;

public class AccountContract {

    String email;

    /**
     * Package-private, so outside code goes through builder(); null is rejected here and in
     * setEmail, so getEmail never returns null.
     */
    AccountContract(String email) {
        if (email == null)
            throw new NullPointerException("email is marked non-null but is null");
        this.email = email;
    }

    private static String emptyEmail() {
        return "";
    }

    /**
     * The single source of the builder's default, which is the empty string.
     */
    static String defaultEmail() {
        return emptyEmail();
    }

    public static ViewStateBuilder builder() {
        return new ViewStateBuilder();
    }

    public String getEmail() {
        return email;
    }

    @SuppressWarnings("NullableProblems")
    public void setEmail(String iEmail) {
        if (iEmail == null)
            throw new NullPointerException("iEmail is marked non-null but is null");
        email = iEmail;
    }

    public static class ViewStateBuilder {

        private String email;
        private boolean emailSet;

        /**
         * Keeps the stored email only when emailSet is true; otherwise it takes the default, so an
         * untouched builder yields an empty email.
         */
        public AccountContract build() {
            String iemail = this.email;
            if (!this.emailSet) {
                iemail = AccountContract.defaultEmail();
            }
            return new AccountContract(iemail);
        }

        @Override
        public String toString() {
            return "AccountContract.ViewState.ViewStateBuilder(email$value=" + this.email + ")";
        }

        ViewStateBuilder() {
        }
    }
}
