// Stand-in for com.darsh.multipleimageselect.helpers.Constants (Multiple-Image-Select picker, not
// served by a registry here): the intent extra keys of the picker.
package com.darsh.multipleimageselect.helpers;

public class Constants {

    /** int extra of the request: how many images may be picked at most. */
    public static final String INTENT_EXTRA_LIMIT = "limit";

    /** ArrayList&lt;Image&gt; parcelable extra of the result: the picked images. */
    public static final String INTENT_EXTRA_IMAGES = "images";

    private Constants() {
    }
}
