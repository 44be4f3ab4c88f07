// Stand-in for the Umeng share library (not served by any registry): SnsPlatform.
package com.umeng.socialize.shareboard;

/** One row of the share board: its label and keyword (the platform's name, or a custom button's keyword). */
public class SnsPlatform
{
    public String mShowWord;

    public String mKeyword;

    public SnsPlatform(String showWord, String keyword)
    {
        mShowWord = showWord;
        mKeyword = keyword;
    }
}
