/*
 * Loads translated UI strings from the asset file languages/<name>.lang into a key-value map held
 * by one shared instance. setLanguageName maps a Locale to a file name, ChangeLanguage reads that
 * file, and getValue returns the translation or the caller's fallback text. The static isLanguage
 * flag becomes true once any instance is built, and it decides whether the shared instance is
 * reused or replaced. A fresh instance starts with the name en, so setLanguageName must come
 * before ChangeLanguage for the choice to apply.
 */
package com.android.prodvd.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import junit.framework.Assert;

public class LocalLanguage {

	/**
	 * The constructor sets this and nothing resets it, so after the first instance both static
	 * entry points reuse localObj.
	 */
	private static boolean isLanguage = false;
	private static String TAG = "LocalLanguage";
	private final String LOCAL_FOLDER_NAME = "languages";
	/**
	 * File base name without the .lang suffix; it is lowercase once set through setLanguageName.
	 */
	private String languageName = "en";
	/**
	 * Cleared at the start of each readTxt and filled only on success, so a failed read leaves it
	 * empty.
	 */
	private HashMap<String,String> langItemsArray = new HashMap<String,String>();


		// get List of all files of LOCAL_FOLDER_NAME folder
	private String[] getLanguageList(Context con) {
		LogManager.writeDebug("getLanguageList()...");
		// Stays null if listing the assets fails; the names are only logged, but a null list makes
		// readTxt return false.
		String[] languagesList = null;

		try {
			languagesList = con.getResources().getAssets().list( LOCAL_FOLDER_NAME );
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return languagesList;
	}

	/**
	 * Reads the whole file byte by byte and parses it into langItemsArray. It returns false when
	 * the asset list is null, the file cannot be opened or is empty, or the file splits into fewer
	 * than 10 pieces.
	 */
	private boolean readTxt(Context con)
	{
		LogManager.writeDebug("readTxt()...");
		
		InputStream readFile = null;

		
		String[] langList = getLanguageList(con);
		langItemsArray.clear();
		
		if( langList != null )
		{
			
			for ( int i = 0; i < langList.length; i++ )
			{
				LogManager.writeDebug("Lang Name  = "+ langList[i] );
			}
			
			// open file for reading
			try {
				// The name comes from languageName, e.g. zh_cn opens languages/zh_cn.lang; an open
				// failure is only printed, and the null check below catches it.
				readFile = con.getResources().getAssets().open(LOCAL_FOLDER_NAME+"/"+languageName+".lang");
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
			
			if ( readFile == null )
			{
				LogManager.writeDebug("Can not open language file");
				return false;
			}
			
			// get all features from the file
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int reads;
			
			try
			{
				// After a read error the bytes already read are kept, and parsing goes on with
				// that partial buffer.
				reads = readFile.read();
			    while(reads!=-1)
			    {
			    	baos.write(reads);
			    	reads = readFile.read();
			    }
			    
			    readFile.close();
			}
			catch(IOException e) 
			{
				e.printStackTrace();
			}
			
			// any information ?
			if ( baos.size() <= 0) 
			{
				LogManager.writeDebug("Buffer size is little");
				return false;
			}

			// ByteArrayOutputStream.toString decodes with the platform default charset.
			String str = baos.toString();
			
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(str == null)
				return false;
			
			// Entries are separated by # and have the form key=>value; e.g. "#title => Play #"
			// gives key title and value Play after trimming. Pieces without a value are skipped,
			// text after a second => is dropped, and a later duplicate key overwrites an earlier
			// one.
			String[] strItemsArray = str.split("#");
			
			// The count includes empty pieces before or between # marks; fewer than 10 pieces
			// counts as a broken file.
			if( strItemsArray != null && strItemsArray.length >= 10)
			{
				for( int k=0; k< strItemsArray.length; k++ )
				{
					String[] Item = (strItemsArray[k]).split("=>");
					if(Item !=null && Item.length>1 )
					{
						langItemsArray.put(Item[0].trim(), Item[1].trim());
					}
				}
			}
			else
				return false;
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maps the locale's language code to a file base name. Unlisted languages, and Chinese outside
	 * cn and tw, fall back to en. nb, nl and th map to words rather than codes; setLanguageName
	 * lowercases the result, so nl yields dutch.
	 */
	private String getFileName(Locale lang) {
		
	       String langEx= lang.getLanguage().toLowerCase();
	       String countryEx;

	       LogManager.writeDebug("Begin getFileName ");

	           if (langEx.equals("en")) {
	               return "en";
	           
	           } else if (langEx.equals("zh")) {
	               countryEx=lang.getCountry().toLowerCase();
	               if (countryEx.equals("cn")) {
	                   return "zh_cn";
	               }else if (countryEx.equals("tw")) {
	                   return "zh_tw";
	               }else {
	                   return "en";
	               }
	           } else if (langEx.equals("ko")) {
	               return "ko";
	           } else if (langEx.equals("ru")) {
	               return "ru";
	           } else if (langEx.equals("ar")) {
	               return "ar";
	           } else if (langEx.equals("bg")) {
	               return "bg";
	           } else if (langEx.equals("ca")) {
	               return "ca";
	           } else if (langEx.equals("cs")) {
	               return "cs";
	           } else if (langEx.equals("da")) {
	               return "da";
	           } else if (langEx.equals("de")) {
	               return "de";
	           } else if (langEx.equals("el")) {
	               return "el"; 
	           } else if (langEx.equals("es")) {
	               return "es"; 
	           } else if (langEx.equals("fi")) {
	               return "fi";    	  
	           } else if (langEx.equals("fr")) {
	               return "fr";  
	           } else if (langEx.equals("hi")) {
	               return "hi";  
	           } else if (langEx.equals("hr")) {
	               return "hr";   
	           } else if (langEx.equals("hu")) {
	               return "hu";      
	           } else if (langEx.equals("in")) {
	               return "in";       
	           } else if (langEx.equals("it")) {
	               return "it";         
	           } else if (langEx.equals("ja")) {
	               return "ja"; 
	           } else if (langEx.equals("lt")) {
	               return "lt"; 
	           } else if (langEx.equals("lv")) {
	               return "lv"; 
	           } else if (langEx.equals("nb")) {
	               return "Norway"; 
	           } else if (langEx.equals("nl")) {
	               return "Dutch";
	           } else if (langEx.equals("pl")) {
	               return "pl";      
	           } else if (langEx.equals("ro")) {
	               return "ro";
	           } else if (langEx.equals("sk")) {
	               return "sk";   	           	           
	           } else if (langEx.equals("sl")) {
	               return "sl";    
	           } else if (langEx.equals("sr")) {
	               return "sr";     
	           } else if (langEx.equals("th")) {
	               return "Thailand";       
	           } else if (langEx.equals("tr")) {
	               return "tr";  
	           } else if (langEx.equals("uk")) {
	               return "uk";  
	           } else if (langEx.equals("vi")) {
	               return "vi";  
	           } else {
	               return "en";
	           }
	       }
	
	/**
	 * Shared instance behind all static methods; ChangeLanguage or setLanguageName creates it
	 * lazily.
	 */
	private static LocalLanguage localObj;
	
	public static boolean ChangeLanguage(Context con)
	{
		LogManager.writeDebug(" ChangeLanguage()..." + con.toString());
		
		if(! isLanguage)
		{
			localObj = new LocalLanguage();
		}
		Assert.assertNotNull(localObj);

        // Returns true only when the file for the current languageName was loaded.
        return localObj.readTxt(con);
	}
	
	public static void setLanguageName(Locale languageName){
		
		if(! isLanguage)
		{
			localObj = new LocalLanguage();
		}
		localObj.languageName = localObj.getFileName(languageName).toLowerCase();
	}
	
	public static String getLanguageName(){
		// Returns null until some instance has been constructed.
		return  isLanguage ? localObj.languageName : null;
	}
	
	public static String getValue(String Key, String customText)
	{
		// Falls back to customText before any instance exists or when the key is absent from the
		// loaded map.
		return isLanguage && localObj.langItemsArray.containsKey(Key) ? localObj.langItemsArray.get(Key) : customText;
	}

	/**
	 * Constructing any instance sets isLanguage, which the static methods read to decide whether
	 * to reuse localObj.
	 */
	public LocalLanguage()
	{
		isLanguage = true;
	}
}
