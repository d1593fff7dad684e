/*
 * Keeps a lazily created list of Item records and one current item, and notifies registered
 * listeners. setCurrentItem fires notifyUpdate and removeItemsAt fires notifyClear; both
 * notifications call each non-null listener in list order, then prune null entries afterwards.
 */
package com.garnovex.basiccommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds the item list, a current item, and listeners that are told about changes through
 * notifyUpdate and notifyClear.
 */
public class ItemManager {

    private LinkedList<com.garnovex.basiccommon.ItemManager.Item> items;

    /**
     * Inner class, so each Item belongs to an ItemManager and is made through newItem; getters
     * turn a null field into an empty string, so they never return null.
     */
    public class Item
    {
        private String title = null;
        
        private String text = null;
        
        private String address = null;

        private String note = "";

        private String code = null;
        
        private String remark = null;

        private String extra;

		/**
         * @return the title
         */
        public String getTitle() {
           if(title == null)   title = new String();
            return title;
        }

        /**
         * @param title the title to set
         */
        public void setTitle(String title) {
           // A null title is ignored, keeping the previous one, whereas setText, setCode and
           // setExtra store null and the getter then replaces it with an empty string.
           if(title == null) return;
            this.title = title;
        }

        /**
         * @return the text
         */
        public String getText() {
           if(text == null)  text = new String();
            return text;
        }

        /**
         * @param text the text to set
         */
        public void setText(String text) {
            this.text = text;
        }
        
        public  String getAddress(){
    		if(address == null)	 address = new String();
    		return address;
    	}
        
        public void setAddress(String address)
        {
        	if(this.address == null)	this.address = new String();
        	this.address = address;
        }
        
        public String getCode(){
            if(code == null)  code = new String();
            return this.code;
        }

        public void setCode(String code){
            this.code = code;
        }

        public String getRemark(){
            if(remark == null)  remark = new String();
            return this.remark;
        }

        public void setRemark(String remark){
            if(this.remark == null)	this.remark = new String();
            this.remark = remark;
        }

        public String getExtra(){
            if (extra == null) extra = new String();
            return this.extra;
        }

        public void setExtra(String extra){
            this.extra = extra;
        }

        
    }

    /**
     * Set only by setCurrentItem, which ignores null, so once set it cannot be cleared through
     * that method.
     */
    private Item currentItem = null;

    /**
     * Null entries are allowed; the notify methods skip them and then remove them.
     */
    private LinkedList<com.garnovex.basiccommon.Listener> listeners = new LinkedList<com.garnovex.basiccommon.Listener>();

    //REMOVES ALL NULL LISTENERS
    private void removeNullListeners() {
        //REMOVE NULL LISTENERS
        Iterator<com.garnovex.basiccommon.Listener> it = listeners.iterator();
        while (it.hasNext()) {
            com.garnovex.basiccommon.Listener cur = it.next();
            if (cur == null) {
                it.remove();
            }
        }
    }

    public void notifyUpdate() {
        //NOTIFY ALL LISTENERS ABOUT THE UPDATE
        boolean foundNullListener = false;
        for (com.garnovex.basiccommon.Listener listener : listeners) {
            if(listener != null) {
                listener.onUpdate();
            }
            else {
                foundNullListener = true;
            }
        }
        //REMOVE NULL LISTENERS
        if(foundNullListener) {
            removeNullListeners();
        }
    }

    public void setCurrentItem(com.garnovex.basiccommon.ItemManager.Item item) {
        if(item == null) return;
        currentItem = item;

        notifyUpdate();
    }

    /**
     * Indexes are original positions and must be ascending without duplicates: each removal shifts
     * later items left by one, so i is subtracted. For [A,B,C,D] and [1,3], index 1 removes B,
     * then 3-1=2 removes D, leaving [A,C]; out-of-range entries are skipped.
     */
    public void removeItemsAt(ArrayList<Integer> removeIndexes) {
        boolean removed = false;
        
        for(int i = 0; i < removeIndexes.size(); i++) {
            if(removeIndexes.get(i) - i < getItems().size()) {
                // The argument is an int, so this removes by position, not by matching an Integer
                // element.
                getItems().remove(removeIndexes.get(i) - i);
                removed = true;
            }
        }
        
        // Listeners hear onClear only if at least one item was removed.
        if(removed) {
            notifyClear();
        }
    }
    
    public void notifyClear() {
        boolean foundNullListener = false;
        //NOTIFY ALL LISTENERS ABOUT THE UPDATE
        for(com.garnovex.basiccommon.Listener listener : listeners) {
            if(listener != null) {
                listener.onClear();
            }
            else {
                foundNullListener = true;
            }
        }
        //REMOVE NULL LISTENERS
        if(foundNullListener) {
            removeNullListeners();
        }
    }
    public Item newItem(){
        return new Item();
    }

    public LinkedList<Item> getItems() {
        if(items == null) {
            items = new LinkedList<Item>();
        }
        return items;
    }
    public Item getCurrentItem( ){
        return currentItem;
    }
}
