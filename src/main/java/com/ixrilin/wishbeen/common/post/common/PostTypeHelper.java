/*
 * Maps post type numbers to their label string, color and on/off icon resources through one
 * eagerly built singleton. Keys 0 to 5 are real categories, and -1 is an "all" entry. The -1 entry
 * also serves as the fallback for any number not in the map. getSortArr returns all seven entries
 * in a fixed display order that differs from key order.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.util.SparseArray;

import com.ixrilin.wishbeen.R;

public class PostTypeHelper {
    private static PostTypeHelper postTypeHelper = new PostTypeHelper();

    /**
     * 99 is not a key in the map, so getPostType(99) returns the -1 "all" entry.
     */
    public static int POST_TYPE_VALUE_ETC = 99;

    /**
     * SparseArray keeps int keys without boxing. It is filled only in the constructor and never
     * changed afterward.
     */
    private  SparseArray<PostType> mListPostType = new SparseArray<>();

    private PostTypeHelper(){
        mListPostType.put(0, new PostType(0, R.string.post_type_chat , R.color.post_category_00, R.drawable.ico_post_category_01_on, R.drawable.ico_post_category_01_off));
        mListPostType.put(1, new PostType(1, R.string.post_type_info , R.color.post_category_02, R.drawable.ico_post_category_03_on, R.drawable.ico_post_category_03_off));
        mListPostType.put(2, new PostType(2, R.string.post_type_memo, R.color.post_category_03, R.drawable.ico_post_category_04_on, R.drawable.ico_post_category_04_off));
        mListPostType.put(3, new PostType(3, R.string.post_type_story   , R.color.post_category_04, R.drawable.ico_post_category_05_on, R.drawable.ico_post_category_05_off));
        mListPostType.put(4, new PostType(4, R.string.post_type_review   , R.color.post_category_05, R.drawable.ico_post_category_06_on, R.drawable.ico_post_category_06_off));
        mListPostType.put(5, new PostType(5, R.string.post_type_question   , R.color.post_category_01, R.drawable.ico_post_category_02_on, R.drawable.ico_post_category_02_off));

        mListPostType.put(-1, new PostType(-1, R.string.post_type_all   , R.color.default_enable, R.drawable.ico_post_category_00_on, R.drawable.ico_post_category_00_off));
    }

    /**
     * Looks up the exact key first, then falls back to -1. For example, 4 gives the review entry,
     * and 7 gives the "all" entry.
     */
    public PostType getPostType(int stringInt){
        PostType ret = mListPostType.get(stringInt);
        if(ret == null)ret = mListPostType.get(-1);
        return ret;
    }

    public static PostTypeHelper getInstance(){
        return postTypeHelper;
    }

    /**
     * The array length follows the map size (seven), while the slots are filled in the fixed order
     * -1, 0, 5, 2, 1, 3, 4.
     */
    public PostType[] getSortArr(){
        PostType[] retArr = new PostType[mListPostType.size()];
        retArr[0] = mListPostType.get(-1);
        retArr[1] = mListPostType.get(0);
        retArr[2] = mListPostType.get(5);
        retArr[3] = mListPostType.get(2);
        retArr[4] = mListPostType.get(1);
        retArr[5] = mListPostType.get(3);
        retArr[6] = mListPostType.get(4);
        return retArr;
    }

    /**
     * Holds the type number and its Android resource ids. Callers pass these ids to Resources or
     * ContextCompat to get the text, color or icon.
     */
    public class PostType{
        public int mValue;
        public int mStringId;
        public int mColorId;
        public int mDrawableOnId;
        public int mDrawableOffId;
        public PostType(int value, int stringId, int colorId, int drawableOnId, int drawableOffId){
            mValue=value;
            mStringId = stringId;
            mColorId = colorId;
            mDrawableOnId = drawableOnId;
            mDrawableOffId = drawableOffId;
        }

        public int getColorId() {
            return mColorId;
        }

        public int getDrawableOffId() {
            return mDrawableOffId;
        }

        public int getDrawableOnId() {
            return mDrawableOnId;
        }

        public int getStringId() {
            return mStringId;
        }

        public int getValue() {
            return mValue;
        }
    }

}
