/*
 * Lets NavigationBuilder add pages, place an ad and reach the activity without depending on any
 * concrete screen.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

public interface NavigationActivityItf {
	public void addPage(Intent intent, String pageIconUrl, String pageLabel);
    public LinearLayout getAdContainer();
    public Activity getActivity();
}
