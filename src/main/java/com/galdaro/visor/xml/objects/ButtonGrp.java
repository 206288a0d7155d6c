/*
 * Groups buttons into one page item whose default region runs from 0 to 900 on both axes. Buttons
 * are kept in the order they are added. The articles of all buttons are merged lazily into one
 * de-duplicated array, and their ids into a second array, both cached in inherited fields. The two
 * callbacks walk the group's child page items, treating each as a Button, and act on every child
 * except the target.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ButtonGrp extends PageItem {
	private static final long serialVersionUID = -831059858787090285L;

	/**
	 * Defaults to "1"; the setter ignores null or empty input, so this value never becomes empty.
	 */
	private String mAllowselfdeactivate = "1";
	private String mDefault;
	private List<Button> mListButton = new ArrayList<Button>();
	private Integer id;

	
	public ButtonGrp(){
		setRegion(0, 0, 900, 900);
	}
	
	@Override
	public Integer getId() {
		// An unset id is reported as 0.
		return (id != null)?id:0;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	
	public String getDefault() {
		return this.mDefault;
	}
	public void setDefault(String pDefault) {
		this.mDefault = pDefault;
	}
	public String getAllowselfdeactivate() {
		return this.mAllowselfdeactivate;
	}
	public void setAllowselfdeactivate(String pAllowselfdeactivate) {
		if(!TextUtils.isEmpty(pAllowselfdeactivate)){
			this.mAllowselfdeactivate = pAllowselfdeactivate;
		}
	}
	
	public void addButton(Button pButton){
		this.mListButton.add(pButton);
	}
	
	public List<Button> getListButton() {
		return this.mListButton;
	}
	
	@Override 
	public String getIconName(){
		return null;
	}
	
	/**
	 * Builds the id array once, from getArticles, and only when the group has buttons; with no
	 * buttons it returns the cached field as it stands.
	 */
	public synchronized int[] getArticlesId(){
		if(mListButton.size()>0 && articlesId == null){
			
			final Article[] articless = getArticles();
			articlesId = new int[articless.length];
			for(int i=0; i<articless.length; i++)
				articlesId[i] = articless[i].getArtId();			

	    }
		return this.articlesId;
	}
	
	public Article[] getArticles(){
		if(this.articles==null){
			if (mListButton.size() == 0){
				articles = emptyArticles;
			}else{
				// The HashSet drops articles equal to one already gathered, so the array order
				// follows the set, not the buttons.
				Set<Article> tempArticles = new HashSet<Article>();
				for(Button part : mListButton){
					
					final Article[] artisClickZone = part.getArticles();
					if(artisClickZone!=null){
						for(Article art : artisClickZone){
							tempArticles.add(art);
						}
					}
				}
				this.articles = new Article[tempArticles.size()];
				tempArticles.toArray(this.articles);
			}
		}
		return this.articles;
	}
	
	public void onBringTargetToFront(Button target){
		// Every child is cast to Button, so a child of another type throws ClassCastException.
		for( PageItem itemChild : getPageItemChild()){
			Button button = (Button)itemChild;
			// Nothing moves unless the target is always-on-top; then every other child is brought
			// to the front.
			if(target.getAlwaysontop() && target != button){
				button.bringViewToFront();
			}
		}
	}
	
	public void onWillTargetVisible(Button target){
		for( PageItem itemChild : getPageItemChild()){
			Button button = (Button)itemChild;
			if(target != button){
				button.invisibleView();
			}	
		}
	}
}
