/*
 * Kinds of dialog tracked in DialogManager's pending set.
 */
package com.prilatia.dialog.utils;

public enum DialogType {
    TIME_DELAY,CHECK_PWD,SECOND,UPDATE,DOWN,WEB,MODE1,MODE2,CHECKTIP
}
