/*
 * Holds the display data of one menu entry as a Serializable, cloneable bean that Jackson can map
 * to and from JSON. The fields title, subtitle, icon code, event type and content, sort order and
 * city id come from JSON. Two more fields, header id and checked flag, are kept out of JSON and
 * serve only in memory. The Context constructor stamps the entry with the city id from CityUtils.
 * compare matches entries on three fields, clone makes a shallow copy, and getIconResId turns the
 * icon code into a drawable resource id.
 */
package com.neusoft.gopaylz.home.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neusoft.gopaylz.R;
import com.neusoft.gopaylz.base.utils.StrUtil;
import com.neusoft.gopaylz.city.utils.CityUtils;

import java.io.Serializable;

public class MainEntryModel implements Serializable, Cloneable {

	/**
	 * Fixed so that serialized instances still read back; changing it makes older serialized data
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1239367483949873457L;

	private String id;
	private String title;
	private String subtitle;
	private String icon;
	private String domains;
	private String eventContent;
	private String eventType;
	private int orders;
	/**
	 * Stays null when the no-arg constructor or JSON leaves it unset; only the Context constructor
	 * fills it on creation.
	 */
	private Long cityId;

	/**
	 * Kept out of JSON, so an entry read from JSON always starts at 0, but it is not transient and
	 * still takes part in Java serialization.
	 */
	@JsonIgnore
	private long headerId;

	/**
	 * Kept out of JSON like headerId, so a freshly mapped entry is always unchecked.
	 */
	@JsonIgnore
	private boolean checked = false;

	/**
	 * Lets Jackson build an empty instance before calling the setters; every reference field, id
	 * and cityId included, starts null.
	 */
	public MainEntryModel() {
		super();
	}

	/**
	 * The id is not set here and stays null until setId is called; the context is used only to
	 * look up the city id.
	 */
	public MainEntryModel(Context context, String title, String subtitle, String icon,
			String domains, String eventContent, String eventType, int orders) {
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.domains = domains;
		this.eventContent = eventContent;
		this.eventType = eventType;
		this.orders = orders;
		this.cityId = Long.valueOf(CityUtils.getCityId(context));
	}

