/*
 * Shows the app's pages as a vertical list of icon-and-label rows under the shared header and over
 * the app background, and attaches the mini audio player while the screen is in front. onCreate
 * sets the content view first, then the header, the adapter and finally NavigationBuilder, which
 * adds pages to that adapter.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import www.conduit.app.ConduitApp;

public class ListNavActivity extends BaseAdapterNavActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ConduitApp.getLayout("list_layout"));     
        
        setBackgroundImage("list_background_img");
        
        HeaderBuilder.build(this, (ViewGroup)findViewById(ConduitApp.getId("list_header_layout")));
        
        m_navAdapter = new ListNavAdapter();
        ListView listView = (ListView) findViewById(ConduitApp.getId("list_view"));
        listView.setAdapter(m_navAdapter);
        
        new NavigationBuilder(this);
    }    
    
	@Override
	protected void onResume() {
	    super.onResume();
	    // Attaching on resume and detaching on pause means only the screen in front holds the
	    // player views and the service binding.
	    AudioUIBinder.getInstance().attachUI(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    AudioUIBinder.getInstance().detachUI(this);
	}	
	
	private class ListNavAdapter extends BaseNavAdapter{

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflates a new row for every position and ignores convertView, so rows are never
	        // recycled; with a null parent, the row layout's root parameters are not applied.
	        LinearLayout listItemLayout = (LinearLayout)getLayoutInflater().inflate(ConduitApp.getLayout("list_item_view"), null);

			buildNavView(listItemLayout, position, parent);
			
	        return listItemLayout;
		}
    
	}


    @Override
    public LinearLayout getAdContainer() {
	    return (LinearLayout) findViewById(ConduitApp.getId("list_ad_container"));
    }
}
