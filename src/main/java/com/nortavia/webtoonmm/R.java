package com.nortavia.webtoonmm;

public final class R {
    private R() {
    }

    public static final class id {
        public static int activity_main = 2131296326;
        public static int app_bar = 2131296339;
        public static int bot_nav_view = 2131296353;
        public static int bt = 2131296360;
        public static int bt_delete = 2131296361;
        public static int bt_login = 2131296362;
        public static int bt_next = 2131296363;
        public static int bt_post_rating = 2131296364;
        public static int bt_watch = 2131296365;
        public static int btn_container_1 = 2131296366;
        public static int btn_getNow = 2131296367;
        public static int btn_getUpdate = 2131296368;
        public static int btn_upload = 2131296369;
        public static int cardView = 2131296374;
        public static int cardView2 = 2131296375;
        public static int cardView3 = 2131296376;
        public static int carousel_indicators = 2131296377;
        public static int coin_container = 2131296396;
        public static int content_container = 2131296404;
        public static int content_layout = 2131296405;
        public static int copy = 2131296409;
        public static int delete = 2131296423;
        public static int et = 2131296462;
        public static int et_current_password = 2131296463;
        public static int et_email = 2131296464;
        public static int et_info = 2131296465;
        public static int et_new_password = 2131296466;
        public static int et_password = 2131296467;
        public static int et_phone = 2131296468;
        public static int frame_layout = 2131296487;
        public static int gradient_overlay = 2131296493;
        public static int imageView = 2131296513;
        public static int imageView2 = 2131296514;
        public static int imageView3 = 2131296515;
        public static int include = 2131296517;
        public static int indicator_container = 2131296520;
        public static int iv_app = 2131296527;
        public static int iv_back = 2131296528;
        public static int iv_card = 2131296529;
        public static int iv_check = 2131296530;
        public static int iv_content = 2131296531;
        public static int iv_cover = 2131296532;
        public static int iv_download = 2131296533;
        public static int iv_free_badge = 2131296534;
        public static int iv_free_icon = 2131296535;
        public static int iv_icon = 2131296536;
        public static int iv_image = 2131296537;
        public static int iv_more = 2131296538;
        public static int iv_profile = 2131296539;
        public static int iv_profileAppbar = 2131296540;
        public static int iv_profileEdit = 2131296541;
        public static int iv_profile_review = 2131296542;
        public static int iv_screenshot = 2131296543;
        public static int iv_search = 2131296544;
        public static int iv_series = 2131296545;
        public static int iv_success = 2131296546;
        public static int iv_upload_error = 2131296547;
        public static int iv_upload_success = 2131296548;
        public static int iv_uploaded_status = 2131296549;
        public static int layout_add_review = 2131296554;
        public static int layout_my_review = 2131296555;
        public static int layout_screenshot = 2131296556;
        public static int layout_update = 2131296557;
        public static int linearLayout = 2131296566;
        public static int linearLayout2 = 2131296567;
        public static int logo = 2131296570;
        public static int main = 2131296572;
        public static int my_rating_bar = 2131296632;
        public static int navbar_home = 2131296633;
        public static int navbar_saved = 2131296634;
        public static int navbar_search = 2131296635;
        public static int navbar_setting = 2131296636;
        public static int pb = 2131296684;
        public static int pb_loading = 2131296685;
        public static int pb_upload_image = 2131296686;
        public static int point_container = 2131296690;
        public static int popular_see_all = 2131296692;
        public static int recent_see_all = 2131296701;
        public static int recyclerView = 2131296703;
        public static int recyclerViewPaymentHistory = 2131296704;
        public static int recyclerViewPaymentMethod = 2131296705;
        public static int recyclerViewPlan = 2131296706;
        public static int relativeLayout = 2131296707;
        public static int rv_category = 2131296719;
        public static int rv_owl = 2131296720;
        public static int rv_popular = 2131296721;
        public static int rv_recent = 2131296722;
        public static int rv_trending = 2131296723;
        public static int series_rating_bar = 2131296747;
        public static int setting_check_update = 2131296748;
        public static int setting_delete_account = 2131296749;
        public static int setting_edit_profile = 2131296750;
        public static int setting_get_coin = 2131296751;
        public static int setting_like_facebook = 2131296752;
        public static int setting_reset_password = 2131296753;
        public static int setting_share_app = 2131296754;
        public static int setting_sign_out = 2131296755;
        public static int setting_visit_to_web = 2131296756;
        public static int shimmer_container = 2131296759;
        public static int shimmer_layout = 2131296760;
        public static int tab_layout = 2131296798;
        public static int table_header_plan = 2131296799;
        public static int textView2 = 2131296820;
        public static int textView3 = 2131296821;
        public static int textView4 = 2131296822;
        public static int trending_see_all = 2131296851;
        public static int tv1 = 2131296853;
        public static int tv2 = 2131296854;
        public static int tv_1 = 2131296855;
        public static int tv_2 = 2131296856;
        public static int tv_3 = 2131296857;
        public static int tv_4 = 2131296858;
        public static int tv_account = 2131296859;
        public static int tv_account_name = 2131296860;
        public static int tv_amount = 2131296861;
        public static int tv_cancel = 2131296862;
        public static int tv_category = 2131296863;
        public static int tv_click_here = 2131296864;
        public static int tv_coin = 2131296865;
        public static int tv_confirm = 2131296866;
        public static int tv_current_version = 2131296867;
        public static int tv_date = 2131296868;
        public static int tv_description = 2131296869;
        public static int tv_error = 2131296870;
        public static int tv_forget_password = 2131296871;
        public static int tv_genre = 2131296872;
        public static int tv_get_coin = 2131296873;
        public static int tv_header = 2131296874;
        public static int tv_info = 2131296875;
        public static int tv_instruction_msg = 2131296876;
        public static int tv_login = 2131296877;
        public static int tv_msg = 2131296878;
        public static int tv_name = 2131296879;
        public static int tv_new = 2131296880;
        public static int tv_original_work = 2131296881;
        public static int tv_payment_type = 2131296882;
        public static int tv_phone = 2131296883;
        public static int tv_plan_message = 2131296884;
        public static int tv_point = 2131296885;
        public static int tv_price = 2131296886;
        public static int tv_rate_header = 2131296887;
        public static int tv_rate_header2 = 2131296888;
        public static int tv_rating = 2131296889;
        public static int tv_register = 2131296890;
        public static int tv_status = 2131296891;
        public static int tv_subtitle_ab = 2131296892;
        public static int tv_title = 2131296893;
        public static int tv_title_ab = 2131296894;
        public static int tv_update = 2131296895;
        public static int tv_upload_message = 2131296896;
        public static int tv_upload_progress = 2131296897;
        public static int tv_upload_status = 2131296898;
        public static int tv_uploaded_status = 2131296899;
        public static int tv_username2 = 2131296900;
        public static int tv_view = 2131296901;
        public static int upload_placeholder = 2131296906;
        public static int upload_status_overlay = 2131296907;
        public static int view_pager = 2131296911;
        public static int your_review = 2131296929;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_check_update = 2131492892;
        public static int activity_content = 2131492893;
        public static int activity_delete_account = 2131492894;
        public static int activity_edit_profile = 2131492895;
        public static int activity_forget_password = 2131492896;
        public static int activity_get_coin = 2131492897;
        public static int activity_login = 2131492898;
        public static int activity_main = 2131492899;
        public static int activity_password_reset = 2131492900;
        public static int activity_series = 2131492901;
        public static int activity_series_detail = 2131492902;
        public static int activity_signup = 2131492903;
        public static int app_bar = 2131492904;
        public static int carousel_indicator = 2131492905;
        public static int fragment_four = 2131492922;
        public static int fragment_one = 2131492923;
        public static int fragment_series_one = 2131492924;
        public static int fragment_series_two = 2131492925;
        public static int fragment_three = 2131492926;
        public static int fragment_two = 2131492927;
        public static int item_carousel = 2131492930;
        public static int item_carousel_shimmer = 2131492931;
        public static int item_category = 2131492932;
        public static int item_category_shimmer = 2131492933;
        public static int item_chapter = 2131492934;
        public static int item_chapter_shimmer = 2131492935;
        public static int item_content = 2131492936;
        public static int item_payment_history = 2131492937;
        public static int item_payment_history_header = 2131492938;
        public static int item_payment_method = 2131492939;
        public static int item_plan = 2131492940;
        public static int item_search_series = 2131492941;
        public static int item_search_series_shimmer = 2131492942;
        public static int item_series = 2131492943;
        public static int item_series_shimmer = 2131492944;
        public static int menu_purchase = 2131492964;
        public static int table_header_plan = 2131493007;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;
        public static int popup = 2131623937;

