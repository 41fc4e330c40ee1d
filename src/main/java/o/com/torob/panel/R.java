package o.com.torob.panel;

public final class R {
  private R() {}

  public static final class attr {
    public static int fullscreenBackgroundColor = 2130903499;

    public static int fullscreenTextColor = 2130903500;

    private attr() {}
  }

  public static final class color {
    public static int black = 2131034145;

    public static int black_overlay = 2131034146;

    public static int color_primary = 2131034160;

    public static int icon_background = 2131034220;

    public static int light_blue_600 = 2131034221;

    public static int light_blue_900 = 2131034222;

    public static int light_blue_A200 = 2131034223;

    public static int light_blue_A400 = 2131034224;

    public static int purple_200 = 2131034708;

    public static int purple_500 = 2131034709;

    public static int purple_700 = 2131034710;

    public static int teal_200 = 2131034724;

    public static int teal_700 = 2131034725;

    public static int white = 2131034731;

    private color() {}
  }

  public static final class dimen {
    public static int fab_margin = 2131099794;

    private dimen() {}
  }

  public static final class drawable {
    public static int ic_notification = 2131165314;

    public static int ic_splash = 2131165315;

    public static int splash = 2131165357;

    public static int splash_background = 2131165358;

    private drawable() {}
  }

  public static final class id {
    public static int rootLayout = 2131231071;

    public static int webview = 2131231199;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    private layout() {}
  }

  public static final class mipmap {
    public static int icon = 2131492864;

    public static int icon_foreground = 2131492865;

    public static int icon_round = 2131492866;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int channel_description = 2131689504;

    public static int channel_name = 2131689505;

    public static int download_completed = 2131689529;

    public static int download_failed = 2131689530;

    public static int downloading_file = 2131689531;

    public static int factor = 2131689536;

    public static int gcm_defaultSenderId = 2131689538;

    public static int google_api_key = 2131689539;

    public static int google_app_id = 2131689540;

    public static int google_crash_reporting_api_key = 2131689541;

    public static int google_storage_bucket = 2131689542;

    public static int noBrowserError = 2131689618;

    public static int no_PDF_viewer_found = 2131689619;

    public static int open = 2131689620;

    public static int project_id = 2131689626;

    public static int title_activity_main = 2131689629;

    private string() {}
  }

  public static final class style {
    public static int ThemeOverlay_TorobOfflinePanelApp_FullscreenContainer = 2131755717;

    public static int Theme_TorobOfflinePanelApp = 2131755613;

    public static int Theme_TorobOfflinePanelApp_AppBarOverlay = 2131755614;

    public static int Theme_TorobOfflinePanelApp_Fullscreen = 2131755615;

    public static int Theme_TorobOfflinePanelApp_NoActionBar = 2131755616;

    public static int Theme_TorobOfflinePanelApp_PopupOverlay = 2131755617;

    public static int Widget_Theme_TorobOfflinePanelApp_ActionBar_Fullscreen = 2131756067;

    public static int Widget_Theme_TorobOfflinePanelApp_ButtonBar_Fullscreen = 2131756068;

    private style() {}
  }

  public static final class styleable {
    public static int[] FullscreenAttrs = {2130903499, 2130903500};

    public static int FullscreenAttrs_fullscreenBackgroundColor;

    public static int FullscreenAttrs_fullscreenTextColor = 1;

    private styleable() {}
  }

  public static final class xml {
    public static int file_paths = 2131886080;

    private xml() {}
  }
}
