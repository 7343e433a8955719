/*
 * Shows the shared browser activity as a window with an optional position and size. onCreate runs
 * the shared setup, then reads an optional int array from the launching intent. With the array,
 * the window is placed by its values; without it, the window fills its parent. setRectangle can
 * later move and resize the window from a Rect.
 */
package www.conduit.app.pgplugins.exbrowse;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * External browser shown in a window with optional position and size
 */
public class ModalExternalBrowser extends BaseExternalBrowser
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();

		Window win = getWindow();
		// Order is x, y, width, height; e.g. {10, 20, 300, 400} puts the window at (10, 20) with
		// size 300 by 400.
		int[] dimentions = getIntent().getIntArrayExtra("dimentions");
		if (null != dimentions)
		{
		WindowManager.LayoutParams params = win.getAttributes();
		params.x = dimentions[0];
		params.y = dimentions[1];
		params.width = dimentions[2];
		params.height = dimentions[3];
		//This sets the window to Top Left corner
		params.gravity = Gravity.LEFT | Gravity.TOP;
		win.setAttributes(params);
		}
		
		if (null == dimentions)
		{
			win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void setRectangle(final Rect rect)
	{
		// Window attributes are changed on the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						Window win = getWindow();
						WindowManager.LayoutParams params = win.getAttributes();
						params.x = rect.left;
						params.y = rect.top;
						// e.g. Rect(10, 20, 110, 220) gives x 10, y 20, width 100 and height 200.
						params.width = rect.width();
						params.height = rect.height();
						win.setAttributes(params);
					}
				});
	}

}
