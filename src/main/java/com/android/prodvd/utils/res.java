/*
 * Looks up Android resource IDs by name at run time, either through Resources.getIdentifier or by
 * reflection over the app's generated R class, and tears down the drawables of a view tree. Each
 * lookup that takes a Context first stores that context's package name in m_ResourcesPackageName.
 * The reflection helper depends on that value. getStyleableArray(String) takes no Context, so it
 * finds the class only after another method has stored the name; otherwise loading "null.R" fails
 * and it returns an empty array.
 */
package com.android.prodvd.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class res
{
	/**
	 * Set from the first Context seen and never replaced, so a later context with another package
	 * name does not change it.
	 */
	static private String m_ResourcesPackageName = null;

	static private void exists(Context con)
	{
		if (m_ResourcesPackageName == null)
		{
			m_ResourcesPackageName = con.getPackageName();
		}
	}

	public static int GetAnimId(Context con, String Name)
	{
		res.exists(con);
		// Uses the context's own package name rather than the cached one.
		return con.getResources().getIdentifier(Name, "anim", con.getPackageName());
	}

	public static int GetId(Context con, String Name)
	{
		res.exists(con);
		// getIdentifier returns 0 when no resource of this name and type exists.
		return con.getResources().getIdentifier(Name, "id", m_ResourcesPackageName);
	}

	public static int GetDrawable(Context con, String Name)
	{
		res.exists(con);
		return con.getResources().getIdentifier(Name, "drawable", m_ResourcesPackageName);
	}
	
	public static int GetLayoutId(Context con, String Name)
	{
		res.exists(con);
		return con.getResources().getIdentifier(Name, "layout", m_ResourcesPackageName);
	}
	
	/**
	 * Reads a static int from the nested styleable class by reflection and returns -1 if that
	 * class is not found. A missing field makes getDeclaredField throw, which is rethrown as
	 * RuntimeException.
	 */
	public static int GetStyleable(Context con, String Name)
	{
		res.exists(con);
		int k = -1;
		try {
      	  Class clazz = getResourceClass( "styleable" );
            if( clazz != null ) 
            {
                final Field fld = clazz.getDeclaredField( Name);
                if( fld != null )
                {
              	  k = fld.getInt( clazz );
                }
            }
        } catch( Throwable t ) 
        {
            throw new RuntimeException( "Exception finding resource identifier", t );
        }
		return k;
	}
	
	public static int[] GetStyleableArr(Context con, String Name)
	{
		res.exists(con);
        int[] k = null;
		// The array is read only for a positive identifier; otherwise the method returns null.
		if (con.getResources().getIdentifier(Name, "styleable", m_ResourcesPackageName) > 0)
		{
			k = con.getResources().getIntArray(con.getResources().getIdentifier(Name, "styleable", m_ResourcesPackageName));
		}
		
		return k;
	}
	/**
	 * Loads "<package>.R" and returns the nested class whose simple name equals defType, such as
	 * R's styleable class for "styleable". It returns null when R cannot be loaded or has no such
	 * nested class.
	 */
	private static Class getResourceClass( String defType ) 
    {
		Class arrr = null;
    	try 
    	{
    		arrr = Class.forName(m_ResourcesPackageName+".R");
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    	
        if( arrr != null ) 
        {
            for( final Class clazz : arrr.getClasses() ) 
            {
                if( defType.equals( clazz.getSimpleName() ) ) 
                {
                    return clazz;
                }
            }
        }
        return null;
    }
	
	public static int[] getStyleableArray( String name ) 
    {
    	
        try 
        {
      	  Class clazz = getResourceClass( "styleable" );
            if( clazz != null ) 
            {
                final Field fld = clazz.getDeclaredField( name );
                if( fld != null ) {
                    final Object o = fld.get( clazz );
                    if( o instanceof int[] ) {
                        // Copies the elements one by one into a new array and returns it; a field
                        // that is not an int[] gives an empty array.
                        final int[] kk = new int[ Array.getLength( o ) ];
                        for( int i = 0; i < Array.getLength( o ); i++ ) {
                            kk[ i ] = Array.getInt( o, i );
                        }

                        return kk;
                    }
                }
            }
        } catch( Throwable t ) {
            throw new RuntimeException( "Exception finding styleable", t );
        }

        return new int[ 0 ];
    }
	
	/**
	 * Recurses through the tree. ImageViews have their bitmap recycled and their image cleared,
	 * and backgrounds lose their callback. Children of ordinary ViewGroups are removed after they
	 * have been unbound. Each view's drawing cache is destroyed last.
	 */
	public static void unbindDrawables(View view)
	{
		LogManager.writeDebug("start unbindDrawables...");
		if (view != null)
		{
			if (view instanceof ImageView)
			{
				ImageView img = (ImageView)view;
				if (img.getDrawable() instanceof BitmapDrawable)
				{
					BitmapDrawable bd=(BitmapDrawable)img.getDrawable();
					// After recycle() the bitmap can no longer be drawn, so the view's image is
					// cleared right after.
					bd.getBitmap().recycle();
				}
				img.setImageBitmap(null);
				img.getDrawable().setCallback(null);
				img.setImageDrawable(null);
				img.getResources().flushLayoutCache();
				((ImageView)view).destroyDrawingCache();
				LogManager.writeDebug("ImageView ---------  Delete Cache ");
			}
			
			if(view.getBackground() != null)
			{
				LogManager.writeDebug("getBackground ---------  Delete Cache ");
				view.getBackground().setCallback(null);
				view.getResources().flushLayoutCache();
			}
			if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				{
					LogManager.writeDebug("before unbindChild");
					res.unbindDrawables(((ViewGroup)view).getChildAt(i));
					LogManager.writeDebug("after unbindChild");
					// AdapterView rejects removeViewAt, so its children are unbound but left in
					// place. For other groups, removing index i shifts the next child into slot i,
					// and the decrement keeps the loop from skipping it; three children are all
					// removed at index 0.
					if (!((ViewGroup)view instanceof AdapterView))
					{
						LogManager.writeDebug("remove ------" + (ViewGroup)view);
						((ViewGroup)view).removeViewAt(i);
						// the next child has moved into slot i
						i--;
					}
					LogManager.writeDebug("removed!");
				}
			}
			LogManager.writeDebug("Destroying drawing cache...");
			view.destroyDrawingCache();
			
			LogManager.writeDebug("finish unbindDrawables");
		}
	}
}
