package com.bridetia.phaseout;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int facebook_permissions = 2130903040;
    }

    public static final class bool {
        private bool() {}

        public static int is_full = 2131034117;
        public static int offline_enabled = 2131034118;
        public static int use_static_url = 2131034119;
    }

    public static final class dimen {
        private dimen() {}

        public static int chat_bar_height = 2131165270;
        public static int dialog_padding = 2131165294;
    }

    public static final class drawable {
        private drawable() {}

        public static int empty = 2131230847;
        public static int push_ic = 2131230862;
    }

    public static final class id {
        private id() {}

        public static int button_chat_send = 2131296335;
        public static int edittext_chat = 2131296369;
        public static int frameLayout = 2131296379;
        public static int glSurface = 2131296380;
        public static int layout_chat_bar = 2131296394;
    }

    public static final class layout {
        private layout() {}

        public static int main = 2131492901;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
    }

    public static final class string {
        private string() {}

        public static int addict_desc = 2131689499;
        public static int addict_title = 2131689500;
        public static int app_name = 2131689502;
        public static int base_url = 2131689503;
        public static int bomb_desc = 2131689504;
        public static int bomb_title = 2131689505;
        public static int broke_desc = 2131689506;
        public static int broke_title = 2131689507;
        public static int champ_desc = 2131689508;
        public static int champ_title = 2131689509;
        public static int classic_desc = 2131689510;
        public static int classic_title = 2131689511;
        public static int color_info = 2131689512;
        public static int contest_desc = 2131689554;
        public static int contest_title = 2131689555;
        public static int contracts_1 = 2131689556;
        public static int contracts_2 = 2131689557;
        public static int contracts_color = 2131689558;
        public static int contracts_run = 2131689559;
        public static int contracts_set = 2131689560;
        public static int control_desc = 2131689561;
        public static int control_title = 2131689562;
        public static int default_web_client_id = 2131689564;
        public static int different_desc = 2131689565;
        public static int different_title = 2131689566;
        public static int direct_message = 2131689567;
        public static int domain_desc = 2131689568;
        public static int domain_title = 2131689569;
        public static int edit_note = 2131689570;
        public static int email_body = 2131689571;
        public static int email_set = 2131689572;
        public static int email_subj = 2131689573;
        public static int enthus_desc = 2131689574;
        public static int enthus_title = 2131689575;
        public static int experiment_desc = 2131689576;
        public static int experiment_title = 2131689577;
        public static int expert_desc = 2131689578;
        public static int expert_title = 2131689579;
        public static int facebook_app_id = 2131689580;
        public static int facebook_client_token = 2131689581;
        public static int fb_created = 2131689585;
        public static int fb_error_msg = 2131689586;
        public static int fb_login_protocol_scheme = 2131689587;
        public static int fb_pic_url = 2131689588;
        public static int firebase_database_url = 2131689590;
        public static int friend_get = 2131689591;
        public static int frills_desc = 2131689592;
        public static int frills_title = 2131689593;
        public static int gameplay_1 = 2131689594;
        public static int gameplay_2 = 2131689595;
        public static int gcm_defaultSenderId = 2131689596;
        public static int google_api_key = 2131689597;
        public static int google_app_id = 2131689598;
        public static int google_crash_reporting_api_key = 2131689599;
        public static int google_storage_bucket = 2131689600;
        public static int goout_desc = 2131689601;
        public static int goout_title = 2131689602;
        public static int gson_date_format = 2131689603;
        public static int heat_desc = 2131689604;
        public static int heat_title = 2131689605;
        public static int hitting_1 = 2131689606;
        public static int hitting_2 = 2131689607;
        public static int hobby_desc = 2131689608;
        public static int hobby_title = 2131689609;
        public static int home_info = 2131689610;
        public static int interm_desc = 2131689611;
        public static int interm_title = 2131689612;
        public static int intro_message = 2131689613;
        public static int invite_email = 2131689614;
        public static int invite_message = 2131689615;
        public static int invite_user = 2131689616;
        public static int legacy_push_tag = 2131689617;
        public static int limit_msg = 2131689618;
        public static int link_fb = 2131689619;
        public static int link_twitter = 2131689620;
        public static int load_error = 2131689621;
        public static int loser_desc = 2131689622;
        public static int loser_title = 2131689623;
        public static int master_desc = 2131689624;
        public static int master_title = 2131689625;
        public static int mode_error = 2131689626;
        public static int natural_desc = 2131689630;
        public static int natural_title = 2131689631;
        public static int net_error_mess = 2131689632;
        public static int not_supported = 2131689633;
        public static int notice = 2131689634;
        public static int novice_desc = 2131689638;
        public static int novice_title = 2131689639;
        public static int obj_1 = 2131689640;
        public static int out_1 = 2131689648;
        public static int out_2 = 2131689649;
        public static int out_3 = 2131689650;
        public static int paid_web_url = 2131689651;
        public static int pass_set = 2131689652;
        public static int perfect_desc = 2131689653;
        public static int perfect_title = 2131689654;
        public static int popup_btn1 = 2131689655;
        public static int popup_btn12 = 2131689656;
        public static int popup_btn2 = 2131689657;
        public static int popup_btn3 = 2131689658;
        public static int popup_msg = 2131689659;
        public static int popup_msg2 = 2131689660;
        public static int popup_title = 2131689661;
        public static int popup_title2 = 2131689662;
        public static int preferences = 2131689663;
        public static int profes_desc = 2131689664;
        public static int profes_title = 2131689665;
        public static int project_id = 2131689666;
        public static int push_action = 2131689667;
        public static int push_channel_description = 2131689668;
        public static int push_channel_name = 2131689669;
        public static int push_tag = 2131689670;
        public static int random_info = 2131689671;
        public static int roll_desc = 2131689672;
        public static int roll_title = 2131689673;
        public static int rounded_desc = 2131689674;
        public static int rounded_title = 2131689675;
        public static int running_desc = 2131689676;
        public static int running_title = 2131689677;
        public static int scoring_info = 2131689685;
        public static int send_invite = 2131689687;
        public static int shuffle_info = 2131689688;
        public static int skip_info = 2131689689;
        public static int social_desc = 2131689690;
        public static int social_title = 2131689691;
        public static int sovery_desc = 2131689692;
        public static int sovery_title = 2131689693;
        public static int special_desc = 2131689694;
        public static int special_info = 2131689695;
        public static int special_intro = 2131689696;
        public static int special_outro = 2131689697;
        public static int special_runs = 2131689698;
        public static int special_score = 2131689699;
        public static int special_shuffle = 2131689700;
        public static int special_skips = 2131689701;
        public static int special_title = 2131689702;
        public static int special_trade = 2131689703;
        public static int specialist_desc = 2131689704;
        public static int specialist_title = 2131689705;
        public static int stage_1 = 2131689706;
        public static int stage_2 = 2131689707;
        public static int store_url = 2131689709;
        public static int tip = 2131689710;
        public static int tip_2 = 2131689711;
        public static int trade_info = 2131689712;
        public static int trading_1 = 2131689713;
        public static int trading_2 = 2131689714;
        public static int tradition_desc = 2131689715;
        public static int tradition_title = 2131689716;
        public static int tutorial_0 = 2131689717;
        public static int tutorial_1 = 2131689718;
        public static int tutorial_10 = 2131689719;
        public static int tutorial_11 = 2131689720;
        public static int tutorial_12 = 2131689721;
        public static int tutorial_13 = 2131689722;
        public static int tutorial_14 = 2131689723;
        public static int tutorial_15 = 2131689724;
        public static int tutorial_16 = 2131689725;
        public static int tutorial_17 = 2131689726;
        public static int tutorial_18 = 2131689727;
        public static int tutorial_19 = 2131689728;
        public static int tutorial_2 = 2131689729;
        public static int tutorial_20 = 2131689730;
        public static int tutorial_3 = 2131689731;
        public static int tutorial_4 = 2131689732;
        public static int tutorial_5 = 2131689733;
        public static int tutorial_6 = 2131689734;
        public static int tutorial_7 = 2131689735;
        public static int tutorial_8 = 2131689736;
        public static int tutorial_9 = 2131689737;
        public static int tw_pic_url = 2131689738;
        public static int tweak_desc = 2131689739;
        public static int tweak_title = 2131689740;
        public static int twitter_login_not_supported = 2131689741;
        public static int twitter_notice = 2131689742;
        public static int twitter_notice_no_accounts = 2131689743;
        public static int twt_created = 2131689744;
        public static int unbeat_desc = 2131689745;
        public static int unbeat_title = 2131689746;
        public static int update_cancel = 2131689747;
        public static int update_confirm = 2131689748;
        public static int update_msg = 2131689749;
        public static int update_title = 2131689750;
        public static int user_lookup = 2131689751;
        public static int username_restr = 2131689752;
        public static int version_id = 2131689753;
        public static int winning_1 = 2131689755;
        public static int winning_2 = 2131689756;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 2131755013;
        public static int AppTheme = 2131755014;
    }
}
