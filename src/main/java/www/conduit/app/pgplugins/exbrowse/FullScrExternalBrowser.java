package www.conduit.app.pgplugins.exbrowse;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Window;

/**
 * Full screen external browser without a title bar
 */
public class FullScrExternalBrowser extends BaseExternalBrowser
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	    
		// Window features must be requested before setContentView, which init calls, or Android
		// throws. So this line must stay ahead of init.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRectangle(Rect rect)
	{
		//Does nothing
	}
}
