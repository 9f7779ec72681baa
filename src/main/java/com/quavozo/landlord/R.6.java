package com.quavozo.landlord;

public final class R {

    /**
     * anim
     */
    public static final class anim {
        public static final int rotate_forever=0x7f040000;

        public static final int slide_from_down_parent50=0x7f040001;

        public static final int slide_from_down_self100=0x7f040002;

        public static final int slide_from_up_self100=0x7f040003;

        public static final int slide_in_left=0x7f040004;

        public static final int slide_in_left_none=0x7f040005;

        public static final int slide_in_right=0x7f040006;

        public static final int slide_out_left=0x7f040007;

        public static final int slide_out_left_none=0x7f040008;

        public static final int slide_out_right=0x7f040009;

        public static final int slide_to_down_parent50=0x7f04000a;

        public static final int slide_to_down_self100=0x7f04000b;

        public static final int slide_to_up_self100=0x7f04000c;

        public static final int umeng_socialize_fade_in=0x7f04000d;

        public static final int umeng_socialize_fade_out=0x7f04000e;

        public static final int umeng_socialize_shareboard_animation_in=0x7f04000f;

        public static final int umeng_socialize_shareboard_animation_out=0x7f040010;

        public static final int umeng_socialize_slide_in_from_bottom=0x7f040011;

        public static final int umeng_socialize_slide_out_from_bottom=0x7f040012;
    }
    /**
     * attr
     */
    public static final class attr {
        public static final int aspectRatioFixedEdge=0x7f010002;

        public static final int aspectRatioHeight=0x7f010001;

        /**
         * custom view size based on aspect ratio.
         */
        public static final int aspectRatioWidth=0x7f010000;

        public static final int centered=0x7f010009;

        public static final int centered_=0x7f010031;

        public static final int clipPadding=0x7f010014;

        public static final int coverView=0x7f01002e;

        public static final int defDrawable=0x7f01002a;

        public static final int fadeDelay=0x7f010020;

        public static final int fadeLength=0x7f010021;

        public static final int fades=0x7f01001f;

        public static final int fillColor=0x7f01000d;

        public static final int footerColor=0x7f010015;

        public static final int footerIndicatorHeight=0x7f010018;

        public static final int footerIndicatorStyle=0x7f010017;

        public static final int footerIndicatorUnderlinePadding=0x7f010019;

        public static final int footerLineHeight=0x7f010016;

        public static final int footerPadding=0x7f01001a;

        public static final int gapWidth=0x7f010013;

        public static final int hold_adjust_type=0x7f010028;

        public static final int linePosition=0x7f01001b;

        public static final int lineWidth=0x7f010012;

        public static final int orientation=0x7f010022;

        public static final int pageColor=0x7f01000e;

        public static final int pinned_item=0x7f010024;

        public static final int pinned_item_array=0x7f010025;

        public static final int pinned_view=0x7f010023;

        public static final int pull_limit=0x7f010026;

        public static final int radius=0x7f01000f;

        public static final int radius_=0x7f010035;

        public static final int selectedBold=0x7f01001c;

        public static final int selectedColor=0x7f01000a;

        public static final int selectedColor_=0x7f010032;

        public static final int shape=0x7f010029;

        public static final int strokeWidth=0x7f01000b;

        public static final int strokeWidth_=0x7f010033;

        public static final int support_over=0x7f010027;

        /**
         * Toggle buttons
         */
        public static final int slipButtonBG=0x7f01002b;

        public static final int slipButtonOff=0x7f01002c;

        public static final int slipButtonOn=0x7f01002d;

        public static final int snap=0x7f010010;

        public static final int strokeColor=0x7f010011;

        public static final int titlePadding=0x7f01001d;

        public static final int topPadding=0x7f01001e;

        public static final int triggerLimit=0x7f010030;

        public static final int triggerView=0x7f01002f;

        public static final int unselectedColor=0x7f01000c;

        public static final int unselectedColor_=0x7f010034;

        public static final int vpiCirclePageIndicatorStyle=0x7f010003;

