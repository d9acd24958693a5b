package de.brariro.toolkits.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges manages ranges of integers. This can be useful to apply ranges on sequences of chars like a sub string.
 */
public class Ranges {

    /**
     * This instance is shared, so mutating it changes it for every user.
     */
    public static final Ranges EMPTY_RANGE = new Ranges(); 

    public interface Iterator {
        void handle(int index, int ridx);
    }

    /**
     * Entries are sorted, non-overlapping and non-adjacent, each an inclusive {start,end}. size
     * counts the integers covered. add and remove keep this rule, but assigning idxs directly does
     * not update size.
     */
    public int[][] idxs;
    private int size = 0;
    
    /**
     * Constructor.
     */
    public Ranges() {
        
    }

    /**
     * Constructor.
     */
    public Ranges(int start, int end) {
        setRange(start,end);
    }
    
    /**
     * Constructor.
     */
    public Ranges(int[]... ranges) {
        add(ranges);
    }

    /**
     * Clear all ranges.
     */
    public void clear() {
        idxs=null;
        size=0;
    }
    /**
     * @return true if there are no values.
     */
    public boolean isEmpty() {
        return idxs==null || idxs.length==0;
    }
    
    /**
     * 
     * @return true if there is only one range.
     */
    public boolean isSimple() {
        return idxs!=null && idxs.length==1;
    }

    /**
     * @return the first value or -1
     */
    public int getFirst() {
        if (size>0 && idxs!=null && idxs.length>=1)
            return idxs[0][0];
        return -1;
    }

    /**
     * @return the last value or -1
     */
    public int getLast() {
        if (size>0 && idxs!=null && idxs.length>=1)
            return idxs[idxs.length-1][1];
        return -1;
    }

    /**
     * @return the size of this object.
     */
    public int size() {
        return size;
    }

    /**
     * Iterate all values.
     * 
     * @param iterator handler
     */
    public void forEach(Iterator iterator) {
        forEach(iterator,-1);
    }

    /**
     * Iterate all values.
     * 
     * @param iterator handler
     * @param size the maximum number of iterations
     */
    public void forEach(Iterator iterator,int size) {
        if (idxs!=null) {
            int c=0;
            for (int[] ranges: idxs) {

                // The handler receives a running counter and the value. For example, {2-4},{8-9}
                // with limit 3 visits (0,2), (1,3), (2,4). Iteration always stops after this.size
                // values.
                for (int r=ranges[0]; r<=ranges[1] && c<this.size;r++) {
                    iterator.handle(c++,r);
                    if (size>0 && c>=size)
                        return;
                }

            }
        }
    }

    /**
     * Checks if the index is contained within the ranges.
     * 
     * @param i
     * @return true if contained
     */
    public boolean contains(int i) {

        if (idxs!=null)
            for (int[] ranges:idxs) {
                if (ranges!=null && ranges[0]<=i && ranges[1]>=i) {
                    return true;
                }
            }

        return false;
    }

    /**
     * Sets a single value. If it is already set, previous values are lost.
     * 
     * @param start (i.e. start-line)
     */
    public void set(int start) {

        // Any previous ranges are discarded.
        this.idxs=new int[][] {{start,start}};
        size=1;
    }
    
    
    /**
     * Sets the range. If it is already set, previous values are lost.
     * 
     * @param start (i.e. start-line)
     * @param end (i.e. end-line)
     */
    public void setRange(int start, int end) {
        
        if (start<=end) {
            this.idxs=new int[][] {{start,end}};
            // Ends are inclusive: setRange(3,5) covers 3, 4 and 5, so size is 3. An inverted pair
            // clears everything.
            size=end-start+1;
        } else {
            this.idxs=null;
            size=0;
        }
            
    }

    /**
     * Add index.
     * 
     * @param index
     */
    public void add(int index) {
        add(index, index);
    }
    
    /**
     * Remove index.
     * 
     * @param index
     */
    public void remove(int index) {
        remove(index, index);
    }

    /**
     * Add ranges.
     * 
     * @param ranges int[][] start, end
     */
    public void add(int[]... ranges) {
        if (ranges==null)
            return;
        for (int[] r : ranges) {
            if (r!=null && r.length>=2)
                add(r[0],r[1]);
        }
    }

    /**
     * Add range.
     * 
     * @param start
     * @param end
     */
    public void add(int start, int end) {
        
        if (start>end)
            return;
        
        // list empty...
        if (idxs==null) {
            idxs=new int[][] { {start,end}};
            size=end-start+1;
            return;
        }
        
        List<int[]> nidxs = new ArrayList<>();
        // size is rebuilt from the entries kept plus the inserted range.
        size=0;
        boolean done = false;

        for (int i=0; i<idxs.length; i++) {
            int[] old = idxs[i];

            // Comparing against start-1 makes an entry that ends right before start count as
            // adjacent, so it merges instead of staying separate.
            if (old[1] < start-1) { //before
                nidxs.add(old);
                size+=old[1]-old[0]+1;
            } else if (old[0] > end+1 && done==false) { // after position range

                // The new, possibly widened, range goes before the first entry lying beyond end+1.
                // The done flag makes this happen only once.
                nidxs.add(new int[] {start,end});
                size+=end-start+1;
                nidxs.add(old);
                size+=old[1]-old[0]+1;
                done=true;

            } else if (start <= old[1]+1 && end >= old[0]-1 ) { // overlapping or adjacent: merge
                // Merging widens start and end so later entries are compared against the combined
                // range. For example, {1-2},{5-6} plus 3-4 gives {1-6}.
                start = Math.min(start,old[0]);
                end = Math.max(end,old[1]);
            } else {
                // This is reached only for entries after the insertion point, once done is set.
                nidxs.add(old);
                size+=old[1]-old[0]+1;
            } 

        } 
        
        // Here the new range lies after all entries or absorbed the tail, so it is appended last.
        if (!done) {
            nidxs.add(new int[] {start,end});
            size+=end-start+1;
        }

        idxs = nidxs.toArray(new int[nidxs.size()][]);
    }
    
