package com.sydenix.elitedrawtips;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int slide_in_left = 2130772010;
        public static final int slide_out_left = 2130772011;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int col_bg = 2131034158;
        public static final int col_text = 2131034159;
        public static final int even_row = 2131034204;
        public static final int header2 = 2131034207;
        public static final int header3 = 2131034208;
        public static final int odd_row = 2131034733;
        public static final int primary = 2131034734;
        public static final int progressbar = 2131034743;
        public static final int purple_200 = 2131034744;
        public static final int purple_500 = 2131034745;
        public static final int purple_700 = 2131034746;
        public static final int teal_200 = 2131034759;
        public static final int teal_700 = 2131034760;
        public static final int white = 2131034763;

        private color() {
        }
    }

    public static final class drawable {
        public static final int app_logo = 2131165304;
        public static final int ball = 2131165307;
        public static final int free50 = 2131165321;
        public static final int free_daily = 2131165322;
        public static final int hamburger = 2131165323;
        public static final int hamburger_light = 2131165324;
        public static final int hd_ab_navigation_back = 2131165325;
        public static final int hd_social_share = 2131165326;

        public static final int ic_launcher_background = 2131165331;
        public static final int ic_launcher_foreground = 2131165332;
        public static final int menu_items_bg = 2131165362;
        public static final int notification_30px = 2131165401;
        public static final int notification_count_bg = 2131165409;
        public static final int side_nav_item_bg = 2131165415;
        public static final int telegram = 2131165416;
        public static final int vip_correct_score = 2131165420;
        public static final int vip_draw_results = 2131165421;
        public static final int vip_group = 2131165422;
        public static final int whatsapp = 2131165423;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_name = 2131230800;
        public static final int content_linear = 2131230850;
        public static final int hamburger = 2131230935;
        public static final int ic_hamburger = 2131230942;
        public static final int l1 = 2131230959;
        public static final int lblNotiCount = 2131230962;
        public static final int lbl_Institution = 2131230963;
        public static final int lbl_content_view = 2131230964;
        public static final int lbl_loadertext = 2131230965;
        public static final int lbl_notif_view = 2131230966;
        public static final int logo = 2131230975;

        public static final int module_stock_mgt = 2131231005;
        public static final int module_users_mgt = 2131231006;
        public static final int noti_icon = 2131231053;
        public static final int relative_exams_to = 2131231084;
        public static final int sec_parent = 2131231128;
        public static final int sec_title = 2131231129;
        public static final int sections_flex = 2131231130;
        public static final int subject_progressBar = 2131231172;

        public static final int webview = 2131231236;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about_us = 2131427356;
        public static final int activity_content_view = 2131427357;
        public static final int activity_home = 2131427358;
        public static final int activity_notifications = 2131427359;
        public static final int activity_splass_screen = 2131427360;

        public static final int activity_vip = 2131427361;

        public static final int content_view_row_template = 2131427362;
        public static final int loader = 2131427380;

        public static final int notification_row_template = 2131427434;
        public static final int side_nav = 2131427443;
        public static final int template_section = 2131427447;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int app_version = 2131689501;

        private string() {
        }
    }

    public static final class style {
        public static final int BackgroundBall = 2131755017;

        public static final int SideNavAnimation = 2131755397;
        public static final int Theme_EliteDrawTips = 2131755546;
        public static final int Theme_EliteDrawTips_NoActionBar = 2131755547;
        public static final int Theme_StockManager = 2131755623;

        public static final int hamburger = 2131756107;
        public static final int home_cardCaption_style = 2131756108;
        public static final int home_card_linear_style = 2131756109;
        public static final int home_cardview_desc_style = 2131756110;
        public static final int home_cardview_icon = 2131756111;
        public static final int home_cardview_style = 2131756112;
        public static final int scrollView_style = 2131756113;
        public static final int sideNavItemStyle = 2131756114;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
