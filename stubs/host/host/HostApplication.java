/*
 * Host stand-in for the device: the Application that Robolectric starts (application= in
 * robolectric.properties). It installs the device's Android Keystore stand-in before the app runs.
 */
package host;

import android.app.Application;

import java.security.Security;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }
}
