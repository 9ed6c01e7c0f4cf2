/*
 * Provides two comparators: one sorts media items by display name ignoring case, the other sorts
 * path strings by their lowercased last segment after the final slash.
 */
package com.android.prodvd.utils;

import com.android.prodvd.ItemMediaInfo;

import java.util.Comparator;

public class Comparators {
	
	public static final Comparator<ItemMediaInfo> MediaItemsOptionsComparable = 
			new Comparator<ItemMediaInfo>() {
																
			
				@Override
				public int compare(ItemMediaInfo o1, ItemMediaInfo o2) {
					
					int res = 0;
					
					// Any exception, such as a null item or display name, is printed and the pair
					// is treated as equal (0).
					try
					{
						String object1 = o1.displayName.toLowerCase();
						String object2 = o2.displayName.toLowerCase();
						
						if(object1 == null)
						{
							return res;
						}
						res = object1.compareToIgnoreCase(object2);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					return res;
				}
    };
    
    public static final Comparator<String> FolderComparator = 
	new Comparator<String>() {
														
	
		@Override
		public int compare(String object1, String object2) {
			
			// lastIndexOf gives -1 when there is no slash, so +1 keeps the whole string; e.g.
			// "/mnt/Movies" compares as "movies".
			object1 = object1.substring(object1.lastIndexOf("/")+1);
			object2 = object2.substring(object2.lastIndexOf("/")+1);
			
				
			if(object1 != null && object2 != null)
			{
				return object1.toLowerCase().compareTo(object2.toLowerCase());
			}
			else
			    return -1;
		}
    };
}
