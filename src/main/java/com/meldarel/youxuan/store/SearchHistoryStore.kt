/*
 * Persists several most-recent-first history lists in SharedPreferences, each stored as a Gson
 * JSON array string under its own file and key. General, supply and product searches share one
 * file with separate keys, while city, caigou and publish histories each have their own file.
 * Every save and delete is a read-modify-write: the getter parses the stored string, the list is
 * changed in memory, and the whole list is serialised back. There is no size cap and no locking
 * between concurrent callers. An empty string stands for an empty list, which is what the clear
 * methods write.
 */
package com.meldarel.youxuan.store

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.bean.MyCityBean
import com.meldarel.youxuan.utils.getSpValue
import com.meldarel.youxuan.utils.putSpValue

object SearchHistoryStore {

    /**
     * This file holds three histories, told apart only by key: KEY_SEARCH_HISTORY,
     * KEY_SUPPLY_SEARCH_HISTORY and KEY_PRODUCTS_SEARCH_HISTORY.
     */
    private const val SP_SEARCH_HISTORY = "sp_search_history"
    private const val KEY_SEARCH_HISTORY = "searchHistory"

    private const val KEY_PRODUCTS_SEARCH_HISTORY = "productsSearchHistory"
    private const val KEY_CAIGOU_SEARCH_HISTORY = "searchCaigouHistory"
    private const val KEY_SUPPLY_SEARCH_HISTORY = "supplySearchHistory"
    private const val SP_ADDRESS_HISTORY = "sp_address_history"
    private const val KEY_CITY_HISTORY = "cityHistory"

    private const val SP_CAIGOU_SEARCH_HISTORY = "sp_caigou_search_history"
    private const val KEY_PUBLISH_SEARCH_HISTORY = "searchPublishHistory"
    private const val SP_PUBLISH_SEARCH_HISTORY = "sp_publish_search_history"
    /**
     * One shared Gson instance, created on first use, for every parse and serialise in this
     * object.
     */
    private val mGson: Gson by lazy {
        Gson()
    }

