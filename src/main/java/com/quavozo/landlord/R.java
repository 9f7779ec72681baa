package com.quavozo.landlord;

public final class R {
    public static final class style {
        public static final int ActivityAnimation = 2131361792;
        public static final int AppBaseTheme = 2131361793;
        public static final int AppTheme = 2131361794;
        public static final int CitySelectorItemCity = 2131361827;
        public static final int CitySelectorTipSection = 2131361826;
        public static final int FreeDialog = 2131361797;
        public static final int FreeDialogAnimationFromDownParent50 = 2131361799;
        public static final int FreeDialogAnimationFromDownSelf100 = 2131361800;
        public static final int FreeDialogAnimationFromUpSelf100 = 2131361798;
        public static final int FreeDialogBase = 2131361796;
        public static final int HouseListLayoutStyle = 2131361820;
        public static final int HouseListLayoutTextHintStyle = 2131361822;
        public static final int HouseListLayoutTextStyle = 2131361821;
        public static final int ListView = 2131361795;
        public static final int RadioButtonStyle = 2131361823;
        public static final int RcDialog = 2131361809;
        public static final int RcTheme = 2131361808;
        public static final int RcTheme_ActionBar = 2131361810;
        public static final int RcTheme_ActionBar_Back = 2131361814;
        public static final int RcTheme_ActionBar_Button = 2131361811;
        public static final int RcTheme_ActionBar_Logo = 2131361813;
        public static final int RcTheme_ActionBar_Title = 2131361812;
        public static final int RcTheme_Setting = 2131361815;
        public static final int RcTheme_Setting_HighLight = 2131361817;
        public static final int RcTheme_Setting_Submit = 2131361816;
        public static final int RcTheme_Toolbar = 2131361818;
        public static final int SimpleButtonStyle = 2131361824;
        public static final int SimpleRatingBarStyle = 2131361825;
        public static final int SupportBar = 2131361801;
        public static final int SupportBarTitle = 2131361802;
        public static final int TextAppearance_TabPageIndicator = 2131361806;
        public static final int Theme_PageIndicatorDefaults = 2131361803;
        public static final int Theme_UMDefault = 2131361837;
        public static final int Theme_UMDialog = 2131361836;
        public static final int Widget = 2131361804;
        public static final int Widget_IconPageIndicator = 2131361807;
        public static final int Widget_TabPageIndicator = 2131361805;
        public static final int WinDialog = 2131361819;
        public static final int umeng_socialize_action_bar_item_im = 2131361829;
        public static final int umeng_socialize_action_bar_item_tv = 2131361830;
        public static final int umeng_socialize_action_bar_itemlayout = 2131361828;
        public static final int umeng_socialize_dialog_anim_fade = 2131361834;
        public static final int umeng_socialize_dialog_animations = 2131361833;
        public static final int umeng_socialize_divider = 2131361838;
        public static final int umeng_socialize_edit_padding = 2131361840;
        public static final int umeng_socialize_list_item = 2131361839;
        public static final int umeng_socialize_popup_dialog = 2131361832;
        public static final int umeng_socialize_popup_dialog_anim = 2131361831;
        public static final int umeng_socialize_shareboard_animation = 2131361835;
    }

    public static final class styleable {
        public static final int[] AspectRatioView = { 2130771968, 2130771969, 2130771970 };
        public static final int AspectRatioView_aspectRatioFixedEdge = 2;
        public static final int AspectRatioView_aspectRatioHeight = 1;
        public static final int AspectRatioView_aspectRatioWidth = 0;
        public static final int[] AsyncImageView = { 2130772009, 2130772010 };
        public static final int AsyncImageView_defDrawable = 1;
        public static final int AsyncImageView_shape = 0;
        public static final int[] CirclePageIndicator = {
                16842948, 16842964, 2130771977, 2130771979, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130772017,
                2130772019, 2130772021 };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_centered_ = 9;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_radius_ = 11;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CirclePageIndicator_strokeWidth_ = 10;
        public static final int[] CoverFrameLayout = { 2130772014, 2130772015, 2130772016 };
        public static final int CoverFrameLayout_coverView = 0;
        public static final int CoverFrameLayout_triggerLimit = 2;
        public static final int CoverFrameLayout_triggerView = 1;
        public static final int[] LinePageIndicator = {
                16842964, 2130771977, 2130771978, 2130771979, 2130771980, 2130771986, 2130771987, 2130772017, 2130772018, 2130772019,
                2130772020 };
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_centered_ = 7;
        public static final int LinePageIndicator_gapWidth = 6;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_selectedColor_ = 8;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_strokeWidth_ = 9;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int LinePageIndicator_unselectedColor_ = 10;
        public static final int[] PullLayout = { 2130772006, 2130772007, 2130772008 };
        public static final int PullLayout_hold_adjust_type = 2;
        public static final int PullLayout_pull_limit = 0;
        public static final int PullLayout_support_over = 1;
        public static final int[] SlipButton = { 2130772011, 2130772012, 2130772013 };
        public static final int SlipButton_slipButtonBG = 0;
        public static final int SlipButton_slipButtonOff = 1;
        public static final int SlipButton_slipButtonOn = 2;
        public static final int[] SwitchGroup = { 2130772002, 2130772003, 2130772004, 2130772005 };
        public static final int SwitchGroup_orientation = 0;
        public static final int SwitchGroup_pinned_item = 2;
        public static final int SwitchGroup_pinned_item_array = 3;
        public static final int SwitchGroup_pinned_view = 1;
        public static final int[] TitlePageIndicator = {
                16842901, 16842904, 16842964, 2130771978, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993,
                2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130772018 };
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_selectedColor_ = 15;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        public static final int[] UnderlinePageIndicator = {
                16842964, 2130771978, 2130771999, 2130772000, 2130772001, 2130772018 };
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int UnderlinePageIndicator_selectedColor_ = 5;
        public static final int[] ViewPagerIndicator = {
                2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976 };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
}
