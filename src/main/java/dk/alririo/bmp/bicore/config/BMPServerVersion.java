/*
 * Maps each listed server release to a double version number read through getValue, so release
 * 2.3.6 is stored as 2.36.
 */
package dk.alririo.bmp.bicore.config;

public enum BMPServerVersion {
	BMP_SERVER_V_1_5(1.5),
	BMP_SERVER_V_2_0(2.0),
	BMP_SERVER_V_2_3_6(2.36);


	private final double versionNo;


	private BMPServerVersion( double versionNo ) {
		this.versionNo = versionNo;
	}

	public double getValue() {
		return versionNo;
	}
}
