/*
 * Holds one video's url, title and stitle strings, set by the constructor and read back through
 * getters.
 */
package com.elnevio.livecrickettv1;

public class VideoItem {
	
	String title, url, stitle;
	
	/**
	 * Takes url first, then title and stitle, an order unlike the field declaration.
	 */
	public VideoItem(String url, String title, String stitle){
		this.url = url;
		this.title = title;
		this.stitle = stitle;		
	}
	
	public String getUrl(){
		return this.url;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	
	public String getStitle(){
		return this.stitle;
	}

}
