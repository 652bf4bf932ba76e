/*
 * Maps the JVM default locale to one of nine lowercase language names, which callers use as a
 * directory name. Matching compares whole Locale.toString() forms exactly, so only the listed
 * language or language_COUNTRY pairs are recognised and any other locale falls back to english.
 */
package com.belrovia.core.util;

import java.util.Locale;

public class LocaleUtil
{  
    public static final String ENGLISH = "english";
    public static final String FRENCH = "french";
    public static final String GERMAN = "german";
    public static final String ITALIAN = "italian";
    public static final String JAPANESE = "japanese";
    public static final String KOREAN = "korean";
    public static final String TAIWANESE = "taiwanese";
    public static final String CHINESE = "chinese";
    public static final String SPANISH = "spanish";
    
    /**
     * The full default-locale string, such as "fr_CA", must equal one constant's string. A locale
     * carrying a script or variant, or an unlisted country such as "fr_BE", matches no branch and
     * yields english.
     */
    public static String getLanguageDirectoryName()
    {
        String languageCode = Locale.getDefault().toString();
        
        String languageDirectory;
        
        if(languageCode.equals(Locale.CANADA.toString()) || languageCode.equals(Locale.ENGLISH.toString()) || languageCode.equals(Locale.UK.toString()) ||
           languageCode.equals(Locale.US.toString()))
        {
        	languageDirectory = ENGLISH;
        }
        else if(languageCode.equals(Locale.CANADA_FRENCH.toString()) || languageCode.equals(Locale.FRANCE.toString()) || languageCode.equals(Locale.FRENCH.toString()))
        {
        	languageDirectory = FRENCH;
        }
        else if(languageCode.equals(Locale.GERMAN.toString()) || languageCode.equals(Locale.GERMANY.toString()))
        {
        	languageDirectory = GERMAN;
        }
        else if(languageCode.equals(Locale.ITALIAN.toString()) || languageCode.equals(Locale.ITALY.toString()))
        {
        	languageDirectory = ITALIAN;
        }          
        else if(languageCode.equals(Locale.JAPAN.toString()) || languageCode.equals(Locale.JAPANESE.toString()))
        {
        	languageDirectory = JAPANESE;
        }                
        else if(languageCode.equals(Locale.KOREA.toString()) || languageCode.equals(Locale.KOREAN.toString()))
        {
        	languageDirectory = KOREAN;            
        }
        else if(languageCode.equals(Locale.TAIWAN.toString()))
        {
        	languageDirectory = TAIWANESE;
        }
        else if(languageCode.equals(Locale.CHINA.toString()) || languageCode.equals(Locale.CHINESE.toString()) || languageCode.equals(Locale.PRC.toString()) ||
                languageCode.equals(Locale.SIMPLIFIED_CHINESE.toString()) || languageCode.equals(Locale.TRADITIONAL_CHINESE.toString()))
        {
        	languageDirectory = CHINESE;
        }           
        else
        {    
            // Every unmatched locale, including ones for Spanish, ends here, so SPANISH is never
            // returned.
            languageDirectory = ENGLISH;
        }
        
        return languageDirectory;
    }
}
