// Stand-in for ShareSDK's OnekeyShare: keeps what is to be shared; show() opens nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public String title;
	public String titleUrl;
	public String text;
	public String url;
	public String comment;
	public String site;
	public String siteUrl;
	public boolean dialogMode;
	public Context shownIn;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void show(Context context) {
		shownIn = context;
	}
}
