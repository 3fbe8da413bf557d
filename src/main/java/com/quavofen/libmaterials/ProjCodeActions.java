package com.quavofen.libmaterials;

/**
 * Broadcast actions of the house message.
 */
public interface ProjCodeActions {
  /**
   * Sent by ProjCodeProvider once it holds the icon bitmap, with the int extra
   * "intentKeyBackofficeRetrieve" = 1001.
   */
  String ACTION_RETRIEVE = "com.quavofen.libmaterials.ACTION_RETRIEVE";
}
