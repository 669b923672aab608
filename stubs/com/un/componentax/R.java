package com.un.componentax;

/**
 * Stand-in for the vendor UI library's resource class (not served by any registry): its two
 * slide animations, which the app carries in res/anim.
 */
public final class R {

    public static final class anim {
        public static final int translate_enter_from_left = com.pelrelio.R.anim.translate_enter_from_left;
        public static final int translate_exit_to_left = com.pelrelio.R.anim.translate_exit_to_left;
    }
}
