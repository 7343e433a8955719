/*
 * Fills a header into the given container: it inflates the header layout there, shows either a
 * fixed-size text label or a downloaded icon depending on the app data, and paints the header
 * background with the app's main color.
 */
package www.conduit.app.pgplugins.appcreator.nav;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import www.conduit.app.ConduitApp;
import www.conduit.app.ImageDownloader;
import www.conduit.app.pgplugins.appcreator.AppData;

public class HeaderBuilder {
	
	/**
	 * Treated as scale-independent pixels, which setTextSize(float) uses.
	 */
	private static final float HEADER_TEXT_SIZE = 20f;
	
	public static void build(Activity activity, ViewGroup rootView){
		
		ConduitApp app = (ConduitApp)activity.getApplication();
		AppData appData = app.getAppData();
		
		//set header
		activity.getLayoutInflater().inflate(ConduitApp.getLayout("header"), rootView);
        if(appData.getHeaderIsLabel()){
        	TextView headerLabel = (TextView)activity.findViewById(ConduitApp.getId("header_text"));
        	headerLabel.setText(appData.getHeaderLabel());
        	headerLabel.setTextSize(HEADER_TEXT_SIZE);
        }else{
        	ImageView headerIcon = (ImageView) activity.findViewById(ConduitApp.getId("header_img"));
            ImageDownloader.getInstance().download(appData.getHeaderIconUrl(), headerIcon, false);
        }
        
        //set header background color
		ViewGroup headerLayout = (ViewGroup)activity.findViewById(ConduitApp.getId("header_layout"));
        headerLayout.setBackgroundColor(appData.getColors().getMainColor());
		
	}
	
}