    /**
     * Removes range.
     * 
     * @param start
     * @param end
     */
    public void remove(int start, int end) {
        
        if (start>end || idxs == null)
            return;
        
        
        List<int[]> nidxs = new ArrayList<>();
        size=0;

        for (int[] old: idxs) {
            if (end < old[0] || start > old[1]) {
                nidxs.add(old);
                size+=old[1]-old[0]+1;
            } else {
                // Removing from the middle splits an entry. For example, {1-10} minus 4-6 leaves
                // {1-3},{7-10}.
                if (start > old[0]) {
                    nidxs.add(new int[] {old[0],start-1});
                    size+=start-1-old[0]+1;
                }
                if (end < old[1]) {
                    nidxs.add(new int[] {end+1,old[1]});
                    size+=old[1]-(end+1)+1;
                }
            }

        }

        // null marks "no entries", so isEmpty and getFirst stay consistent.
        if (nidxs.isEmpty()) {
            idxs=null;
            size=0;
        } else {
            idxs = nidxs.toArray(new int[nidxs.size()][]);
        }
    }

    /**
     * Return the string corresponding to the ranges.
     * 
     * @param string
     * @return the filtered string.
     */
    public String apply(String string) {
        StringBuilder rc = new StringBuilder();
        try {
            if (idxs!=null) {
                for (int[] ranges: idxs) {
                    // A range past the end of the string throws, and the exception is swallowed.
                    // The output keeps the parts collected before that point.
                    rc.append(string.subSequence(ranges[0], ranges[1]+1));
                }
            }
        } catch (Throwable e){}
        return rc.toString();
    }

    @Override
    public String toString() {
        StringBuilder rc = new StringBuilder();
        try {
            if (idxs!=null) {
                for (int[] ranges : idxs) {
                    if (rc.length()>0) rc.append(", ");

                    // A single value prints as one number and a span as start-end, e.g. "1, 3-5".
                    rc.append(ranges[0]==ranges[1] ? ranges[0] : ranges[0]+"-"+ranges[1]);
                }
            }
        } catch (Throwable e){}
        return rc.toString();
    }

    /**
     * Parse a string with considering numbers and ranges.
     * 
     * @param text
     * @param min
     * @param max
     * @param maxSize
     * @return Ranges object with all found values.
     */
    public static Ranges parse(String text,int min, int max, int maxSize) {
        Ranges ranges = new Ranges();
        // This counts values as parsed, so "1,1" counts 2 while the result holds 1.
        int size = 0;
        if (text!=null)
            for (String s: Utils.decommarize(text)) {
                s=s.trim();
                if (!Utils.isEmpty(s)) {
                    int f = s.indexOf("-");

                    if (f>=0) {
                        // An open start such as "-5" takes min, and an open end such as "3-" takes
                        // max. Both ends are then clamped to [min, max].
                        int v0 = f >  0 ? Utils.parseInt(s.substring(0,f),-1) : min;
                        int v1 = f < s.length()-1 ? Utils.parseInt(s.substring(f+1),-1) : max;
                        v0 = Math.max(v0, min);
                        v1 = Math.min(v1, max);
                        if (v0>=0 && v1>=0 && v1 >= v0) {
                            int rs = v1-v0+1;
                            // A range that would pass maxSize is cut to the remaining room and
                            // parsing stops. For example, maxSize 5, count 3 and input 10-20 gives
                            // 10-11.
                            if (maxSize>0 && size+rs>maxSize) {
                                v1 = v0 + (maxSize-size-1);
                                if (v1>=v0) {
                                    ranges.add(v0,v1);
                                    size=maxSize;
                                }
                                break;
                            } else {
                                ranges.add(v0,v1);
                                size+=rs;
                            }
                        }
                    } else {
                        int v = Utils.parseInt(s,-1);
                        if (v>=0 && v>=min && v<=max) {
                            if (maxSize>0 && size+1>maxSize) {
                                break;
                            } else {
                                ranges.add(v);
                                size++;
                            }
                        }
                    }

                    if (maxSize>0 && size>=maxSize) {
                        break;
                    }
                }
            }
        return ranges;
    }
    

    /**
     * Parse a string with considering numbers and ranges till max.
     * 
     * @param text
     * @param max
     * @return Ranges object with all found values.
     */
    public static Ranges parse(String text,int max) {
        // min is 0, and a maxSize of -1 means no limit.
        return parse(text,0, max,-1);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Ranges) {
            Ranges o = (Ranges) obj;
            
            // Only the range arrays are compared. size is not.
            if (!Utils.equals(idxs, o.idxs))
                return false;
            
            return true;
        }
        return false;
    }

}
