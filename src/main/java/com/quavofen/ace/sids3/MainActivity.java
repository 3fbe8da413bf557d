/*
 * Supplies the app's main activity entirely through MainSidsActivity, adding no behaviour of its
 * own.
 */
package com.quavofen.ace.sids3;

import com.quavofen.libsids.MainSidsActivity;

public class MainActivity
        extends MainSidsActivity {
}
