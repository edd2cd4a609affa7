package com.ec.rpc.controller.addons;

import com.ec.rpc.controller.extend.GalleryHotspots;

/**
 * Reads the type, display type and shape names of a hotspot definition; an empty or unknown name
 * gives the constant none.
 */
public final class HotspotUtil {

	private HotspotUtil() {
	}

	private static <T extends Enum<T>> T valueOf(Class<T> type, String name, T none) {
		if (name == null || name.trim().length() == 0)
			return none;
		try {
			return Enum.valueOf(type, name.trim().toLowerCase().replace("360", "three_sixty"));
		} catch (IllegalArgumentException e) {
			return none;
		}
	}

	public static Hotspots.HotspotType getHotspotType(String type) {
		return valueOf(Hotspots.HotspotType.class, type, Hotspots.HotspotType.none);
	}

	public static Hotspots.HotspotDisplayTypes getDisplayType(String displayType) {
		return valueOf(Hotspots.HotspotDisplayTypes.class, displayType, Hotspots.HotspotDisplayTypes.none);
	}

	public static Hotspots.HotspotShape getHotspotShape(String shape) {
		return valueOf(Hotspots.HotspotShape.class, shape, Hotspots.HotspotShape.none);
	}

	public static GalleryHotspots.ExGalleryDisplayTypes getExGalleryDisplayType(String displayType) {
		return valueOf(GalleryHotspots.ExGalleryDisplayTypes.class, displayType,
				GalleryHotspots.ExGalleryDisplayTypes.none);
	}

	/**
	 * Only galleries and videos can be shown embedded in a page; any other content asked for
	 * embedded opens extended (full screen) instead.
	 */
	public static GalleryHotspots.ExGalleryDisplayTypes getRestrictedDisplayType(GalleryHotspots.ExGalleryTypes type,
			GalleryHotspots.ExGalleryDisplayTypes displayType) {
		if (displayType != GalleryHotspots.ExGalleryDisplayTypes.embedded)
			return displayType;
		switch (type) {
		case video:
		case gallery_normal:
		case gallery_normal_shaker:
		case slide_Show:
		case mix_and_match_gallery_normal:
			return displayType;
		default:
			return GalleryHotspots.ExGalleryDisplayTypes.extended;
		}
	}
}
