/*
 * Supported GPX versions, each pairing its version string with the name of its schema file.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.Preconditions;

public enum GpxVersion {
	GPX_1_1("1.1", "gpx-1.1.xsd"),
	GPX_1_0("1.0", "gpx-1.0.xsd");

	private final String versionString;
	private final String schemaFile;

	private GpxVersion(final String versionString, final String schemaFile) {
		this.versionString = versionString;
		this.schemaFile = schemaFile;
	}

	/**
	 * Exact string match over the constants: "1.0" gives GPX_1_0, "1.00" throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static GpxVersion find(String version) {
		Preconditions.checkNotNull(version);
		for (GpxVersion v: values())
			if (v.versionString.equals(version))
				return v;
		throw new IllegalArgumentException("GPX Version " + version + " is not supported");
	}

	public String getVersionString() {
		return versionString;
	}

	public String getSchemaFile() {
		return schemaFile;
	}
}
