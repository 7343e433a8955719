/*
 * Shows the app's pages as tabs, choosing a top-tab or bottom-tab layout once from the navigation
 * type in the app data. onCreate sets the layout, loads the background image, hands the tab bar to
 * the application object and then gives this activity to NavigationBuilder. Each addPage call
 * builds a tab indicator with a downloaded icon, a label and state backgrounds tinted with the
 * app's main color. In top mode the tabs share one header, and the audio UI is attached only while
 * the activity is resumed.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import www.conduit.app.ConduitApp;
import www.conduit.app.ImageDownloader;
import www.conduit.app.pgplugins.appcreator.AppData;

public class TabNavActivity extends TabActivity implements NavigationActivityItf {

    /**
     * Minimum height, in pixels, given to each tab icon view.
     */
    private static final int MIN_TAB_IMG_HEIGHT = 48;

    /**
     * Set once in onCreate and read by every later method to pick the top or bottom layout, view
     * ids, selected-tab drawable and audio binding.
     */
    private boolean m_isTop = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ConduitApp app = (ConduitApp)getApplication();
        m_isTop = app.getAppData().getNavType() == AppData.NAV_TOP_TAB;
        setContentView(ConduitApp.getLayout(m_isTop ? "top_tabs_layout" : "tabs_layout"));

        ImageView bgView = (ImageView)findViewById(
                ConduitApp.getId(m_isTop ? "top_tabs_background_img" : "tabs_background_img"));
        ImageDownloader.getInstance().download(((ConduitApp) getApplication()).getAppData().getBgImgUrl(), bgView, false);

        // The application object keeps the tab widget so other code can reach the navigation bar.
        app.setNavBar(findViewById(android.R.id.tabs));

        // create the tabs
        new NavigationBuilder(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // attachUI here and detachUI in onPause form a pair, so the audio UI is bound only while
        // this activity is in the foreground.
        if (m_isTop) {
            AudioUIBinder.getInstance().attachUI(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_isTop) {
            AudioUIBinder.getInstance().detachUI(this);
        }
    }

    /**
     * add page without a background structure
     */
    @Override
    public void addPage(Intent newIntent, String pageIconUrl, String pageLabel) {
        TabHost.TabSpec spec = getTabHost().newTabSpec(pageLabel);
        View indicatorView = createTabView(pageLabel, pageIconUrl);
        spec.setIndicator(indicatorView);
        // These extras tell the hosted page not to add its own background or ad, since the tab
        // activity supplies them.
        newIntent.putExtra("putBackground", false);
        newIntent.putExtra("putAd", false);
        if (m_isTop) {
            newIntent.putExtra("addHeader", false);
            ViewGroup headerRootView =
                    (ViewGroup) findViewById(ConduitApp.getId("tob_bar_header_layout"));
            // one header above all the tabs
            if (headerRootView.getChildCount() == 0) {
                // Only the first page added finds the container empty, so the shared header is
                // built once and later tabs reuse it.
                HeaderBuilder.build(this, headerRootView);
            }
            ((ConduitApp) getApplication()).setHeaderLayout(headerRootView);


        }
        spec.setContent(newIntent);
        getTabHost().addTab(spec);
    }

    private View createTabView(String label, String iconUrl) {
        View tabView =
                getLayoutInflater().inflate(ConduitApp.getLayout("tab_view"), null);

        // set label
        TextView labelTextView = (TextView) tabView.findViewById(ConduitApp.getId("tabsText"));
        labelTextView.setText(label);

        // set image
        ImageView iconImageView = (ImageView) tabView.findViewById(ConduitApp.getId("tabsIcon"));
        iconImageView.setMinimumHeight(MIN_TAB_IMG_HEIGHT);
        ImageDownloader.getInstance().download(iconUrl, iconImageView, true);

        // set selector
        StateListDrawable stl = (StateListDrawable) tabView.getBackground();

        int appMainColor = ((ConduitApp)getApplication()).getAppData().getColors().getMainColor();
        GradientDrawable gdTab = (GradientDrawable)getResources().getDrawable(
                ConduitApp.getDrawableResource("tab_bg_unselected"));
        gdTab.setColor(appMainColor);
        // A negative attribute means that state must be absent, so this unselected background
        // applies only when the tab is also neither focused nor pressed.
        stl.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused ,
                -android.R.attr.state_pressed } , gdTab);

        LayerDrawable ld = (LayerDrawable)getResources().getDrawable(
                m_isTop ? ConduitApp.getDrawableResource("top_tab_bg_selected") :
                ConduitApp.getDrawableResource("tab_bg_selected"));
        // Only layer 0 of the selected drawable takes the main color; the other layers keep their
        // resource colors.
        GradientDrawable gdTabBorder = (GradientDrawable)ld.getDrawable(0);
        gdTabBorder.setColor(appMainColor);
        stl.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_focused ,
                -android.R.attr.state_pressed } , ld);

        return tabView;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public LinearLayout getAdContainer() {
        // Returns whichever ad container exists in the layout chosen in onCreate.
        return (LinearLayout)findViewById(
                m_isTop ? ConduitApp.getId("top_tabs_ad_container") :
                        ConduitApp.getId("tabs_ad_container"));
    }
}
