/*
 * Holds the AdSense settings and the static ad state that the rest of the game reads, while
 * keeping ads switched off. The public createAdSpec(int, int) runs once, flips its flag and tells
 * the native side through GluJNI that ads are disabled. createAds and createGameViewAds have empty
 * bodies, and setAdState always resets to no ad with zero height. A private builder can assemble
 * an AdSenseSpec from the constants, one random keyword group from the merged keyword list and
 * optional colors.
 */
package com.nordanix.android;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdSenseSpec.AdFormat;
import com.google.ads.GoogleAdView;

public class GluAds {
	
	public static final boolean ADS__ENABLED						= false;
	
	private static final String	ADS__GOOGLE__CLIENT_ID				= "YOUR_ADSENSE_CLIENT_ID";
	private static final String ADS__GOOGLE__COMPANY				= "Example Studio";
	/**
	 * Each entry is one comma-separated keyword group with plus signs for spaces; a spec receives
	 * a single group, not the whole list.
	 */
	private static final String[] ADS__GOOGLE__KEYWORDS				= 
		{
			"mixed+martial+arts,boxing,fighting+games", 
			"android+market,android+games,free+games", 
			"social+games,gaming,top+free", 
			"nexus+one,droid,android,Motorola+droid",
			"Boxing+games,fight+night,title+fight,MMA",
			"arcade+games,action+games,free+games,mike+Tyson,punchout",
			"uppercut,haymaker,punch,hook,bodyshot,jab",
			"UFC,ultimate+fighting,championship",
			"knockout,KO,ring,champ",
			"bout,pugilist,slugfest,champ"
		};
	
	private static final String ADS__GOOGLE__CHANNEL				= "YOUR_ADSENSE_CHANNEL";
	
	/**
	 * Colors are six-digit hex strings without a leading hash; small ads use the same value for
	 * border and background, so the border blends in.
	 */
	private static final String ADS__GOOGLE__COLOR__SMALL_BORDER	= "ddbb55";
	private static final String ADS__GOOGLE__COLOR__SMALL_BACKGROUND= "ddbb55";
	private static final String ADS__GOOGLE__COLOR__SMALL_TEXT		= "333333";
	private static final String ADS__GOOGLE__COLOR__SMALL_LINK		= "000000";
	private static final String ADS__GOOGLE__COLOR__SMALL_URL		= "666666";
	
	private static final String ADS__GOOGLE__COLOR__LARGE_BORDER	= "cccccc";
	private static final String ADS__GOOGLE__COLOR__LARGE_BACKGROUND= "000000";
	private static final String ADS__GOOGLE__COLOR__LARGE_TEXT		= "ece284";
	private static final String ADS__GOOGLE__COLOR__LARGE_LINK		= "ffffff";
	private static final String ADS__GOOGLE__COLOR__LARGE_URL		= "999999";
	
	private static final boolean ADS__GOOGLE__TESTING				= true;
	private static final String ADS__GOOGLE__APP					= "Super KO Boxing 2";
	
	/**
	 * Base groups followed by the game's own groups from GameLet; stays null until
	 * initializeGameSpecificKeywords runs.
	 */
	private static String[] sm_gameSpecificKeywords					= null;
	
	private static void initializeGameSpecificKeywords() {
		final String[] customKeywords					= GameLet.ADS_GAME_SPECIFIC_KEYWORDS;
		// Example: the 10 base groups plus 3 custom ones give 13 slots, with the custom groups at
		// indices 10 through 12.
		sm_gameSpecificKeywords							= 
			new String[ADS__GOOGLE__KEYWORDS.length + customKeywords.length];
		for (int i = 0; i < ADS__GOOGLE__KEYWORDS.length; ++i) {
			sm_gameSpecificKeywords[i]					= ADS__GOOGLE__KEYWORDS[i];
		}
		for (int i = 0; i < customKeywords.length; ++i) {
			sm_gameSpecificKeywords[ADS__GOOGLE__KEYWORDS.length + i]	= customKeywords[i];
		}
	}
	
	public static AdSenseSpec m_adLarge								= null;
	public static AdSenseSpec m_adSmall								= null;
	public static GoogleAdView m_adViewLarge						= null;
	public static GoogleAdView m_adViewSmall						= null;
	public static GoogleAdView m_gameAdViewLarge					= null;
	public static GoogleAdView m_gameAdViewSmall					= null;
	
	/**
	 * Starts at -1, outside the ADSTATE_ values, so it matches no state until setAdState sets it
	 * to 0.
	 */
	public static int m_currentAdState								= -1;
	public static int m_adHeight									= 0;
	public static int m_fullScreenWidth								= 1;
	public static int m_fullScreenHeight							= 1;
	
	public static final int ADSTATE_NONE							= 0;
	public static final int ADSTATE_INIT							= 1;
	public static final int ADSTATE_AD_SMALL						= 2;
	public static final int ADSTATE_AD_LARGE						= 3;
	
	// create the ad specification needed for an AdView
	private static AdSenseSpec createAdSpec(final AdFormat adFormat, final String colorBorder, final String colorBackground, 
							  		 final String colorText, final String colorLink, final String colorUrl) {
		AdSenseSpec adSpec = new AdSenseSpec(ADS__GOOGLE__CLIENT_ID)
	      .setCompanyName(ADS__GOOGLE__COMPANY)
	      .setAppName(ADS__GOOGLE__APP)
	      .setAdFormat(adFormat)
	      .setChannel(ADS__GOOGLE__CHANNEL)
	      .setKeywords(sm_gameSpecificKeywords[GluUtil.getRandomInt(sm_gameSpecificKeywords.length)])
	      .setAdTestEnabled(false);
	    // A null color argument skips its setter, leaving that color as the library's default on
	    // the spec.
	    if (colorBorder != null) {
	    	adSpec.setColorBorder(colorBorder);
	    }
	    if (colorBackground != null) {	    	
	    	adSpec.setColorBackground(colorBackground);
	    }
	    if (colorLink != null) {	    	
	    	adSpec.setColorLink(colorLink);
	    }
	    if (colorText != null) {   	
	    	adSpec.setColorText(colorText);
	    }
	    if (colorUrl != null) {	    	
	    	adSpec.setColorUrl(colorUrl);
	    }
	    
	    return adSpec;
	}
	
	/**
	 * Makes createAdSpec(int, int) act only on its first call; later calls return at once.
	 */
	private static boolean adSpecCreated						= false;
	public static void createAdSpec(final int screenWidth, final int screenHeight) {
		if (adSpecCreated) {
			return;
		}
		adSpecCreated									= true;
		
		// ads are disabled in this build
		GluJNI.setAdEnabled(0);
	}
	
	public static void createAds(final int screenWidth, final int screenHeight) {
	}
	
	public static void createGameViewAds() {
	}

	/**
	 * newState is ignored: every call leaves the state at ADSTATE_NONE with no height reserved, so
	 * anything sizing its layout from m_adHeight gets zero.
	 */
	public static void setAdState(final int newState) {		
		m_currentAdState									= 0;
		m_adHeight											= 0;
	}
}
