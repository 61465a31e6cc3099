/*
 * Iterates over every combination of one value from each column domain, with the last column
 * varying fastest, the way an odometer does. Domains [a,b] and [x,y] yield (a,x), (a,y), (b,x),
 * (b,y); a -1 in the last position marks the end.
 */
package org.eclipse.stardust.reporting.common;

import java.util.Iterator;
import java.util.List;

public class CumulationKeyGenerator implements Iterator {
	
	private final List[] columnDomains;
	
	private final int[] position;
	
	
	public CumulationKeyGenerator(List[] columnDomains) {
		this.columnDomains = columnDomains;
		position = new int[columnDomains.length];
		
		for (int i = 0; i < columnDomains.length; i++) {
			position[i] = 0;
		}
	}
	
	@Override
	public boolean hasNext() {
		if (-1 != position[columnDomains.length - 1]) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object next() {
		Object[] result = new Object[columnDomains.length];
		
		for (int i = 0; i < columnDomains.length; i++) {
			result[i] = columnDomains[i].get(position[i]);
		}
		
		bumpPosition(columnDomains.length - 1);
		
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Increments position i and carries into i-1 on overflow; when column 0 overflows, -1
	 * propagates into every position.
	 */
	private boolean bumpPosition(int i) {
		boolean succeeded = false;

		position[i]++;
		
		if (position[i] < columnDomains[i].size()) {
			succeeded = true;
		} else if (i > 0 && bumpPosition(i - 1)){
			position[i] = 0;
			succeeded = true;
		} else {
			position[i] = -1;
		}
		
		return succeeded;
	}

}
