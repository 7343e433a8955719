/*
 * Shows one ad inside a LinearLayout that the host code hands in through setAdContainer, drawn
 * with the activity given to setCurAct; both statics must be set before the first displayAd call.
 * execute sends "displayAd" to displayAd. That method copies the JSON fields into the instance
 * fields, then putAd posts a UI-thread job that clears the container and rebuilds it as either a
 * text row with an arrow or a single image. A click on the container calls back into JavaScript
 * with the stored link and text.
 */
package www.conduit.app.pgplugins;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import www.conduit.app.ConduitApp;
import www.conduit.app.ImageDownloader;

public class Ads extends Plugin {
	/* Ad Constants */
	private static final String DISPLAY_AD = "displayAd";
	/**
	 * These values are compared with the JSON "displayType". A value of 0, or any value other than
	 * 1 or 2, builds no ad views.
	 */
	private static final int DISPLAY_TYPE_NONE = 0;
	private static final int DISPLAY_TYPE_TEXT = 1;
	private static final int DISPLAY_TYPE_IMG = 2;
	/**
	 * Used as a raw LayoutParams height, so the container is 65 pixels tall whatever the screen
	 * density.
	 */
	private static final int AD_HEIGHT = 65;
				
	private static Ads s_instance = null;
	private static Activity s_curAct = null;

	private static LinearLayout s_curAdContainer = null;
	
	/**
	 * The click listener reads these fields when it is clicked, not when it is built, so a click
	 * always reports the most recently parsed ad.
	 */
	private int m_adDisplayType = DISPLAY_TYPE_NONE;
	private String m_adLink;
	private String m_adText;
	private String m_adImgUrl;
		
	public Ads() {
		s_instance = this;
	}
	
	public static Ads getInstance() {
		return s_instance;
	}
	
	@Override
	public PluginResult execute(String action, JSONArray args, String executeCallbackId) {
		try {
			// A missing or non-object first argument throws here and ends in ERROR, the same as an
			// unknown action.
			if (action.equals(DISPLAY_AD)) {
				return displayAd(args.getJSONObject(0));
			}
		}
		catch (Exception e) {
		}
		
		return new PluginResult(Status.ERROR);
	}
	
	
	/**
	 * OK only means the UI job was posted. Failures inside the job are swallowed and never reach
	 * the caller.
	 */
	private PluginResult displayAd(JSONObject adDetails) {
		try {
			
			parseAdInfo(adDetails);
			
			putAd();
			
		} catch (Exception e) {
			return new PluginResult(Status.ERROR);
		}
		
		return new PluginResult(Status.OK); 
		
	}

	private void parseAdInfo(JSONObject displayInfo) throws Exception {
		m_adDisplayType = displayInfo.getInt("displayType");
		m_adLink = displayInfo.getString("link");
		// Reset so that an image ad reports the text "null" on click: String.valueOf(null) gives
		// "null", which is then quoted.
		m_adText = null;
		
		if(m_adDisplayType == DISPLAY_TYPE_TEXT)	//only text ads. text display
			m_adText = displayInfo.getString("text");
		else if(m_adDisplayType == DISPLAY_TYPE_IMG) 
			m_adImgUrl = displayInfo.getString("imageUrl");
	}

	public void putAd() {
		
		if(m_adDisplayType != DISPLAY_TYPE_NONE)
		{
			Runnable takeAd = new Runnable() {
				public void run() {
					
					try {
						
						// Clearing first makes repeated calls replace the ad instead of stacking
						// views.
						s_curAdContainer.removeAllViews();
						
						if(m_adDisplayType == DISPLAY_TYPE_TEXT) {
							TextView adView = new TextView(s_curAct);
							
							adView.setText(m_adText);
							
							// A width of 0 lets the weights decide. With weightSum 1, the text
							// gets 0.9 of the row and the arrow gets 0.1.
							LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
	   					              0, LayoutParams.WRAP_CONTENT,0.9f);
							
							txtParams.gravity = Gravity.CENTER_VERTICAL;
							txtParams.leftMargin = 10;
							adView.setLayoutParams(txtParams);
							
							s_curAdContainer.addView(adView);
											
							ImageView menuView = new ImageView(s_curAct);
							menuView.setImageResource(ConduitApp.getDrawableResource("ad_arrow_right"));
							
							LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
	   					              0, LayoutParams.WRAP_CONTENT,0.1f);
							linParams.gravity = Gravity.CENTER;	
							
							menuView.setLayoutParams(linParams);

							s_curAdContainer.addView(menuView);	
							s_curAdContainer.setWeightSum(1);
							
						} else if(m_adDisplayType == DISPLAY_TYPE_IMG) {

							ImageView adImgView = new ImageView(s_curAct);
							
							ImageDownloader.getInstance().download(m_adImgUrl, adImgView, false);

						    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		   					              LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						    
							layoutParams.gravity = Gravity.CENTER;

							adImgView.setLayoutParams(layoutParams);
							
							s_curAdContainer.addView(adImgView);
						}
						
						// The container gets a fixed height and weight 0, so the parent
						// LinearLayout gives it no share of the extra space.
						LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
   					              LayoutParams.FILL_PARENT, AD_HEIGHT);
						linParams.weight = 0;
						s_curAdContainer.setLayoutParams(linParams);
						s_curAdContainer.setBackgroundResource(ConduitApp.getDrawableResource("ad_bg"));
						((BitmapDrawable)s_curAdContainer.getBackground()).setTileModeX(Shader.TileMode.REPEAT);
						
						s_curAdContainer.setOnClickListener(new View.OnClickListener() {
			    		    private final String JS_FUNC_AD_CLICKED = "AdsController.onAdClick(%s,%s)";
							
							@Override
							public void onClick(View v) {
								// Link and text are passed as quoted JSON strings. For example, a
								// link a"b becomes "a\"b".
								ctx.sendJavascript(String.format(JS_FUNC_AD_CLICKED,
										JSONObject.quote(String.valueOf(m_adLink)),
										JSONObject.quote(String.valueOf(m_adText))));
							}
						});
 
					} catch (Exception e) {
					}
				}
			};
			
			// The views must be touched on the UI thread, and a null s_curAct throws here, so
			// displayAd returns ERROR.
			s_curAct.runOnUiThread(takeAd);
		}

	}
	
	public static void setCurAct(Activity act){
		s_curAct = act;
	}

	public static void setAdContainer(LinearLayout adContainer) {
		s_curAdContainer = adContainer;
	}

}
