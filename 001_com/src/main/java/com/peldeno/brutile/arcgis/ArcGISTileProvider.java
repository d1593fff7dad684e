/*
 * Reads tile images from a folder tree on disk and keeps recently read ones in memory. GetTile
 * first asks the MemoryCache for the tile index. On a miss it builds a file path from the level,
 * row and column codes made by the static helpers, reads the whole file and adds the bytes to the
 * cache. A missing or unreadable file yields null, and nothing is cached for it.
 */
package com.peldeno.brutile.arcgis;

import com.peldeno.brutile.ITileProvider;
import com.peldeno.brutile.TileInfo;
import com.peldeno.brutile.cache.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class ArcGISTileProvider implements ITileProvider {
	public ArcGISTileProvider(String root) {
		// Field initializers run before this body, so this root-based path always replaces the
		// default.
		_alllayers = root + "/_alllayers";
		try {
			// With 50 and 80, adding an 81st tile trims the cache back toward 50.
			_fileCache = new MemoryCache<byte[]>(50, 80);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	String _alllayers = "C:\\arcgisserver\\arcgiscache\\GZMap\\Layers\\_alllayers";
	String _format = "png";
	MemoryCache<byte[]> _fileCache;

	static String ColumnToHex(int colIndex) {
		String c = "C";
		// Eight lowercase hex digits after the letter, e.g. column 10 gives "C0000000a".
		String hexValue = String.format("%08x", Integer.valueOf(colIndex));
		c += hexValue;

		return c;
	}

	private static String LevelToHex(String id) {
		int level = Integer.parseInt(id);
		String l = "L0";
		// Levels below ten get a leading zero: "5" becomes "L05", while "12" stays "L12".
		if (level >= 10)
			l = "L";

		return l + level;
	}

	static String RowToHex(int rowIndex) {
		String r = "R";
		String hexValue = String.format("%08x", Integer.valueOf(rowIndex));
		r += hexValue;
		return r;
	}

	@Override
	public byte[] GetTile(TileInfo tileInfo) {
		byte[] buffer = _fileCache.Find(tileInfo.Index);
		if (buffer == null) {
			// For root "/c", level "3", row 5 and column 10 this gives
			// "/c/_alllayers/L03/R00000005/C0000000a.png".
			String filePath = String.format("%s/%s/%s/%s.%s", this._alllayers,
					LevelToHex(tileInfo.Index.getLevelId()),
					RowToHex(tileInfo.Index.getRow()),
					ColumnToHex(tileInfo.Index.getCol()), _format);
			File file = new File("" + filePath);
			if (file.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(file);
				} catch (FileNotFoundException e) {

					e.printStackTrace();
					return null;
				}
				buffer = new byte[(int) file.length()];
				try {
					in.read(buffer, 0, buffer.length);
				} catch (IOException e) {

					e.printStackTrace();
					return null;
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Only reached with a non-null buffer when the file existed and was read.
			if (buffer != null) {
				_fileCache.Add(tileInfo.Index, buffer);
			}
		}
		return buffer;
	}

}
