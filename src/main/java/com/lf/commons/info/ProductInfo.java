package com.lf.commons.info;

/**
 * Information on this product, the library.
 */
public final class ProductInfo {

	private ProductInfo() {
	}

	/**
	 * the description of the product: the title and version in the manifest of its jar, else "lf-commons"
	 */
	public static String getDescription() {
		Package p = ProductInfo.class.getPackage();
		String title = p.getImplementationTitle(), version = p.getImplementationVersion();
		// Outside a jar with a manifest both are null, which gives just "lf-commons"; a title
		// without a version gets no trailing space.
		return (title != null ? title : "lf-commons") + (version != null ? " " + version : "");
	}
}
