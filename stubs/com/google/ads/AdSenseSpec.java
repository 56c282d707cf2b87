package com.google.ads;

import java.util.Hashtable;

/**
 * STAND-IN for the ads SDK's ad specification, which no registry serves: it keeps the values set
 * on it. Ads are off in this build.
 */
public class AdSenseSpec {

    public enum AdFormat { }

    private final Hashtable<String, Object> m_values = new Hashtable<String, Object>();

    public AdSenseSpec(String clientId) {
        m_values.put("clientId", clientId);
    }

    private AdSenseSpec set(String name, Object value) {
        m_values.put(name, value);
        return this;
    }

    public AdSenseSpec setCompanyName(String name)       { return set("companyName", name); }
    public AdSenseSpec setAppName(String name)           { return set("appName", name); }
    public AdSenseSpec setAdFormat(AdFormat format)      { return set("adFormat", format); }
    public AdSenseSpec setChannel(String channel)        { return set("channel", channel); }
    public AdSenseSpec setKeywords(String keywords)      { return set("keywords", keywords); }
    public AdSenseSpec setAdTestEnabled(boolean enabled) { return set("adTestEnabled", enabled); }
    public AdSenseSpec setColorBorder(String color)      { return set("colorBorder", color); }
    public AdSenseSpec setColorBackground(String color)  { return set("colorBackground", color); }
    public AdSenseSpec setColorLink(String color)        { return set("colorLink", color); }
    public AdSenseSpec setColorText(String color)        { return set("colorText", color); }
    public AdSenseSpec setColorUrl(String color)         { return set("colorUrl", color); }
}