        public static final int vpiIconPageIndicatorStyle=0x7f010004;

        public static final int vpiLinePageIndicatorStyle=0x7f010005;

        public static final int vpiTabPageIndicatorStyle=0x7f010007;

        public static final int vpiTitlePageIndicatorStyle=0x7f010006;

        public static final int vpiUnderlinePageIndicatorStyle=0x7f010008;
    }
    /**
     * array
     */
    public static final class array {
        public static final int function_list=0x7f0c0000;

        public static final int rc_emoji_array=0x7f0c0002;

        public static final int rc_emoji_code=0x7f0c0003;

        public static final int rc_emoji_int=0x7f0c0004;

        public static final int  rc_search_letters=0x7f0c0001;
    }

    /**
     * bool
     */
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f0b0000;

        public static final int default_circle_indicator_snap=0x7f0b0001;

        public static final int default_line_indicator_centered=0x7f0b0002;

        public static final int default_title_indicator_selected_bold=0x7f0b0003;

        public static final int default_underline_indicator_fades=0x7f0b0004;
    }
    /**
     * color
     */
    public static final class color {
        /**
         * black
         */
        public static final int black_gray=0x7f06004f;

        public static final int black_gray_dark=0x7f06004d;

        public static final int black_gray_white=0x7f060050;

        public static final int black_gray_white2=0x7f060051;

        public static final int black_gray_white3=0x7f060052;

        public static final int black_main=0x7f06004c;

        public static final int black_transparent_28p=0x7f060053;

        public static final int black_transparent_50p=0x7f060054;

        public static final int caldroid_black=0x7f060030;

        public static final int caldroid_blue=0x7f06003c;

        public static final int caldroid_darker_gray=0x7f060034;

        public static final int caldroid_dkgray=0x7f060041;

        public static final int caldroid_dkgrey=0x7f060044;

        public static final int caldroid_gray=0x7f060033;

        public static final int caldroid_gray1=0x7f060040;

        public static final int caldroid_gray_back_read=0x7f06003f;

        public static final int caldroid_green=0x7f06003b;

        public static final int caldroid_grey=0x7f060042;

        public static final int caldroid_holo_blue_dark=0x7f060036;

        public static final int caldroid_holo_blue_light=0x7f060035;

        public static final int caldroid_light_grey=0x7f060043;

        public static final int caldroid_lighter_gray=0x7f060032;

        public static final int caldroid_merchant_blue=0x7f06003d;

        public static final int caldroid_orange=0x7f060045;

        public static final int caldroid_red=0x7f06003a;

        public static final int caldroid_sky_blue=0x7f060037;

        public static final int caldroid_transparent=0x7f060031;

        public static final int caldroid_white=0x7f06002f;

        public static final int caldroid_yellow=0x7f06003e;

        public static final int check_box_text_color_selector=0x7f06007c;

        public static final int color666666=0x7f06001c;

        public static final int color999999=0x7f06001d;

        public static final int colorFFFFFF=0x7f06001b;

        public static final int color_account_in=0x7f06002a;

        public static final int color_account_out=0x7f06002b;

        public static final int color_bg=0x7f060020;

        public static final int color_check_bg=0x7f06002d;

        public static final int color_divider_line=0x7f060025;

        public static final int color_gray_button=0x7f060026;

        public static final int color_gray_vip=0x7f060028;

        public static final int color_info_bg=0x7f060024;

        public static final int color_item_edit=0x7f06002c;

        public static final int color_item_service=0x7f06002e;

        public static final int color_light_bg=0x7f060023;

        public static final int color_light_hint_text=0x7f060022;

        public static final int color_light_text=0x7f060021;

        public static final int color_orange=0x7f060029;

        public static final int color_theme=0x7f06001f;

        public static final int color_yellow=0x7f060027;

        public static final int colorcccccc=0x7f06001e;

        public static final int colore6e6e6=0x7f060016;

        public static final int coloreff9900=0x7f060017;

        public static final int coloreffb400=0x7f060018;

        /**
         * CircleIndicator
         */
        public static final int default_circle_indicator_fill_color=0x7f06000d;

        public static final int default_circle_indicator_page_color=0x7f06000e;

        public static final int default_circle_indicator_stroke_color=0x7f06000f;

        /**
         * LinePageIndicator
         */
        public static final int default_line_indicator_selected_color=0x7f060010;

        public static final int default_line_indicator_unselected_color=0x7f060011;

        /**
         * TitlePageIndicator
         */
        public static final int default_title_indicator_footer_color=0x7f060012;

        public static final int default_title_indicator_selected_color=0x7f060013;

        public static final int default_title_indicator_text_color=0x7f060014;

        /**
         * UnderlinePageIndicator
         */
        public static final int default_underline_indicator_selected_color=0x7f060015;

        public static final int dialog_conversation_line_color=0x7f06005f;

        public static final int dialog_text_color_selector=0x7f06007d;

        public static final int gray=0x7f060002;

        public static final int green=0x7f060003;

        public static final int green_main=0x7f06004a;

        public static final int green_main_translucent=0x7f06004b;

        public static final int house_detail_maptip_text_selector=0x7f06007e;

        public static final int house_list_search_options_text_selector=0x7f06007f;

        public static final int item_function_list_divider=0x7f060048;

        public static final int item_normal=0x7f060039;

        public static final int item_press=0x7f060038;

        public static final int ivcode_background=0x7f060019;

        public static final int ivcode_text=0x7f06001a;

        public static final int main_tab_text_selector=0x7f060080;

        public static final int map_options_text_selector=0x7f060081;

        public static final int pinkff9797=0x7f06004e;

        public static final int radio_btn_text_color_selector=0x7f060082;

        public static final int rc_bg_highlight=0x7f06006d;

        public static final int rc_bg_toolbar=0x7f06006e;

        public static final int rc_bottom_toolbar_bg=0x7f06006a;

        public static final int rc_btn_submit=0x7f06006c;

        public static final int rc_item_conversation_recevier_color=0x7f06005c;

        public static final int rc_item_conversation_send_color=0x7f06005b;

        public static final int rc_list_item_hover_color=0x7f060061;

        public static final int rc_list_item_istop_bg_color=0x7f060062;

        public static final int rc_list_item_normal_color=0x7f060060;

        public static final int rc_list_item_selector=0x7f060083;

        public static final int rc_message_bar_control_color=0x7f06005e;

        public static final int rc_message_bar_edit_color=0x7f06005d;

        public static final int rc_rich_add_bg_color=0x7f06005a;

        public static final int rc_rich_image_bg_color=0x7f060056;

        public static final int rc_rich_location_bg_color=0x7f060058;

        public static final int rc_rich_take_photo_bg_color=0x7f060057;

        public static final int rc_rich_voice_bg_color=0x7f060059;

        public static final int rc_switch_text_selector=0x7f060084;

        public static final int rc_text_color_primary=0x7f060063;

        public static final int rc_text_color_primary_inverse=0x7f060066;

        public static final int rc_text_color_secondary=0x7f060064;

        public static final int rc_text_color_secondary_inverse=0x7f060067;

        public static final int rc_text_color_select_btn_disable=0x7f06006b;

        public static final int rc_text_color_tertiary=0x7f060065;

        public static final int rc_text_color_tertiary_inverse=0x7f060068;

        public static final int rc_text_color_warning=0x7f060069;

        public static final int rc_title_bg=0x7f060055;

        public static final int title_bg=0x7f060047;

        public static final int translucent=0x7f060001;

        public static final int transparent=0x7f060000;

        public static final int umeng_socialize_color_group=0x7f060070;

        public static final int umeng_socialize_comments_bg=0x7f06006f;

        public static final int umeng_socialize_divider=0x7f060073;

        public static final int umeng_socialize_edit_bg=0x7f06007a;

        public static final int umeng_socialize_grid_divider_line=0x7f06007b;

        public static final int umeng_socialize_list_item_bgcolor=0x7f060072;

        public static final int umeng_socialize_list_item_textcolor=0x7f060071;

        public static final int umeng_socialize_text_friends_list=0x7f060076;

        public static final int umeng_socialize_text_share_content=0x7f060077;

        public static final int umeng_socialize_text_time=0x7f060074;

        public static final int umeng_socialize_text_title=0x7f060075;

        public static final int umeng_socialize_text_ucenter=0x7f060079;

        public static final int umeng_socialize_ucenter_bg=0x7f060078;

        public static final int vpi__background_holo_dark=0x7f060005;

        public static final int vpi__background_holo_light=0x7f060006;

        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f060009;

        public static final int vpi__bright_foreground_disabled_holo_light=0x7f06000a;

        public static final int vpi__bright_foreground_holo_dark=0x7f060007;

        public static final int vpi__bright_foreground_holo_light=0x7f060008;

        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f06000b;

        public static final int vpi__bright_foreground_inverse_holo_light=0x7f06000c;

        public static final int vpi__dark_theme=0x7f060085;

        public static final int vpi__light_theme=0x7f060086;

        public static final int welcome_onrange=0x7f060046;

        public static final int white=0x7f060004;

        public static final int white_gray_main=0x7f060049;
    }
    /**
     * dimen
     */
    public static final class dimen {
        public static final int px_to_dip_717=0x7f070311;

        public static final int px_to_dip_718=0x7f070312;

        public static final int px_to_dip_719=0x7f070313;

        public static final int px_to_dip_72=0x7f07008c;

        public static final int px_to_dip_720=0x7f070314;

        public static final int px_to_dip_721=0x7f070315;

        public static final int px_to_dip_722=0x7f070316;

        public static final int px_to_dip_723=0x7f070317;

        public static final int px_to_dip_724=0x7f070318;

        public static final int px_to_dip_725=0x7f070319;

        public static final int px_to_dip_726=0x7f07031a;

        public static final int px_to_dip_727=0x7f07031b;

        public static final int px_to_dip_728=0x7f07031c;

        public static final int px_to_dip_729=0x7f07031d;

        public static final int px_to_dip_73=0x7f07008d;

        public static final int px_to_dip_730=0x7f07031e;

        public static final int px_to_dip_731=0x7f07031f;

        public static final int px_to_dip_732=0x7f070320;

        public static final int px_to_dip_733=0x7f070321;

        public static final int px_to_dip_734=0x7f070322;

        public static final int px_to_dip_735=0x7f070323;

        public static final int px_to_dip_736=0x7f070324;

        public static final int px_to_dip_737=0x7f070325;

        public static final int px_to_dip_738=0x7f070326;

        public static final int px_to_dip_739=0x7f070327;

        public static final int px_to_dip_74=0x7f07008e;

        public static final int px_to_dip_740=0x7f070328;

        public static final int px_to_dip_741=0x7f070329;

        public static final int px_to_dip_742=0x7f07032a;

        public static final int px_to_dip_743=0x7f07032b;

        public static final int px_to_dip_744=0x7f07032c;

        public static final int px_to_dip_745=0x7f07032d;

        public static final int px_to_dip_746=0x7f07032e;

        public static final int px_to_dip_747=0x7f07032f;

        public static final int px_to_dip_748=0x7f070330;

        public static final int px_to_dip_749=0x7f070331;

        public static final int px_to_dip_75=0x7f07008f;

        public static final int px_to_dip_750=0x7f070332;

        public static final int px_to_dip_751=0x7f070333;

        public static final int px_to_dip_752=0x7f070334;

        public static final int px_to_dip_753=0x7f070335;

        public static final int px_to_dip_754=0x7f070336;

        public static final int px_to_dip_755=0x7f070337;

        public static final int px_to_dip_756=0x7f070338;

        public static final int px_to_dip_757=0x7f070339;

        public static final int px_to_dip_758=0x7f07033a;

        public static final int px_to_dip_759=0x7f07033b;

        public static final int px_to_dip_76=0x7f070090;

        public static final int px_to_dip_760=0x7f07033c;

        public static final int px_to_dip_761=0x7f07033d;

        public static final int px_to_dip_762=0x7f07033e;

        public static final int px_to_dip_763=0x7f07033f;

        public static final int px_to_dip_764=0x7f070340;

        public static final int px_to_dip_765=0x7f070341;

        public static final int px_to_dip_766=0x7f070342;

        public static final int px_to_dip_767=0x7f070343;

        public static final int px_to_dip_768=0x7f070344;

        public static final int px_to_dip_769=0x7f070345;

        public static final int px_to_dip_77=0x7f070091;

        public static final int px_to_dip_770=0x7f070346;

        public static final int px_to_dip_771=0x7f070347;

        public static final int px_to_dip_772=0x7f070348;

        public static final int px_to_dip_773=0x7f070349;

        public static final int px_to_dip_774=0x7f07034a;

        public static final int px_to_dip_775=0x7f07034b;

        public static final int px_to_dip_776=0x7f07034c;

        public static final int px_to_dip_777=0x7f07034d;

        public static final int px_to_dip_778=0x7f07034e;

        public static final int px_to_dip_779=0x7f07034f;

        public static final int px_to_dip_78=0x7f070092;

        public static final int px_to_dip_780=0x7f070350;

        public static final int px_to_dip_781=0x7f070351;

        public static final int px_to_dip_782=0x7f070352;

        public static final int px_to_dip_783=0x7f070353;

        public static final int px_to_dip_784=0x7f070354;

        public static final int px_to_dip_785=0x7f070355;

        public static final int px_to_dip_786=0x7f070356;

        public static final int px_to_dip_787=0x7f070357;

        public static final int px_to_dip_788=0x7f070358;

        public static final int px_to_dip_789=0x7f070359;

        public static final int px_to_dip_79=0x7f070093;

        public static final int px_to_dip_790=0x7f07035a;

        public static final int px_to_dip_791=0x7f07035b;

        public static final int px_to_dip_792=0x7f07035c;

        public static final int px_to_dip_793=0x7f07035d;

        public static final int px_to_dip_794=0x7f07035e;

        public static final int px_to_dip_795=0x7f07035f;

        public static final int px_to_dip_796=0x7f070360;

        public static final int px_to_dip_797=0x7f070361;

        public static final int px_to_dip_798=0x7f070362;

        public static final int px_to_dip_799=0x7f070363;

        public static final int px_to_dip_8=0x7f07004c;

        public static final int px_to_dip_80=0x7f070094;

        public static final int px_to_dip_800=0x7f070364;

        public static final int px_to_dip_801=0x7f070365;

        public static final int px_to_dip_802=0x7f070366;

        public static final int px_to_dip_803=0x7f070367;

        public static final int px_to_dip_804=0x7f070368;

        public static final int px_to_dip_805=0x7f070369;

        public static final int px_to_dip_806=0x7f07036a;

        public static final int px_to_dip_807=0x7f07036b;

        public static final int px_to_dip_808=0x7f07036c;

        public static final int px_to_dip_809=0x7f07036d;

        public static final int px_to_dip_81=0x7f070095;

        public static final int px_to_dip_810=0x7f07036e;

        public static final int px_to_dip_811=0x7f07036f;

        public static final int px_to_dip_812=0x7f070370;

        public static final int px_to_dip_813=0x7f070371;

        public static final int px_to_dip_814=0x7f070372;

        public static final int px_to_dip_815=0x7f070373;

        public static final int px_to_dip_816=0x7f070374;

        public static final int px_to_dip_817=0x7f070375;

        public static final int px_to_dip_818=0x7f070376;

        public static final int px_to_dip_819=0x7f070377;

        public static final int px_to_dip_82=0x7f070096;

        public static final int px_to_dip_820=0x7f070378;

        public static final int px_to_dip_821=0x7f070379;

        public static final int px_to_dip_822=0x7f07037a;

        public static final int px_to_dip_823=0x7f07037b;

        public static final int px_to_dip_824=0x7f07037c;

        public static final int px_to_dip_825=0x7f07037d;

        public static final int px_to_dip_826=0x7f07037e;

        public static final int px_to_dip_827=0x7f07037f;

        public static final int px_to_dip_828=0x7f070380;

        public static final int px_to_dip_829=0x7f070381;

        public static final int px_to_dip_83=0x7f070097;

        public static final int px_to_dip_830=0x7f070382;

        public static final int px_to_dip_831=0x7f070383;

        public static final int px_to_dip_832=0x7f070384;

        public static final int px_to_dip_833=0x7f070385;

        public static final int px_to_dip_834=0x7f070386;

        public static final int px_to_dip_835=0x7f070387;

        public static final int px_to_dip_836=0x7f070388;

        public static final int px_to_dip_837=0x7f070389;

        public static final int px_to_dip_838=0x7f07038a;

        public static final int px_to_dip_839=0x7f07038b;

        public static final int px_to_dip_84=0x7f070098;

        public static final int px_to_dip_840=0x7f07038c;

        public static final int px_to_dip_841=0x7f07038d;

        public static final int px_to_dip_842=0x7f07038e;

        public static final int px_to_dip_843=0x7f07038f;

        public static final int px_to_dip_844=0x7f070390;

        public static final int px_to_dip_845=0x7f070391;

        public static final int px_to_dip_846=0x7f070392;

        public static final int px_to_dip_847=0x7f070393;

        public static final int px_to_dip_848=0x7f070394;

        public static final int px_to_dip_849=0x7f070395;

        public static final int px_to_dip_85=0x7f070099;

        public static final int px_to_dip_86=0x7f07009a;

        public static final int px_to_dip_87=0x7f07009b;

        public static final int px_to_dip_88=0x7f07009c;

        public static final int px_to_dip_89=0x7f07009d;

        public static final int px_to_dip_9=0x7f07004d;

        public static final int px_to_dip_90=0x7f07009e;

        public static final int px_to_dip_91=0x7f07009f;

        public static final int px_to_dip_92=0x7f0700a0;

        public static final int px_to_dip_93=0x7f0700a1;

        public static final int px_to_dip_94=0x7f0700a2;

        public static final int px_to_dip_95=0x7f0700a3;

        public static final int px_to_dip_96=0x7f0700a4;

        public static final int px_to_dip_97=0x7f0700a5;

        public static final int px_to_dip_98=0x7f0700a6;

        public static final int px_to_dip_99=0x7f0700a7;

        public static final int px_to_sp_18=0x7f070396;

        public static final int px_to_sp_21=0x7f070397;

        public static final int px_to_sp_22=0x7f070398;

        public static final int px_to_sp_23=0x7f070399;

        public static final int px_to_sp_24=0x7f07039a;

        public static final int px_to_sp_26=0x7f07039b;

        public static final int radio_btn_margin=0x7f07003d;

        public static final int radio_btn_padding=0x7f07003c;

        public static final int radio_btn_padding_left=0x7f070015;

        public static final int rc_rich_text_icon_margin=0x7f07039c;

        public static final int simple_button_text_size=0x7f070043;

        public static final int sv_btn_minWidth=0x7f07001d;

        public static final int sv_height_middle=0x7f07001c;

        public static final int sv_height_small=0x7f070014;

        public static final int text_size_large=0x7f070002;

        public static final int text_size_main=0x7f070027;

        public static final int text_size_micro=0x7f07002a;

        public static final int text_size_nano=0x7f07002b;

        public static final int text_size_normal=0x7f070028;

        public static final int text_size_small=0x7f070029;

        public static final int touchable_ui_height=0x7f070000;

        public static final int touchable_ui_width=0x7f070001;

        public static final int umeng_socialize_pad_window_height=0x7f07039e;

        public static final int umeng_socialize_pad_window_width=0x7f07039f;

        public static final int user_account_head_image_margin=0x7f070040;

        public static final int user_account_list_margin=0x7f070041;

        public static final int user_profile_list_drawable_padding=0x7f070042;

        public static final int width_tip=0x7f070037;
    }
}
