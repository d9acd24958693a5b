package de.brariro.toolkits.pattern.general;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.InformationGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Tagged object provides some tags.
 * The interface provides static helper methods and some parent interfaces shows use cases.
 *
 */
public interface ITagged {
	
	/**
	 * Checks if the tag are in a comma ',' separated tag string.
	 *
	 * @param tags the tags
	 * @param tag the tag
	 * @return true, if successful
	 */
	public static boolean hasTag(String tags,String tag){
		// Splits on commas without trimming, so "a, b" holds " b", not "b". Matching is exact and
		// case-sensitive.
		if(tags==null) return false;
		return Arrays.asList(tags.split(",")).contains(tag);
	}
	

	/**
	 * Checks if the tag are in a String array
	 *
	 * @param tags the tags
	 * @param tag the tag
	 * @return true, if successful
	 */
	public static boolean hasTag(String[] tags,String tag){
		if(tags==null) return false;
		return Arrays.asList(tags).contains(tag);
	}
	

	/**
	 * Gets the tag array.
	 *
	 * @return the tag array
	 */
	public String[] getTagArray();

	/**
	 *  Returns the comma separated tags.
	 *
	 * @return the tags
	 */
	public String getTags();

	/**
	 * Checks whether this object has some tags.
	 *
	 * @return true, if  has tags
	 */
	default boolean hasTags(){
		return !Utils.isEmpty(getTags());
	}

	/**
	 * Checks whether this object has a specific tag.
	 *
	 * @param tag the tag
	 * @return true, if  has tag
	 */
	default boolean hasTag(String tag){
		// getTagArray must not return null, since Arrays.asList rejects a null array.
		final List<String> list = Arrays.asList(getTagArray());
		return list.contains(tag);
	}
	
	/**
	 * Simple tagged implementation.
	 * The simple tags, instead of special labels.
	 */
	public  interface SimpleTags extends ITagged{
		
		/**
		 * Gets the tag array.
		 *
		 * @return the tag array
		 */
		default String[] getTagArray() {
			final String tags = getTags();
			// A null tag string gives an empty array, but an empty string gives one empty tag.
			return (tags!=null) ? tags.split(","):new String[0];
		}			

	}	

	/**
	 * Tags implementation, based on the groups of an information.
	 * All labels of all related groups are taken as tags.
	 */
	public  interface InformationTag extends ITagged,IGroupedInformation{
		
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.general.ITagged#hasTags()
		 */
		default boolean hasTags(){
			final List<String> list = new ArrayList<>();
			for(IInformationGroup n:getGroups()){
				// The default group is excluded by identity and never counts as a tag.
				if(n==IGroupedInformations.DEFAULT_GROUP)continue;
				if(!Utils.isEmpty(n.getLabel())){
					// Stops at the first non-default group with a non-empty label.
					return true;
				}
			}
			return false;
		}

		/**
		 * Gets the tag array.
		 *
		 * @return the tag array
		 */
		default String[] getTagArray() {
			// Tags follow the order of getGroups, limited to non-default groups with non-empty
			// labels.
			final List<String> list = new ArrayList<>();
			for(IInformationGroup n:getGroups()){
				if(n==IGroupedInformations.DEFAULT_GROUP)continue;
				if(!Utils.isEmpty(n.getLabel())){
					list.add(n.getLabel());
				}
			}
			return list.toArray(new String[list.size()]);					
		}	
		
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.general.ITagged#getTags()
		 */
		default String getTags(){
			return Utils.commarize(getTagArray());
		}
		
	}	
	
	/**
	 * Tag Information implementation.
	 * All related groups are mapped by their tags.
	 */
	public  interface TagInformation extends ITagged,IGroupedInformation{
		
		/**
		 * Shared by every TagInformation implementor and keyed by the tag text, so equal tags on
		 * different objects resolve to the same group instance.
		 */
		final static Map<String, InformationGroup> tagGroups = new HashMap<>();
		
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.information.IGroupedInformation#getGroups()
		 */
		default List<IInformationGroup> getGroups() {
			final String[] tags = getTagArray();
			final List<IInformationGroup> list = new ArrayList<>();
			for(String t:tags){
				// Locking around check and insert makes concurrent callers see one group per tag.
				// Whichever implementor first asks for a tag decides, through its newGroup, the
				// instance everyone shares.
				synchronized (tagGroups) {
					final String key = t;
					if(!tagGroups.containsKey(key)) tagGroups.put(key, newGroup(t));
					list.add(tagGroups.get(key));
				}
			}
			return list;
		}	
		
		default InformationGroup newGroup(String s){
			return new InformationGroup(s,s,null,null);
		}
	
		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.information.IGroupedInformation#belongsTo(de.brariro.toolkits.pattern.information.IInformationGroup)
		 */
		default boolean belongsTo(IInformationGroup group) {
			if(group ==null)return false;
			final List<String> list = Arrays.asList(getTagArray());
			// A group matches when its id equals one of this object's tags exactly.
			return list.contains(group.getId());
		}
	}	
	
}