	/**
	 * Matches on title, icon and eventContent only, so entries that differ only in id, subtitle,
	 * orders or city still count as equal. This throws NullPointerException if model is null or if
	 * any of those three fields is null on this object, while null fields on model simply give
	 * false.
	 */
	public boolean compare(MainEntryModel model) {
		if (this.title.equals(model.getTitle()) &&
				this.icon.equals(model.getIcon()) &&
				this.eventContent.equals(model.getEventContent())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object clone() {
		MainEntryModel o = null;
		try {
			o = (MainEntryModel) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * The early return keeps any value that StrUtil.isEmpty flags out of the switch; a switch on a
	 * null String would throw NullPointerException. Matching is on the exact string, so "101"
	 * gives ico_homemenu_101, while "105", "07" or " 7" fall through to the default icon.
	 */
	public int getIconResId() {
		int resId = R.drawable.ico_homemenu_default;
		if (StrUtil.isEmpty(this.icon)) {
			return resId;
		}
		switch (this.icon) {
			// "0" is the only code that maps to the "more" icon rather than a numbered one.
			case "0": resId = R.drawable.ico_homemenu_more; break;

			case "1": resId = R.drawable.ico_homemenu_001; break;
			case "2": resId = R.drawable.ico_homemenu_002; break;
			case "3": resId = R.drawable.ico_homemenu_003; break;
			case "4": resId = R.drawable.ico_homemenu_004; break;
			case "5": resId = R.drawable.ico_homemenu_005; break;
			case "6": resId = R.drawable.ico_homemenu_006; break;
			case "7": resId = R.drawable.ico_homemenu_007; break;
			case "8": resId = R.drawable.ico_homemenu_008; break;
			case "9": resId = R.drawable.ico_homemenu_009; break;

			case "70": resId = R.drawable.ico_homemenu_070; break;
			case "71": resId = R.drawable.ico_homemenu_071; break;
			case "72": resId = R.drawable.ico_homemenu_072; break;

			case "80": resId = R.drawable.ico_homemenu_080; break;
			case "81": resId = R.drawable.ico_homemenu_081; break;
			case "82": resId = R.drawable.ico_homemenu_082; break;

			case "100": resId = R.drawable.ico_homemenu_100; break;
			case "101": resId = R.drawable.ico_homemenu_101; break;
			case "102": resId = R.drawable.ico_homemenu_102; break;
			case "103": resId = R.drawable.ico_homemenu_103; break;
			case "104": resId = R.drawable.ico_homemenu_104; break;
			case "106": resId = R.drawable.ico_homemenu_106; break;
			case "107": resId = R.drawable.ico_homemenu_107; break;
			case "108": resId = R.drawable.ico_homemenu_108; break;

			case "120": resId = R.drawable.ico_homemenu_120; break;
			case "121": resId = R.drawable.ico_homemenu_121; break;
			case "122": resId = R.drawable.ico_homemenu_122; break;
			case "123": resId = R.drawable.ico_homemenu_123; break;
			case "124": resId = R.drawable.ico_homemenu_124; break;
			case "125": resId = R.drawable.ico_homemenu_125; break;
			case "126": resId = R.drawable.ico_homemenu_126; break;
			case "127": resId = R.drawable.ico_homemenu_127; break;
			case "128": resId = R.drawable.ico_homemenu_128; break;
			case "129": resId = R.drawable.ico_homemenu_129; break;

			case "130": resId = R.drawable.ico_homemenu_130; break;
			case "131": resId = R.drawable.ico_homemenu_131; break;

			case "140": resId = R.drawable.ico_homemenu_140; break;
			case "141": resId = R.drawable.ico_homemenu_141; break;
			case "142": resId = R.drawable.ico_homemenu_142; break;
			case "143": resId = R.drawable.ico_homemenu_143; break;
			case "144": resId = R.drawable.ico_homemenu_144; break;
			case "145": resId = R.drawable.ico_homemenu_145; break;
			case "146": resId = R.drawable.ico_homemenu_146; break;
			case "147": resId = R.drawable.ico_homemenu_147; break;
			case "148": resId = R.drawable.ico_homemenu_148; break;
			case "149": resId = R.drawable.ico_homemenu_149; break;

			case "150": resId = R.drawable.ico_homemenu_150; break;
			case "151": resId = R.drawable.ico_homemenu_151; break;

			case "160": resId = R.drawable.ico_homemenu_160; break;
			case "161": resId = R.drawable.ico_homemenu_161; break;
			case "162": resId = R.drawable.ico_homemenu_162; break;
			case "163": resId = R.drawable.ico_homemenu_163; break;
			case "164": resId = R.drawable.ico_homemenu_164; break;
			case "165": resId = R.drawable.ico_homemenu_165; break;
			case "166": resId = R.drawable.ico_homemenu_166; break;
			case "167": resId = R.drawable.ico_homemenu_167; break;
			case "168": resId = R.drawable.ico_homemenu_168; break;
			case "169": resId = R.drawable.ico_homemenu_169; break;

			case "170": resId = R.drawable.ico_homemenu_170; break;
			case "171": resId = R.drawable.ico_homemenu_171; break;

			case "174": resId = R.drawable.ico_homemenu_174; break;

			case "180": resId = R.drawable.ico_homemenu_180; break;
			case "181": resId = R.drawable.ico_homemenu_181; break;
			case "182": resId = R.drawable.ico_homemenu_182; break;
			case "183": resId = R.drawable.ico_homemenu_183; break;

			case "185": resId = R.drawable.ico_homemenu_185; break;
			case "186": resId = R.drawable.ico_homemenu_186; break;
			case "187": resId = R.drawable.ico_homemenu_187; break;

			// Gives the same result as the default branch, so 999 and any unlisted code look
			// identical.
			case "999": resId = R.drawable.ico_homemenu_default; break;

			// Codes from 1000 upward select the homeentry pictures and icons instead of the
			// numbered homemenu set.
			case "1000": resId = R.drawable.pic_homeentry_sbfw; break;
			case "1001": resId = R.drawable.pic_homeentry_jycy; break;

			case "1002": resId = R.drawable.ico_homeentry_tzgg; break;
			case "1003": resId = R.drawable.ico_homeentry_xwdt; break;

			case "1004": resId = R.drawable.ico_homeentry_zckj; break;
			case "1005": resId = R.drawable.ico_homeentry_bszn; break;
			case "1006": resId = R.drawable.ico_homeentry_zhencfg; break;
			case "1007": resId = R.drawable.ico_homeentry_minsrd; break;

			case "1008": resId = R.drawable.ico_homeentry_search; break;
			case "1009": resId = R.drawable.ico_homeentry_fwrx; break;
			default: resId = R.drawable.ico_homemenu_default; break;
		}
		return resId;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }

	public String getDomains() { return domains; }
	public void setDomains(String domains) { this.domains = domains; }

	public String getEventContent() { return eventContent; }
	public void setEventContent(String eventContent) { this.eventContent = eventContent; }

	public String getEventType() { return eventType; }
	public void setEventType(String eventType) { this.eventType = eventType; }

	public int getOrders() { return orders; }
	public void setOrders(int orders) { this.orders = orders; }

	/**
	 * Can return null, as described for the field, so callers that unbox it need a check first.
	 */
	public Long getCityId() { return cityId; }
	public void setCityId(Long cityId) { this.cityId = cityId; }

	/**
	 * Only as reliable as in-memory state, since JSON mapping never fills it.
	 */
	public long getHeaderId() { return headerId; }
	public void setHeaderId(long headerId) { this.headerId = headerId; }

	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
