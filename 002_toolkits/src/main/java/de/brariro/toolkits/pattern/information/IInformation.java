package de.brariro.toolkits.pattern.information;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;

/**
 * <B>Interface:</B><br>
 * 
 * Describes an object by id, label, description, icon id and help URL.<br>
 * 
 * 
 */
public interface IInformation {

	/**
	 * @return the id of the {@link IInformation} (must be unique for the context that the {@link IInformation}s are used for.)
	 */
	String getId();

	/**
	 * @return the label of the {@link IInformation}
	 */
	String getLabel();

	/**
	 * @return the description of the {@link IInformation}
	 */
	String getDescription();

	/**
	 * @return the icon id of the {@link IInformation}
	 */
	String getIconId();
	
	/**
	 * @return the help URL of the {@link IInformation} or null
	 */
	default String getHelpURL() {
		return null;
	}
	
	/**
	 * Joins id and extension with the path separator, and gives null when both are empty. ("icon",
	 * "red") gives "icon" + separator + "red". (null, "red") gives separator + "red". ("icon",
	 * null) gives "icon".
	 */
	static String idPath(String pId,String pExtend) {
		return Utils.isEmpty(pId) && Utils.isEmpty(pExtend) ? null : ((pId != null ? pId : "") + (pExtend != null ? IElement.PATH_SEPERATOR_CHAR+pExtend : ""));
	}
	
	/**
	 * Returns the part before the first separator. Gives null when the path starts with the
	 * separator, and the whole path when it has none.
	 */
	static String idFromPath(String pIdPath) {
		int i = pIdPath != null ? pIdPath.indexOf(IElement.PATH_SEPERATOR_CHAR) : -1;
		if (i > 0)
			return pIdPath.substring(0, i);
		else if (i == 0) 
			return null;
		return pIdPath;
	}
	
	/**
	 * Returns everything after the first separator, which may be empty. Gives null when there is
	 * no separator.
	 */
	static String remainingFromPath(String pIdPath) {
		int i = pIdPath != null ? pIdPath.indexOf(IElement.PATH_SEPERATOR_CHAR) : -1;
		if (i >= 0)
			return pIdPath.substring(i+1);
		return null;
	}
	
	static String coloredIconId(String pIconId,Object pColor) {
		// Drops any existing extension and appends the colour text instead.
		return pIconId != null ? idPath(idFromPath(pIconId),Utils.toString(pColor)) : null;
	}
	
	static String coloredIconId(String pIconId,Object pColor,boolean onlyEmpty) {
		// With onlyEmpty set, an icon id that already has a non-empty extension is returned
		// unchanged.
		if (onlyEmpty && !Utils.isEmpty(remainingFromPath(pIconId)))
			return pIconId;
		return pIconId != null ? idPath(idFromPath(pIconId),Utils.toString(pColor)) : null;
		
	}
	
	/**
	 * ${APP} becomes the app id, and ${BND} becomes the last dot segment of the bundle id, so
	 * "a.b.help" gives "help". A null id leaves its placeholder in place.
	 */
	static String helpURL(String pUrl,String pAppId,String pBundleId) {
		if (pUrl != null && pAppId != null && pUrl.contains("${APP}")) 
			pUrl = pUrl.replace("${APP}",pAppId);
		if (pUrl != null && pBundleId != null && pUrl.contains("${BND}")) {
			int p = pBundleId.lastIndexOf('.');
			pUrl = pUrl.replace("${BND}",p >= 0 ? pBundleId.substring(p+1) : pBundleId);
		}
		return pUrl;
	}

}