        private menu() {
        }
    }

    public static final class dimen {
        public static int button_height = 2131099730;
        public static int button_height_small = 2131099731;
        public static int corner_radius_large = 2131099743;
        public static int corner_radius_medium = 2131099744;
        public static int corner_radius_small = 2131099745;
        public static int elevation_large = 2131099797;
        public static int elevation_medium = 2131099798;
        public static int elevation_small = 2131099799;
        public static int image_large = 2131099810;
        public static int image_medium = 2131099811;
        public static int image_thumbnail = 2131099812;
        public static int input_height = 2131099813;
        public static int input_padding = 2131099814;
        public static int spacing_huge = 2131100456;
        public static int spacing_large = 2131100457;
        public static int spacing_medium = 2131100458;
        public static int spacing_small = 2131100459;
        public static int spacing_tiny = 2131100460;
        public static int spacing_xlarge = 2131100461;
        public static int spacing_xxlarge = 2131100462;
        public static int text_size_huge = 2131100463;
        public static int text_size_large = 2131100464;
        public static int text_size_medium = 2131100465;
        public static int text_size_small = 2131100466;
        public static int text_size_tiny = 2131100467;
        public static int text_size_xlarge = 2131100468;
        public static int text_size_xxlarge = 2131100469;
        public static int touch_target_min = 2131100478;

