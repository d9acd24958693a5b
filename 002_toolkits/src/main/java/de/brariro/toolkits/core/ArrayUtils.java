package de.brariro.toolkits.core;

import java.util.LinkedList;
import java.util.List;

public class ArrayUtils {
    
    /**
     * Convert an array list to a two dimensional string array.
     * 
     * @param linkedList
     * @return string array 2 dim
     */
    public static String[][] stringArrayArray(List<String[]> linkedList) {
        
        // Row arrays go into the result by reference and are not copied, so a change made through
        // either side shows in both.
        String[][] rc = new String[linkedList.size()][];
        for ( int i = 0 ; i < linkedList.size() ; i++ ) {
            rc[i] = linkedList.get(i);
        }
        return rc;
    }
    
    /**
     * Convert a list to a string linked list.
     * 
     * @param list
     * @return string linked list
     */
    public static List<String> stringLinkedList(String[] list) {
        
        List<String> rc = new LinkedList<String>();
        // A null array gives an empty list, the same as an empty array, so callers never receive
        // null.
        if ( list != null )
            for ( String f : list ) {
                rc.add(f);
            }
        return rc;
    }
    
    /**
     * Convert an two dimensional array to a two dimensional string linked list.
     * 
     * @param list
     * @return 2 dim string linked list
     */
    public static List<List<String>> stringLinkedList2(String[][] list) {
        
        List<List<String>> rc = new LinkedList<List<String>>();
        if ( list != null )
            for ( String[] f : list ) {
                // Each row becomes its own list. A null row gives an empty inner list, because
                // stringLinkedList treats null as empty.
                rc.add(stringLinkedList(f));
            }
        return rc;
    }
    
    /**
     * Convert an two dimensional array to an array list.
     * 
     * @param list
     * @return string array list
     */
    public static List<String[]> stringArrayLinkedList(String[][] list) {
        
        List<String[]> rc = new LinkedList<String[]>();
        if ( list != null )
            for ( String[] f : list ) {
                // Rows are added by reference and are not copied.
                rc.add(f);
            }
        return rc;
    }
    
    /**
     * Check if the array contains a specific object.
     * 
     * @param a
     * @param e
     * @return true if array contains
     */
    public static boolean contains(Object[] a, Object e) {
        
        // A null array throws NullPointerException. Null elements never match, so searching for
        // null always returns false.
        for ( Object o : a ) {
            if ( o != null && o.equals(e) ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Return the index of an object in array.
     * 
     * @param a
     * @param e
     * @return -1 if object is not found.
     */
    public static int indexOf(Object[] a, Object e) {
        
        // Matching follows the same rule as contains: the first equal element wins, and null
        // elements are skipped, so searching for null returns -1.
        int i = 0;
        for ( Object o : a ) {
            if ( o != null && o.equals(e) ) {
                return i;
            }
            ++i;
        }
        
        return -1;
    }
    
    /**
     * Convert an integer list to an integer array.
     * 
     * @param linkedList
     * @return int array
     */
    public static int[] intArray(List<Integer> linkedList) {
        
        int[] rc = new int[linkedList.size()];
        for ( int i = 0 ; i < linkedList.size() ; i++ ) {
            // Unboxing throws NullPointerException if the list holds a null Integer.
            rc[i] = linkedList.get(i);
        }
        return rc;
    }
    
    /**
     * Convert an array to an object linked list
     * 
     * @param list
     * @return object linked list
     */
    public static List<Object> objectList(String[] list) {
        
        List<Object> rc = new LinkedList<Object>();
        if ( list != null )
            for ( String f : list ) {
                rc.add(f);
            }
        return rc;
    }
    
    /**
     * Convert a two dimensional array to a two dimensional object linked list.
     * 
     * @param objs
     * @return 2 dim object linked list
     */
    public static List<List<Object>> objectList2(String[][] objs) {
        
        List<List<Object>> rc = new LinkedList<List<Object>>();
        if ( objs != null )
            for ( String[] f : objs ) {
                rc.add(objectList(f));
            }
        return rc;
    }
    
    /**
     * Convert a object linked list to a two dimensional object linked list.
     * 
     * @param objs
     * @return 2 dim object linked list
     */
    public static List<List<Object>> objectList2(String[] objs) {
        
        // Every element is wrapped in its own single-element list, e.g. {"a","b"} becomes
        // [[a],[b]].
        List<List<Object>> rc = new LinkedList<List<Object>>();
        if ( objs != null )
            for ( String f : objs ) {
                List<Object> list = new LinkedList<Object>();
                list.add(f);
                rc.add(list);
            }
        return rc;
    }
    
    /**
     * Convert a linked list to a string array.
     * 
     * @param linkedList
     * @return string array
     */
    public static String[] stringArray(List<?> linkedList) {
        
        String[] rc = new String[linkedList.size()];
        for ( int i = 0 ; i < linkedList.size() ; i++ ) {
            // A nested list contributes only its first element, as a string. An empty nested list
            // leaves that slot null.
            if ( linkedList.get(i) instanceof List ) {
                List<?> list = (List<?>) linkedList.get(i);
                if ( list.size() > 0 )
                    rc[i] = list.get(0).toString();
            } else {
                
                Object obj = linkedList.get(i);
                rc[i] = obj != null ? obj.toString() : null;
            }
        }
        return rc;
    }
    
    /**
     * Convert a two dimensional linked list to a two dimensional string array.
     * 
     * @param linkedList
     * @return string array 2 dim
     */
    public static String[][] stringArray2(List<?> linkedList) {
        
        String[][] rc = new String[linkedList.size()][];
        for ( int i = 0 ; i < linkedList.size() ; i++ ) {
            // Entries that are not lists leave a null row in the result.
            if ( linkedList.get(i) instanceof List<?> )
                rc[i] = stringArray((List<?>) linkedList.get(i));
        }
        
        return rc;
    }
}
