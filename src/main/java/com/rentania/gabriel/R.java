package com.rentania.gabriel;

public final class R {
    private R() {}

    public static final class color {
        public static final int black_transparent = 2131034144;
        public static final int colorAccent = 2131034157;
        public static final int colorPrimary = 2131034158;
        public static final int colorPrimaryDark = 2131034159;
        public static final int dark_gris_disabled = 2131034171;
        public static final int gris = 2131034193;
        public static final int gris_disabled = 2131034194;
        public static final int navigation_item_selector = 2131034235;
        public static final int opaque_white = 2131034239;
        public static final int orange = 2131034240;
        public static final int transparent_white = 2131034263;
        public static final int vert_clair = 2131034264;
        public static final int vert_fonce = 2131034265;
        public static final int vert_habit = 2131034266;
        public static final int vert_hospi = 2131034267;
        public static final int vert_transparent_clair = 2131034268;
        public static final int violet_transparent_urgence = 2131034269;
        public static final int violet_urgence = 2131034270;
        public static final int white = 2131034271;
        public static final int white_transparent = 2131034272;

        private color() {}
    }

    public static final class drawable {
        public static final int appel_urgance_button = 2131165275;
        public static final int assistance_button = 2131165276;
        public static final int assistant = 2131165277;
        public static final int contact_grey = 2131165299;
        public static final int custom_progress_bar = 2131165300;
        public static final int eye = 2131165307;
        public static final int gabriel_logo = 2131165308;
        public static final int geoloc = 2131165309;
        public static final int green_button = 2131165312;
        public static final int groupama_gabriel_grey = 2131165313;
        public static final int home_background = 2131165314;
        public static final int home_grey = 2131165315;
        public static final int ic_launcher_background = 2131165316;
        public static final int ic_launcher_foreground = 2131165317;
        public static final int login_background = 2131165321;
        public static final int logo_gabriel = 2131165322;
        public static final int map = 2131165323;
        public static final int rentania = 2131165326;
        public static final int round = 2131165340;
        public static final int settings_grey = 2131165341;
        public static final int telephone = 2131165342;
        public static final int travel = 2131165345;

        private drawable() {}
    }

    public static final class font {
        public static final int gothambold = 2131230720;
        public static final int gothamlight = 2131230721;
        public static final int gothammedium = 2131230722;

        private font() {}
    }

    public static final class id {
        public static final int action_accueil = 2131296296;
        public static final int action_contacts = 2131296304;
        public static final int action_parametres = 2131296314;
        public static final int assistant_img = 2131296324;
        public static final int assistant_text = 2131296325;
        public static final int background = 2131296328;
        public static final int bienvenue_text = 2131296331;
        public static final int border_20 = 2131296333;
        public static final int border_35 = 2131296334;
        public static final int border_65 = 2131296335;
        public static final int border_80 = 2131296336;
        public static final int border_left = 2131296337;
        public static final int border_right = 2131296338;
        public static final int bottomNavigationView = 2131296340;
        public static final int bottom_line = 2131296341;
        public static final int bouton_annuler_appel_urgence = 2131296342;
        public static final int bouton_appel_urgence = 2131296343;
        public static final int bouton_assistant = 2131296344;
        public static final int bouton_geoloc = 2131296345;
        public static final int bouton_oeil_sur_moi = 2131296346;
        public static final int bouton_proches = 2131296347;
        public static final int bouton_voyage = 2131296348;
        public static final int circleImageView = 2131296357;
        public static final int connection_web_view = 2131296361;
        public static final int countTextView = 2131296366;
        public static final int first_tier = 2131296393;
        public static final int geoloc_img = 2131296396;
        public static final int geoloc_text = 2131296397;
        public static final int last_tier = 2131296415;
        public static final int line_20 = 2131296420;
        public static final int line_40 = 2131296421;
        public static final int line_70 = 2131296422;
        public static final int line_80 = 2131296423;
        public static final int loaderProgressBar = 2131296426;
        public static final int logo_toolbar = 2131296427;
        public static final int mainFragment = 2131296428;
        public static final int middle_line = 2131296433;
        public static final int middle_line_vert = 2131296434;
        public static final int oeil_img = 2131296446;
        public static final int oeil_text = 2131296447;
        public static final int phone_img = 2131296455;
        public static final int proches_img = 2131296457;
        public static final int proches_text = 2131296458;
        public static final int progressBar_time_before_call = 2131296459;
        public static final int promesse_appel_urgence = 2131296462;
        public static final int relativeLayout = 2131296464;
        public static final int urgence_text = 2131296549;
        public static final int voyage_img = 2131296554;
        public static final int voyage_text = 2131296555;
        public static final int webview = 2131296556;

        private id() {}
    }

    public static final class layout {
        public static final int activity_login = 2131492892;
        public static final int activity_main = 2131492893;
        public static final int fragment_accueil = 2131492909;
        public static final int fragment_urgence = 2131492910;
        public static final int fragment_webview = 2131492911;

        private layout() {}
    }

    public static final class menu {
        public static final int navigation_items = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131755047;
        public static final int appel_urgence = 2131755049;
        public static final int bienvenue_text = 2131755050;
        public static final int bouton_annuler_appel_urgence = 2131755052;
        public static final int bouton_assistant = 2131755053;
        public static final int bouton_conseil_medical = 2131755054;
        public static final int bouton_geoloc = 2131755055;
        public static final int bouton_oeil_sur_moi = 2131755056;
        public static final int bouton_proches = 2131755057;
        public static final int bouton_voyage = 2131755058;
        public static final int button_sms_confirmation = 2131755059;
        public static final int cancel = 2131755060;
        public static final int com_crashlytics_android_build_id = 2131755063;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131755064;
        public static final int erreur_internet_message = 2131755083;
        public static final int erreur_permission_contact = 2131755084;
        public static final int erreur_titre = 2131755085;
        public static final int error_geoloc = 2131755086;
        public static final int example_number = 2131755087;
        public static final int firebase_database_url = 2131755090;
        public static final int gcm_defaultSenderId = 2131755091;
        public static final int google_api_key = 2131755092;
        public static final int google_app_id = 2131755093;
        public static final int google_crash_reporting_api_key = 2131755094;
        public static final int google_storage_bucket = 2131755095;
        public static final int host_url = 2131755097;
        public static final int kindred_alert_message_confirm = 2131755098;
        public static final int kindred_alert_message_format_multi = 2131755099;
        public static final int kindred_alert_message_format_single = 2131755100;
        public static final int kindred_alert_message_nokindred = 2131755101;
        public static final int kindred_alert_message_others_format = 2131755102;
        public static final int message_phone_confirmed = 2131755103;
        public static final int message_phone_not_confirmed = 2131755104;
        public static final int ok = 2131755106;
        public static final int pas_de_contrats_proches_habit_auto_hospi = 2131755107;
        public static final int pas_de_contrats_proches_urgence = 2131755108;
        public static final int pas_de_fonctionnalitees = 2131755109;
        public static final int project_id = 2131755115;
        public static final int promesse_appel_urgence = 2131755116;
        public static final int sms_confirmation_title = 2131755118;
        public static final int tabbar_accueil = 2131755120;
        public static final int tabbar_contacts = 2131755121;
        public static final int tabbar_parametres = 2131755122;
        public static final int text_renvoie_sms = 2131755123;
        public static final int text_sms_confirmation = 2131755124;
        public static final int title_phone_not_confirmed = 2131755125;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131820550;

        private style() {}
    }

    public static final class xml {
        public static final int file_paths = 2131951616;

        private xml() {}
    }
}