        private dimen() {
        }
    }

    public static final class color {
        public static int appbar = 2131034141;
        public static int background_light = 2131034144;
        public static int background_medium = 2131034147;
        public static int black = 2131034148;
        public static int card_background = 2131034159;
        public static int collapsedColor = 2131034164;
        public static int colorTheme = 2131034165;
        public static int colorThemeDark = 2131034166;
        public static int colorThemeLight = 2131034167;
        public static int divider = 2131034221;
        public static int error = 2131034222;
        public static int error_light = 2131034225;
        public static int expandedColor = 2131034226;
        public static int overlay_dark = 2131034887;
        public static int overlay_light = 2131034888;
        public static int overlay_medium = 2131034889;
        public static int ripple = 2131034898;
        public static int sign_up_progress = 2131034905;
        public static int success = 2131034906;
        public static int success_light = 2131034907;
        public static int text_default = 2131034914;
        public static int text_hint = 2131034915;
        public static int text_light = 2131034916;
        public static int text_secondary = 2131034917;
        public static int white = 2131034920;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_account_circle_24 = 2131165306;
        public static int baseline_check_circle_24 = 2131165307;
        public static int baseline_content_copy_24 = 2131165308;
        public static int baseline_currency_exchange_24 = 2131165309;
        public static int baseline_error_24 = 2131165310;
        public static int bg_back = 2131165311;
        public static int bg_bottom_nav_bar = 2131165312;
        public static int bg_coin = 2131165313;
        public static int bg_free_badge = 2131165314;
        public static int bg_layout_screenshot = 2131165315;
        public static int bg_login = 2131165316;
        public static int bg_login_input = 2131165317;
        public static int bg_new = 2131165318;
        public static int bg_purchase_menu = 2131165319;
        public static int bg_search = 2131165320;
        public static int bg_search_input = 2131165321;
        public static int bg_signup_info_complete = 2131165322;
        public static int bg_signup_info_normal = 2131165323;
        public static int bg_signup_info_onprogress = 2131165324;
        public static int bg_status_badge = 2131165325;
        public static int bg_status_badge_approved = 2131165326;
        public static int bg_status_badge_pending = 2131165327;
        public static int bg_tab_indicator = 2131165328;
        public static int bg_view = 2131165329;
        public static int bottom_item_color = 2131165330;
        public static int button_press_animation = 2131165339;
        public static int button_primary = 2131165340;
        public static int custom_nav_item_background = 2131165360;
        public static int gradient_overlay_carousel = 2131165368;
        public static int ic_baseline_check_circle_24 = 2131165370;
        public static int ic_coin = 2131165379;
        public static int ic_download_chapter = 2131165380;
        public static int ic_free = 2131165381;
        public static int ic_launcher_background = 2131165383;
        public static int ic_launcher_foreground = 2131165384;
        public static int ic_menu_sign_out = 2131165388;
        public static int ic_more_black = 2131165389;
        public static int ic_search_white = 2131165395;
        public static int ic_setting_check_update = 2131165396;
        public static int ic_setting_credit = 2131165397;
        public static int ic_setting_delete_account = 2131165398;
        public static int ic_setting_edit_profile = 2131165399;
        public static int ic_setting_like_facebook = 2131165400;
        public static int ic_setting_rate_us = 2131165401;
        public static int ic_setting_reset_password = 2131165402;
        public static int ic_setting_share_app = 2131165403;
        public static int ic_success = 2131165404;
        public static int ic_visit_to_web = 2131165405;
        public static int indicator_dot_active = 2131165407;
        public static int indicator_dot_inactive = 2131165408;
        public static int input_field = 2131165409;
        public static int input_field_focused = 2131165410;
        public static int iv_back_white = 2131165411;
        public static int login_cover = 2131165412;
        public static int navbar_home = 2131165471;
        public static int navbar_home_active = 2131165472;
        public static int navbar_home_default = 2131165473;
        public static int navbar_saved = 2131165474;
        public static int navbar_saved_active = 2131165475;
        public static int navbar_saved_default = 2131165476;
        public static int navbar_search = 2131165477;
        public static int navbar_search_active = 2131165478;
        public static int navbar_search_default = 2131165479;
        public static int navbar_setting = 2131165480;
        public static int navbar_setting_active = 2131165481;
        public static int navbar_setting_default = 2131165482;
        public static int ripple_effect = 2131165497;
        public static int upload_image = 2131165501;

