package com.zalmeVio.gunSound;

public final class R {
    public static final class array {
        public static final int settingBellFive=0x7f060004;
        public static final int settingBellFour=0x7f060003;
        public static final int settingBellOne=0x7f060000;
        public static final int settingBellThree=0x7f060002;
        public static final int settingBellTwo=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int backgroundcolor=0x7f040003;
        public static final int pressed=0x7f040001;
        public static final int unpressed=0x7f040002;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int backimg=0x7f020000;
        public static final int bellicon=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int bg_press=0x7f020003;
        public static final int bg_titlebar=0x7f020004;
        public static final int bg_top=0x7f020005;
        public static final int bi_mu=0x7f020006;
        public static final int bi_set=0x7f020007;
        public static final int btn_download_01=0x7f020008;
        public static final int btn_download_02=0x7f020009;
        public static final int btn_set_01=0x7f02000a;
        public static final int btn_set_02=0x7f02000b;
        public static final int btn_stop_01=0x7f02000c;
        public static final int btn_stop_02=0x7f02000d;
        public static final int categorybell_item_back_selector=0x7f02000e;
        public static final int detail_line=0x7f02000f;
        public static final int dialog_bg_selector=0x7f020010;
        public static final int dialog_icon=0x7f020011;
        public static final int dialog_top=0x7f020012;
        public static final int home=0x7f020013;
        public static final int home_press=0x7f020014;
        public static final int ic_action_bell=0x7f020015;
        public static final int ic_action_category=0x7f020016;
        public static final int ic_action_download=0x7f020017;
        public static final int ic_action_recommend=0x7f020018;
        public static final int ic_action_search=0x7f020019;
        public static final int ic_launcher=0x7f02001a;
        public static final int loading=0x7f02001b;
        public static final int pauserecord_n=0x7f02001c;
        public static final int pauserecord_p=0x7f02001d;
        public static final int playrecord_n=0x7f02001e;
        public static final int playrecord_p=0x7f02001f;
        public static final int record=0x7f020020;
        public static final int record_pause=0x7f020021;
        public static final int record_play=0x7f020022;
        public static final int record_start=0x7f020023;
        public static final int record_stop=0x7f020024;
        public static final int return_01=0x7f020025;
        public static final int return_02=0x7f020026;
        public static final int ringtone_pause=0x7f020027;
        public static final int ringtone_pause_n=0x7f020028;
        public static final int ringtone_pause_p=0x7f020029;
        public static final int ringtone_play=0x7f02002a;
        public static final int ringtone_play_n=0x7f02002b;
        public static final int ringtone_play_no=0x7f02002c;
        public static final int ringtone_play_p=0x7f02002d;
        public static final int ringtone_preview=0x7f02002e;
        public static final int ringtone_set=0x7f02002f;
        public static final int ringtone_set_n=0x7f020030;
        public static final int ringtone_set_p=0x7f020031;
        public static final int ringtone_stop=0x7f020032;
        public static final int ringtone_stop_n=0x7f020033;
        public static final int ringtone_stop_p=0x7f020034;
        public static final int startrecord_n=0x7f020035;
        public static final int startrecord_p=0x7f020036;
        public static final int stoprecord_n=0x7f020037;
        public static final int stoprecord_p=0x7f020038;
        public static final int tab_bg_selector=0x7f020039;
        public static final int tab_home_bg_selector=0x7f02003a;
    }
    public static final class id {
        public static final int btnCategoryBellPlay=0x7f0a000b;
        public static final int btnPlay=0x7f0a001b;
        public static final int btnSetting=0x7f0a001a;
        public static final int cancel=0x7f0a0033;
        public static final int categoryItemName=0x7f0a0005;
        public static final int gvCategoryBell=0x7f0a0002;
        public static final int imgBackToCategory=0x7f0a0006;
        public static final int imgCategoryBell=0x7f0a0003;
        public static final int imgDownLoadPlay=0x7f0a0023;
        public static final int imgDownLoadSetting=0x7f0a0022;
        public static final int imgSetting=0x7f0a000a;
        public static final int ivTitlePic=0x7f0a0011;
        public static final int linItemList=0x7f0a000c;
        public static final int linLayoutAds=0x7f0a0000;
        public static final int linMyDownLoadListItem=0x7f0a0024;
        public static final int lvCategoryItemBell=0x7f0a0007;
        public static final int lvDialogSelect=0x7f0a0013;
        public static final int lvDownLoadBell=0x7f0a0020;
        public static final int lvMessageBell=0x7f0a0018;
        public static final int menu_settings=0x7f0a0035;
        public static final int myDialog=0x7f0a0010;
        public static final int pbCategoryBell=0x7f0a000d;
        public static final int pbMessageBell=0x7f0a001e;
        public static final int pbMyDownLoadBell=0x7f0a0026;
        public static final int pbPreview=0x7f0a002a;
        public static final int playOrPauseRecord=0x7f0a0031;
        public static final int previewCancel=0x7f0a002d;
        public static final int previewtime=0x7f0a002b;
        public static final int recordTime=0x7f0a001d;
        public static final int recordtime=0x7f0a002f;
        public static final int save=0x7f0a0034;
        public static final int start=0x7f0a0030;
        public static final int stop=0x7f0a0032;
        public static final int tabItemLin=0x7f0a0015;
        public static final int tab_item_img=0x7f0a0016;
        public static final int tab_item_tv=0x7f0a0017;
        public static final int toptitle=0x7f0a0001;
        public static final int tvBellMineType=0x7f0a0019;
        public static final int tvBellName=0x7f0a001c;
        public static final int tvBellSize=0x7f0a001f;
        public static final int tvCategoryBellDownLoadNum=0x7f0a000f;
        public static final int tvCategoryBellMineType=0x7f0a0009;
        public static final int tvCategoryBellName=0x7f0a0004;
        public static final int tvCategoryBellSize=0x7f0a000e;
        public static final int tvMyDownLoadBellDownLoadNum=0x7f0a0028;
        public static final int tvMyDownLoadBellMineType=0x7f0a0021;
        public static final int tvMyDownLoadBellName=0x7f0a0025;
        public static final int tvMyDownLoadBellSize=0x7f0a0027;
        public static final int tvPreviewTitle=0x7f0a0029;
        public static final int tvPriview=0x7f0a002c;
        public static final int tvSelectItemName=0x7f0a0014;
        public static final int tvState=0x7f0a002e;
        public static final int tvbell=0x7f0a0008;
        public static final int tvtitleName=0x7f0a0012;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
        public static final int ads_linear_layout=0x7f030000;
        public static final int categorybell=0x7f030001;
        public static final int categorybell_gridview_item=0x7f030002;
        public static final int categorybell_item=0x7f030003;
        public static final int categorybell_item_list_item=0x7f030004;
        public static final int dialog=0x7f030005;
        public static final int dialog_item_select=0x7f030006;
        public static final int menu_tab_host=0x7f030007;
        public static final int menu_tab_item=0x7f030008;
        public static final int messagebell=0x7f030009;
        public static final int messagebell_list_item=0x7f03000a;
        public static final int mydownload=0x7f03000b;
        public static final int mydownload_list_item=0x7f03000c;
        public static final int mypreviewbell=0x7f03000d;
        public static final int myrecord=0x7f03000e;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class string {
        public static final int altedelete=0x7f050026;
        public static final int alteout=0x7f050013;
        public static final int app_name=0x7f050000;
        public static final int bell=0x7f05001c;
        public static final int bellpath=0x7f050027;
        public static final int categorybell=0x7f050006;
        public static final int checkrecord=0x7f050034;
        public static final int deletecomplete=0x7f050028;
        public static final int down=0x7f05001a;
        public static final int downloadcomplete=0x7f050010;
        public static final int downloading=0x7f05002f;
        public static final int first=0x7f050004;
        public static final int menu_settings=0x7f050001;
        public static final int messagebell=0x7f050005;
        public static final int mydownload=0x7f050007;
        public static final int netloading=0x7f05000e;
        public static final int netrequest=0x7f05000d;
        public static final int netwaiting=0x7f05000f;
        public static final int netwrong1=0x7f05000b;
        public static final int netwrong2=0x7f05000c;
        public static final int no=0x7f050015;
        public static final int no1=0x7f050014;
        public static final int playing=0x7f05002b;
        public static final int playover=0x7f05002d;
        public static final int playpause=0x7f05002c;
        public static final int previewbell=0x7f05002e;
        public static final int previewend=0x7f050030;
        public static final int previewnow=0x7f050031;
        public static final int record=0x7f050008;
        public static final int recorded=0x7f050025;
        public static final int recording=0x7f050024;
        public static final int save=0x7f050029;
        public static final int setalarmtrue=0x7f05001f;
        public static final int setbell=0x7f050019;
        public static final int setbelltrue=0x7f05001d;
        public static final int setlinkman=0x7f05002a;
        public static final int setmessagetrue=0x7f05001e;
        public static final int sign0=0x7f050032;
        public static final int sign1=0x7f050033;
        public static final int sizes=0x7f050011;
        public static final int softwarerecommend=0x7f050035;
        public static final int startrecord=0x7f050020;
        public static final int stoprecord=0x7f050021;
        public static final int strTmp=0x7f050009;
        public static final int strTmp1=0x7f05000a;
        public static final int taitou=0x7f050012;
        public static final int times=0x7f05001b;
        public static final int title_activity_main=0x7f050002;
        public static final int titlerecord=0x7f050022;
        public static final int warnwords=0x7f050003;
        public static final int withoutsdcard=0x7f050018;
        public static final int withoutsdcordrecord=0x7f050023;
        public static final int yes=0x7f050016;
        public static final int yes1=0x7f050017;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int DialogTheme=0x7f070001;
    }
}
