/*
 * Holds one lazily created app-wide instance that hands out shared StringList, DetailLineStore and
 * ItemManager objects, each built on first request and then reused; callers reach them through
 * getInstance().
 */
package com.garnovex.basiccommon;

/*
* 全局唯一的数据持有类，各数据对象在首次获取时创建。
* 通过 AppDataHolder.getInstance() 获取唯一实例。
* */

public class AppDataHolder {
    private static AppDataHolder instance = null;
    /**
     * Built in the constructor and public, so callers may replace it; getDataCache rebuilds it if
     * it has been set to null.
     */
    public ItemManager dataCache;


    private StringList strings;
    private DetailLineStore store;
    private Placeholder placeholder;

    private AppDataHolder() {
        strings = null;
        store = null;
        placeholder = null;
        if (dataCache==null) dataCache = new ItemManager();
    }

    public static AppDataHolder getInstance() {
        if (instance == null) {
            instance = new AppDataHolder();
        }
        return instance;
    }

    public StringList getStrings() {
        if (strings==null){
            strings = new StringList();
        }
        return strings;
    }

    public DetailLineStore getStore() {
        if (store==null){
            store = new DetailLineStore();
        }
        return store;
    }

    public ItemManager getDataCache() {
        if (dataCache==null) {
            dataCache = new ItemManager();
        }
        return dataCache;
    }
}
