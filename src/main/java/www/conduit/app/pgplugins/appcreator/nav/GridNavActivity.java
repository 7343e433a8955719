/*
 * Shows the app's pages as a grid of icon-and-label tiles under the shared header and over the app
 * background, and attaches the mini audio player while the screen is in front. onCreate sets the
 * content view before the header, adapter and NavigationBuilder because each one looks up views in
 * it. The adapter is also set before NavigationBuilder adds any pages.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import www.conduit.app.ConduitApp;

public class GridNavActivity extends BaseAdapterNavActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ConduitApp.getLayout("grid_layout"));
        
        setBackgroundImage("grid_background_img");
        
        HeaderBuilder.build(this, (ViewGroup)findViewById(ConduitApp.getId("grid_header_layout")));
        
        m_navAdapter = new GridNavAdapter();
        GridView gridView = (GridView) findViewById(ConduitApp.getId("grid_view"));
        gridView.setAdapter(m_navAdapter);
        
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


	private class GridNavAdapter extends BaseNavAdapter{
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflates a fresh tile for every position and ignores convertView, so no tile is
	        // recycled; the null parent means the layout's root layout parameters are not applied.
	        LinearLayout gridItemLayout = (LinearLayout)getLayoutInflater().inflate(ConduitApp.getLayout("grid_item_view"), null);
			buildNavView(gridItemLayout, position, parent);
	        return gridItemLayout;
		}    
	}


    @Override
    public LinearLayout getAdContainer() {
	    return (LinearLayout) findViewById(ConduitApp.getId("grid_ad_container"));
    }
}
