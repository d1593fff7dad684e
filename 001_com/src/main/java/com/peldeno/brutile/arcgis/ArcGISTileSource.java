/*
 * Pairs a provider that reads tile files with a schema parsed from conf.xml, both rooted at the
 * parent folder of the given path.
 */
package com.peldeno.brutile.arcgis;

import com.peldeno.brutile.ITileProvider;
import com.peldeno.brutile.ITileSchema;
import com.peldeno.brutile.ITileSource;

import java.io.File;

public class ArcGISTileSource implements ITileSource {
	public ITileProvider Provider;
	public ITileSchema Schema;

	@Override
	public ITileProvider getProvider() {
		return Provider;
	}

	@Override
	public ITileSchema getSchema() {
		return Schema;
	}

	String SchemaPath;

	public ArcGISTileSource(String schemapath) {
		File file = new File(schemapath);
		// Only the parent folder of schemapath is used; it locates conf.xml, cdi.xml and
		// _alllayers.
		Provider = new ArcGISTileProvider(file.getParentFile().getAbsolutePath());
		Schema = new ArcGISTileSchema(file.getParentFile().getAbsolutePath());
		SchemaPath = schemapath;
		
	}

}
