/*
 * Orders library entries by ascending rank, so rank 1 sorts before the default 999.
 */
package app.library;

import java.util.Comparator;

class RankComparator implements Comparator {
	
    int compareRank(LibraryEntry o1, LibraryEntry o2){
    	
        return o1.rank - o2.rank;
    }

	@Override
	public int compare(Object o1, Object o2) {
        return compareRank((LibraryEntry) o1, (LibraryEntry)o2);
	}



}
