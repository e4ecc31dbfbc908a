package generated;

import android.os.Bundle;

/**
 * Arguments of the logout dialog: the optional key under which it posts its result.
 */
public class LogoutDialogArgs {
    private String resultKey;

    private LogoutDialogArgs() {
    }

    public static LogoutDialogArgs fromBundle(Bundle bundle) {
        LogoutDialogArgs result = new LogoutDialogArgs();
        result.resultKey = bundle.getString("result_key");
        return result;
    }

    public String getResultKey() {
        return resultKey;
    }
}
