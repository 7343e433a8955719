/*
 * Provides the shared base for navigation screens that list the app's pages as tappable items,
 * each with an icon, a label and an intent to open. A subclass sets its layout, puts a concrete
 * adapter in m_navAdapter and then builds the pages through NavigationBuilder, which calls addPage
 * once per page. addPage appends to the adapter and refreshes the view. Back either resets the
 * experience and returns to the previous screen or finishes and closes the whole app, depending on
 * the app data.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import www.conduit.app.ConduitApp;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.ImageDownloader;
import www.conduit.app.pgplugins.AppManager;

public abstract class BaseAdapterNavActivity extends Activity implements NavigationActivityItf {
    /**
     * Must be assigned by the subclass before any addPage call, since addPage uses it directly.
     */
    protected BaseNavAdapter m_navAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, which subclasses call after super.onCreate; Android
        // throws if a window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current page each time it comes to the front.
        AppManager.setCurrentPage(this);
    }
    
    /**
     * Finds an ImageView by resource name in the current layout and downloads the app's background
     * image into it.
     */
    protected void setBackgroundImage(String bgViewId){
    	ImageView bgView = (ImageView) findViewById(ConduitApp.getId(bgViewId));
    	ImageDownloader.getInstance().download(((ConduitApp)getApplication()).getAppData().getBgImgUrl(), bgView, false);
    }
    
    /**
     * Keeps pages in insertion order, and item ids are simply positions; subclasses supply getView
     * and call buildNavView.
     */
    protected static abstract class BaseNavAdapter extends BaseAdapter{
        protected List<AdapterPageData> m_pages = new LinkedList<AdapterPageData>();
		
		@Override
        public int getCount() {
	        return m_pages.size();
        }

		@Override
        public Object getItem(int position) {
	        return m_pages.get(position);
        }

		@Override
        public long getItemId(int position) {
	        return position;
        }
		
		/**
		 * Fills an inflated item with the page's icon and label and makes the whole item start the
		 * page's intent through the parent's context. Any exception, such as a missing view in the
		 * item layout, is caught and ignored, so the item is left only as far as it was filled.
		 */
		protected void buildNavView(View itemLayout, int position, ViewGroup parent){
			try{
                final Context context = parent.getContext();
	            final AdapterPageData pageData = m_pages.get(position);
	            final Intent intent = pageData.getIntent();
	            ImageView listItemImg = (ImageView) itemLayout.findViewById(ConduitApp.getId("list_item_img"));
	            ImageDownloader.getInstance().download(pageData.getIconUrl(), listItemImg, true);
				TextView listItemText = (TextView) itemLayout.findViewById(ConduitApp.getId("list_item_text"));
				listItemText.setText(pageData.getLabel());
				itemLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						context.startActivity(intent);
					}
				});
			}catch(Exception e){
			}
			
		}
		
		/**
		 * Instances are created only through addPage.
		 */
		protected class AdapterPageData{
			private Intent m_intent;
			private String m_iconUrl;
			private String m_label;
			
			private AdapterPageData(Intent intent, String pageIconUrl, String pageLabel){
				m_intent = intent;
				m_iconUrl = pageIconUrl;
				m_label = pageLabel;
			}
			
			protected Intent getIntent(){
			    return m_intent;
			}
		
			protected String getIconUrl(){
				return m_iconUrl;
			}
		
			protected String getLabel(){
				return m_label;
			}
		}
		
		public void addPage(Intent intent, String pageIconUrl, String pageLabel){
			m_pages.add(new AdapterPageData(intent, pageIconUrl, pageLabel));
		}
	}
    
	/**
	 * Notifies after every append so the list or grid redraws with the new item.
	 */
	@Override
	public void addPage(Intent intent, String pageIconUrl, String pageLabel) {
		m_navAdapter.addPage(intent, pageIconUrl, pageLabel);
	    m_navAdapter.notifyDataSetChanged();
	    
	}
	
	/**
	 * When isRevu is set, it resets the experience through AppManager and lets the default back
	 * behavior finish this screen. Otherwise it finishes and also closes the app.
	 */
	@Override
	public void onBackPressed() {
		if (((ConduitApp)getApplication()).getAppData().isRevu()) {
			AppManager.getInstance().resetExperience();
		    super.onBackPressed();
		} else {
            finish();
            ConduitMainAct.closeApp();
		}
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	    
	/**
	 * Passes every activity result on to the main activity's static handler after the default
	 * handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    ConduitMainAct.onActivityResultStat(requestCode, resultCode, data);
	}
}