    /**
     * Writes an empty string rather than removing the key; the getters treat that the same as a
     * missing value.
     */
    fun clear() {
        putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SEARCH_HISTORY, "")
    }

    fun clearSupply() {
        putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SUPPLY_SEARCH_HISTORY, "")
    }

    fun clearCity() {
        putSpValue(SP_ADDRESS_HISTORY, BaseApp.context, KEY_CITY_HISTORY, "")
    }

    fun clearProducts() {
        putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_PRODUCTS_SEARCH_HISTORY, "")
    }

    fun clearCaigou() {
        putSpValue(SP_CAIGOU_SEARCH_HISTORY, BaseApp.context, KEY_CAIGOU_SEARCH_HISTORY, "")
    }

    fun clearPublish() {
        putSpValue(SP_PUBLISH_SEARCH_HISTORY, BaseApp.context, KEY_PUBLISH_SEARCH_HISTORY, "")
    }

    /**
     * Moves an existing entry to the front instead of duplicating it. For example, [a,b,c] saved
     * with b becomes [b,a,c], and [a,b,c] saved with a new d becomes [d,a,b,c].
     */
    fun saveSearchHistory(words: String) {
        val history = getSearchHistory()
        if (history.contains(words)) {
            history.remove(words)
        }
        history.add(0, words)
        val json = mGson.toJson(history)
        putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SEARCH_HISTORY, json)
    }

    /**
     * An absent word leaves the list unchanged, but it is still written back. Because save keeps
     * entries unique, one remove clears the word.
     */
    fun deleteSearchHistory(words: String) {
        val history = getSearchHistory()
        history.remove(words)
        val json = mGson.toJson(history)
        putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SEARCH_HISTORY, json)
    }

    /**
     * Returns a fresh list on each call, so changes to it are not stored until written back with
     * putSpValue. Gson builds an ArrayList for a List type, which makes the MutableList return
     * valid. Malformed stored JSON makes fromJson throw.
     */
    fun getSearchHistory(): MutableList<String> {
        val value = getSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SEARCH_HISTORY, "")
        // The default "" covers both a key that was never written and one that was cleared.
        return if (value.isEmpty()) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            mGson.fromJson(value, type)
        }
    }
		
		/**
		 * Deduplication relies on MyCityBean's equals, since the saved bean is compared against
		 * beans freshly parsed from JSON.
		 */
		fun saveAddressHistory(city: MyCityBean) {
        val history = getAddressHistory()
        if (history.contains(city)) {
            history.remove(city)
        }
        history.add(0, city)
        val json = mGson.toJson(history)
        putSpValue(SP_ADDRESS_HISTORY, BaseApp.context, KEY_CITY_HISTORY, json)
    }

    /**
     * Removal also goes through MyCityBean's equals, so a bean that is not equal to any stored one
     * removes nothing.
     */
    fun deleteAddressHistory(city: MyCityBean) {
        val history = getAddressHistory()
        history.remove(city)
        val json = mGson.toJson(history)
        putSpValue(SP_ADDRESS_HISTORY, BaseApp.context, KEY_CITY_HISTORY, json)
    }

    fun getAddressHistory(): MutableList<MyCityBean> {
        val value = getSpValue(SP_ADDRESS_HISTORY, BaseApp.context, KEY_CITY_HISTORY, "")
        return if (value.isEmpty()) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<MyCityBean>>() {}.type
            mGson.fromJson(value, type)
        }
    }

    /**
     * Reads from the same file as the general history but under a separate key, so clear() leaves
     * this list untouched; only clearSupply() empties it.
     */
    fun getSupplySearchHistory(): MutableList<String> {
        val value = getSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SUPPLY_SEARCH_HISTORY, "")
        return if (value.isEmpty()) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            mGson.fromJson(value, type)
        }
    }

    /**
     * Same front-insert and dedupe rule as saveSearchHistory, written to the supply key.
     */
    fun saveSupplySearchHistory(words: String) {
        val history = getSupplySearchHistory()
        if (history.contains(words)) {
            history.remove(words)
        }
        history.add(0, words)
        val json = mGson.toJson(history)
       putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_SUPPLY_SEARCH_HISTORY, json)
    }

    /**
     * The products list shares SP_SEARCH_HISTORY with the general and supply lists; only
     * clearProducts() empties it.
     */
    fun getProductsSearchHistory(): MutableList<String> {
        val value =
            getSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_PRODUCTS_SEARCH_HISTORY, "")
        return if (value.isEmpty()) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            mGson.fromJson(value, type)
        }
    }

    fun saveProductsSearchHistory(words: String) {
        val history = getProductsSearchHistory()
        if (history.contains(words)) {
            history.remove(words)
        }
        history.add(0, words)
        val json = mGson.toJson(history)
        putSpValue(SP_SEARCH_HISTORY, BaseApp.context, KEY_PRODUCTS_SEARCH_HISTORY, json)
    }

    /**
     * No delete method exists for this list; entries leave only through clearPublish(), which
     * empties all of it.
     */
    fun savePublishSearchHistory(words: String) {
        val history = getPublishSearchHistory()
        if (history.contains(words)) {
            history.remove(words)
        }
        history.add(0, words)
        val json = mGson.toJson(history)
        putSpValue(SP_PUBLISH_SEARCH_HISTORY, BaseApp.context, KEY_PUBLISH_SEARCH_HISTORY, json)
    }

    fun getPublishSearchHistory(): MutableList<String> {
        val value = getSpValue(SP_PUBLISH_SEARCH_HISTORY, BaseApp.context, KEY_PUBLISH_SEARCH_HISTORY, "")
        return if (value.isEmpty()) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            mGson.fromJson(value, type)
        }
    }


    /**
     * Same move-to-front rule; as with the publish list, single entries can't be removed here,
     * only the whole list via clearCaigou().
     */
    fun saveCaigouSearchHistory(words: String) {
        val history = getCaigouSearchHistory()
        if (history.contains(words)) {
            history.remove(words)
        }
        history.add(0, words)
        val json = mGson.toJson(history)
        putSpValue(SP_CAIGOU_SEARCH_HISTORY, BaseApp.context, KEY_CAIGOU_SEARCH_HISTORY, json)
    }

    /**
     * Reads from its own file, so clearing the other histories never touches it.
     */
    fun getCaigouSearchHistory(): MutableList<String> {
        val value = getSpValue(SP_CAIGOU_SEARCH_HISTORY, BaseApp.context, KEY_CAIGOU_SEARCH_HISTORY, "")
        return if (value.isEmpty()) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<String>>() {}.type
            mGson.fromJson(value, type)
        }
    }

}
