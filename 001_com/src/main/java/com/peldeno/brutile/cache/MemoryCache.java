/*
 * Stores tiles in a map keyed by TileIndex, beside a second map of last-use times in milliseconds,
 * with both guarded by one lock object. Add and Find stamp the current time. When adding a new key
 * pushes the count past the maximum, CleanUp refreshes the level "0" entries, works out a cut-off
 * time and removes every entry older than it.
 */
package com.peldeno.brutile.cache;

import com.peldeno.brutile.TileIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个基于内存的简单的泛型 Cache。采用简单的LRU机制。
 * 
 */
public class MemoryCache<T> implements ITileCache<T> {
	private Map<TileIndex, T> _bitmaps;
	private Map<TileIndex, Long> _touched;
	protected Object _syncRoot;
	private int _minTiles;
	private int _maxTiles;

	/**
	 * 创建一个新的 MemoryCache
	 * 
	 * @param minCacheSize
	 *            当清理Cache时所要保留的最小个数
	 * @param maxCacheSize
	 *            当缓存超过这个值时，将自动触发清理操作。
	 */
	public MemoryCache(int minCacheSize, int maxCacheSize) {
		_bitmaps = new HashMap<TileIndex, T>();
		_touched = new HashMap<TileIndex, Long>();
		_syncRoot = new Object();
		// Arguments given in the wrong order are swapped, so the minimum never exceeds the
		// maximum.
		this._minTiles = Math.min(minCacheSize, maxCacheSize);
		this._maxTiles = Math.max(minCacheSize, maxCacheSize);
	}

	private void CleanUp() {
		synchronized (_syncRoot) {
			TouchPermaCache(_touched);
			Long cutOff = GetCutOff(_touched, _minTiles);
			for (TileIndex removeKey : GetOldItems(_touched, cutOff)) {
				// Remove takes the same lock again, which Java monitors allow.
				Remove(removeKey);
			}
		}
	}

	/**
	 * The value minTiles places from the end of the ascending list is the cut-off. With 80 and 50,
	 * the 81st add sorts 81 times and picks index 31, so at most 31 of the oldest entries go.
	 */
	private static Long GetCutOff(Map<TileIndex, Long> map, int minTiles) {
		List<Long> o = new ArrayList<Long>();
		for (Long key : map.values()) {
			o.add(key);
		}
		Collections.sort(o);
		return (Long) o.get(o.size() - minTiles);
	}

	private static List<TileIndex> GetOldItems(Map<TileIndex, Long> map,
			Long dateTime) {
		List<TileIndex> oldItems = new ArrayList<TileIndex>();
		for (TileIndex key : map.keySet()) {
			// Entries that share the cut-off time are kept, so more than minTiles can remain.
			if (map.get(key) < dateTime) {
				oldItems.add(key);
			}
		}
		return oldItems;
	}

	// level 0 tiles are always marked as recently used so they are kept
	private static void TouchPermaCache(Map<TileIndex, Long> map) {

		List<TileIndex> resultset = new ArrayList<TileIndex>();
		for (TileIndex key : map.keySet()) {
			if ("0".equals(key.getLevelId())) {
				resultset.add(key);
			}
		}
		for (TileIndex key : resultset) {
			map.put(key, (new Date()).getTime());
		}
	}

	@Override
	public void Add(TileIndex key, T tile) {
		synchronized (_syncRoot) {

			// Replacing an existing key does not grow the count, so it never triggers a clean-up.
			if (_bitmaps.containsKey(key)) {
				_bitmaps.put(key, tile);
				_touched.put(key, (new Date()).getTime());
			} else {
				_bitmaps.put(key, tile);
				_touched.put(key, (new Date()).getTime());

				if (_bitmaps.size() > this._maxTiles) {
					CleanUp();
				}

			}
		}
	}

	public void Clear() {
		synchronized (_syncRoot) {

			_bitmaps.clear();
			_touched.clear();
		}
	}

	@Override
	public T Find(TileIndex key) {
		synchronized (_syncRoot) {

			if (!_bitmaps.containsKey(key)) {
				return null;

			}
			// A lookup counts as a use, so tiles that are read often survive clean-up.
			_touched.put(key, (new Date()).getTime());
			return _bitmaps.get(key);
		}
	}

	@Override
	public void Remove(TileIndex key) {
		synchronized (_syncRoot) {

			if (!_bitmaps.containsKey(key)) {
				return;
			}

			// Both maps are changed together everywhere, so their key sets stay the same.
			_touched.remove(key);

			_bitmaps.remove(key);

		}
	}

	public int getTileCount() {
		return _bitmaps.size();
	}

}
