/*
 * Holds the remote feature switches as static flags shared by the whole process and read or
 * written directly, with no instance, accessor or change notice.
 */
package com.norvenor.live.wallpapers.network.entity;

/**
 * The remote switches. SwitchConfigCallback sets every field named in the switch answer's "data"
 * object; until that answer arrives (or when it fails) the defaults below apply: no ads and no
 * extra prompts or ad controls, while the game tab stays visible.
 */
public class GrayStatus {

  public static boolean ad_on = false;
  /**
   * The only switch that starts true.
   */
  public static boolean game_tab = true;
  public static boolean rate_us_page_show_control = false;
  public static boolean camera_ads_page_close_control = false;
  public static boolean camera_return_homepage_control = false;
  public static boolean camera_page_app_recommend_control = false;
  public static boolean tip_banner_show_control = false;
  public static boolean wallpaper_detail_back = false;
  public static boolean wallpaper_detail_back_control = false;
  public static boolean game_detail_return_ads_control = false;
}
