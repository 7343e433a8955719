/*
 * Turns the app's JSON description into values that are only read afterwards: header text or icon,
 * navigation type, app mode, background image, colors and an array of pages. Two nested classes
 * parse the colors object and each page object. Everything is parsed once in the constructor and
 * read through getters. Launch code picks an activity from the navigation type, and each page
 * activity reads its page by index.
 */
package www.conduit.app.pgplugins.appcreator;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppData
{
	/*------------------------------------------------------------------------------
	 *
	 * consts
	 * 
	 *------------------------------------------------------------------------------
	 */
  	private static final String KEY_APP_MODE 				= "app_mode";
  	private static final String KEY_COLORS 					= "colors";
  	private static final String KEY_PAGES 					= "pages";
  	private static final String KEY_BACKGROUND_IMAGE_URL 	= "background_image_url";
  	private static final String KEY_HEADER_LABEL 			= "label";
  	private static final String KEY_HEADER_ICON 			= "icon";
  	private static final String KEY_LAYOUT_TYPE 			= "layoutType";
  	private static final String KEY_ACTIVITY_TEXT 			= "activityText";
  	
  	/**
  	 * An app_mode equal to this value is the mode that isRevu reports.
  	 */
  	private static final int EXPIRIENCE_MODE				= 1;
  	
  	/**
  	 * These are the values of layoutType. A missing layoutType reads as 0, so tab navigation is
  	 * the default.
  	 */
  	public static final int NAV_TAB							= 0;
  	public static final int NAV_TOP_TAB						= 1;
  	public static final int NAV_LIST						= 2;
  	public static final int NAV_GRID						= 3;
	

  	/*------------------------------------------------------------------------------
  	 *
  	 * AppColors 
  	 * 
  	 *------------------------------------------------------------------------------
  	 */
	public static class AppColors
	{
		/*------------------------------------------------------------------------------
		 *
		 * consts
		 * 
		 *------------------------------------------------------------------------------
		 */	
		private static final String KEY_MAIN_COLOR 			= "buttons";
		private static final String KEY_BACKGROUND_COLOR 	= "background";
		
		/*------------------------------------------------------------------------------
		 *
		 * member variables
		 * 
		 *------------------------------------------------------------------------------
		 */
		private int m_mainColor;
		private int m_bgColor;
		/**
		 * Alpha of the background color, from 0 to 255. For example, parseColor on "#80FF0000"
		 * yields alpha 0x80, which is 128.
		 */
		private int m_bgColorAlpha;
		
		/*------------------------------------------------------------------------------
		 *
		 * C'tor
		 * 
		 *------------------------------------------------------------------------------
		 */
		public AppColors(JSONObject colors)
		{
			// a missing or malformed color stays transparent, and leaves the other one
			try
			{
				// If colors is null because the key is absent from the app data, getString throws
				// here and both colors stay 0.
				m_mainColor = Color.parseColor(colors.getString(KEY_MAIN_COLOR));
			}
			catch (Exception e)
			{
			}
			try
			{
				m_bgColor = Color.parseColor(colors.getString(KEY_BACKGROUND_COLOR));
			}
			catch (Exception e)
			{
			}
			// This is taken after parsing, so a failed background parse gives alpha 0.
			m_bgColorAlpha = Color.alpha(m_bgColor);
		}
		
		/*------------------------------------------------------------------------------
		 *
		 * getters
		 * 
		 *------------------------------------------------------------------------------
		 */
		public int getMainColor()
		{
			return m_mainColor;
		}
		
		public int getBgColor()
		{
			return m_bgColor;
		}
		
		public int getBgColorAlpha()
		{
			return m_bgColorAlpha;
		}
	}
	
	/*------------------------------------------------------------------------------
	 *
	 * PageData
	 * 
	 *------------------------------------------------------------------------------
	 */
	public static class PageData
	{
		/*------------------------------------------------------------------------------
		 *
		 * consts
		 * 
		 *------------------------------------------------------------------------------
		 */
		private static final String KEY_PAGE_FOLDER_OR_URL 	= "pageFolder";
		private static final String KEY_PAGE_ICON 			= "icon";
		private static final String KEY_PAGE_LABEL 			= "label";
		private static final String KEY_PAGE_ID 			= "pageId";
		
		/*------------------------------------------------------------------------------
		 *
		 * member variables
		 * 
		 *------------------------------------------------------------------------------
		 */
		private String m_url;
		private String m_iconUrl;
		private String m_label;
		private String m_id;
		
		/*------------------------------------------------------------------------------
		 *
		 * C'tor
		 * 
		 *------------------------------------------------------------------------------
		 */
		public PageData(JSONObject pageDataObj)
		{
			// A missing key gives an empty string here rather than null. The folder value is
			// either a remote http or https address or a folder name under the local pages
			// directory, and the page activity decides which by its prefix.
			m_url = pageDataObj.optString(KEY_PAGE_FOLDER_OR_URL);
			m_id = pageDataObj.optString(KEY_PAGE_ID);
			m_iconUrl = pageDataObj.optString(KEY_PAGE_ICON);
			m_label = pageDataObj.optString(KEY_PAGE_LABEL);
		}
		
		/*------------------------------------------------------------------------------
		 *
		 * getters
		 * 
		 *------------------------------------------------------------------------------
		 */
		public String getUrl()
		{
			return m_url;
		}
		
		public String getId()
		{
			return m_id;
		}
		
		public String getIconUrl()
		{
			return m_iconUrl;
		}
		
		public String getLabel()
		{
			return m_label;
		}
	}
	
	/*------------------------------------------------------------------------------
	 *
	 * member variables
	 * 
	 *------------------------------------------------------------------------------
	 */
	private AppColors m_appColors;
	/**
	 * Stays null when the pages key is missing or not an array. If an element is not an object,
	 * that slot and all later slots stay null.
	 */
	private PageData[] m_pages;
	private String m_bgImgUrl;
	private String m_headerLabel;
	private String m_headerIconUrl;
	/**
	 * True whenever a label key exists, even if an icon is also given.
	 */
	private boolean m_headerIsLabel;
	private int m_navigationType;
	private int m_appMode;
	private String m_activityText;
	
	/*------------------------------------------------------------------------------
	 *
	 * C'tor
	 * 
	 *------------------------------------------------------------------------------
	 */
	public AppData(JSONObject appDataObj)
	{
		// Any exception ends parsing silently. Fields set before it keep their values and the rest
		// keep Java defaults, so a null argument leaves colors and pages null.
		try
		{
			// optInt gives 0 for a missing key, so the mode defaults to 0, which is not the mode
			// isRevu tests for.
			m_appMode = appDataObj.optInt(KEY_APP_MODE);
			m_activityText = appDataObj.optString(KEY_ACTIVITY_TEXT);
			m_headerIsLabel = appDataObj.has(KEY_HEADER_LABEL);
			// The label wins: when both label and icon are present only the label is read. With
			// neither present, both stay null.
			if (m_headerIsLabel)
			{
				m_headerLabel = appDataObj.getString(KEY_HEADER_LABEL);
			}
			else if (appDataObj.has(KEY_HEADER_ICON))
			{
				m_headerIconUrl = appDataObj.getString(KEY_HEADER_ICON);
			}

			// Navigation type
			m_navigationType = appDataObj.optInt(KEY_LAYOUT_TYPE);

			// Background image URL
			m_bgImgUrl = appDataObj.optString(KEY_BACKGROUND_IMAGE_URL);

			// Colors
			m_appColors = new AppColors(appDataObj.optJSONObject(KEY_COLORS));

			// Pages
			JSONArray pages = appDataObj.getJSONArray(KEY_PAGES);
			int length = pages.length();
			// Pages keep their JSON order, because the page activity looks a page up by this
			// index.
			m_pages = new PageData[length];
			for (int i = 0; i < length; ++i)
			{
				m_pages[i] = new PageData(pages.getJSONObject(i));
			}
		}
		catch (Exception e)
		{
		}
	}

	/*------------------------------------------------------------------------------
	 *
	 * getters
	 * 
	 *------------------------------------------------------------------------------
	 */
	public AppColors getColors()
	{
		return m_appColors;
	}
	
	public int getAppMode()
	{
		return m_appMode;
	}
	
	public boolean isRevu()
	{
		return getAppMode() == EXPIRIENCE_MODE;
	}
	
	public PageData[] getPages()
	{
		return m_pages;
	}

	public String getBgImgUrl()
	{
		return m_bgImgUrl;
	}
	
	public boolean getPageCheckRevu()
	{
		// True for both tab layouts, 0 and 1. The page activity uses this to decide whether a back
		// press resets or closes the app instead of simply stepping back.
		return getNavType() == AppData.NAV_TAB || getNavType() == AppData.NAV_TOP_TAB;
	}
	
	public boolean getHeaderIsLabel()
	{
		return m_headerIsLabel;
	}
	
	public CharSequence getHeaderLabel()
	{
		return m_headerLabel;
	}
	
	public String getHeaderIconUrl()
	{
		return m_headerIconUrl;
	}
	
	public int getNavType()
	{
		return m_navigationType;
	}

	public String getActivityText()
	{
		return m_activityText;
	}
}
