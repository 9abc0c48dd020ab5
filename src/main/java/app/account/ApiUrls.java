/*
 * Holds the server roots, read from string resources when the class loads, and tells whether a URL
 * is one of five account or VIP endpoints.
 */
package app.account;

import android.text.TextUtils;

import com.lanlavo.autograph.App;
import com.lanlavo.autograph.R;

public class ApiUrls {
    public static final String BASE_URL = App.getInstance().getString(R.string.main_host);
    public static final String BACKUP_BASE_URL = App.getInstance().getString(R.string.backup_url);

    /**
     * Matches exact strings built on BASE_URL only, so a backup-host URL or one with an added
     * query string gives false.
     */
    public static boolean isAuthEndpoint(String url) {
        return TextUtils.equals(url, BASE_URL + "api/doLoginOnNew") || TextUtils.equals(url, BASE_URL + "api/doRegisterOnNew") || TextUtils.equals(url, BASE_URL + "api/updatePswOnNew")  || TextUtils.equals(url, BASE_URL + "api/userIsVip") || TextUtils.equals(url, BASE_URL + "api/appIsRenew");
    }

}