        private drawable() {
        }
    }

    public static final class anim {
        public static int fade_in = 2130771996;
        public static int fade_out = 2130771997;
        public static int item_animation_fade_in = 2130771999;
        public static int item_animation_slide_from_right = 2130772000;
        public static int scale_in = 2130772016;
        public static int scale_out = 2130772017;
        public static int slide_in_bottom = 2130772018;
        public static int slide_in_left = 2130772019;
        public static int slide_in_right = 2130772020;
        public static int slide_out_bottom = 2130772021;
        public static int slide_out_left = 2130772022;
        public static int slide_out_right = 2130772023;

        private anim() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int gcm_defaultSenderId = 2131886151;
        public static int google_api_key = 2131886152;
        public static int google_app_id = 2131886153;
        public static int google_crash_reporting_api_key = 2131886154;
        public static int google_storage_bucket = 2131886155;
        public static int project_id = 2131886264;

        private string() {
        }
    }

    public static final class style {
        public static int ActivityAnimation = 2131951616;
        public static int ActivityAnimationReverse = 2131951617;
        public static int ActivityAnimationScale = 2131951618;
        public static int Base_Theme_WebtoonMM = 2131951739;
        public static int BottomNavigationViewTextStyle = 2131951907;
        public static int BottomNavigationViewTextStyleInActive = 2131951908;
        public static int MenuText = 2131951932;
        public static int SheetDialog = 2131952026;
        public static int TabBarLayoutTextStyle = 2131952027;
        public static int Theme_WebtoonMM = 2131952253;

        private style() {
        }
    }

    public static final class font {
        public static int brush = 2131230720;
        public static int goodmorning = 2131230721;
        public static int poppins_bold = 2131230722;
        public static int poppins_light = 2131230723;
        public static int poppins_medium = 2131230724;
        public static int poppins_regular = 2131230725;
        public static int poppins_semibold = 2131230726;

        private font() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }
}
