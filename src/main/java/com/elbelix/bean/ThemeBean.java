/*
 * Holds the theme description that XStream reads from a theme element, then regroups its language
 * and version strings into maps keyed by Constans keys. Callers must run convert after parsing,
 * because themeNames, themeDesc and mVersions stay null until then.
 */
package com.elbelix.bean;

import com.elbelix.common.Constans;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.HashMap;
import java.util.List;

/**
@Description: assets/theme.xml 中的主题信息
 */
@XStreamAlias("theme")
public class ThemeBean {
	private String nameCn;
	private String nameEn;
	private String descCn;
	private String descEn;
	private String lockscreenVersion;
	private String themeVersion;

	// 预览图在 assets 中的路径
	@XStreamImplicit(itemFieldName = "preview")
	public List<String> previews;

	/**
	 * Being transient keeps XStream from reading or writing these maps, so only convert fills
	 * them.
	 */
	public transient HashMap<String, String> themeNames;
	public transient HashMap<String, String> themeDesc;
	public transient HashMap<String, String> mVersions;

	/**
	 * 把读到的内容按语言和版本名放入 themeNames、themeDesc、mVersions
	 */
	public void convert() {
		// Each call builds new maps; a field absent from the XML is stored as a null entry under
		// its key.
		themeNames = new HashMap<String, String>();
		themeNames.put(Constans.KEY_CN, nameCn);
		themeNames.put(Constans.KEY_EN, nameEn);
		themeDesc = new HashMap<String, String>();
		themeDesc.put(Constans.KEY_CN, descCn);
		themeDesc.put(Constans.KEY_EN, descEn);
		mVersions = new HashMap<String, String>();
		mVersions.put(Constans.LOCK_VERSION, lockscreenVersion);
		mVersions.put(Constans.THEME_VERSION, themeVersion);
	}
}
